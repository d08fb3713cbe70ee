/*
 * Shows the signed-in user's name, avatar and gender, the cache size, and entries for profile,
 * about, feedback, clearing the cache and logging out. initViews binds the views, computes the
 * cache size once and fetches the user info. onResume fetches that info again and starts the wave
 * animation, which onPause stops, so the animation runs only while the page is in front. Clicks
 * from every bound view go to onClick, which switches on the view id. Logout asks for
 * confirmation, then clears the stored login, finishes the open activities and opens
 * LoginActivity.
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.base.UrlConfig;
import com.galvizo.babygrowth.cache.CacheCleaner;
import com.galvizo.babygrowth.network.api.UserApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.UserInfoResponse;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.widget.CircleImageView;
import com.galvizo.babygrowth.widget.CustomDialog;
import com.galvizo.babygrowth.widget.WaveAnimator;
import com.galvizo.babygrowth.widget.WaveView;
import com.bumptech.glide.Glide;

import java.io.File;

import retrofit2.Response;

/**
 * 设置页
 *
 */

public class SettingActivity extends BaseActivity {
    private WaveView waveView;
    private WaveAnimator waveAnimator;
    private ImageView backButton;
    private ImageView genderView;
    private TextView logoutView;
    private TextView nicknameView;
    private CircleImageView avatarView;
    private LinearLayout aboutLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout clearCacheLayout;
    private TextView cacheSizeView;
    /**
     * Passed together with borderWidth to WaveView.setBorder; in ARGB it is white with alpha 0x44.
     */
    private int borderColor = Color.parseColor("#44FFFFFF");
    private int borderWidth = 1;

