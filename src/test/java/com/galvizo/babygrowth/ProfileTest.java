package com.galvizo.babygrowth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.BindPhoneAcrivity;
import com.galvizo.babygrowth.activity.ProfileActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.LoginStore;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ProfileActivity and BindPhoneAcrivity against the stand-in. */
public class ProfileTest extends AppTestBase {

    /**
     * Reads the current text of any TextView, including EditText fields, as a plain String.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fetches one field of the signed-in user from the server, so assertions compare the screen
     * with server state rather than with fixed values.
     */
    private static String me(String field) {
        return call("GET", "users/" + LoginStore.getUserId(), null).getAsJsonObject().get(field).getAsString();
    }

    private ProfileActivity open() {
        ProfileActivity profile = launch(ProfileActivity.class, null);
        // Waits until the content panel is visible and the nickname is filled in, i.e. the user
        // load has finished; reading fields earlier would see empty text.
        waitUntil(() -> profile.findViewById(R.id.profile_all_rl).getVisibility() == View.VISIBLE && text(profile, R.id.profile_nickname).length() > 0);
        return profile;
    }

    /** Picks a small real JPEG in the gallery and hands UCrop's result back, as the two screens would. */
    static void pickAndCrop(Activity activity) throws Exception {
        // Storage is granted before the gallery item is tapped; the pick must then start for
        // result with request code 1.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item_localSelect).performClick();
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        File file = new File(App.getContext().getCacheDir(), "crop_out.jpg");
        // A real 8x8 JPEG, so the file decodes as an image; the same file serves as both the
        // picked image and the crop output.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A picked image must lead straight to a UCrop screen started with UCrop.REQUEST_CROP.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(file)));
    }

    @Test
    public void showsTheProfileAndSavesTheNickname() throws Exception {
        signIn();
        // Gender is set on the server before the screen opens, so the label must show the male
        // string.
        call("PATCH", "users/" + LoginStore.getUserId(), null, "gender", "m");
        ProfileActivity profile = open();
        assertEquals(me("name"), text(profile, R.id.profile_nickname));
        assertEquals(profile.getString(R.string.male), text(profile, R.id.profile_gender));
        assertEquals(me("mobile"), text(profile, R.id.profile_phone_number));

        ((EditText) profile.findViewById(R.id.profile_nickname)).setText("   ");
        // A nickname of only spaces is rejected with a toast and nothing is saved.
        profile.findViewById(R.id.right_tv).performClick();
        waitUntil(() -> "昵称至少一个字符".equals(toast()));
        ((EditText) profile.findViewById(R.id.profile_nickname)).setText("大 熊");
        profile.findViewById(R.id.right_tv).performClick();
        // Saving finishes the screen; the spaced name "大 熊" is stored as "大熊", so spaces are
        // removed.
        waitUntil(profile::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals("大熊", me("name"));
    }

    @Test
    public void changesGenderAndUploadsTheCroppedAvatar() throws Exception {
        signIn();
        ProfileActivity profile = open();
        profile.findViewById(R.id.profile_gender_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_dialog_female).performClick();
        // The label changes at once; the server update is only awaited afterwards.
        assertEquals(profile.getString(R.string.female), text(profile, R.id.profile_gender));
        waitUntil(() -> "f".equals(me("gender")));

        // Request code 2 is the camera; a cancelled result must not go on to cropping.
        shadowOf(profile).callOnActivityResult(2, Activity.RESULT_CANCELED, null); // the camera, cancelled
        assertNull(shadowOf(profile).getNextStartedActivityForResult()); // starts no crop

        profile.findViewById(R.id.profile_icon_ll).performClick();
        pickAndCrop(profile);
        waitUntil(() -> "上传头像成功".equals(toast()));
        assertTrue(me("avatar").startsWith(server.baseUrl() + "/uploads/"));
    }

    @Test
    public void offlineShowsTheNoNetworkPanelAndItsRetryLoads() {
        signIn();
        // Offline, the no-network panel replaces the content panel until retry.
        online(false);
        ProfileActivity profile = launch(ProfileActivity.class, null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_no_wifi).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_all_rl).getVisibility());
        online(true);
        profile.findViewById(R.id.no_wifi_retry).performClick();   // "点击重试"
        waitUntil(() -> me("name").equals(text(profile, R.id.profile_nickname)));
    }

    @Test
    public void bindsAPhoneAndShowsItInTheProfile() {
        // A WeChat sign-in gives an account with no mobile, so the phone row shows the unbind
        // string.
        LoginStore.saveLoginResponse(App.getContext(), new Gson().fromJson(call("POST", "auth/token", "-", "type", "wechat",
                "openid", "o" + newMobile(), "token", "wx", "device", new HashMap<>()), LoginResponse.class));
        ProfileActivity profile = open();
        assertEquals(profile.getString(R.string.unbind), text(profile, R.id.profile_phone_number));
        profile.findViewById(R.id.profile_phone_number_ll).performClick();
        IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        // The bind screen is built from the exact intent the profile started, so its result can be
        // routed back to it.
        BindPhoneAcrivity bind = Robolectric.buildActivity(BindPhoneAcrivity.class, started.intent).setup().get();
        String mobile = newMobile();
        ((EditText) bind.findViewById(R.id.bind_phone_number)).setText(mobile);
        bind.findViewById(R.id.bind_get_verification_code).performClick();
        waitUntil(() -> server.latestSmsCode(mobile) != null);
        ((EditText) bind.findViewById(R.id.bind_verification_code)).setText(server.latestSmsCode(mobile));
        bind.findViewById(R.id.bind_bind_phone).performClick();
        waitUntil(bind::isFinishing);
        assertEquals(mobile, me("mobile"));
        // Hands the bind screen's result code and intent back to the profile, as the framework
        // would on return.
        shadowOf(profile).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(mobile, text(profile, R.id.profile_phone_number));
    }
}
