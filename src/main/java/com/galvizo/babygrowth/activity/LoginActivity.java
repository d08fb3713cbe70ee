/*
 * Login entry screen with three actions: WeChat login, switching to RegisterActivity for other
 * methods, and opening the privacy policy in a web view. WeChat login requires, in order, WeChat
 * being available, the network being reachable and the phone-state permission being granted. The
 * first check that fails shows a warning or requests the permission. When the permission is
 * requested, onRequestPermissionsResult resumes the login using the same request code 10001. Both
 * login buttons log an analytics event before doing anything else.
 */
package com.galvizo.babygrowth.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.NetworkUtils;
import com.galvizo.babygrowth.utils.WechatUtils;

/**
 * 介绍：登录
 */
public class LoginActivity extends BaseActivity {
    private TextView wechatRegisterView, otherLoginView;
    private TextView protocolView;

    @Override
    protected void initViews() {
        setHeaderVisible(false);
        wechatRegisterView = (TextView) findViewById(R.id.login_register_wechat);
        wechatRegisterView.setOnClickListener(this);
        otherLoginView = (TextView) findViewById(R.id.login_other);
        otherLoginView.setOnClickListener(this);
        protocolView = (TextView) findViewById(R.id.login_protocol);
        protocolView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_register_wechat:
                //微信登录
                AnalyticsUtils.onEvent(this, EventNames.firstLoginWithWechat);
                if (WechatUtils.isWechatAvailable(this)) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // Stops here. Login continues only from onRequestPermissionsResult,
                            // and only if the user grants the permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10001);
                            return;
                        }
                        WechatUtils.loginWithWechat(this);
                    } else {
                        AppHelper.showWarning("请检查您的网络状态");
                    }
                } else {
                    AppHelper.showWarning("请安装或升级微信版本！");
                }
                break;
            case R.id.login_other:
                //其他方式登录
                AnalyticsUtils.onEvent(this, EventNames.firstLoginWithPhone);
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                // Finishing leaves RegisterActivity in this screen's place, so going back from it
                // does not return here.
                finish();
                break;
            case R.id.login_protocol:
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("WEB_VIEW_LOAD_URL", "http://app.example/privacy.html");
                intent.putExtra("WEB_VIEW_SHARE_TITLE", "隐私协议");
                intent.putExtra("WEB_VIEW_SHARE_DESC", "");
                intent.putExtra("WEB_VIEW_IS_SHOW_RIGHT", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// Activity以单独的任务栈启动
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 10001 matches the permission request made from the WeChat button.
            case 10001:
                // Android delivers an empty results array when the request is cancelled. That case
                // counts as refusal and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WechatUtils.loginWithWechat(this);
                } else {
                    AppHelper.showToast("您还没有赋予权限！");
                }
                break;
        }
    }
}
