/*
 * Signs the user in with a phone number and SMS code, or through WechatUtils. A valid number
 * enables the code button; tapping it starts a 60-second countdown on countdownHandler and
 * requests a code. A 6-digit code with an 11-digit number enables the login button. Login verifies
 * the code, then, once READ_PHONE_STATE is granted, calls loginByMobile with the returned mobile
 * and token. loginCallback saves the login and reads the baby list to open HomeActivity or
 * GuideActivity. A permission prompt pauses either login path, and onRequestPermissionsResult
 * resumes it, using the stored checkCodeResponse for the phone path.
 */
package com.galvizo.babygrowth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api.AuthApi;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.CheckCodeResponse;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.NetworkUtils;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.WechatUtils;
import com.galvizo.babygrowth.widget.PhoneNumberFormatter;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    private static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 10000;
    private static final int WX_LOGIN_PERMISSION_REQUEST_CODE = 10001;

    private ImageView wechatButton;
    private EditText codeEdit;
    private EditText phoneEdit;
    private Button countdownButton;
    private Button registerButton;
    private TextView protocolView;
    private PhoneNumberFormatter phoneFormatter;

    /**
     * Latest verifyCaptcha response, stored even when unsuccessful, so the phone login can
     * continue after the permission prompt returns.
     */
    private Response<CheckCodeResponse> checkCodeResponse;


    /**
     * Countdown state: 60 seconds means idle, and the phone watcher reads that to decide whether
     * to enable the code button. counting decides whether a tick schedules the next one, and the
     * message id 0 is the only message type the handler uses.
     */
    private int countdownSeconds = 60;
    private boolean counting = false;
    private int countdownMessageId = 0;
    /**
     * Each message decrements before display, so the first tick shows 59. Ticks repeat every 999
     * ms while counting, down to 0. The next tick reaches -1, so the button is restored and
     * re-enabled, counting stops and the seconds reset to 60. That is 61 messages in all.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == countdownMessageId) {
                --countdownSeconds;
                if (countdownSeconds >= 0) {
                    countdownButton.setText(String.format(App.getContext()
                            .getString(R.string.count_down), countdownSeconds + ""));
                    if (counting) {
                        countdownHandler.sendEmptyMessageDelayed(countdownMessageId, 999);
                    }
                } else {
                    countdownHandler.removeMessages(countdownMessageId);
                    countdownButton.setText(getString(R.string.reget_verification_code));
                    countdownButton.setEnabled(true);
                    counting = false;
                    countdownSeconds = 60;
                }
            }
        }
    };

    @Override
    protected void initViews() {
        setHeaderVisible(false);

        countdownButton = (Button) findViewById(R.id.register_countdown);
        countdownButton.setOnClickListener(this);
        // Both buttons start disabled; only the text watchers enable them.
        countdownButton.setEnabled(false);

        registerButton = (Button) findViewById(R.id.register_register_login);
        registerButton.setOnClickListener(this);
        registerButton.setEnabled(false);

        protocolView = (TextView) findViewById(R.id.register_protocol);
        protocolView.setOnClickListener(this);

        phoneFormatter = PhoneNumberFormatter.getInstance(this);
        phoneEdit = (EditText) findViewById(R.id.register_phone_number);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            // The flag alternates on every call. The watcher's own setText calls onTextChanged
            // again, and that nested call sees the flag false and skips formatting, which stops
            // endless re-entry. The first user change is left as typed; after that, each user edit
            // is formatted and the nested call sets the flag back to true.
            boolean formatPending = false;

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (formatPending) {
                    formatPending = false;
                    phoneFormatter.setMask(PhoneNumberFormatter.PhoneNumberMask.SUBSCRIBER_NUMBER);
                    String mobileNumber = phoneFormatter.formatText(phoneEdit.getText().toString());
                    phoneEdit.setText(mobileNumber);
                    phoneEdit.setSelection(mobileNumber.length());
                } else {
                    formatPending = true;
                }

                // Validation uses the number with spaces removed. The button is enabled only while
                // idle at 60 seconds, so it stays disabled during a countdown, and an invalid
                // number disables it at any time.
                String phoneDigits = phoneEdit.getText().toString().replace(" ", "");
                if (AppHelper.isMobileNumber(phoneDigits)) {
                    if (countdownSeconds == 60) {
                        countdownButton.setEnabled(true);
                    }
                } else {
                    countdownButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }

        });

        codeEdit = (EditText) findViewById(R.id.register_verification_code);
        codeEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lengths are measured on the raw code and on the phone digits without spaces, so
                // a formatted number counts only its 11 digits.
                if (codeEdit.getText().toString().length() == 6 &&
                        phoneEdit.getText().toString().replace(" ", "").length() == 11) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        wechatButton = (ImageView) findViewById(R.id.register_wechat_login);
        wechatButton.setOnClickListener(this);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Shared by the direct phone login and the path resumed in onRequestPermissionsResult.
     */
    ResultSubscriber<Response<LoginResponse>> loginCallback = new ResultSubscriber<Response<LoginResponse>>() {
        @Override
        public void onNext(Response<LoginResponse> response) {
            if (response.isSuccessful()) {
                AppHelper.showToast("登录成功");
                // The login is saved before the baby list is read. With at least one baby, the
                // first one's id is stored under USER_INFO/baby_id_key and HomeActivity opens; an
                // empty list opens GuideActivity.
                LoginStore.saveLoginResponse(RegisterActivity.this, response.body());
                // This screen closes only once the baby list has routed onward, so a failed list
                // leaves the user here with its message.
                BabyNetwork.getInstance().getBabies(new ResultSubscriber<Response<List<BabyResponse>>>() {
                    @Override
                    public void onNext(Response<List<BabyResponse>> response) {
                        if (!response.isSuccessful()) {
                            handleError(response);
                        } else if (response.body().size() > 0) {
                            LogUtils.logInfo(response.body().get(0).getId());
                            SpUtils.putInt(RegisterActivity.this, "USER_INFO", "baby_id_key", response.body().get(0).getId());

                            goTo(RegisterActivity.this, HomeActivity.class);
                            finish();
                        } else {
                            goTo(RegisterActivity.this, GuideActivity.class);
                            finish();
                        }
                    }
                });
            } else {
                handleError(response);
            }
        }

        @Override
        public void onError(Throwable e) {
            LogUtils.logInfo("onError");
            AppHelper.showToast("请检查您的网络");
        }

        @Override
        public void onCompleted() {
            LogUtils.logInfo("onCompleted");
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.register_countdown:
                // The keyboard is hidden, if the service exists, before the countdown starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }

                AnalyticsUtils.onEvent(this, EventNames.sndLoginInCode);
                countdownButton.setEnabled(false);
                countdownSeconds = 60;
                counting = true;
                // Pending ticks are removed before the first one is sent, so only one tick chain
                // runs. The countdown starts before the send request and runs whatever the send's
                // outcome.
                countdownHandler.removeMessages(countdownMessageId);
                countdownHandler.sendEmptyMessage(countdownMessageId);

                AuthApi.getInstance().sendCaptcha(AuthApi.loginType, phoneEdit.getText().toString()
                        .replace(" ", ""), new ResultSubscriber<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            AppHelper.showToast("发送成功");
                        } else {
                            handleError(response);
                        }
                    }

                });
                break;
            case R.id.register_register_login:
                AnalyticsUtils.onEvent(this, EventNames.sndLoginWithPhone);
                // The code and the digits-only number are verified first; a successful response
                // supplies the mobile and token that loginByMobile needs.
                AuthApi.getInstance().verifyCaptcha(AuthApi.loginType, codeEdit.getText().toString(), phoneEdit.getText().toString().replace(" ", ""), new ResultSubscriber<Response<CheckCodeResponse>>() {
                    @Override
                    public void onNext(Response<CheckCodeResponse> response) {
                        checkCodeResponse = response;
                        if (response.isSuccessful()) {

                            if (ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                // Three permissions are requested together; the login then
                                // continues from onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{
                                                android.Manifest.permission.READ_PHONE_STATE,
                                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                        READ_PHONE_STATE_PERMISSION_REQUEST_CODE);
                            } else {
                                AuthApi.getInstance().loginByMobile(RegisterActivity.this, response.body().getMobile(), response.body().getToken(), loginCallback);
                            }
                        } else {
                            handleError(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppHelper.showToast("请检查您的网络");
                    }
                });
                break;
            case R.id.register_wechat_login:
                AnalyticsUtils.onEvent(this, EventNames.sndLoginWithWechat);

                // Checks run in order: WechatUtils availability, network, then READ_PHONE_STATE.
                // Each failed check stops the tap with a toast or a permission prompt.
                if (!WechatUtils.isWechatAvailable(this)) {
                    AppHelper.showToast("请安装或升级微信版本！");
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(RegisterActivity.this)) {
                    AppHelper.showToast("请检查您的网络状态");
                    return;
                }

                if (ContextCompat.checkSelfPermission(RegisterActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                            WX_LOGIN_PERMISSION_REQUEST_CODE);
                } else {
                    WechatUtils.loginWithWechat(RegisterActivity.this);
                }
                break;
            case R.id.register_protocol:
                // Start activity
                Intent webIntent = new Intent(RegisterActivity.this, WebViewActivity.class);
                // The page address, title, empty description and right-action flag go to
                // WebViewActivity as extras, and the activity starts in a new task.
                webIntent.putExtra("WEB_VIEW_LOAD_URL", "http://app.example/privacy.html");
                webIntent.putExtra("WEB_VIEW_SHARE_TITLE", "隐私协议");
                webIntent.putExtra("WEB_VIEW_SHARE_DESC", "");
                webIntent.putExtra("WEB_VIEW_IS_SHOW_RIGHT", true);

                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(webIntent);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first grant result is read; READ_PHONE_STATE is first in both requested arrays.
        // The phone path reuses checkCodeResponse and shows a toast when its body is null.
        switch (requestCode) {
            case READ_PHONE_STATE_PERMISSION_REQUEST_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkCodeResponse.body() != null) {
                        AuthApi.getInstance().loginByMobile(RegisterActivity.this, checkCodeResponse.body().getMobile(), checkCodeResponse.body().getToken(), loginCallback);
                    } else {
                        AppHelper.showToast("请添入有效的验证码和手机号！");
                    }
                } else {
                    AppHelper.showToast("您还没有赋予权限！");
                }
                break;
            case WX_LOGIN_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WechatUtils.loginWithWechat(RegisterActivity.this);
                } else {
                    AppHelper.showToast("您还没有赋予权限！");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running code countdown must not keep ticking on this closed screen.
        countdownHandler.removeMessages(countdownMessageId);
    }

}
