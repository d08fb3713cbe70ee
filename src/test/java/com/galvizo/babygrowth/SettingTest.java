package com.galvizo.babygrowth;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.LoginActivity;
import com.galvizo.babygrowth.activity.ProfileActivity;
import com.galvizo.babygrowth.activity.SettingActivity;
import com.galvizo.babygrowth.activity.WebViewActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SettingActivity against the stand-in. */
public class SettingTest extends AppTestBase {

    /**
     * Fixes the name and gender on the server, then waits until the nickname is shown so the user
     * load has finished.
     */
    private SettingActivity open() throws Exception {
        signIn();
        call("PATCH", "users/" + LoginStore.getUserId(), null, "name", "小雨", "gender", "f");
        SettingActivity setting = launch(SettingActivity.class, null);
        waitUntil(() -> "小雨".equals(((TextView) setting.findViewById(R.id.setting_nickname)).getText().toString()));
        return setting;
    }

    @Test
    public void showsTheUserAndOpensProfileAboutAndFeedback() throws Exception {
        SettingActivity setting = open();
        ImageView gender = (ImageView) setting.findViewById(R.id.setting_gender);
        // Gender "f" must show the avatar_girl drawable.
        assertEquals(R.drawable.avatar_girl, shadowOf(gender.getDrawable()).getCreatedFromResId());
        setting.findViewById(R.id.setting_icon).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        setting.findViewById(R.id.setting_about_ll).performClick();
        Intent about = nextStarted(setting);
        // About and feedback both open the web screen; the URL is built from the server base and
        // the title comes in as an extra.
        assertEquals(server.baseUrl() + "/about.html", about.getStringExtra("WEB_VIEW_LOAD_URL"));
        assertEquals("关于", about.getStringExtra("WEB_VIEW_SHARE_TITLE"));
        setting.findViewById(R.id.setting_fadeback_ll).performClick();
        assertEquals("意见反馈", nextStarted(setting).getStringExtra("WEB_VIEW_SHARE_TITLE"));

        // the page's 分享 goes to WeChat friends, and to Moments after its confirm
        ShareSDK.setWechatClient("wx-openid", "wx-token");
        try {
            WebViewActivity web = launch(WebViewActivity.class, about);
            // Cell 1 is WeChat friends. Cell 0 is Moments, which needs the confirm dialog and
            // shares a bracketed title. Both share an empty text.
            for (int cell = 1; cell >= 0; cell--) {
                web.findViewById(R.id.right_tv).performClick();
                shareTo(cell);
                if (cell == 0) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_share_button).performClick();
                Map<String, Object> shared = ShareSDK.getLastShareParams().toMap();
                assertEquals(cell == 1 ? Wechat.NAME : WechatMoments.NAME, ShareSDK.getLastSharePlatform());
                assertEquals(server.baseUrl() + "/about.html", shared.get("url"));
                assertEquals(cell == 1 ? "关于" : "［关于］", shared.get("title"));
                assertEquals("", shared.get("text"));
            }
        } finally {
            // Cleared even on failure, so no later test starts with a WeChat client set.
            ShareSDK.clearWechatClient();
        }
    }

    @Test
    public void clearsTheCacheAndShowsItsSize() throws Exception {
        File cached = new File(App.getContext().getCacheDir(), "old.bin");
        assertTrue(cached.createNewFile());
        File photo = new File(App.getContext().getCacheDir(), "photos/a.jpg"); // counted inside its folder
        assertTrue(photo.getParentFile().mkdirs());
        // 1536 KiB is 1.5 MiB, shown as "1.5M". The empty old.bin adds nothing, so the size counts
        // files inside subfolders.
        Files.write(photo.toPath(), new byte[1536 * 1024]);
        SettingActivity setting = open();
        TextView size = (TextView) setting.findViewById(R.id.setting_cache_size);
        assertEquals("1.5M", size.getText().toString());
        setting.findViewById(R.id.setting_clear_cache).performClick();
        assertEquals("清除成功", toast());
        // After clearing, the size label reads "0.0" and the cached file is gone.
        assertEquals("0.0", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void aFailedUserLoadShowsItsMessage() {
        server.setTokenLifetime(-3600); // an expired login, so the user info request fails
        try {
            signIn();
        } finally {
            // Restores the 7-day lifetime (604800 s) even if signIn throws.
            server.setTokenLifetime(7 * 24 * 3600);
        }
        launch(SettingActivity.class, null);
        waitUntil(() -> "Unauthenticated.".equals(toast()));
    }

    @Test
    public void logOutAsksThenClearsTheLoginAndOpensLogin() throws Exception {
        SettingActivity setting = open();
        // A stored baby id of 5 must be reset to -1 by logging out.
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", 5);
        setting.findViewById(R.id.setting_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog; the login survives until confirm is tapped.
        dialog.findViewById(R.id.dialog_quite_cancle).performClick();
        assertFalse(dialog.isShowing());
        setting.findViewById(R.id.setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quite_confirm).performClick();
        assertEquals("", LoginStore.getUserId());
        assertEquals(-1, SpUtils.getBabyId());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
    }
}
