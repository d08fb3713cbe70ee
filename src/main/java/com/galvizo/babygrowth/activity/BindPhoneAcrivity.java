/*
 * Binds a phone number to the account in steps: an 11-character number enables the code button,
 * the button requests a code through sendCaptcha and starts a 60-second countdown on
 * countDownHandler, and a 6-character code enables the bind button. Binding first checks the code
 * with verifyCaptcha, then passes the mobile and token from that response to bindMobile, whose
 * bindCallback returns the number to the caller and closes the screen. countDownSeconds and
 * isCountingDown are shared by the handler, the phone watcher and the click handler.
 */
package com.galvizo.babygrowth.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api.AuthApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.CheckCodeResponse;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.NetworkUtils;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class BindPhoneAcrivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;

    private Button getCodeButton;
    private Button bindButton;

    /**
     * 60 marks an idle countdown; the phone watcher enables the code button only at this value, so
     * typing during a countdown cannot enable it again.
     */
    private int countDownSeconds = 60;
    private boolean isCountingDown = false;

    /**
     * Message id that marks a countdown tick.
     */
    private int countDownMessageWhat = 0;
    /**
     * Each tick decrements first, so the immediate first tick shows 59; ticks repeat every 999 ms
     * while isCountingDown holds, showing 59 down to 0, and the tick that reaches -1 restores the
     * button text, enables it and resets the count to 60.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == countDownMessageWhat) {
                countDownSeconds--;
                if (countDownSeconds >= 0) {
                    getCodeButton.setText(String.format(App.getContext().getString(R.string.count_down), "" + countDownSeconds));
                    if (isCountingDown) {
                        countDownHandler.sendEmptyMessageDelayed(countDownMessageWhat, 999);
                    }
                } else {
                    countDownHandler.removeMessages(countDownMessageWhat);
                    getCodeButton.setText(getString(R.string.reget_verification_code));
                    getCodeButton.setEnabled(true);
                    isCountingDown = false;
                    countDownSeconds = 60;
                }
            }
        }
    };

    @Override
    protected void initViews() {
        setHeaderVisible(true);
        setBackVisible(true);
        setTitleRes(R.string.bind_phone_number);
        getCodeButton = (Button) findViewById(R.id.bind_get_verification_code);
        // Both buttons start disabled until the text watchers see a valid length.
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        bindButton = (Button) findViewById(R.id.bind_bind_phone);
        bindButton.setOnClickListener(this);
        bindButton.setEnabled(false);
        phoneEdit = (EditText) findViewById(R.id.bind_phone_number);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 11 characters enables the code button, but only when no countdown is
                // running; any other length disables it.
                if(s.toString().length() == 11) {
                    if (countDownSeconds == 60) getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit = (EditText) findViewById(R.id.bind_verification_code);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 6 characters enables binding; any other length disables it.
                if(s.toString().length() == 6) {
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bind_get_verification_code: {
                // Resets the countdown before sending; removing pending ticks keeps a single tick
                // chain running, and the immediate message starts the display at 59.
                getCodeButton.setEnabled(false);
                countDownSeconds = 60;
                isCountingDown = true;
                countDownHandler.removeMessages(countDownMessageWhat);
                countDownHandler.sendEmptyMessage(countDownMessageWhat);
                // Spaces are stripped from the phone number before it is sent.
                AuthApi.getInstance().sendCaptcha(AuthApi.bindingType, phoneEdit.getText().toString().replace(" ", ""), new ResultSubscriber<Response<ResponseBody>>());
                break;
            }
            case R.id.bind_bind_phone: {
                // Without a network the bind is refused with a toast before any request is made.
                if(!NetworkUtils.isNetworkAvailable(BindPhoneAcrivity.this)){
                    AppHelper.showToast("网络链接中断！");
                    return;
                }
                // The phone is sent without spaces, as to sendCaptcha above.
                AuthApi.getInstance().verifyCaptcha(AuthApi.bindingType, codeEdit.getText().toString(), phoneEdit.getText().toString().replace(" ", ""), new ResultSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((Response) o);
                    }

                    // Binding proceeds only after the code checks out, and it uses the mobile and
                    // token from the verify response, not the text fields.
                    public void onSuccess(Response<CheckCodeResponse> response) {
                        if (response.isSuccessful()) {
                            AuthApi.getInstance().bindMobile(BindPhoneAcrivity.this, response.body().getMobile(),
                                    response.body().getToken(), bindCallback);
                        } else {
                            handleError(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged and the screen stays as it is.
                        LogUtils.logInfo("onError" + e.toString());
                    }
                });
                break;
            }
        }
    }

    /**
     * Result handler for bindMobile; on success it returns the number to the caller.
     */
    ResultSubscriber<Response<ResponseBody>> bindCallback = new ResultSubscriber() {
        @Override
        public void onNext(Object o) {
            onSuccess((Response) o);
        }

        public void onSuccess(Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                Intent intent = new Intent();
                // The number goes back as typed, spaces included, under
                // ProfileActivity.phoneNumberExtra with result code 1002.
                intent.putExtra(ProfileActivity.phoneNumberExtra, phoneEdit.getText().toString());
                setResult(1002, intent);
                finish();
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running code countdown must not keep ticking on this closed screen.
        countDownHandler.removeMessages(countDownMessageWhat);
    }
}
