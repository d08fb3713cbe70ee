package com.galvizo.babygrowth;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvizo.babygrowth.activity.PicPreviewActivity;
import com.galvizo.babygrowth.activity.TestActivity;
import com.galvizo.babygrowth.activity.VideoPlayActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.bean.CardBean;
import com.galvizo.babygrowth.bean.ImagesBean;
import com.galvizo.babygrowth.db.DatabaseHelper;
import com.galvizo.babygrowth.widget.MyRotationView;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Screens no route of the code reaches, started with their extras. */
public class UnroutedScreensTest extends AppTestBase {

    /**
     * Stores an image row under card "c1", so deletions show in the table's row count.
     */
    private static ImagesBean image(Dao<ImagesBean, Integer> dao, String path, boolean video) throws Exception {
        ImagesBean bean = new ImagesBean();
        bean.setCardid("c1");
        bean.setPath(path);
        bean.setVideo(video);
        dao.create(bean);
        return bean;
    }

    @Test
    public void picPreviewShowsTheCardDeletesAnImageAndPlaysItsVideo() throws Exception {
        Dao<ImagesBean, Integer> dao = DatabaseHelper.getInstance(App.getContext()).getDao(ImagesBean.class);
        CardBean card = new CardBean();
        card.setCardid("c1");
        // Two images, the second a video. The title is position plus one over the count, so "1/2".
        card.setImages(new ArrayList<>(Arrays.asList(image(dao, "/sdcard/a.jpg", false), image(dao, "clip.mp4", true))));
        PicPreviewActivity preview = Robolectric.buildActivity(PicPreviewActivity.class,
                new Intent(App.getContext(), PicPreviewActivity.class).putExtra("PICPRE_CARD", card).putExtra("PICPRE_POSITION", 0)).setup().get();
        TextView title = (TextView) preview.findViewById(R.id.commonhead_title);
        assertEquals("1/2", title.getText().toString());

        preview.findViewById(R.id.commonhead_right_text).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_menu_items);
        // The first menu item deletes the image shown; the title drops to "1/1" and one row
        // remains.
        items.getChildAt(0).performClick();
        idleFor(100);
        assertEquals("删除成功", toast());
        assertEquals("1/1", title.getText().toString());
        assertEquals(1, dao.queryForAll().size());

        preview.findViewById(R.id.image_video_control_btn).performClick();
        Intent play = nextStarted(preview);
        // A relative video path is resolved under the files folder as cards/<card id>/.
        String video = new File(App.getContext().getFilesDir(), "cards/c1/clip.mp4").getAbsolutePath();
        assertEquals(video, play.getStringExtra("VIDEO_PATH"));
        VideoPlayActivity player = launch(VideoPlayActivity.class, play);
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(video, shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());

        for (int i = 0; i < 2; i++) {   // the last image, then delete again with none left
            preview.findViewById(R.id.commonhead_right_text).performClick();
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_menu_items)).getChildAt(0).performClick();
            idleFor(100);
        }
        assertEquals(0, dao.queryForAll().size());

        preview.onBackPressed();
        // Back after the deletions sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void testScreenShowsItsTwoRotationViews() {
        TestActivity test = launch(TestActivity.class, null);
        LinearLayout container = (LinearLayout) test.findViewById(R.id.layout_view);
        // The layout's last child and view_test_1 must both be MyRotationView.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof MyRotationView);
        assertTrue(test.findViewById(R.id.view_test_1) instanceof MyRotationView);
    }
}
