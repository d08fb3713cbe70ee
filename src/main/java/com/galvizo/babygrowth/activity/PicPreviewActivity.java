/*
 * Pages through a card's images and videos with one fragment per item, and lets the user delete
 * the item on screen. The card arrives in the intent, and without it the screen closes at once. A
 * deletion removes the item from the repository and from the list, then notifies the adapter.
 * Because getItemPosition reports POSITION_NONE, the pager rebuilds its pages. On leaving,
 * RESULT_OK is set only when the item count dropped. Videos show a frame and a play button that
 * opens VideoPlayActivity, while images load from their file path.
 */
package com.galvizo.babygrowth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.bean.CardBean;
import com.galvizo.babygrowth.bean.ImagesBean;
import com.galvizo.babygrowth.db.ImageRepository;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.MediaUtils;
import com.galvizo.babygrowth.view.ActionMenuDialog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class PicPreviewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager = null;
    private CardImagePagerAdapter pagerAdapter = null;
    private TextView titleView;
    private CardBean card;
    private List<ImagesBean> images;
    private ActionMenuDialog menuDialog = null;
    /**
     * Current item count. Deletion updates it, and both the title and the exit result read it.
     */
    private int totalCount;
    /**
     * Item count at open. It is set once in onCreate and then only compared against.
     */
    private int originalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picpreview);
        Intent intent = getIntent();
        card = (CardBean) intent.getSerializableExtra("PICPRE_CARD");
        int initIndex = intent.getIntExtra("PICPRE_POSITION", 0);
        // Without a card there is nothing to show, so the activity closes before any view is set
        // up.
        if (card == null) {
            finish();
            return;
        }
        images = card.getImages();
        totalCount = images.size();
        originalCount = totalCount;
        initViews(initIndex);
    }

    private void finishWithResult() {
        // For example, opening with 5 items and deleting 2 gives 3 < 5, so RESULT_OK is set. With
        // no deletion no result is set, and the caller receives the default cancelled code.
        if (totalCount < originalCount) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void showMenu() {
        // The dialog is created once and reused. The isShowing check prevents a second show.
        if (menuDialog == null) {
            menuDialog = new ActionMenuDialog(this,
                    getResources().getStringArray(R.array.card_image_edit_arr),
                    deleteListener);
        }
        if (!menuDialog.isShowing()) {
            menuDialog.show();
        }
    }

    private ActionMenuDialog.OnMenuItemClickListener deleteListener = new ActionMenuDialog.OnMenuItemClickListener() {

        @Override
        public void onMenuItemClick(Dialog dialog, int position) {
            // Only menu position 0 acts, and it deletes the item currently on screen.
            if (position == 0) {
                int index = viewPager.getCurrentItem();
                // With every image deleted there is no current one, so nothing is deleted.
                ImagesBean imagesBean = index < images.size() ? images.get(index) : null;
                if (imagesBean != null) {
                    ImageRepository.delete(imagesBean);
                    // The list is updated after the repository delete, and totalCount follows its
                    // new size.
                    images.remove(imagesBean);
                    totalCount = images.size();
                    LogUtils.logDebug("deltet:" + index + "  all:" + totalCount + "  imagebean:" + imagesBean);
                    // For example, deleting the last of 3 items at index 2 leaves 2 items.
                    // updateTitle then returns early and the title stays unchanged until the pager
                    // reports its new page.
                    updateTitle(index);
                    Toast.makeText(PicPreviewActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    pagerAdapter.notifyDataSetChanged();  // 进行重新加载
                }
            }
        }
    };

    private void initViews(int index) {
        viewPager = (ViewPager) findViewById(R.id.container);
        pagerAdapter = new CardImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The starting page is set before the listener is added, so its title comes from the
        // updateTitle call at the end of this method.
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(this);
        titleView = (TextView) findViewById(R.id.commonhead_title);
        ImageView back = (ImageView) findViewById(R.id.commonhead_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        TextView rightTxt = (TextView) findViewById(R.id.commonhead_right_text);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setText(R.string.text_delete);
        rightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        titleView.setVisibility(View.VISIBLE);
        updateTitle(index);
    }

    private void updateTitle(int index) {
        // An out-of-range index leaves the title unchanged. Otherwise the title shows a one-based
        // "n/total", for example index 0 of 4 gives "1/4".
        if (index >= totalCount || index < 0) {
            return;
        }
        titleView.setText(String.format("%d/%d", index + 1, totalCount));
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    class CardImagePagerAdapter extends FragmentStatePagerAdapter {
        public CardImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // recreate all of them. Pages after a deleted item then show their shifted contents.
            return POSITION_NONE; // 使用这个来刷新最新的
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.logVerbose("getItem:" + position);
            // Each page receives the card id and its own item as fragment arguments.
            return CardImageFragment.newInstance(card.getCardid(), images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    public static class CardImageFragment extends Fragment {
        /**
         * The arguments go in a Bundle so that the framework can recreate the fragment with them.
         */
        public static CardImageFragment newInstance(String cardid, ImagesBean imagesBean) {
            CardImageFragment fragment = new CardImageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("card_image", imagesBean);
            bundle.putString("card_id", cardid);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_card_image, container, false);
            final ImagesBean imagesBean = (ImagesBean)getArguments().get("card_image");
            ImageView img = (ImageView)v.findViewById(R.id.image_imageview);
            String cardId = (String)getArguments().get("card_id");
            final Button playBtn = (Button)v.findViewById(R.id.image_video_control_btn);
            // With no item in the arguments, the inflated layout is returned without any binding.
            if (imagesBean != null) {
                // Video: the frame is loaded from the card id and path and stretched with FIT_XY.
                // The play button passes the file path built from the same card id and path to the
                // player.
                if (imagesBean.isVideo()) {
                    final String videoPath = imagesBean.getPath();
                    final String filePath = MediaUtils.buildFilePath(cardId,videoPath);
                    img.setImageBitmap(MediaUtils.getVideoFrame(cardId, videoPath));
                    playBtn.setVisibility(View.VISIBLE);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    playBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(container.getContext(), VideoPlayActivity.class);
                            intent.putExtra("VIDEO_PATH",filePath);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Image: the play button is hidden, and Glide loads the item's path as a file
                    // URI, centred in the view.
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    playBtn.setVisibility(View.GONE);
                    img.setVisibility(View.VISIBLE);
                    Glide.with(container.getContext())
                            .load(Uri.fromFile(new File(imagesBean.getPath())))
                            .into(img);
                }
            }
            return v;
        }
    }
}
