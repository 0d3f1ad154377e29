/*
 * Drives SelectRegional, a three-level region picker: provinces come from address/province.do, and
 * each pick asks address/region.do for the children of the picked regionId. The third pick
 * finishes with RESULT_OK and the RegionBean picks as the extras nation, city and country, while
 * the close button and back both cancel. setUp serves two provinces and waits until both are
 * listed.
 */
package com.melroria.module.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.TestServer;
import com.melroria.module.main.bean.RegionBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectRegionalTest {

    private TestServer server;
    private SelectRegional picker;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().answer("address/province.do", "{\"resultCode\":[{\"regionId\":\"61\",\"regionName\":\"陕西省\"},{\"regionId\":\"62\",\"regionName\":\"甘肃省\"}]}");
        picker = Robolectric.buildActivity(SelectRegional.class).setup().get();
        list = (ListView) picker.findViewById(R.id.select_regional_list);
        // Answers arrive on Volley's threads, so the list is filled only after the looper has
        // handled them.
        TestServer.await(() -> list.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String shown(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Answers the next level with one region and waits until it is listed.
     */
    private void pick(int position, String parentId, String childId, String childName) {
        // The answer must be set before the click, because the click sends the request.
        server.answer("address/region.do", "{\"resultCode\":[{\"regionId\":\"" + childId + "\",\"regionName\":\"" + childName + "\"}]}");
        list.performItemClick(null, position, position);
        // The click empties the list at once, before the next level arrives.
        assertEquals(0, list.getAdapter().getCount());
        // The name check is needed because the count alone can match the level before: after
        // picking 庆阳市 the list already holds one item, so only 西峰区 shows that the next level
        // arrived.
        TestServer.await(() -> list.getAdapter().getCount() == 1 && shown(0).equals(childName));
        // The request carries the picked item's regionId, e.g. 62 for 甘肃省 at position 1.
        server.assertLastRequest("GET address/region.do", "regionId=" + parentId);
    }

    @Test
    public void threePicksReturnTheRegions() {
        assertEquals("甘肃省", shown(1));
        pick(1, "62", "6210", "庆阳市");
        assertEquals("甘肃省", ((TextView) picker.findViewById(R.id.tv_province)).getText().toString());
        pick(0, "6210", "621002", "西峰区");
        assertEquals("庆阳市", ((TextView) picker.findViewById(R.id.tv_city)).getText().toString());
        // The third pick sets no answer, because it sends no request and closes the picker.
        list.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        String[] picks = new String[3];
        int i = 0;
        for (String level : new String[]{"nation", "city", "country"}) {
            RegionBean region = (RegionBean) result.getSerializableExtra(level);
            picks[i++] = region.getRegionId() + " " + region.getRegionName();
        }
        // The extras hold the province, the city and the district, in the order they were picked.
        assertEquals("62 甘肃省|6210 庆阳市|621002 西峰区", String.join("|", picks));
    }

    @Test
    public void closeAndBackCancel() {
        picker.findViewById(R.id.tv_delete).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // The first picker is already finishing, so back is tested on a new one.
        SelectRegional other = Robolectric.buildActivity(SelectRegional.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
