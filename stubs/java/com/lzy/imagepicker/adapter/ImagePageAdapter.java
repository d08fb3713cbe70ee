// Stand-in for com.lzy.imagepicker.adapter.ImagePageAdapter (lzy ImagePicker library), written
// from the app's calls: a PagerAdapter showing one image per page.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<ImageItem> images;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images;
    }

    public void setData(ArrayList<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A plain ImageView loaded by Glide; the library shows a zoomable PhotoView through
        // ImagePicker's image loader.
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(activity).load(images.get(position).path).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // Pages are rebuilt after setData, so a removed image's page is not kept.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
