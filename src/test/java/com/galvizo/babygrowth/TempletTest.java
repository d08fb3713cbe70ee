package com.galvizo.babygrowth;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.DetailCardActivity;
import com.galvizo.babygrowth.activity.EditCardActivity;
import com.galvizo.babygrowth.activity.TempletActivity;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** TempletActivity: the baby's tags by period with finished counts; a tag opens its card or a new one. */
public class TempletTest extends CardTestBase {

    /**
     * Depth-first search for the first TextView with this id and, when text is non-null, exactly
     * this text; null if none. Recycled rows repeat ids, so the id alone is not enough.
     */
    private static TextView find(View view, int id, String text) {
        if (view instanceof TextView && view.getId() == id && (text == null || text.equals(((TextView) view).getText().toString())))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The chip's label is found by its text, but the click listener sits on an ancestor, so this
     * climbs up to it.
     */
    private static void tap(View chip) {
        while (!chip.hasOnClickListeners()) chip = (View) chip.getParent();
        chip.performClick();
    }

    @Test
    public void showsTagsByPeriodWithFinishedCountsAndOpensTheirCards() {
        signInWithBaby();
        // One finished tag, so the counts below read 1 over their totals.
        int album = album("满月", 3);
        ActivityController<TempletActivity> controller = Robolectric.buildActivity(TempletActivity.class).setup();
        TempletActivity templet = controller.get();
        waitUntil(() -> !TagsDao.getTagsByPeriod(1).isEmpty());
        controller.pause().resume();   // the list is refreshed from the stored tags on return
        idleFor(100);
        View root = templet.getWindow().getDecorView();
        int total = call("GET", "babys/" + babyId + "/tags", null).getAsJsonArray().size();
        // The header counts finished tags over all the baby's tags on the server; a period row
        // counts over that period's stored tags.
        assertEquals("1/" + total, find(root, R.id.templet_header_complete_count, null).getText().toString());
        assertEquals("1/" + TagsDao.getTagsByPeriod(1).size(), find(root, R.id.templet_item_complete_count, null).getText().toString());

        // rows first bound for the last two periods (which hide the age range) show it again for the age periods
        RecyclerView periods = (RecyclerView) templet.findViewById(R.id.templet_recycler_view);
        // Scrolling to the end first binds rows for the last periods. Going back through every
        // index from the top then rebinds those recycled rows for the age periods.
        HomeTest.scrollTo(periods, periods.getAdapter().getItemCount() - 1);
        for (int i = 0; i < periods.getAdapter().getItemCount(); i++) {   // back to the top, then down
            HomeTest.scrollTo(periods, i);
            for (int c = 0; c < periods.getChildCount(); c++) {
                TextView period = periods.getChildAt(c).findViewById(R.id.templet_item_period);
                // Rows whose period contains "第一" are skipped; every other bound row must show its
                // completion view.
                if (period != null && !period.getText().toString().contains("第一"))
                    assertEquals(period.getText().toString(), View.VISIBLE, periods.getChildAt(c).findViewById(R.id.templet_item_complete).getVisibility());
            }
        }
        HomeTest.scrollTo(periods, 0);

        // A finished tag opens its detail card with its album id. An unfinished one opens a new
        // card whose title is fixed and disabled.
        tap(find(root, R.id.item_item_tv, "满月"));
        Intent finished = nextStarted(templet);
        assertEquals(DetailCardActivity.class.getName(), finished.getComponent().getClassName());
        assertEquals(album, ((TagsResponse) finished.getSerializableExtra("templet_info")).getAlbum_id());

        tap(find(root, R.id.item_item_tv, "第一次洗澡"));
        Intent fresh = nextStarted(templet);
        assertEquals(EditCardActivity.class.getName(), fresh.getComponent().getClassName());
        EditCardActivity edit = launch(EditCardActivity.class, fresh);
        TextView title = edit.findViewById(R.id.edit_card_title);
        assertEquals("第一次洗澡", title.getText().toString());
        assertFalse(title.isEnabled());
        assertNotNull(edit.findViewById(R.id.edit_card_add));
    }

    @Test
    public void tagsFinishedElsewhereShowOnceFetched() {
        signInWithBaby();
        album("满月", 3);
        int total = call("GET", "babys/" + babyId + "/tags", null).getAsJsonArray().size();
        TestScheduler io = new TestScheduler();
        // The TestScheduler holds IO work until triggerActions, so the tags land after the first
        // draw. The hooks are reset in finally so later tests use real schedulers.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);   // the tags arrive after the screen is drawn
        try {
            View root = launch(TempletActivity.class, null).getWindow().getDecorView();
            io.triggerActions();
            waitUntil(() -> find(root, R.id.templet_header_complete_count, "1/" + total) != null);
        } finally {
            RxJavaHooks.reset();
        }
    }
}
