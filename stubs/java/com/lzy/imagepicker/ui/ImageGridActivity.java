// Stand-in for com.lzy.imagepicker.ui.ImageGridActivity (lzy ImagePicker library), written from the
// app's calls: picks up to ImagePicker's limit among the device's images and returns them with
// RESULT_CODE_ITEMS and EXTRA_RESULT_ITEMS.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.DataHolder;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * This screen does less than the library's. It shows one folder of all images, with no camera
 * cell, preview or crop, and every tap toggles a selection even in single-select mode.
 */
public class ImageGridActivity extends Activity {

    private ArrayList<ImageItem> images = new ArrayList<>();
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private int selectLimit;
    private Button completeButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectLimit = ImagePicker.getInstance().getSelectLimit();

        // All of the device's images, newest first, form the one folder shown.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The images are read without first asking for storage permission, which the library's
        // screen requests before loading them.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                images.add(item);
            }
            cursor.close();
        }
        DataHolder.getInstance().save(DataHolder.DH_CURRENT_IMAGE_FOLDER_ITEMS, images);

        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(Color.parseColor("#303135"));
        topBar.setPadding((int) (12 * density), 0, (int) (8 * density), 0);
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        completeButton = new Button(this);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selectedImages);
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        });
        topBar.addView(completeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImageGridActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    ImageView imageView = new ImageView(ImageGridActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackgroundColor(Color.LTGRAY);
                    cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    CheckBox checkBox = new CheckBox(ImageGridActivity.this);
                    checkBox.setClickable(false);
                    checkBox.setFocusable(false);
                    cell.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                }
                ImageItem item = images.get(position);
                Glide.with(ImageGridActivity.this).load(item.path).centerCrop().into((ImageView) cell.getChildAt(0));
                ((CheckBox) cell.getChildAt(1)).setChecked(selectedImages.contains(item));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                if (selectedImages.contains(item)) {
                    selectedImages.remove(item);
                } else if (selectedImages.size() >= selectLimit) {
                    Toast.makeText(ImageGridActivity.this, "最多选择" + selectLimit + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectedImages.add(item);
                }
                updateCompleteButton();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        updateCompleteButton();
        setContentView(root);
    }

    private void updateCompleteButton() {
        completeButton.setText("完成(" + selectedImages.size() + "/" + selectLimit + ")");
    }
}
