/*
 * Shows two MyRotationView widgets fed the same image from device storage: one created in code and
 * added to the layout_view container, and one taken from the layout. For each, Glide decodes the
 * file into a center-cropped bitmap 90 dp square and, once it is ready, passes it to setImgs as a
 * one-element array. The header shows the title "test" and the settings icon but no back button.
 */
package com.galvizo.babygrowth.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.galvizo.babygrowth.widget.MyRotationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class TestActivity extends BaseActivity {

    private MyRotationView rotationView1;
    private MyRotationView rotationView2;
    private LinearLayout container;

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setBackVisible(false);
        setSettingVisible(true);
        setTitle("test");
        container = (LinearLayout) findViewById(R.id.layout_view);
        rotationView1 = new MyRotationView(this);
        // A final one-element array, so the Glide callback can store the bitmap in it and hand it
        // to rotationView1.
        final Bitmap[] imgs = new Bitmap[1];
        rotationView1.setStartDegrees(0.0F);
        // The try covers only starting the request; a load that fails later is reported to the
        // target, not caught here.
        try {
            // Both sides of the target are 90 dp converted to pixels.
            Glide.with(this).load(Uri.fromFile(new File("/storage/emulated/0/DCIM/Camera/IMG_20170709_123906.jpg"))).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(DensityUtils.dpToPx(this, 90.0F), DensityUtils.dpToPx(this, 90.0F)) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation transition) {
                    imgs[0] = bitmap;
                    rotationView1.setImgs(imgs);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is added right away, and its image arrives later through setImgs.
        container.addView(rotationView1);

        // The second view comes from the layout and gets a fresh array of its own instead of
        // sharing imgs.
        rotationView2 = (MyRotationView) findViewById(R.id.view_test_1);
        try {
            Glide.with(this).load(Uri.fromFile(new File("/storage/emulated/0/DCIM/Camera/IMG_20170709_123906.jpg"))).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>(DensityUtils.dpToPx(this, 90.0F), DensityUtils.dpToPx(this, 90.0F)) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation transition) {
                    Bitmap[] bitmaps = new Bitmap[1];
                    bitmaps[0] = bitmap;
                    rotationView2.setImgs(bitmaps);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }
}
