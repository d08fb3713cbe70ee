/*
 * Shows a splash image and, on first launch, a three-page guide pager, then decides which screen
 * the user goes to next. A Handler drives the flow with three message codes: 250 swaps the splash
 * for the guide pager, and 99 runs the routing in navigateNext and then schedules 100, which
 * closes this screen a second later. initViews reads from shared preferences whether the guide was
 * already finished, and tapping the last guide page stores that flag. Routing checks the stored
 * login and then either refreshes an expired token or loads the baby list before opening the home,
 * guide or login screen.
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api.AuthApi;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import retrofit2.Response;

/**
 * description：启动页
 */
public class LauncherActivity extends BaseActivity {
    /**
     * Decoded splash bitmap, kept so onDestroy can drop the reference.
     */
    private Bitmap defaultBitmap;
    private ImageView launcherImage;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    /**
     * True once the last guide page was tapped in an earlier run. It selects between the
     * splash-only path and the guide pager, and onWindowFocusChanged reads it again to decide
     * whether to schedule routing.
     */
    private boolean guideSeen;
    /**
     * One layout per guide page. Its length sets both the adapter's page count and the number of
     * indicator dots built in initViews.
     */
    private int[] pageLayouts = {R.layout.launcher_one_page, R.layout.launcher_two_page, R.layout.launcher_last_page};
    /**
     * Index of the page whose dot is currently disabled. onPageSelected re-enables that dot before
     * it records the new page.
     */
    private int currentPage;
    private RelativeLayout launcherImageLayout;

