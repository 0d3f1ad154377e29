/*
 * Checks the shared fragment base through the home page fragment that MainActivity hosts. It
 * covers how checkError reacts to transport failures and to the codes 70000 and 80000, that a
 * close-system-dialogs receiver lives only as long as the activity, and that both bitmap caches
 * return what was put in. Each test starts from a freshly launched MainActivity whose startup
 * calls a new TestServer answered.
 */
package com.melroria.common.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.melroria.R;
import com.melroria.TestServer;
import com.melroria.common.data.volley.NetworkError;
import com.melroria.common.data.volley.ServerError;
import com.melroria.common.data.volley.TimeoutError;
import com.melroria.common.data.volley.VolleyError;
import com.melroria.common.widgets.dialog.ReLoginDialogCommon;
import com.melroria.module.homePage.FragmentHomePageRW;
import com.melroria.module.login.Login;
import com.melroria.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentNoTokenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private FragmentHomePageRW page;

    @Before
    public void setUp() throws Exception {
        // Startup sends both calls; the payType answer turning wxOpen to 1 is what setUp waits for
        // below.
        server = new TestServer().answer("version/check.do", "{\"resultCode\":{\"update\":\"No\"}}")
                .answer("pay/payType.do", "{\"resultCode\":{\"wxOpen\":1,\"aliOpen\":1,\"hdOpen\":1}}");
        // Resetting the switch first makes the wait below depend on this run's payType answer.
        Constants.THIRD_PARTY_PAY_WX = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestServer.await(() -> Constants.THIRD_PARTY_PAY_WX == 1);
        // The fragment is found by its tag 首页; the cast fails if that tag holds another type.
        page = (FragmentHomePageRW) main.getSupportFragmentManager().findFragmentByTag("首页");
        // Clearing the launch intents leaves getNextStartedActivity to return only what a test
        // triggers itself.
        shadowOf(main).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void transportErrorsShowTheMessageAndTheEmptyStateWhoseRefreshHidesIt() {
        View empty = page.getView().findViewById(R.id.rl_null);
        // All three errors are handled alike, and the refresh click hides the empty state again,
        // so each pass sees it reappear.
        for (VolleyError error : new VolleyError[]{new TimeoutError(), new ServerError(), new NetworkError()}) {
            page.checkError(error);
            assertEquals("网络连接不可用", TestServer.toastText());
            assertEquals(View.VISIBLE, empty.getVisibility());
            empty.findViewById(R.id.ll_refresh).performClick();
            assertEquals(View.GONE, empty.getVisibility());
        }
    }

    @Test
    public void noValidTokenOpensLogin() {
        page.checkError(new VolleyError(70000, "请先登录"));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReplacedTokenAsksThenClearsItAndOpensLogin() {
        App.getInstance().setToken("T1");
        page.checkError(new VolleyError(80000, "账号已在其他设备登录"));
        // The cast fails if another alert dialog was shown after the one checkError opened.
        ReLoginDialogCommon dialog = (ReLoginDialogCommon) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号已掉线，请重新登录。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(ReLoginDialogCommon.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the token and the next activity
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("", App.getInstance().getToken());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeKeyReceiverListensWhileThePagesLive() {
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(homeKey).size());
        // destroy() takes the activity and its fragments through teardown, after which no receiver
        // for the intent is registered.
        controller.destroy();
        assertEquals(0, shadowOf(main.getApplication()).getReceiversForIntent(homeKey).size());
    }

    @Test
    public void bitmapsComeBackFromBothCaches() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Both caches are inner classes, so they are built through the page; the disk cache writes
        // under a JUnit folder that is removed after the test.
        BaseFragmentNoToken.DiskBitmapCache disk = page.new DiskBitmapCache(folder.getRoot());
        disk.putBitmap("http://x/a.png", bitmap);
        assertEquals(Color.RED, disk.getBitmap("http://x/a.png").getPixel(1, 1));
        BaseFragmentNoToken.BitmapCache memory = page.new BitmapCache(2);
        memory.putBitmap("http://x/a.png", bitmap);
        // assertSame shows the memory cache returns the very object it holds, not a copy.
        assertSame(bitmap, memory.getBitmap("http://x/a.png"));
    }
}
