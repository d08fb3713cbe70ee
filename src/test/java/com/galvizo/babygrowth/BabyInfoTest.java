package com.galvizo.babygrowth;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galvizo.babygrowth.activity.BabyInfoActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.galvizo.babygrowth.ProfileTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** BabyInfoActivity, a screen no route reaches, started with current_baby_id. */
public class BabyInfoTest extends AppTestBase {
    private int babyId;

    private String baby(String field) {
        return call("GET", "babys/" + babyId, null).getAsJsonObject().get(field).getAsString();
    }

    private BabyInfoActivity open() {
        signIn();
        babyId = call("POST", "babys", null, "name", "豆豆", "gender", "m", "birthday", "2020-05-01").getAsJsonObject().get("id").getAsInt();
        // Stored as the current baby as well as passed in the intent.
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", babyId);
        BabyInfoActivity info = launch(BabyInfoActivity.class, new Intent().putExtra(BabyInfoActivity.babyIdExtra, babyId));
        // The name shows once the baby's details have loaded.
        waitUntil(() -> "豆豆".equals(text(info, R.id.baby_base_profile_name)));
        return info;
    }

    private static PopupWindow typeName(BabyInfoActivity info, String name) {
        info.findViewById(R.id.baby_base_profile_name).performClick();
        PopupWindow popup = shadowOf(info.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.my_edit_text)).setText(name);
        popup.getContentView().findViewById(R.id.edit_confirm).performClick();
        return popup;
    }

    @Test
    public void showsTheBabyAndRenamesIt() {
        BabyInfoActivity info = open();
        assertEquals("2020-05-01", text(info, R.id.baby_base_profile_birthday));
        assertEquals(R.drawable.guide_boy, shadowOf(info.findViewById(R.id.baby_base_profile_gender).getBackground()).getCreatedFromResId());
        assertEquals(baby("tag_finished") + "/" + baby("tag_count"), text(info, R.id.first_count));
        assertEquals("0", text(info, R.id.album_count));

        // Whitespace only is refused with a toast, and the popup closes.
        PopupWindow empty = typeName(info, "  ");
        assertEquals("宝贝名字不能为空", toast());
        assertFalse(empty.isShowing());
        typeName(info, "糖糖");
        assertEquals("糖糖", text(info, R.id.baby_base_profile_name));
        // The label changes at once; the server update arrives later, hence the wait.
        waitUntil(() -> "糖糖".equals(baby("name")));
    }

    private static long timerThreads() {
        // java.util.Timer threads are named Timer-N by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void changesBirthdayAndGender() {
        // Counted before the picker opens, so the check below sees its wheel timers end.
        long timers = timerThreads();
        BabyInfoActivity info = open();
        info.findViewById(R.id.baby_base_profile_birthday_ll).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.date_picker_year);
        // Touches need a laid-out wheel.
        waitUntil(() -> year.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // Dragging down half the wheel's height scrolls the year back; the exact step depends on
        // item height, so 2017 to 2019 are all accepted.
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 10; y <= year.getHeight() / 2; y += 5)
            year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, year.getHeight() / 2, 0));
        long settled = System.currentTimeMillis() + 2000; // the wheel settles on a Timer thread
        waitUntil(() -> System.currentTimeMillis() > settled);
        picker.findViewById(R.id.date_picker_confirm).performClick();
        waitUntil(() -> timerThreads() <= timers);   // the wheels' timers end with the closed picker
        String birthday = text(info, R.id.baby_base_profile_birthday);
        // Only the year changes; month and day stay 05-01.
        assertTrue(birthday, birthday.matches("20(19|18|17)-05-01"));
        waitUntil(() -> birthday.equals(baby("birthday")));

        info.findViewById(R.id.baby_base_profile_gender_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_dialog_female).performClick();
        // The icon changes at once; the server is polled below.
        assertEquals(R.drawable.guide_girl, shadowOf(info.findViewById(R.id.baby_base_profile_gender).getBackground()).getCreatedFromResId());
        waitUntil(() -> "f".equals(baby("gender")));
    }

    @Test
    public void uploadsTheCroppedAvatar() throws Exception {
        BabyInfoActivity info = open();
        info.findViewById(R.id.baby_base_profile_icon).performClick();
        ProfileTest.pickAndCrop(info);
        waitUntil(() -> "上传成功".equals(toast()));
        assertTrue(baby("avatar").startsWith(server.baseUrl() + "/uploads/"));
    }
}