    /**
     * 退出弹窗
     */
    private void showLogoutDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_quite, null);
        dialogContentView.findViewById(R.id.dialog_quite_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogContentView.findViewById(R.id.dialog_quite_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored login is cleared and the open activities are finished before
                // LoginActivity starts.
                dialog.dismiss();
                AnalyticsUtils.onEvent(SettingActivity.this, EventNames.clickSignOut);
                LoginStore.clearLoginInfo();
                BaseActivity.finishAll();
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        dialog.setCustomView(dialogContentView);
        dialog.show();

    }

    /**
     * The bytes of the files under dir and its subfolders; 0 for a missing dir.
     */
    private static long folderSize(File dir) {
        long size = 0;
        // listFiles returns null for a missing dir or one that can't be read, which leaves the
        // size at 0.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recurses into subfolders: a dir holding a 100-byte file and a subfolder with a
                // 50-byte file gives 100 + 50 = 150.
                size += child.isDirectory() ? folderSize(child) : child.length();
            }
        }
        return size;
    }

    @Override
    protected void initViews() {
        setHeaderVisible(false);
        //wave
        waveView = (WaveView) findViewById(R.id.wave_view);
        waveView.setBorder(borderWidth, borderColor);
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        // The animator drives waveView; onResume starts it and onPause stops it.
        waveAnimator = new WaveAnimator(waveView);
        //返回按钮
        backButton = (ImageView) findViewById(R.id.settting_back);
        backButton.setOnClickListener(this);
        //性别图标
        genderView = (ImageView) findViewById(R.id.setting_gender);
        //退出当前账号
        logoutView = (TextView) findViewById(R.id.setting_logout);
        logoutView.setOnClickListener(this);
        //关于
        aboutLayout = (LinearLayout) findViewById(R.id.setting_about_ll);
        aboutLayout.setOnClickListener(this);
        //意见反馈
        feedbackLayout = (LinearLayout) findViewById(R.id.setting_fadeback_ll);
        feedbackLayout.setOnClickListener(this);
        //清除缓存
        clearCacheLayout = (LinearLayout) findViewById(R.id.setting_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        //昵称
        nicknameView = (TextView) findViewById(R.id.setting_nickname);
        //头像
        avatarView = (CircleImageView) findViewById(R.id.setting_icon);
        avatarView.setOnClickListener(this);
        //缓存大小
        cacheSizeView = (TextView) findViewById(R.id.setting_cache_size);
        // Adds the sizes of the files under the cache directories (Glide's photo cache lies inside
        // getCacheDir()), and formatSize turns the total into the shown text.
        long cacheSize = folderSize(getExternalCacheDir()) + folderSize(getCacheDir());
        cacheSizeView.setText(AppHelper.formatSize(cacheSize));

        //获取UserInfo信息
        UserApi.getInstance().fetchUserInfo(new ResultSubscriber() {
            public void onSuccess(final Response<UserInfoResponse> response) {
                // A failed response has no body; its message is shown instead.
                if (!response.isSuccessful()) {
                    handleError(response);
                    return;
                }
                // Name, avatar and gender all come from the same body; an empty avatar leaves
                // whatever the view already shows.
                nicknameView.setText(response.body().getName());
                if (!TextUtils.isEmpty(response.body().getAvatar())) {
                    Glide.with(SettingActivity.this)
                            .load(response.body().getAvatar())
                            .placeholder(AppHelper.getDrawable(R.drawable.settings_avatar_default_74))
                            .into(avatarView);
                }
                //性别信息
                if ("f".equals(response.body().getGender())) {
                    genderView.setImageResource(R.drawable.avatar_girl);
                } else {
                    genderView.setImageResource(R.drawable.avatar_boy);
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            //返回
            case R.id.settting_back:
                finish();
                break;
            //个人信息
            case R.id.setting_icon:
                AnalyticsUtils.onEvent(this, EventNames.myInformation);
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            //关于
            case R.id.setting_about_ll:
                AnalyticsUtils.onEvent(this, EventNames.clickAboutUs);
                Intent intentA = new Intent(this, WebViewActivity.class);
                // The about URL comes from UrlConfig, and the Intent also carries a title, an
                // empty description and WEB_VIEW_IS_SHOW_RIGHT set to true.
                intentA.putExtra("WEB_VIEW_LOAD_URL", UrlConfig.getAboutUrl());
                intentA.putExtra("WEB_VIEW_SHARE_TITLE", "关于");
                intentA.putExtra("WEB_VIEW_SHARE_DESC", "");
                intentA.putExtra("WEB_VIEW_IS_SHOW_RIGHT", true);
                intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentA);
                break;
            //意见反馈
            case R.id.setting_fadeback_ll:
                AnalyticsUtils.onEvent(this, EventNames.clickFeedback);
                Intent intentF = new Intent(this, WebViewActivity.class);
                // Same extras as the about entry, but with a fixed form URL in place of one from
                // UrlConfig.
                intentF.putExtra("WEB_VIEW_LOAD_URL", "http://jinshuju.net/f/example");
                intentF.putExtra("WEB_VIEW_SHARE_TITLE", "意见反馈");
                intentF.putExtra("WEB_VIEW_SHARE_DESC", "");
                intentF.putExtra("WEB_VIEW_IS_SHOW_RIGHT", true);
                intentF.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentF);
                break;
            //清除缓存
            case R.id.setting_clear_cache:
                // CacheCleaner is given Glide's photo cache path along with this context.
                CacheCleaner.clearAllCaches(this, Glide.getPhotoCacheDir(this).getAbsolutePath());
                new Thread() {
                    @Override
                    public void run() {
                        // Glide requires clearDiskCache to run off the main thread, so it goes on
                        // a new thread, while clearMemory below must run on the main thread.
                        Glide.get(App.getContext()).clearDiskCache();
                    }
                }.start();
                Glide.get(App.getContext()).clearMemory();
                AppHelper.showToast("清除成功");
                // The label is set to "0.0" at once without measuring again, even though the disk
                // clear may still be running.
                cacheSizeView.setText("0.0");
                break;
            case R.id.setting_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        waveAnimator.stopWave();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is fetched on every resume, so name, avatar and gender pick up changes made
        // while the page was in the background.
        waveAnimator.startWave();
        //获取UserInfo信息
        UserApi.getInstance().fetchUserInfo(new ResultSubscriber() {
            public void onSuccess(final Response<UserInfoResponse> response) {
                if (!response.isSuccessful()) {
                    handleError(response);
                    return;
                }
                nicknameView.setText(response.body().getName());
                if (!TextUtils.isEmpty(response.body().getAvatar())) {
                    Glide.with(SettingActivity.this)
                            .load(response.body().getAvatar())
                            .placeholder(AppHelper.getDrawable(R.drawable.settings_avatar_default_74))
                            .into(avatarView);
                }
                //性别信息
                if ("f".equals(response.body().getGender())) {
                    genderView.setImageResource(R.drawable.avatar_girl);
                } else {
                    genderView.setImageResource(R.drawable.avatar_boy);
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
    }
}
