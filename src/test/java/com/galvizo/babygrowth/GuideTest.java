package com.galvizo.babygrowth;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.GuideActivity;
import com.galvizo.babygrowth.activity.HomeActivity;
import com.galvizo.babygrowth.activity.JoinRelationActivity;
import com.galvizo.babygrowth.utils.SpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-baby guide and joining a family by invitation code. */
public class GuideTest extends AppTestBase {

    private static void click(Activity a, int id) {
        // The click has to be handled by a listener, and the short idle lets its effects run.
        assertTrue(a.findViewById(id).performClick());
        idleFor(100);
    }

    /** Drags the birthday picker's year column up by the given number of rows, as a finger does. */
    private static void dragYear(View years, int rows) {
        // When not yet measured, 40 px stands in for the row height; a 616 px column gives the
        // same: 616 / 7 / 2.2 = 40, so the step is 112 px.
        float step = (years.getMeasuredHeight() > 0 ? years.getMeasuredHeight() / 7f / 2.2f : 40f) * 2.8f; // the row spacing
        // All events share one timestamp, so no fling speed is added.
        long t = SystemClock.uptimeMillis();
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int i = 1; i <= rows; i++) years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -step * i, 0));
        // The extra 5 px carries the last row just past its mark before release.
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -step * rows - 5, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -step * rows - 5, 0));
    }

    private static JsonObject onlyBaby() {
        JsonArray babies = call("GET", "babys", null).getAsJsonArray();
        // Every guide path here has to leave exactly one baby on the server.
        assertEquals(1, babies.size());
        return babies.get(0).getAsJsonObject();
    }

    @Test
    public void addBabyChecksEachStepCreatesTheBabyThenRecommendsTags() {
        signIn();
        GuideActivity guide = launch(GuideActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        click(guide, R.id.guide_before_next);
        assertEquals("请作出选择", toast());
        click(guide, R.id.guide_before_add);
        click(guide, R.id.guide_before_next);
        assertEquals(1, pager.getCurrentItem());

        click(guide, R.id.guide_one_next);
        assertEquals("请填写宝贝昵称", toast());
        ((EditText) guide.findViewById(R.id.guide_one_nickname)).setText("小米粒");
        click(guide, R.id.guide_one_next);
        assertEquals(2, pager.getCurrentItem());

        // The picker starts at 2017, so moving up that many rows lands on last year.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        dragYear(guide.findViewById(R.id.year_pv), lastYear - 2017);
        String birthday = lastYear + "-01-01";
        waitUntil(() -> birthday.equals(((TextView) guide.findViewById(R.id.guide_two_birthday)).getText().toString()));
        click(guide, R.id.guide_two_next);
        assertEquals(3, pager.getCurrentItem());

        click(guide, R.id.guide_three_achieve);
        assertEquals("请设置宝贝性别", toast());
        click(guide, R.id.guide_three_girl);
        click(guide, R.id.guide_three_achieve);
        // The baby is created in the background, and its id is stored once creation succeeds.
        waitUntil(() -> SpUtils.getBabyId() != -1);
        assertEquals(4, pager.getCurrentItem());
        JsonObject baby = onlyBaby();
        assertEquals(baby.get("id").getAsInt(), SpUtils.getBabyId());
        assertEquals("小米粒", baby.get("name").getAsString());
        assertEquals("f", baby.get("gender").getAsString());
        assertEquals(birthday, baby.get("birthday").getAsString());

        RecyclerView tags = guide.findViewById(R.id.guide_four_rv);
        waitUntil(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() > 0);
        idleFor(100);
        // The recommended tags depend on the baby's age.
        assertTrue(visibleText(tags), visibleText(tags).contains("第一次走路")); // a tag for one- to three-year-olds

        click(guide, R.id.guide_four_jump);
        assertEquals(HomeActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aBabySixOrOlderGoesStraightHome() {
        signIn();
        GuideActivity guide = launch(GuideActivity.class, null);
        click(guide, R.id.guide_before_add);
        click(guide, R.id.guide_before_next);
        ((EditText) guide.findViewById(R.id.guide_one_nickname)).setText("大宝");
        click(guide, R.id.guide_one_next);
        click(guide, R.id.guide_two_next); // the default birthday, 2017-01-01
        click(guide, R.id.guide_three_boy);
        click(guide, R.id.guide_three_achieve);
        assertEquals(HomeActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        waitUntil(() -> SpUtils.getBabyId() != -1);
        JsonObject baby = onlyBaby();
        assertEquals(baby.get("id").getAsInt(), SpUtils.getBabyId());
        assertEquals("2017-01-01", baby.get("birthday").getAsString());
        assertEquals("m", baby.get("gender").getAsString());
    }

    @Test
    public void aRejectedBabyStaysOnTheLastStepForARetry() {
        // Only this sign-in gets an already expired token; the finally block restores the normal
        // lifetime even if sign-in throws.
        server.setTokenLifetime(-3600); // an expired login, so the server rejects the new baby
        try {
            signIn();
        } finally {
            server.setTokenLifetime(7 * 24 * 3600);
        }
        GuideActivity guide = launch(GuideActivity.class, null);
        click(guide, R.id.guide_before_add);
        click(guide, R.id.guide_before_next);
        ((EditText) guide.findViewById(R.id.guide_one_nickname)).setText("大宝");
        click(guide, R.id.guide_one_next);
        click(guide, R.id.guide_two_next); // 2017-01-01, which would go straight home
        click(guide, R.id.guide_three_boy);
        click(guide, R.id.guide_three_achieve);
        waitUntil(() -> "Unauthenticated.".equals(toast()));
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.guide_view_pager)).getCurrentItem());
        assertNull(shadowOf(guide).getNextStartedActivity());
        // The button stays clickable so the user can retry.
        assertTrue(guide.findViewById(R.id.guide_three_achieve).isClickable());
    }

    @Test
    public void joinAFamilyByInvitationCode() {
        signIn();
        int babyId = call("POST", "babys", null, "name", "团团", "gender", "m", "birthday", "2021-06-01").getAsJsonObject().get("id").getAsInt();
        String code = call("GET", "babys/" + babyId + "/family_members/invitation", null).getAsJsonObject().get("code").getAsString();
        signIn(); // another user, who joins

        GuideActivity guide = launch(GuideActivity.class, null);
        click(guide, R.id.guide_before_invite);
        click(guide, R.id.guide_before_next);
        JoinRelationActivity join = launch(JoinRelationActivity.class, nextStarted(guide));
        EditText input = join.findViewById(R.id.join_relation_et);
        // A code with an extra character is rejected by the server.
        input.setText("x" + code);
        click(join, R.id.join_relation_confirm);
        waitUntil(() -> "邀请码无效".equals(toast()));

        // Spaces around the code are accepted.
        input.setText(" " + code + " ");
        click(join, R.id.join_relation_confirm);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("团团", ((TextView) dialog.findViewById(R.id.dialog_nickname)).getText().toString());
        // The joined baby is already current before the dialog is confirmed.
        assertEquals(babyId, SpUtils.getBabyId());
        assertEquals(babyId, onlyBaby().get("id").getAsInt());

        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(join).getComponent().getClassName());
        assertTrue(join.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
