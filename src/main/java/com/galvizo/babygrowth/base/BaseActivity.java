/*
 * Abstract base for the app's screens that sets up a shared header, keeps a static list of every
 * live screen, and handles back-press exit and WeChat login results. onCreate adds the screen to
 * activityStack, goes fullscreen, sets the layout from getLayoutId, binds the header views, calls
 * initViews, and then reads the push flag from the intent. onDestroy removes the screen from the
 * list, and onResume records it as the current screen. finishAll, finishOthers, isOnlyActivity and
 * onBackPressed all read that list. When ShareSDK reports a finished authorization on the login or
 * register screen, it logs in to the server, stores the result, loads the babies and opens the
 * next screen.
 */
package com.galvizo.babygrowth.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.activity.GuideActivity;
import com.galvizo.babygrowth.activity.HomeActivity;
import com.galvizo.babygrowth.activity.LoginActivity;
import com.galvizo.babygrowth.activity.RegisterActivity;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.network.api.AuthApi;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.errorinfo.ErrorBodyParser;
import com.galvizo.babygrowth.network.errorinfo.ErrorInfo422;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.texttype.TextTypeHelper;
import com.galvizo.babygrowth.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements
        View.OnClickListener, PlatformActionListener {

    /**
     * Set in onResume to the most recently resumed screen. It is held weakly so a destroyed screen
     * is not kept alive; getCurrentActivity returns null once the referent is collected.
     */
    private static WeakReference<BaseActivity> currentActivity;

    // ////////////////////////拓展内容start////////////////
    // 程序中所有实例化了的Activity
    private static List<BaseActivity> activityStack = new ArrayList<>();

    /**
     * 两次退出时间间隔
     */
    private static int backPressInterval = 2000;

    /**
     * 按下返回键的时间
     */
    private long lastBackPressTime = 0;

    /**
     * Null until the first showProgress call that creates it, then reused for every later show and
     * hide on this screen.
     */
    private LoadingDialog progressDialog;

    /**
     * Its clicks reach onClick, which finishes the screen. It is hidden when the screen was
     * started in push mode.
     */
    public RelativeLayout headerBack;

    /**
     * Clicks on this view, rightText and settingIcon also reach onClick, which handles only the
     * back id, so a subclass must override onClick to react to them.
     */
    public RelativeLayout headerSetting;

    public TextView headerTitle;
    /**
     * All header fields stay null until onCreate binds them, so the header setters must not be
     * called before onCreate.
     */
    public View header;
    public TextView rightText;
    public ImageView settingIcon;

    /**
     * 是不是推送启动的activity
     */
    public boolean pushMode = false;
    // ////////////////////////拓展内容end////////////////


    protected abstract int getLayoutId();

    /**
     * Runs after the header is bound and before the push flag is checked, so the hidden back
     * button in push mode wins over any setBackVisible(true) made here.
     */
    protected abstract void initViews();

    /**
     * 设置主title
     */
    public void setTitleRes(int pResId) {
        headerTitle.setText(pResId);
    }

    /**
     * 设置主title
     */
    public void setTitle(String title) {
        // This is an overload taking String, so calls with a String argument change the header
        // text and not the window title used by Activity.setTitle(CharSequence).
        headerTitle.setText(title);
    }

    /**
     * 判断是否是推送的那个activity
     */
    private void checkPushIntent(Intent pIntent) {
        // A null intent leaves pushMode as it was. A new intent without the extra resets it to
        // false, but the back button is not shown again.
        if (null != pIntent) {
            pushMode = pIntent.getBooleanExtra("PUSH_INTENT", false);
        }

        // A screen opened from a push notification hides its back button; onBackPressed then sends
        // the user to HomeActivity instead.
        if (pushMode) {
            headerBack.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右边的文字
     */
    public void setRightTextRes(int pResId) {
        rightText.setText(pResId);
    }


    public void setBackVisible(boolean pIsVisible) {
        if (pIsVisible) {
            headerBack.setVisibility(View.VISIBLE);
        } else {
            headerBack.setVisibility(View.GONE);
        }
    }

    public void setSettingVisible(boolean pIsVisible) {
        // Showing turns on both the container and the icon, but hiding turns off only the
        // container, which also hides the icon and rightText inside it.
        if (pIsVisible) {
            headerSetting.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.VISIBLE);
        } else {
            headerSetting.setVisibility(View.GONE);
        }
    }


    public void setRightTextVisible(boolean pIsVisible) {
        // Shares headerSetting with setSettingVisible, so hiding the right text also hides the
        // setting icon.
        if (pIsVisible) {
            headerSetting.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
        } else {
            headerSetting.setVisibility(View.GONE);
        }
    }

    /**
     * 设置header是否可见
     */
    public void setHeaderVisible(boolean pIsVisible) {
        if (pIsVisible) {
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Any exception thrown while finishing is swallowed, so the caller goes on as if every
        // screen had finished.
        try {
            BaseActivity.finishAll();
        } catch (Exception ex) {
        }
    }

    /**
     * 显示进度条
     */
    public void showProgress(boolean pFlag) {

        // Hiding before any dialog exists does nothing, so no dialog is built just to be
        // dismissed.
        if (!pFlag && null == progressDialog) {
            return;
        }

        if (null == progressDialog) {
            View view = View.inflate(this, R.layout.common_progressbar, null);
            progressDialog = new LoadingDialog(this, view);
        }

        // Showing and dismissing both happen only while the screen is not finishing.
        if (pFlag && !isFinishing()) {
            progressDialog.reshow();
        } else if (!isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Finishes every registered screen except cur, with no transition. The entries leave
     * activityStack later, in each screen's onDestroy.
     */
    public static void finishOthers(BaseActivity cur) {
        for (BaseActivity activity : activityStack) {
            if (activity != cur) {
                activity.finishSilently();
            }
        }
    }

    /**
     * 获取当前Activity
     */
    public static BaseActivity getCurrentActivity() {

        // Returns null when no screen has resumed yet or when the last resumed one has been
        // collected.
        if (currentActivity != null && currentActivity.get() != null) {
            return currentActivity.get();
        }

        return null;

    }

    @Override
    public void finish() {
        super.finish();
        // Every normal finish plays the reverse slide; finishSilently calls super.finish directly
        // to skip this animation.
        overridePendingTransition(R.anim.trans_pre_enter,
                R.anim.trans_next_exit);
    }


    public void finishSilently() {
        super.finish();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // peekDecorView returns null while the window's decor has not been created; in that case
        // there is no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 判断当前是否只有一个Activity
     */
    public boolean isOnlyActivity() {
        // Counts only screens that extend this class and are still registered, not every activity
        // of the process.
        return activityStack.size() == 1;
    }

    /**
     * 结束全部
     */
    public static void finishAll() {
        // Each entry is finished and then removed through the iterator, which leaves the list
        // empty. Their later onDestroy calls find nothing left to remove.
        Iterator<BaseActivity> it = activityStack.iterator();
        while (it.hasNext()) {
            it.next().finishSilently();
            it.remove();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.trans_next_enter,
                R.anim.trans_pre_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Both start methods play the forward slide, matching the reverse slide in finish.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.trans_next_enter,
                R.anim.trans_pre_exit);
    }

    /**
     * 弹框提示  6.0权限问题
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is answered only on API 23 and above, where Settings.canDrawOverlays
        // exists. If the permission was granted, the exit prompt is shown as an overlay toast on
        // the current screen.
        if (requestCode == 10 && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(BaseActivity.this)) {
                AppHelper.showToast("抱歉没有弹窗权限！");
            } else {
                // 再次按下退出应用
                AppHelper.showOverlayToast(getCurrentActivity(), R.string.exit_msg);
            }
        }
    }

    /**
     * 双击back退出，进行退出处理
     */
    @Override
    public void onBackPressed() {
        // Example with interval 2000 ms: on HomeActivity with 3 screens, a first press at t shows
        // the exit toast. A second press before t+2000 finishes all screens; a press at t+2500
        // shows the toast again. A non-home screen with 2 screens simply finishes. A lone pushed
        // non-home screen opens HomeActivity and finishes.
        if (activityStack.size() <= 1 && pushMode && !(this instanceof HomeActivity)) {
            // 如果只有一个activity，并且还是推送进来的，那么就转到主页面
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else if (System.currentTimeMillis() - lastBackPressTime > backPressInterval && (activityStack.size() <= 1 || this instanceof HomeActivity)) {
            // 再次按下退出应用
            AppHelper.showToast(R.string.exit_msg);
            lastBackPressTime = System.currentTimeMillis();
        } else if (activityStack.size() > 1 && !(this instanceof HomeActivity)) {
            finish();
        } else {
            finishOthers(this);
            finishSilently();
        }
    }

    @Override
    public void onClick(View pView) {
        // Only the back button is handled here; other ids fall through with no effect.
        switch (pView.getId()) {
            case R.id.main_header_iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen's base context is the one returned by TextTypeHelper.wrapContext, so the
        // views it inflates are built from that wrapped context.
        super.attachBaseContext(TextTypeHelper.wrapContext(newBase));
    }

    // 处理错误
    public void handleError(Response response) {
        // For status 422 the message of the first entry in the parsed error list is shown. Any
        // other status shows the single parsed message.
        if (response.code() == 422) {
            ErrorInfo422.ErrorInfoIner errorInfo =
                    ErrorBodyParser.parseErrorInfo422(response).
                            getErrors().get(0);
            AppHelper.showToast(errorInfo.getMessage());
        } else {
            String errMsg = ErrorBodyParser.parseErrorInfo(response).getMessage();
            AppHelper.showToast(errMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加到应用程序的栈
        activityStack.add(this);

        // The fullscreen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getLayoutId());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // header
        header = findViewById(R.id.main_header);
        // Every subclass layout must contain these header ids. findViewById would otherwise return
        // null, and the setOnClickListener calls below would throw.
        headerBack = (RelativeLayout) findViewById(R.id.main_header_iv_back);
        headerBack.setOnClickListener(this);

        headerSetting = (RelativeLayout) findViewById(R.id.main_header_iv_setting);
        headerSetting.setOnClickListener(this);

        headerTitle = (TextView) findViewById(R.id.main_header_content_tv);

        rightText = (TextView)findViewById(R.id.right_tv);
        rightText.setOnClickListener(this);

        settingIcon=(ImageView) findViewById(R.id.iv_setting);
        settingIcon.setOnClickListener(this);


        // 初始化控件参数
        initViews();

        // Checked after initViews so the push flag can override visibility set there.
        checkPushIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Removing the screen here keeps activityStack limited to live screens for size checks
        // such as isOnlyActivity.
        super.onDestroy();
        // 从应用程序栈中移除
        activityStack.remove(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A screen reused through a new intent reads the push flag again from that intent.
        checkPushIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume, so the analytics agent sees each visible
        // period of the screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaced on every resume, so getCurrentActivity returns the screen that was resumed
        // last.
        currentActivity = new WeakReference<BaseActivity>(this);
        MobclickAgent.onResume(this);

    }

    @Override
    public void onCancel(Platform platform, int action) {
        // The cancel toast is posted to the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppHelper.showToast("取消微信登录");
            }
        });
    }

    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> hashMap) {
        // Authorization results are acted on only while a login or register screen is current;
        // otherwise they are ignored.
        if (getCurrentActivity() instanceof LoginActivity || getCurrentActivity() instanceof RegisterActivity) {
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Logs in with the user id and token that ShareSDK stored for the platform.
                    // The current screen is passed as the context.
                    AuthApi.getInstance().loginByWechat(BaseActivity.getCurrentActivity(), platform.getDb().getUserId(), platform.getDb().getToken(), new ResultSubscriber() {
                        public void onSuccess(Response<LoginResponse> response) {
                            if (response.isSuccessful()) {
                                AppHelper.showToast("登录成功");
                                // The login response is stored before the babies are requested.
                                LoginStore.saveLoginResponse(BaseActivity.getCurrentActivity(), response.body());
                                BabyNetwork.getInstance().getBabies(new ResultSubscriber() {
                                    public void onSuccess(Response<List<BabyResponse>> response) {
                                        // The first baby's id is stored and the user goes home;
                                        // with no babies the user is sent to the guide screen. A
                                        // failed list has no body and shows its message.
                                        if (!response.isSuccessful()) {
                                            handleError(response);
                                        } else if (response.body().size() > 0) {
                                            LogUtils.logInfo(response.body().get(0).getId());
                                            SpUtils.putInt(BaseActivity.getCurrentActivity(), "USER_INFO", "baby_id_key", response.body().get(0).getId());
                                            goTo(BaseActivity.getCurrentActivity(), HomeActivity.class);
                                        } else {
                                            goTo(BaseActivity.getCurrentActivity(), GuideActivity.class);
                                        }
                                    }

                                    // Each emitted item is cast to a Response and handed to
                                    // onSuccess.
                                    @Override
                                    public void onNext(Object o) {
                                        onSuccess((Response) o);
                                    }
                                });

                            } else {
                                // A login answered with an error status shows the parsed server
                                // message.
                                handleError(response);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed login request shows the exception's text as the toast.
                            AppHelper.showToast(e.toString());
                        }

                        @Override
                        public void onNext(Object o) {
                            onSuccess((Response) o);
                        }
                    });
                }
            });
        }

    }

    /**
     * Started through this screen's startActivity, so the forward slide plays. from serves only as
     * the Intent's context.
     */
    public void goTo(BaseActivity from, Class to) {
        startActivity(new Intent(from, to));
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The login error toast is posted to the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppHelper.showToast("微信登录出错");
            }
        });
    }

}
