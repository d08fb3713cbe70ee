package com.galvizo.babygrowth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.DetailCardActivity;
import com.galvizo.babygrowth.activity.EditCardActivity;
import com.galvizo.babygrowth.activity.MyImagePreviewActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.bean.AllUrl;
import com.galvizo.babygrowth.db.AlbumCache;
import com.galvizo.babygrowth.db.DatabaseHelper;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EditCardActivity: new cards from picked photos, the save checks, editing an existing card. */
public class EditCardTest extends CardTestBase {

    /** Hands picked photos back to whoever started the picker. */
    private static void pick(Activity from, ImageItem... items) {
        // The next activity started for a result must be the image grid, or the photos would be
        // handed to the wrong screen.
        ShadowActivity.IntentForResult picker = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The items are copied into an ArrayList before going into the extra, under the picker's
        // result code.
        shadowOf(from).receiveResult(picker.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(Arrays.asList(items))));
    }

    /** The intent as it arrives after crossing processes (Robolectric would otherwise share the extras' lists). */
    private static Intent parcelled(Intent intent) {
        // The intent is written to a parcel and read back, so the copy shares no list with the
        // caller's extras.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading has to start from the beginning of what was just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Drags a time-picker column up by one row and lets it settle. */
    private static void nextRow(View column) {
        // Before layout the height is 0, which would put the touch at y 0 and make the drag 0 px
        // long.
        waitUntil(() -> column.getHeight() > 0);
        // For example, a 700 px column gives a row of 700 / 7 / 2.2 * 2.8 ≈ 127 px.
        float y = column.getHeight() / 2f, row = column.getHeight() / 7f / 2.2f * 2.8f;
        column.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moving 0.6 of a row, about 76 px in that example, passes the halfway point, so the
        // column settles one row on.
        column.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y - row * 0.6f, 0));
        column.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y - row * 0.6f, 0));
        // Settling runs on real time, so this waits a full second of wall clock.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
    }

    /** Sets the story time to 1岁1个月 through the time picker (it opens at 0岁 / 出生). */
    private static void setTime(EditCardActivity edit) {
        edit.findViewById(R.id.edit_card_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Starting from 0岁 / 出生, one row on each column gives 1岁1个月.
        nextRow(picker.findViewById(R.id.year_pv));
        nextRow(picker.findViewById(R.id.month_pv));
        picker.findViewById(R.id.time_picker_confirm).performClick();
    }

    private static void waitForUploads() {
        // This is the dialog showing when the call is made, so call it only once the uploads have
        // started.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    @Test
    public void newCardUploadsPickedPhotosSavesAlbumAndOffersToShareIt() throws Exception {
        signInWithBaby();
        ShareSDK.setWechatClient("wx-openid", "wx-token");
        EditCardActivity edit = launch(EditCardActivity.class, null);

        edit.findViewById(R.id.edit_card_add).performClick();
        ImageItem a = picked("a");
        pick(edit, a, picked("bb"));
        // Two photos use the two-photo layout.
        assertNotNull(edit.findViewById(R.id.detail_card_two_two));
        waitForUploads();
        Dao<AllUrl, String> urls = DatabaseHelper.getInstance(App.getContext()).getDao(AllUrl.class);
        // Each compressed copy is recorded under the picked photo's path.
        File compressed = new File(urls.queryForId(a.path).getNative_url());
        assertEquals("Compressor", compressed.getParentFile().getName());   // inside the cache dir, cleared with it
        assertTrue(compressed.isFile());

        // preview: delete the first photo, then add one through the picker
        edit.findViewById(R.id.detail_card_two_one).performClick();
        ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
        // 1003 is the request code the preview is started with.
        assertEquals(1003, open.requestCode);
        // The intent is parcelled so the preview's deletions cannot reach the card's own list
        // through shared extras.
        ActivityController<MyImagePreviewActivity> previewing = Robolectric.buildActivity(MyImagePreviewActivity.class, parcelled(open.intent)).setup();
        MyImagePreviewActivity preview = previewing.get();
        // Whitespace is stripped so only the position and the count are compared.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_des)).getText().toString().replaceAll("\\s", ""));
        preview.findViewById(R.id.preview_edit_tv).performClick();
        shown(R.id.edit_ll_delete).performClick();
        preview.findViewById(R.id.preview_edit_tv).performClick();
        shown(R.id.edit_ll_add).performClick();
        // The preview is paused and stopped before the picker result arrives, as it would be while
        // the picker covers it.
        previewing.pause().stop();   // covered by the picker
        pick(preview, picked("ccc"), picked("dddd"));
        // Getting picker photos back closes the preview with its result.
        assertTrue(preview.isFinishing());
        previewing.destroy();
        shadowOf(edit).receiveResult(open.intent, shadowOf(preview).getResultCode(), parcelled(shadowOf(preview).getResultIntent()));
        // The one photo left plus the two picked makes three, so the three-photo layout shows.
        assertNotNull(edit.findViewById(R.id.detail_card_three_three));
        waitForUploads();

        setTime(edit);
        assertEquals("1岁1个月", ((TextView) edit.findViewById(R.id.edit_card_time)).getText().toString());
        edit.findViewById(R.id.edit_card_time).performClick();   // reopened on that time, confirmed as it is
        ShadowDialog.getLatestDialog().findViewById(R.id.time_picker_confirm).performClick();
        assertEquals("1岁1个月", ((TextView) edit.findViewById(R.id.edit_card_time)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_card_title)).setText("第一次爬");
        ((EditText) edit.findViewById(R.id.edit_card_desc)).setText("爬到了门口");
        // Without this, nextStarted would return a picker instead of the detail screen.
        shadowOf(edit).clearNextStartedActivities();   // the pickers started above
        edit.findViewById(R.id.edit_card_save).performClick();

        Intent next = nextStarted(edit);
        assertEquals(DetailCardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_show_dialog", false));
        // 0 here means the id extra is missing.
        int id = next.getIntExtra("detail_card", 0);
        JsonObject saved = serverAlbum(id);
        assertEquals("第一次爬", saved.get("title").getAsString());
        assertEquals("1岁1个月", saved.get("baby_time").getAsString());
        assertEquals(3, saved.getAsJsonArray("photos").size());
        // Every saved photo has to be an uploaded server URL, not a local path.
        for (int i = 0; i < 3; i++) assertTrue(saved.getAsJsonArray("photos").get(i).getAsString().startsWith(server.baseUrl() + "/uploads/"));
        assertEquals("第一次爬", AlbumCache.findResponseById(id).getTitle());

        launch(DetailCardActivity.class, next);   // opens with the save-success share prompt
        shown(R.id.dialog_share_ll_wechat).performClick();
        waitUntil(() -> ShareSDK.getLastShareParams() != null);
        assertTrue(((String) ShareSDK.getLastShareParams().toMap().get("url")).startsWith(server.baseUrl() + "/sharings/"));
        assertEquals("第一次爬", ShareSDK.getLastShareParams().toMap().get("title"));

        // The screen is only created, so the share tap happens before the card data has arrived.
        DetailCardActivity again = Robolectric.buildActivity(DetailCardActivity.class, next).create().get();   // Moments tapped before the card has loaded
        shown(R.id.dialog_share_ll_wechat_circle).performClick();
        waitUntil(() -> ((TextView) again.findViewById(R.id.detail_card_title)).getText().toString().equals("第一次爬"));
        // If the card loaded first, the prompt may already be gone, and the confirm button is
        // checked either way.
        View circle = shown(R.id.dialog_share_ll_wechat_circle);   // still offered, unless the card had loaded in time
        if (circle != null) circle.performClick();
        assertNotNull(shown(R.id.dialog_sure_share_button));
    }

    @Test
    public void photosRemovedInThePreviewStayOutOfTheSavedCard() throws Exception {
        signInWithBaby();
        EditCardActivity edit = launch(EditCardActivity.class, null);
        edit.findViewById(R.id.edit_card_add).performClick();
        pick(edit, picked("a"), picked("bb"));
        waitForUploads();
        edit.findViewById(R.id.detail_card_two_one).performClick();
        ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
        MyImagePreviewActivity preview = launch(MyImagePreviewActivity.class, parcelled(open.intent));
        // Deleting twice removes both photos.
        for (int i = 0; i < 2; i++) {
            preview.findViewById(R.id.preview_edit_tv).performClick();
            shown(R.id.edit_ll_delete).performClick();
        }
        shadowOf(edit).receiveResult(open.intent, shadowOf(preview).getResultCode(), parcelled(shadowOf(preview).getResultIntent()));
        // With no photos left, the add button shows again.
        edit.findViewById(R.id.edit_card_add).performClick();   // back once every photo is gone
        pick(edit, picked("ccc"));
        waitForUploads();
        setTime(edit);
        ((EditText) edit.findViewById(R.id.edit_card_title)).setText("第一次坐");
        ((EditText) edit.findViewById(R.id.edit_card_desc)).setText("坐稳了");
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.edit_card_save).performClick();

        JsonObject saved = serverAlbum(nextStarted(edit).getIntExtra("detail_card", 0));
        assertEquals(1, saved.getAsJsonArray("photos").size());
        // With one photo, the cover is that photo.
        assertEquals(saved.getAsJsonArray("photos").get(0).getAsString(), saved.get("cover").getAsString());
    }

    @Test
    public void saveSaysWhatIsMissing() throws Exception {
        signInWithBaby();
        EditCardActivity edit = launch(EditCardActivity.class, null);
        // The network check comes before any other check, even with no photos.
        online(false);
        edit.findViewById(R.id.edit_card_save).performClick();
        assertEquals("网络链接中断！", toast());
        online(true);
        edit.findViewById(R.id.edit_card_save).performClick();
        assertEquals(App.getContext().getString(R.string.text_card_edit_notice_picnum), toast());

        edit.findViewById(R.id.edit_card_add).performClick();
        pick(edit, picked("a"));
        // One photo uses the single-photo layout.
        assertNotNull(edit.findViewById(R.id.one_content));
        waitForUploads();
        ((EditText) edit.findViewById(R.id.edit_card_title)).setText("标题");
        // The checks run in order: photos, then description, then time.
        edit.findViewById(R.id.edit_card_save).performClick();
        assertEquals(App.getContext().getString(R.string.text_card_edit_notice_content), toast());
        ((EditText) edit.findViewById(R.id.edit_card_desc)).setText("描述");
        edit.findViewById(R.id.edit_card_save).performClick();
        assertEquals(App.getContext().getString(R.string.setting_babytime), toast());
        // No failed save leaves a card in the cache.
        assertEquals(0, AlbumCache.findAll().size());
    }

    @Test
    public void editingACardFromItsDetailUpdatesServerAndCache() {
        signInWithBaby();
        String photo = server.baseUrl() + "/uploads/p";
        int id = album("学走路", 0, photo + 1, photo + 2, photo + 3);
        ActivityController<DetailCardActivity> card = Robolectric.buildActivity(DetailCardActivity.class, new Intent().putExtra("detail_card", id)).setup();
        DetailCardActivity detail = card.get();
        waitUntil(() -> ((TextView) detail.findViewById(R.id.detail_card_title)).getText().toString().equals("学走路"));
        detail.findViewById(R.id.detail_card_more).performClick();
        shown(R.id.edit_ll_edit).performClick();
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        // 50000 is the request code the detail screen uses to start editing.
        assertEquals(50000, open.requestCode);

        EditCardActivity edit = launch(EditCardActivity.class, open.intent);
        // Editing has loaded once all three existing photos show.
        waitUntil(() -> edit.findViewById(R.id.detail_card_three_three) != null);
        assertEquals("学走路", ((TextView) edit.findViewById(R.id.edit_card_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_card_desc)).setText("扶着沙发走了三步");
        edit.findViewById(R.id.edit_card_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals("扶着沙发走了三步", serverAlbum(id).get("description").getAsString());
        // Changing only the text keeps all three photos.
        assertEquals(3, serverAlbum(id).getAsJsonArray("photos").size());
        assertEquals("扶着沙发走了三步", AlbumCache.findResponseById(id).getDescription());
        assertEquals(3, AlbumCache.findResponseById(id).getPhotos().size());
        assertTrue(AlbumCache.getPage(0, 10).stream().anyMatch(a -> a.getId() == id));   // what Home shows offline

        // Resuming makes the card reload, so the next edit starts from the saved description.
        card.pause().resume();   // back on the card, editing again starts from the saved text
        waitUntil(() -> ((TextView) detail.findViewById(R.id.detail_card_desc)).getText().toString().equals("扶着沙发走了三步"));
        detail.findViewById(R.id.detail_card_more).performClick();
        shown(R.id.edit_ll_edit).performClick();
        Intent again = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The edit intent carries the whole card, so its description has to be the updated one.
        assertEquals("扶着沙发走了三步", ((AlbumListResponse) again.getSerializableExtra(DetailCardActivity.cardInfoExtra)).getDescription());
    }
}