    /**
     * The Handler is created without an explicit Looper, so it binds to the thread that builds the
     * activity, and every message below runs on that main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99) {
                navigateNext();
                // Closing is deferred by one second after routing begins. Message 100 only
                // finishes this activity.
                handler.sendEmptyMessageDelayed(100, 1000);
            } else if (msg.what == 100) {
                finish();
            } else if (msg.what == 250) {
                // Message 250 is sent only on first launch. The pager gets its adapter only now,
                // two seconds after initViews, so the splash image shows first.
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setAdapter(new LauncherPagerAdapter());
                launcherImageLayout.setVisibility(View.GONE);
                indicatorLayout.setVisibility(View.VISIBLE);
                launcherImage.setBackgroundColor(Color.TRANSPARENT);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int position) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Swaps the enabled state of two dots. For example, moving from page 0 to
                        // page 1 disables dot 1, re-enables dot 0, and then stores 1 as the
                        // current page.
                        indicatorLayout.getChildAt(position).setEnabled(false);
                        indicatorLayout.getChildAt(currentPage).setEnabled(true);
                        currentPage = position;
                    }
                });
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.actyvity_launcher;
    }

    @Override
    protected void initViews() {
        setHeaderVisible(false);
        launcherImage = (ImageView) findViewById(R.id.launcher_image);
        indicatorLayout = (LinearLayout) findViewById(R.id.launcherLL);
        launcherImageLayout = (RelativeLayout) findViewById(R.id.launcher_image_ll);
        viewPager = (ViewPager) findViewById(R.id.launcher_viewPager);
        // The flag lives in the "FIRST_LAUNCH" store under "IS_FIRST" and is written as true only
        // by the last guide page's click handler.
        guideSeen = SpUtils.getBoolean(this, "FIRST_LAUNCH", "IS_FIRST");
        // First launch: the dots stay hidden and the splash stays up until message 250 shows the
        // guide.
        if (!guideSeen) {
            setupDefaultImage();
            indicatorLayout.setVisibility(View.GONE);
            //延迟2秒，显示引导页图片
            handler.sendEmptyMessageDelayed(250, 2000);
        } else {
            // Later launches show only the splash. The pager stays hidden and never gets an
            // adapter.
            viewPager.setVisibility(View.GONE);
            launcherImageLayout.setVisibility(View.VISIBLE);
            setupDefaultImage();
            indicatorLayout.setVisibility(View.GONE);
            // If the home screen is already alive, routing happens at once through message 99, which
            // also closes this screen. Otherwise it waits for the delayed message 99 posted in
            // onWindowFocusChanged.
            if (HomeActivity.alive) {
                handler.sendEmptyMessage(99);
            }
        }

        // This builds one dot per guide page. The first dot starts disabled because the pager
        // opens on page 0.
        for (int i = 0; i < pageLayouts.length; i++) {
            ImageView imageView = new ImageView(App.getContext());
            imageView.setBackgroundResource(R.drawable.point_bg);
            if (i == 0) {
                imageView.setEnabled(false);
            } else {
                imageView.setEnabled(true);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Six dp on each side, so neighbouring dots sit twelve dp apart.
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_6);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_6);
            imageView.setLayoutParams(params);
            indicatorLayout.addView(imageView);
        }
    }

    /**
     * Decodes the launcher drawable into the splash view. If decoding returns null, the view gets
     * a red background instead.
     */
    private void setupDefaultImage() {
        launcherImage = (ImageView) findViewById(R.id.launcher_image);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.launcher_default);
        if (defaultBitmap != null) {
            launcherImage.setImageBitmap(defaultBitmap);
        } else {
            launcherImage.setBackgroundColor(Color.RED);
        }
    }

    /**
     * Routes by the stored login. With no login or an empty token it opens LoginActivity at once.
     * An expired token is refreshed first, and an unexpired one loads the baby list first. In
     * those two branches the next screen starts from a network callback, while message 100 closes
     * this screen one second after this method is called.
     */
    public void navigateNext() {
        LoginResponse loginResponse = LoginStore.getLoginResponse();
        long date = TimeUtils.parseDateTime(loginResponse.getExpired_at());
        if (loginResponse != null && loginResponse.getAccess_token() != null && !loginResponse.getAccess_token().isEmpty()) {
            long expiresAt = TimeUtils.parseDateTime(loginResponse.getExpired_at());
            // The parsed expiry is compared with System.currentTimeMillis(), so an expiry one
            // second in the past already triggers a refresh.
            if (expiresAt < System.currentTimeMillis()) {
                AuthApi.getInstance().refreshToken(this, loginResponse.getAccess_token(), loginResponse.getRefresh_token(), new ResultSubscriber<Response<LoginResponse>>() {
                    @Override
                    public void onSuccess(Response<LoginResponse> loginResponse) {
                        if (loginResponse.isSuccessful()) {
                            // The old login record is cleared before the refreshed response is
                            // saved, so only the new token remains stored.
                            LoginStore.clearLoginInfo();
                            LoginStore.saveLoginResponse(LauncherActivity.this, loginResponse.body());
                            Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                            startActivity(intent);
                        } else {
                            // A failed refresh still opens home, and then handleError reports the
                            // failed response.
                            Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                            startActivity(intent);
                            handleError(loginResponse);
                        }
                    }
                });
            } else {
                BabyNetwork.getInstance().getBabies(new ResultSubscriber<Response<List<BabyResponse>>>() {
                    @Override
                    public void onSuccess(Response<List<BabyResponse>> response) {
                        List<BabyResponse> babies = response.body();
                        // A failed list has no body: home with the server's message, as after a
                        // failed refresh.
                        if (!response.isSuccessful()) {
                            Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                            startActivity(intent);
                            handleError(response);
                        } else if (babies.size() > 0) {
                            if (SpUtils.getBabyId() == -1) {
                                SpUtils.putInt(BaseActivity.getCurrentActivity(), "USER_INFO", "baby_id_key", response.body().get(0).getId());
                            }
                            Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LauncherActivity.this, GuideActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error also falls through to home, with no message shown
                        // here.
                        Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                        startActivity(intent);
                    }
                });
            }

        } else {
            // No usable token, so the user goes to the login screen.
            goTo(this, LoginActivity.class);
        }
    }


    /**
     * Builds guide pages from pageLayouts. Only the last page is clickable, and tapping it ends
     * the guide.
     */
    private class LauncherPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            // Position 2 is the last of the three layouts. Its click marks the guide as seen,
            // routes, and closes this screen after the same one-second delay as message 99.
            if (position == 2) {
                page = View.inflate(LauncherActivity.this, R.layout.launcher_last_page, null);
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored before routing, so the next launch takes the
                        // splash-only path whatever routing then does.
                        SpUtils.putBoolean(LauncherActivity.this, "FIRST_LAUNCH", "IS_FIRST", true);
                        navigateNext();
                        handler.sendEmptyMessageDelayed(100, 1000);
                    }
                });
            } else {
                page = View.inflate(LauncherActivity.this, pageLayouts[position], null);
                page.setLayoutParams(new ViewGroup.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // A page inflated without a root has no parent. This check only detaches a view that
            // is already attached before it is added to the pager.
            ViewGroup parent = (ViewGroup) page.getParent();
            if (parent != null) {
                parent.removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not cached. A page the pager destroys is inflated again when it is next
            // instantiated.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public int getCount() {
            return pageLayouts.length;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending splash, routing and closing messages must not run on this closed screen.
        handler.removeCallbacksAndMessages(null);
        // Drops the bitmap and view references after the pending messages are cleared.
        defaultBitmap = null;
        launcherImage = null;
        viewPager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page-end and pause calls pair with the page-start and resume calls in onResume, so
        // the analytics agent can time this screen.
        MobclickAgent.onPageEnd("LauncherActivity");// 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LauncherActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The message is posted only on later launches, and not when initViews already routed
            // because home is alive. The delay starts once the window gains focus, so the splash
            // is visible for two seconds. When focus returns, the pending routing is replaced, so
            // it runs once.
            if (guideSeen && !HomeActivity.alive) {
                handler.removeMessages(99);
                handler.sendEmptyMessageDelayed(99, 2000);
            }
        }

    }
}
