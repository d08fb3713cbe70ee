package com.galvizo.babygrowth;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.DetailCardActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.db.AlbumCache;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DetailCardActivity: showing a card, swiping, deleting, sharing, the offline cache. */
public class DetailCardTest extends CardTestBase {
    private final String photo = server.baseUrl() + "/uploads/p";

    private DetailCardActivity open(int id, int position) {
        return open(id, position, 0);
    }

    /** Opens the card as Home does; mode 257 is the grid's order, with a blank slot at index 1. */
    private DetailCardActivity open(int id, int position, int mode) {
        DetailCardActivity detail = launch(DetailCardActivity.class, new Intent().putExtra("detail_card", id).putExtra("detail_position", position).putExtra("view_model", mode));
        // the album list has arrived once its total is stored; the photos once the grid is there
        waitUntil(() -> SpUtils.getInt(App.getContext(), "X-Total-Count", "X-Total-Count") > 0
                && ((ViewGroup) detail.findViewById(R.id.detail_card_content)).getChildCount() > 0);
        long settled = System.currentTimeMillis() + 1000;  // and the first load's own reply
        waitUntil(() -> System.currentTimeMillis() > settled);
        return detail;
    }

    private static String title(DetailCardActivity detail) {
        return ((TextView) detail.findViewById(R.id.detail_card_title)).getText().toString();
    }

