/*
 * Runs MainActivity under Robolectric against a TestServer that answers pay/payType.do with WeChat
 * and Alipay on and the app's own payment off, while each test sets its own version/check.do
 * answer. The tests wait for the two start requests, the payment switches and the version check,
 * and then check their effects: the flags in Constants, the update dialog or its absence, and, on
 * an HTTP 500, the empty-state panel whose refresh asks again. Each test starts a fresh server,
 * whose port replaces API_URL, and stops it afterwards.
 */
package com.melroria.module.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.TestServer;
import com.melroria.common.base.Constants;
import com.melroria.module.manager.dialog.UpdateAppDialog;
import com.melroria.module.splash.Welcome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().answer("pay/payType.do", "{\"resultCode\":{\"wxOpen\":1,\"aliOpen\":1,\"hdOpen\":0}}");
        // The flags are set opposite to the served switches (wx 1, ali 1, hd 0 becomes 0, 0, 1),
        // so the later checks of WX 1, ALI 1 and PAY 0 can only pass if the answer was applied;
        // Constants is static, so this also clears values left by an earlier test.
        Constants.THIRD_PARTY_PAY_WX = 0;
        Constants.THIRD_PARTY_PAY_ALI = 0;
        Constants.THIRD_PARTY_PAY = 1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lets both start requests be answered and handled.
     */
    private void awaitStart() {
        TestServer.await(() -> server.requests.size() == 2 && Constants.THIRD_PARTY_PAY_WX == 1);
        // The WX flag only shows that the payment answer was handled; the version check leaves no
        // such sign, so the main looper is run for another 300 ms to let its answer arrive and be
        // handled.
        long end = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void startOpensTheTabsAndOffersTheUpdate() {
        server.answer("version/check.do", "{\"resultCode\":{\"update\":\"Yes\",\"versionName\":\"1.1\",\"update_log\":\"修复问题\",\"path\":\"http://localhost/app.apk\"}}");
        // Welcome's own start intent is used to build MainActivity, so the test also covers
        // MainActivity closing Welcome through Welcome.instance.
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        assertTrue(welcome.isFinishing());

        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Each tab's tag is also the text shown on its indicator.
        for (String name : new String[]{"首页", "寄快递", "订单", "我的"}) {
            View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(name)).getIndicatorAsView();
            assertEquals(name, ((TextView) indicator.findViewById(R.id.tv_tab_item)).getText().toString());
        }
        assertEquals("首页", tabHost.getCurrentTabTag());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        awaitStart();
        // Requests are kept as "METHOD path params", so the check sends version=1 as a query.
        assertTrue(server.requests.contains("GET version/check.do version=1"));
        assertEquals(1, Constants.THIRD_PARTY_PAY_ALI);
        assertEquals(0, Constants.THIRD_PARTY_PAY);
        assertTrue(Constants.TWO_DIMENSION_CODE_ADDRESS.endsWith("managerId=" + Constants.MID));
        UpdateAppDialog dialog = (UpdateAppDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("1.1"));
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        // Clearing earlier starts makes getNextStartedActivity return the one the positive button
        // starts, the view of the apk path.
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(UpdateAppDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost/app.apk", shadowOf(main).getNextStartedActivity().getDataString());

        // position is static; a resume selects that tab, here 2 for 订单, and then resets it to -1.
        MainActivity.position = 2;
        controller.pause().resume();
        assertEquals("订单", tabHost.getCurrentTabTag());
        assertEquals(-1, MainActivity.position);
    }

    @Test
    public void noUpdateShowsNoDialog() {
        server.answer("version/check.do", "{\"resultCode\":{\"update\":\"No\"}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitStart();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedCheckShowsTheEmptyStateWhoseRefreshAsksAgain() {
        // The server answers with status 500, which reaches checkError as a ServerError: a toast
        // of 网络连接不可用 plus the empty-state panel.
        server.answer("version/check.do", "HTTP 500");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.rl_null);
        TestServer.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("网络连接不可用", TestServer.toastText());

        empty.findViewById(R.id.ll_refresh).performClick();
        assertFalse(empty.isShown());
        // The two start requests plus the repeated version check make three.
        TestServer.await(() -> server.requests.size() == 3);
        server.assertLastRequest("GET version/check.do", "version=1");
    }
}
