package com.galvizo.babygrowth;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.DetailCardActivity;
import com.galvizo.babygrowth.activity.EditCardActivity;
import com.galvizo.babygrowth.activity.GuideActivity;
import com.galvizo.babygrowth.activity.HomeActivity;
import com.galvizo.babygrowth.activity.SettingActivity;
import com.galvizo.babygrowth.activity.TempletActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.db.AlbumCache;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.db.UserInfoDao;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home against the stand-in: albums, paging, offline cache, drawer, daily report, navigation. */
public class HomeTest extends AppTestBase {

    /** A new baby of the signed-in user with n albums (the newest is titled name+n); tagged albums finish tag 1. */
    static int baby(String name, int n, boolean tagged) {
        // Albums are posted oldest first, so the newest, titled name+n, comes first on Home. Each
        // photo URL carries the baby id and index, which keeps the photos distinct.
        int id = call("POST", "babys", null, "name", name, "gender", "m", "birthday", "2020-01-01").getAsJsonObject().get("id").getAsInt();
        // Only album 1, the oldest, carries tag 1 when tagged. Every other album is posted with
        // tag 0.
        for (int i = 1; i <= n; i++)
            call("POST", "babys/" + id + "/albums", null, "title", name + i, "description", "d", "baby_time", "1周岁", "type", "image",
                    "tag_id", tagged && i == 1 ? 1 : 0, "photos", Collections.singletonList(server.baseUrl() + "/uploads/" + id + "-" + i + ".jpg"));
        return id;
    }

    /**
     * Home reads the current baby id from preferences when it starts, so the id is stored before
     * launch. "shown" is the first page's count, for example 10 for a baby with 12 albums.
     */
    static HomeActivity home(int babyId, int shown) {
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", babyId);
        HomeActivity home = launch(HomeActivity.class, null);
        loaded(home, shown);
        return home;
    }

    /** Waits until the carousel shows n cards and the grid n cards plus its blank cell, then lets late replies land. */
    static void loaded(HomeActivity home, int n) {
        // The grid holds n albums, the blank cell and 4 more items. For n = 4, the carousel has 4
        // items and the grid has 4 + 1 + 4 = 9.
        waitUntil(() -> count(home, R.id.slid_recyclerview) == n && count(home, R.id.flow_recyclerview) == n + 1 + 4);
        // Idling one more second lets replies still in flight land before the caller asserts.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) waitUntil(() -> true);
    }

    static int count(HomeActivity home, int id) {
        RecyclerView.Adapter a = ((RecyclerView) home.findViewById(id)).getAdapter();
        // Returns -1 while no adapter is set, so a wait on a count keeps polling instead of
        // failing.
        return a == null ? -1 : a.getItemCount();
    }

