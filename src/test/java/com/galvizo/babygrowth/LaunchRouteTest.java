package com.galvizo.babygrowth;

import android.content.Intent;
import android.view.View;

import com.galvizo.babygrowth.activity.GuideActivity;
import com.galvizo.babygrowth.activity.HomeActivity;
import com.galvizo.babygrowth.activity.LauncherActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.wxapi.WXEntryActivity;

import org.junit.Test;

import static cn.sharesdk.wechat.utils.WechatHandlerActivity.EXTRA_EXT_INFO;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.EXTRA_REQUEST;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.REQUEST_GET;
import static cn.sharesdk.wechat.utils.WechatHandlerActivity.REQUEST_SHOW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Later launches (intro already seen): the launcher routes by the stored login. */
public class LaunchRouteTest extends AppTestBase {

    /** A launch after the intro was seen: splash only, then routing 2 s after the window gains focus. */
    private static Intent laterLaunch() {
        // The flag is static and carries over between tests, so it is reset here.
        HomeActivity.alive = false;
        // True marks the intro as seen, which keeps the pager hidden.
        SpUtils.putBoolean(App.getContext(), "FIRST_LAUNCH", "IS_FIRST", true);
        LauncherActivity launcher = launch(LauncherActivity.class, null);
        assertEquals(View.GONE, launcher.findViewById(R.id.launcher_viewPager).getVisibility());
        launcher.onWindowFocusChanged(true);
        // 2100 ms is just past the 2 s delay before routing.
        idleFor(2100);
        Intent next = nextStarted(launcher);
        // A further second lets the launcher finish itself.
        idleFor(1000);
        assertTrue(launcher.isFinishing());
        return next;
    }

    @Test
    public void anExpiredTokenIsRefreshedThenHome() {
        // A negative lifetime issues a token that is already expired. The finally restores 7 days
        // even if signIn throws.
        server.setTokenLifetime(-3600);
        LoginResponse old;
        try {
            old = signIn();
        } finally {
            server.setTokenLifetime(7 * 24 * 3600);
        }
        assertEquals(HomeActivity.class.getName(), laterLaunch().getComponent().getClassName());
        LoginResponse now = LoginStore.getLoginResponse();
        assertNotEquals(old.getAccess_token(), now.getAccess_token());
        assertEquals(old.getUser_id(), now.getUser_id());
        call("GET", "users/" + now.getUser_id(), null); // the new token is accepted
    }

    @Test
    public void aValidTokenGoesToTheGuideWithoutBabiesAndHomeWithOne() {
        signIn();
        assertEquals(GuideActivity.class.getName(), laterLaunch().getComponent().getClassName());

        int id = call("POST", "babys", null, "name", "豆豆", "gender", "m", "birthday", "2022-03-04").getAsJsonObject().get("id").getAsInt();
        assertEquals(HomeActivity.class.getName(), laterLaunch().getComponent().getClassName());
        assertEquals(id, SpUtils.getBabyId());
    }

    @Test
    public void aTokenTheServerNoLongerTakesGoesHomeWithItsMessage() {
        LoginResponse login = signIn();
        // refreshed elsewhere, so the stored token (still unexpired here) is no longer valid
        call("POST", "auth/token", "", "type", "refresh_token", "openid", login.getAccess_token(), "token", login.getRefresh_token());
        // The server's own message is shown as a toast, and the route is still Home.
        assertEquals(HomeActivity.class.getName(), laterLaunch().getComponent().getClassName());
        assertEquals("Unauthenticated.", toast());
    }

    @Test
    public void returningFocusOrALiveHomeRoutesOnce() {
        signIn();
        SpUtils.putBoolean(App.getContext(), "FIRST_LAUNCH", "IS_FIRST", true);
        // Routing must happen exactly once whether or not a Home is alive.
        for (boolean homeAlive : new boolean[]{false, true}) {
            HomeActivity.alive = homeAlive;
            LauncherActivity launcher = launch(LauncherActivity.class, null);
            launcher.onWindowFocusChanged(true);
            idleFor(500);
            // Gaining focus again mid-delay must not schedule a second route.
            launcher.onWindowFocusChanged(true);
            idleFor(2100);
            assertEquals(GuideActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
            // A real second plus another idle gives any duplicate start time to appear.
            long end = System.currentTimeMillis() + 1000;
            waitUntil(() -> System.currentTimeMillis() > end);
            idleFor(1000);
            assertNull(shadowOf(launcher).getNextStartedActivity());
            assertTrue(launcher.isFinishing());
        }
        HomeActivity.alive = false;
    }

    @Test
    public void wechatRequestsReachTheHandler() {
        // A get request forwards to the launcher and closes.
        WXEntryActivity get = launch(WXEntryActivity.class, new Intent().putExtra(EXTRA_REQUEST, REQUEST_GET));
        assertEquals(LauncherActivity.class.getName(), nextStarted(get).getComponent().getClassName());
        assertTrue(get.isFinishing());
        // A show request displays its extra info as a toast.
        launch(WXEntryActivity.class, new Intent().putExtra(EXTRA_REQUEST, REQUEST_SHOW).putExtra(EXTRA_EXT_INFO, "宝宝满月啦"));
        assertEquals("宝宝满月啦", toast());
    }
}
