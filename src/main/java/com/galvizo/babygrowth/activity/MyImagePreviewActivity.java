/*
 * Full-screen pager over a list of picker images, where the user can page through the images,
 * delete the current one, or add more through the picker's grid screen. The from-items extra
 * chooses whether the list comes from the intent or from the picker's shared data holder. Every
 * exit returns result code 200 with the current list under "new_image_list": the back button,
 * system back, adding images, and deleting the last image. This lets the caller pick up deletions
 * and additions. The edit popup's two rows share this activity's click handler with the header
 * buttons.
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.lzy.imagepicker.DataHolder;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.adapter.ImagePageAdapter;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 描    述：图片预览页面
 */
public class MyImagePreviewActivity extends BaseActivity {

    /**
     * One list is read by the adapter, the counter text and the returned result. Deleting and
     * adding change it in place.
     */
    protected ArrayList<ImageItem> imageItems;

    protected View contentView;
    protected TextView countText;
    protected ViewPagerFixed viewPager;
    protected ImagePageAdapter imageAdapter;
    /**
     * Index of the image on screen. The page listener keeps it in sync, and delete removes the
     * image at this index.
     */
    protected int currentPosition = 0;
    protected boolean isFromItems = false;
    private boolean isOrigin;
    private PopupWindow editPopup;
    private ImageView backButton;
    private TextView editButton;
    private LinearLayout deleteLayout, addLayout;

    /**
     * 编辑弹出框
     */
    private void showEditPopup(View view) {
        // The popup is rebuilt on every show, so its delete and add rows are bound to this click
        // handler again each time.
        View editView = AppHelper.inflate(this, R.layout.pop_edit);
        deleteLayout = (LinearLayout) editView.findViewById(R.id.edit_ll_delete);
        deleteLayout.setOnClickListener(this);
        addLayout = (LinearLayout) editView.findViewById(R.id.edit_ll_add);
        addLayout.setOnClickListener(this);
        // A 120 × 80 dp popup that is focusable and touchable from outside. The background
        // drawable is set so that outside touches can dismiss it.
        editPopup = new PopupWindow(editView,
                DensityUtils.dpToPx(this, 120),
                DensityUtils.dpToPx(this, 80));
        editPopup.setFocusable(true);
        editPopup.setOutsideTouchable(true);
        editPopup.setBackgroundDrawable(new BitmapDrawable());
        // Shifts the popup 55 dp left and 5 dp down from the edit button's bottom-left corner.
        editPopup.showAsDropDown(view, -DensityUtils.dpToPx(this, 55), DensityUtils.dpToPx(this, 5));

    }

    private void dismissEditPopup() {
        if (editPopup != null) {
            editPopup.dismiss();
        }
    }

    @Override
    protected void initViews() {
        setHeaderVisible(false);
        currentPosition = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        isFromItems = getIntent().getBooleanExtra(ImagePicker.EXTRA_FROM_ITEMS, false);
        if (isFromItems) {
            imageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        } else {
            imageItems = (ArrayList<ImageItem>) DataHolder.getInstance().retrieve(DataHolder.DH_CURRENT_IMAGE_FOLDER_ITEMS);
        }
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        editButton = (TextView) findViewById(R.id.preview_edit_tv);
        editButton.setOnClickListener(this);
        contentView = findViewById(R.id.content);
        countText = (TextView) findViewById(R.id.tv_des);
        viewPager = (ViewPagerFixed) findViewById(R.id.viewpager);
        imageAdapter = new ImagePageAdapter(this, imageItems);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        // The counter is one-based. Index 0 of 4 images is passed as 1 and 4 to the
        // preview_image_count format.
        countText.setText(getString(R.string.preview_image_count, (currentPosition + 1), imageItems.size()));

        // When "isOrigin" is true the edit button is hidden, so the preview cannot delete or add.
        isOrigin = getIntent().getBooleanExtra("isOrigin", false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                countText.setText(getString(R.string.preview_image_count, (currentPosition + 1), imageItems.size()));

            }
        });
        if (isOrigin) {
            editButton.setVisibility(View.GONE);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_image_preview;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the grid picker opened from the add row. Any other request or result code
        // is ignored.
        if (requestCode == 100 && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            imageItems.addAll((ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS));
            // The enlarged list is returned at once, and the preview closes.
            setResult(200, new Intent().putExtra("new_image_list", imageItems));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(200, new Intent().putExtra("new_image_list", imageItems));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(200, new Intent().putExtra("new_image_list", imageItems));
                finish();
                break;
            case R.id.preview_edit_tv:
                showEditPopup(editButton);
                break;
            case R.id.edit_ll_add:
                AnalyticsUtils.onEvent(this, EventNames.largePhotoAddNew);
                //添加照片
                ImagePicker.getInstance().setSelectLimit(9 - imageItems.size());
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
                dismissEditPopup();
                break;
            case R.id.edit_ll_delete:
                AnalyticsUtils.onEvent(this, EventNames.largePhotoDelete);
                if (imageItems.size() != 0) {
                    //删除照片
                    imageItems.remove(currentPosition);
                    imageAdapter.setData(imageItems);
                    countText.setText(getString(R.string.preview_image_count, (currentPosition + 1), imageItems.size()));
                    dismissEditPopup();
                    // Deleting the last image closes the preview and returns the now-empty list.
                    if (imageItems.size() == 0) {
                        setResult(200, new Intent().putExtra("new_image_list", imageItems));
                        finish();
                    }

                }
                break;


        }
    }


}