    /** The titles the cards of a list show, in adapter order (bound one by one). */
    static List<String> titles(HomeActivity home, int listId, int cardTitleId) {
        RecyclerView rv = (RecyclerView) home.findViewById(listId);
        List<String> titles = new ArrayList<>();
        // A RecyclerView binds only positions near the screen, so each position is scrolled into
        // view before its holder is read.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            scrollTo(rv, i);
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            TextView title = vh == null ? null : (TextView) vh.itemView.findViewById(cardTitleId);
            // Positions with no holder or no title view add nothing. So the grid yields only album
            // titles, never its blank cell.
            if (title != null) titles.add(title.getText().toString());
        }
        // Returns to the top so later taps and drags start from the first position.
        scrollTo(rv, 0);
        return titles;
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant. The event goes straight to the view,
        // not through the window.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Events from obtain come from a pool and are handed back once dispatched.
        e.recycle();
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // A down, two moves (to the midpoint, then to the end) and an up. The idle afterwards lets
        // the list settle and run whatever the gesture started.
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        waitUntil(() -> true);
    }

    static void scrollTo(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the idle runs it and holders at that
        // position exist afterwards.
        waitUntil(() -> true);
    }

    static void tap(RecyclerView rv, int adapterPosition) {
        // The holder must be bound, that is, on screen, or this throws a NullPointerException.
        View card = rv.findViewHolderForAdapterPosition(adapterPosition).itemView;
        // Card bounds are in the list's coordinates, so the centre is dispatched to the list
        // itself.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        touch(rv, MotionEvent.ACTION_UP, x, y);
    }

    static View withText(View view, String text) {
        // Depth-first search that returns the first TextView showing exactly this text, or null
        // when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void albumsShowAsCarouselAndGridToggledByTheHeaderButton() {
        signIn();
        HomeActivity home = home(baby("豆豆", 4, false), 4);
        View slide = home.findViewById(R.id.slid_recyclerview), flow = home.findViewById(R.id.flow_recyclerview);
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertEquals(View.INVISIBLE, flow.getVisibility());
        assertEquals(List.of("豆豆4", "豆豆3", "豆豆2", "豆豆1"), titles(home, R.id.slid_recyclerview, R.id.card_title));
        ImageView toggle = home.findViewById(R.id.iv_setting_right);   // an image with a word for each mode
        // Keeps the bitmap shown in carousel mode, to check that the toggle swaps it.
        BitmapDrawable slideWord = (BitmapDrawable) toggle.getDrawable().getCurrent();

        toggle.performClick();
        assertNotSame(slideWord.getBitmap(), ((BitmapDrawable) toggle.getDrawable().getCurrent()).getBitmap());
        assertEquals(View.INVISIBLE, slide.getVisibility());
        assertEquals(View.VISIBLE, flow.getVisibility());
        assertEquals(List.of("豆豆4", "豆豆3", "豆豆2", "豆豆1"), titles(home, R.id.flow_recyclerview, R.id.flow_item_title));

        // A second click returns to the carousel.
        home.findViewById(R.id.iv_setting_right).performClick();
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertEquals(View.INVISIBLE, flow.getVisibility());
    }

    @Test
    public void carouselPullsToRefreshAndLoadsMoreUntilTheEnd() {
        signIn();
        HomeActivity home = home(baby("豆豆", 12, false), 10);
        RecyclerView slide = (RecyclerView) home.findViewById(R.id.slid_recyclerview);
        // Horizontal drags across the vertical middle. Left to right refreshes, and right to left
        // from the last card loads the next page.
        int w = slide.getWidth(), h = slide.getHeight() / 2;

        drag(slide, 10, h, w - 10, h);
        waitUntil(() -> "刷新成功".equals(toast()));

        // Position 9 is the last card of the first page of 10.
        scrollTo(slide, 9);
        drag(slide, w - 10, h, 10, h);
        // The second page brings the remaining 2 of the 12 albums.
        waitUntil(() -> count(home, R.id.slid_recyclerview) == 12);
        // Index 11 is the last position and holds the oldest album.
        assertEquals("豆豆1", titles(home, R.id.slid_recyclerview, R.id.card_title).get(11));
        waitUntil(() -> {   // pulling on at the end: an empty page, then the message
            scrollTo(slide, 11);
            drag(slide, w - 10, h, 10, h);
            return "已经是最近所有上传的照片了".equals(toast());
        });
        assertEquals(12, count(home, R.id.slid_recyclerview));
    }

    @Test
    public void gridPullsToRefreshAndLoadsMoreUntilTheEnd() {
        signIn();
        int id = baby("豆豆", 12, false);
        HomeActivity home = home(id, 10);
        home.findViewById(R.id.iv_setting_right).performClick();
        RecyclerView flow = (RecyclerView) home.findViewById(R.id.flow_recyclerview);

        // A top-to-bottom drag pulls the grid to refresh.
        drag(flow, flow.getWidth() / 2f, 10, flow.getWidth() / 2f, flow.getHeight() - 10);
        waitUntil(() -> "刷新成功".equals(toast()));

        // Scrolling far past the end reaches the bottom, which loads the next page: 12 + 1 + 4 =
        // 17 items.
        flow.scrollBy(0, 100000);
        waitUntil(() -> count(home, R.id.flow_recyclerview) == 12 + 1 + 4);
        flow.scrollBy(0, 100000);
        waitUntil(() -> "已经是最近所有上传的照片了".equals(toast()));
        assertEquals(12 + 1 + 4, count(home, R.id.flow_recyclerview));

        // every album deleted elsewhere: the refresh empties the grid
        call("GET", "babys/" + id + "/albums", null).getAsJsonArray().forEach(a -> call("DELETE", "albums/" + a.getAsJsonObject().get("id").getAsInt(), null));
        // The drag refreshes only from the top.
        scrollTo(flow, 0);
        drag(flow, flow.getWidth() / 2f, 10, flow.getWidth() / 2f, flow.getHeight() - 10);
        waitUntil(() -> "刷新成功".equals(toast()));
        // With no albums, the blank cell goes too and only the 4 other items remain.
        assertEquals(4, count(home, R.id.flow_recyclerview));
    }

    @Test
    public void openingAnAlbumOpensItsDetailCard() {
        signIn();
        int id = baby("豆豆", 4, false);
        HomeActivity home = home(id, 4);
        List<Integer> albums = new ArrayList<>();
        // Album ids in the order the API returns them, which matches the order on Home.
        call("GET", "babys/" + id + "/albums", null).getAsJsonArray().forEach(a -> albums.add(a.getAsJsonObject().get("id").getAsInt()));

        tap((RecyclerView) home.findViewById(R.id.slid_recyclerview), 0);
        Intent detail = nextStarted(home);
        assertEquals(DetailCardActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((int) albums.get(0), detail.getIntExtra(DetailCardActivity.detailCardExtra, -1));
        assertEquals(0, detail.getIntExtra(DetailCardActivity.detailPositionExtra, -1));
        assertEquals(256, detail.getIntExtra(DetailCardActivity.viewModelExtra, -1));

        home.findViewById(R.id.iv_setting_right).performClick();
        RecyclerView flow = (RecyclerView) home.findViewById(R.id.flow_recyclerview);
        tap(flow, 3);   // the blank cell opens nothing
        tap(flow, 4);   // the second album: adapter positions are 2 = albums[0], 3 = blank, 4 = albums[1]
        detail = nextStarted(home);
        assertEquals((int) albums.get(1), detail.getIntExtra(DetailCardActivity.detailCardExtra, -1));
        assertEquals(2, detail.getIntExtra(DetailCardActivity.detailPositionExtra, -1));
        assertEquals(257, detail.getIntExtra(DetailCardActivity.viewModelExtra, -1));

        // an album added elsewhere shows after a pull to refresh, and a tap on it opens it
        int added = call("POST", "babys/" + id + "/albums", null, "title", "新来的一张", "description", "d", "baby_time", "1周岁",
                "type", "image", "photos", Collections.singletonList(server.baseUrl() + "/uploads/new.jpg")).getAsJsonObject().get("id").getAsInt();
        // The refresh brings the new album in: 5 albums give 5 + 1 + 4 = 10 items.
        drag(flow, flow.getWidth() / 2f, 10, flow.getWidth() / 2f, flow.getHeight() - 10);
        waitUntil(() -> count(home, R.id.flow_recyclerview) == 5 + 1 + 4);
        // The newest album now takes position 2, the first album cell.
        tap(flow, 2);
        assertEquals(added, nextStarted(home).getIntExtra(DetailCardActivity.detailCardExtra, -1));
        home.findViewById(R.id.iv_setting_right).performClick();
        RecyclerView slide = (RecyclerView) home.findViewById(R.id.slid_recyclerview);
        // The carousel keeps its own list, so it needs its own refresh before it shows 5 cards.
        drag(slide, 10, slide.getHeight() / 2f, slide.getWidth() - 10, slide.getHeight() / 2f);
        waitUntil(() -> count(home, R.id.slid_recyclerview) == 5);
        tap(slide, 0);
        assertEquals(added, nextStarted(home).getIntExtra(DetailCardActivity.detailCardExtra, -1));
    }

    @Test
    public void thePlaceholderCardGivesWayToTheFirstAlbums() {
        signIn();
        // With no albums, the carousel shows a single placeholder card.
        int id = baby("豆豆", 0, false);
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", id);
        HomeActivity home = launch(HomeActivity.class, null);
        RecyclerView slide = (RecyclerView) home.findViewById(R.id.slid_recyclerview);
        // Waits until the placeholder's cover has loaded a picture in place of the default
        // gradient.
        waitUntil(() -> count(home, R.id.slid_recyclerview) == 1 && slide.findViewHolderForAdapterPosition(0) != null
                && !(((ImageView) slide.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_cover)).getDrawable() instanceof GradientDrawable));
        int w = slide.getWidth(), h = slide.getHeight() / 2;

        // an album without a cover takes the placeholder's card: no placeholder picture, and a click opens no new card
        call("POST", "babys/" + id + "/albums", null, "title", "没有封面", "description", "d", "baby_time", "1周岁",
                "type", "image", "cover", "", "photos", Collections.emptyList());
        // The refresh replaces the placeholder with the posted album.
        drag(slide, 10, h, w - 10, h);
        waitUntil(() -> "刷新成功".equals(toast()));
        View card = slide.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((ImageView) card.findViewById(R.id.card_cover)).getDrawable() instanceof GradientDrawable);
        // Cleared so the null check below sees only what the click starts.
        shadowOf(home).clearNextStartedActivities();
        card.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // a video whose first frame cannot be read still shows as a video, on the default cover
        call("POST", "babys/" + id + "/albums", null, "title", "视频", "description", "d", "baby_time", "1周岁",
                "type", "video", "cover", server.baseUrl() + "/uploads/v.mp4", "photos", Collections.emptyList());
        drag(slide, 10, h, w - 10, h);
        // Two cards, one per posted album, with the newest first.
        waitUntil(() -> count(home, R.id.slid_recyclerview) == 2);
        card = slide.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("视频", ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_video).getVisibility());
        assertTrue(((ImageView) card.findViewById(R.id.card_cover)).getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void offlineTheAlbumsComeFromTheLocalCache() {
        signIn();
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", baby("豆豆", 12, false));
        // A controller, so that pause and resume can replay coming back to Home.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        loaded(home, 10);
        // Only the first page of 10 is cached, not all 12 albums.
        assertEquals(10, AlbumCache.findAll().size());

        online(false);
        controller.pause().resume();   // back on Home without a network
        assertEquals("网络链接中断！", toast());
        List<String> cached = new ArrayList<>();
        AlbumCache.findAll().forEach(a -> cached.add(a.getTitle()));
        List<String> shown = titles(home, R.id.slid_recyclerview, R.id.card_title);
        assertEquals(10, shown.size());
        // Checks membership only; the cache's order is not asserted.
        assertTrue(shown.containsAll(cached));
        tap((RecyclerView) home.findViewById(R.id.slid_recyclerview), 0);   // opens the album that card shows
        int opened = nextStarted(home).getIntExtra(DetailCardActivity.detailCardExtra, -1);
        // The id the tap opened must belong to the cached album whose title the card shows.
        assertEquals(shown.get(0), AlbumCache.findAll().stream().filter(a -> a.getId() == opened).findFirst().get().getTitle());

        home.findViewById(R.id.iv_setting_right).performClick();   // the grid too opens the album a card shows
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.flow_recyclerview);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);
        String fourth = ((TextView) grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.flow_item_title)).getText().toString();
        shadowOf(home).clearNextStartedActivities();
        tap(grid, 4);
        int inGrid = nextStarted(home).getIntExtra(DetailCardActivity.detailCardExtra, -1);
        assertEquals(fourth, AlbumCache.findAll().stream().filter(a -> a.getId() == inGrid).findFirst().get().getTitle());

        // back again offline in the grid, and Home opened offline: a tap opens one card
        controller.pause().resume();
        // Offline, the grid rebuilds from the 10 cached albums: 10 + 1 + 4 = 15 items.
        waitUntil(() -> count(home, R.id.flow_recyclerview) == 10 + 1 + 4);
        shadowOf(home).clearNextStartedActivities();
        tap((RecyclerView) home.findViewById(R.id.flow_recyclerview), 2);
        // Consumes the one start. A second start would mean the tap opened the card twice.
        nextStarted(home);
        assertNull(shadowOf(home).getNextStartedActivity());
        HomeActivity again = launch(HomeActivity.class, null);
        loaded(again, 10);   // each album once in the grid as well
        shadowOf(again).clearNextStartedActivities();
        tap((RecyclerView) again.findViewById(R.id.slid_recyclerview), 0);
        nextStarted(again);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void comingBackWithNoAlbumCachedOfflineOrRefusedKeepsTheEmptyCard() {
        signIn();
        int family = baby("豆豆", 0, false);
        // The owner's invitation code for the family.
        String code = call("GET", "babys/" + family + "/family_members/invitation", null).getAsJsonObject().get("code").getAsString();
        // Keeps the owner's token, since the next signIn replaces the stored login.
        String owner = LoginStore.getLoginResponse().getAccess_token();
        signIn();   // a member of that family, with no album yet
        call("POST", "family_members", null, "invitation_code", code);
        SpUtils.putInt(App.getContext(), "USER_INFO", "baby_id_key", family);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The single empty card.
        waitUntil(() -> count(home, R.id.slid_recyclerview) == 1);

        online(false);
        controller.pause().resume();
        assertEquals("网络链接中断！", toast());
        // Back online, so the refusal is a real reply and not a network error.
        online(true);
        call("DELETE", "babys/" + family + "/family_members/" + LoginStore.getUserId(), owner);   // the owner removes the member
        // Cleared so the null check sees only toasts from this resume.
        ShadowToast.reset();
        controller.pause().resume();   // the album list is refused now, which is no network error
        // Nothing is expected to happen here, so the test idles for a fixed second instead of
        // waiting on a condition.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) waitUntil(() -> true);
        assertNull(toast());
        // The empty card's title is kept.
        assertEquals(List.of("我的第一次记录"), titles(home, R.id.slid_recyclerview, R.id.card_title));
    }

    @Test
    public void drawerListsTheBabiesAndSwitchesTheCurrentOne() {
        signIn();
        // Only the second baby has a tagged album.
        int first = baby("豆豆", 3, false), second = baby("果果", 4, true);
        HomeActivity home = home(first, 3);
        assertEquals("0/22", TagsDao.getFinishedRatio());
        home.findViewById(R.id.iv_setting_left).performClick();
        RecyclerView babies = (RecyclerView) home.findViewById(R.id.home_drawer_rv);
        assertEquals("豆豆\n果果\n添加宝贝", visibleText(babies));

        // Adapter position 3 holds the second baby.
        babies.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("切换到宝贝：果果", toast());
        assertEquals(second, SpUtils.getBabyId());
        loaded(home, 4);
        assertEquals(List.of("果果4", "果果3", "果果2", "果果1"), titles(home, R.id.slid_recyclerview, R.id.card_title));
        assertEquals(List.of("果果4", "果果3", "果果2", "果果1"), titles(home, R.id.flow_recyclerview, R.id.flow_item_title));
        home.findViewById(R.id.iv_setting_right).performClick();   // the grid opens the album a card shows
        shadowOf(home).clearNextStartedActivities();
        tap((RecyclerView) home.findViewById(R.id.flow_recyclerview), 4);
        assertEquals(call("GET", "babys/" + second + "/albums", null).getAsJsonArray().get(1).getAsJsonObject().get("id").getAsInt(),
                nextStarted(home).getIntExtra(DetailCardActivity.detailCardExtra, -1));
        // The tag counts are reloaded for the baby switched to.
        waitUntil(() -> "1/22".equals(TagsDao.getFinishedRatio()));
    }

    @Test
    public void buttonsAndTheDrawerOpenTheirScreens() {
        signIn();
        HomeActivity home = home(baby("豆豆", 1, false), 1);
        home.findViewById(R.id.home_add).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditCardActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(5000, edit.requestCode);
        home.findViewById(R.id.home_first).performClick();
        assertEquals(TempletActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        ((View) withText(home.findViewById(R.id.home_drawer_rv), "添加宝贝").getParent()).performClick();
        assertEquals(GuideActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.home_drawer_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void reportsTheDeviceDailyAndCachesTheProfileAndTags() {
        signIn();
        // Today as yyyyMMdd, the form in which the once-a-day marker is stored.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        HomeActivity home = home(baby("豆豆", 1, true), 1);
        assertEquals(10000, shadowOf(home).getLastRequestedPermission().requestCode);
        // Denied, the app shows a toast and sends no report.
        home.onRequestPermissionsResult(10000, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您还没有赋予权限！", toast());
        // Granted, the report is sent and today's marker is written.
        home.onRequestPermissionsResult(10000, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> today.equals(SpUtils.getOneTimeValue(SpUtils.getUserId())));

        assertTrue(UserInfoDao.findById(LoginStore.getUserId()).getMobile().startsWith("139"));
        assertEquals("1/22", TagsDao.getFinishedRatio());

        // Granted up front, so only the day's marker can hold back a second request.
        shadowOf((Application) App.getContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity again = launch(HomeActivity.class, null);   // the same day: no second request
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