    private static void swipe(DetailCardActivity detail, float fromX, float toX) {
        // A 200px move over 50 ms; right to left (300 to 100) goes to the next, older card, left
        // to right to the previous.
        detail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void showsTheCardAndSwipesToTheNextAndPreviousAlbums() {
        signInWithBaby();
        album("出生", 0, photo + 1);
        int middle = album("满月", 0, photo + 1, photo + 2, photo + 3, photo + 4);
        album("百天", 0, photo + 1, photo + 2);
        DetailCardActivity detail = open(middle, 1);   // the list is newest first
        assertEquals("满月", title(detail));
        assertEquals("满月的故事", ((TextView) detail.findViewById(R.id.detail_card_desc)).getText().toString());
        assertEquals("1周岁", ((TextView) detail.findViewById(R.id.detail_card_time)).getText().toString());
        // Four photos give the four_four grid; one gives one_content and two give two_two.
        assertNotNull(detail.findViewById(R.id.detail_card_four_four));

        swipe(detail, 300, 100);
        waitUntil(() -> title(detail).equals("出生"));
        assertNotNull(detail.findViewById(R.id.one_content));
        swipe(detail, 100, 300);
        waitUntil(() -> title(detail).equals("满月"));
        swipe(detail, 100, 300);
        waitUntil(() -> title(detail).equals("百天"));
        assertNotNull(detail.findViewById(R.id.detail_card_two_two));
    }

    @Test
    public void deleteRemovesTheCardFromServerAndCacheAndUnfinishesItsTag() {
        signInWithBaby();
        int other = album("出生", 0, photo + 1);
        int tagged = album("满月", 3, photo + 1);
        List<TagsResponse> tags = new Gson().fromJson(call("GET", "babys/" + babyId + "/tags", null), new TypeToken<List<TagsResponse>>() {}.getType());
        // Tags go into the local store so the delete can be seen unfinishing tag 3.
        TagsDao.saveAll(tags);
        assertTrue(TagsDao.findByTagId(3).isFinished());

        DetailCardActivity detail = open(tagged, 0);
        detail.findViewById(R.id.detail_card_more).performClick();
        shown(R.id.edit_ll_delete).performClick();
        shown(R.id.dialog_if_save_confirm).performClick();
        waitUntil(() -> title(detail).equals("出生"));

        assertEquals(1, call("GET", "babys/" + babyId + "/albums", null).getAsJsonArray().size());
        assertEquals(1, AlbumCache.findAll().size());
        assertEquals(other, AlbumCache.findAll().get(0).getId());
        assertFalse(TagsDao.findByTagId(3).isFinished());
        // -1 ties the tag to no album.
        assertEquals(-1, TagsDao.findByTagId(3).getAlbum_id());
    }

    @Test
    public void inTheGridOrderDeletingTheFirstCardKeepsTheSwipesOnCards() {
        signInWithBaby();
        album("出生", 0, photo + 1);
        album("满月", 0, photo + 1);
        DetailCardActivity detail = open(album("百天", 0, photo + 1), 0, 257);   // 百天, slot, 满月, 出生
        detail.findViewById(R.id.detail_card_more).performClick();
        shown(R.id.edit_ll_delete).performClick();
        shown(R.id.dialog_if_save_confirm).performClick();
        // Deleting the first card shows the next real card, never the blank slot.
        waitUntil(() -> title(detail).equals("满月"));
        swipe(detail, 300, 100);
        waitUntil(() -> title(detail).equals("出生"));
        swipe(detail, 100, 300);   // back over the slot
        waitUntil(() -> title(detail).equals("满月"));

        detail.findViewById(R.id.detail_card_more).performClick();
        shown(R.id.edit_ll_delete).performClick();
        shown(R.id.dialog_if_save_confirm).performClick();
        waitUntil(() -> title(detail).equals("出生"));
        swipe(detail, 300, 100);   // only the slot follows the last card
        assertEquals("出生", title(detail));
    }

    @Test
    public void aCardWithoutPhotosSharesItsWebPageWithTheCardImage() {
        signInWithBaby();
        // With a Wechat client set, sharing goes ahead; without one the app asks for the client to
        // be installed.
        ShareSDK.setWechatClient("wx-openid", "wx-token");
        // No photos, yet the thumbnail must still be an uploaded card image.
        int id = album("第一次翻身", 0);
        DetailCardActivity detail = launch(DetailCardActivity.class, new Intent().putExtra("detail_card", id));
        waitUntil(() -> title(detail).equals("第一次翻身"));
        shareAsWebPage(detail);
        String thumbnail = (String) ShareSDK.getLastShareParams().toMap().get("imageUrl");
        assertTrue(thumbnail, thumbnail.startsWith(server.baseUrl() + "/uploads/"));
    }

    @Test
    public void sharesTheCardAsAnImageAndAsAWebPage() throws Exception {
        signInWithBaby();
        // No client first, to check the install prompt and that nothing is shared.
        ShareSDK.clearWechatClient();
        int id = album("第一次笑", 0, photo + 1);
        // Kept to check that the web-page share leaves the album's cover alone.
        String cover = serverAlbum(id).get("cover").toString();
        DetailCardActivity detail = open(id, 0);

        detail.findViewById(R.id.detail_card_share).performClick();
        shown(R.id.pop_first_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // Cell 1 is the friend share.
        shareTo(1);
        assertEquals("请先安装微信客户端", toast());
        assertNull(ShareSDK.getLastShareParams());

        ShareSDK.setWechatClient("wx-openid", "wx-token");
        detail.findViewById(R.id.detail_card_share).performClick();
        shown(R.id.pop_first_share).performClick();
        shareTo(1);
        assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
        File screenshot = new File((String) ShareSDK.getLastShareParams().toMap().get("imagePath"));
        assertEquals("screenshot.png", screenshot.getName());
        waitUntil(() -> !screenshot.exists());   // removed once the share completes

        shareAsWebPage(detail);
        String url = (String) ShareSDK.getLastShareParams().toMap().get("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "/sharings/"));
        assertEquals("第一次笑", ShareSDK.getLastShareParams().toMap().get("title"));
        // the uploaded screenshot is the sharing's own cover; the album keeps its own
        assertEquals(cover, serverAlbum(id).get("cover").toString());
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<body><img src=\"" + server.baseUrl() + "/uploads/"));
    }

    @Test
    public void aCardDeletedElsewhereAndNotCachedShowsTheServersMessage() {
        signInWithBaby();
        int gone = album("出生", 0, photo + 1);
        // Deleted on the server before the app ever loads it, so nothing is cached.
        call("DELETE", "albums/" + gone, null);
        launch(DetailCardActivity.class, new Intent().putExtra("detail_card", gone));
        waitUntil(() -> "相册不存在".equals(toast()));
    }

    @Test
    public void aWebPageShareGivesAnHttpsPhotoAsTheThumbnailAddress() {
        signInWithBaby();
        ShareSDK.setWechatClient("wx-openid", "wx-token");
        // The test only compares this address, so it need not be reachable.
        String https = "https://127.0.0.1:1/p.jpg";
        DetailCardActivity detail = open(album("第一次笑", 0, https), 0);
        shareAsWebPage(detail);
        assertEquals(https, ShareSDK.getLastShareParams().toMap().get("imageUrl"));
    }

    @Test
    public void offlineShowsTheCachedNextCardAndRefusesToDelete() {
        signInWithBaby();
        album("出生", 0, photo + 1);
        int newest = album("满月", 0, photo + 1);
        DetailCardActivity detail = open(newest, 0);
        // Offline only after opening, so the next card must come from the cache.
        online(false);
        swipe(detail, 300, 100);
        assertEquals("网络链接中断！", toast());
        assertEquals("出生", title(detail));
        detail.findViewById(R.id.detail_card_more).performClick();
        shown(R.id.edit_ll_delete).performClick();
        shown(R.id.dialog_if_save_confirm).performClick();
        assertEquals("网络链接中断！", toast());
        // Both albums are still on the server after the refused delete.
        assertEquals(2, call("GET", "babys/" + babyId + "/albums", null).getAsJsonArray().size());
    }

    /** 分享 as a web page, sent to 微信好友 once its share sheet shows. */
    private static void shareAsWebPage(DetailCardActivity detail) {
        detail.findViewById(R.id.detail_card_share).performClick();
        shown(R.id.pop_html).performClick();
        // The share sheet can appear after the click returns, so wait until it is a showing
        // ShareDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        shareTo(1);
    }
}
