/*
 * Builds authentication request bodies and sends them through the AuthService endpoints: token
 * login or refresh, phone binding, and sending and checking captchas. Each public method fills a
 * fresh HashMap, runs the request on the io scheduler and delivers the result on the Android main
 * thread to the caller's ResultSubscriber. Every endpoint returns a Retrofit Response, so HTTP
 * error statuses reach the subscriber as ordinary items and only transport failures arrive as
 * errors. One shared instance comes from getInstance, and its constructor creates authService
 * once.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api2.ApiClient;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.CheckCodeResponse;
import com.galvizo.babygrowth.network.responsebean.LoginResponse;
import com.galvizo.babygrowth.utils.DeviceInfoUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 授权相关(登录注册)
 */
public class AuthApi extends RetrofitClient {

    /**
     * Values for the "type" key of auth bodies; the methods below send mobileType, wechatType and
     * refreshTokenType.
     */
    public static String loginType = "login";
    public static String bindingType = "binding";
    public static String unbindingType = "unbinding";
    public static String mobileType = "mobile";
    public static String wechatType = "wechat";
    public static String refreshTokenType = "refresh_token";

    /**
     * volatile so that the unlocked first check in getInstance never sees a half-built instance.
     */
    private static volatile AuthApi instance;
    public AuthService authService;

    private AuthApi() {
        this.authService = createService(AuthService.class);
    }

    public static AuthApi getInstance() {
        if (instance == null) {
            // The lock is ApiClient.class, the same monitor the other API singletons here use, so
            // their first constructions run one at a time.
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new AuthApi();
                }
            }
        }
        return instance;
    }

    /**
     * auth/token serves mobile login, WeChat login and token refresh alike; the "type" value in
     * the body selects which one the server performs.
     */
    public interface AuthService {
        @POST("auth/token")
        Observable<Response<LoginResponse>> postAuthToken(@Body HashMap<String, Object> authBody);

        @POST("auth/binding")
        Observable<Response<ResponseBody>> postBinding(@Body HashMap<String, Object> authBody);

        @POST("captcha")
        Observable<Response<ResponseBody>> postCaptcha(@Body HashMap<String, Object> body);

        @POST("captcha/validation")
        Observable<Response<CheckCodeResponse>> validateCaptcha(@Body HashMap<String, Object> body);
    }

    /**
     * 刷新token
     */
    public void refreshToken(BaseActivity mBaseActivity, String openid, String token, ResultSubscriber<Response<LoginResponse>> responseResultSubscriber) {
        // openid and the current token are sent with type refresh_token, and the DeviceInfoUtil
        // map is nested under the "device" key.
        HashMap<String, Object> authBody = new HashMap<>();
        authBody.put("type", refreshTokenType);
        authBody.put("openid", openid);
        authBody.put("token", token);
        authBody.put("device", DeviceInfoUtil.getDeviceInfo(mBaseActivity));
        // The map passes each response through unchanged. subscribeOn(io) keeps the call off the
        // main thread and observeOn hands the result back on it.
        authService.postAuthToken(authBody).map(new Func1<Response<LoginResponse>, Response<LoginResponse>>() {
            @Override
            public Response<LoginResponse> call(Response<LoginResponse> response) {
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseResultSubscriber);
    }

    /**
     * 发送验证码
     */
    public void sendCaptcha(String action, String phoneString, ResultSubscriber<Response<ResponseBody>> responseResultSubscriber) {
        // "action" names the flow the captcha is for and "mobile" the target number; both are sent
        // as given, with no local check.
        HashMap<String, Object> captcha = new HashMap<>();
        captcha.put("action", action);
        captcha.put("mobile", phoneString);
        authService.postCaptcha(captcha).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
            @Override
            public Response<ResponseBody> call(Response<ResponseBody> response) {
                // observeOn(mainThread) comes before this map, so the toasts run on the main
                // thread; moving the map above observeOn would show them from an io thread.
                // Example: status 429 shows the over-quota text, while status 500 shows a text
                // starting with "500". The response is still passed on either way, so the
                // subscriber must test isSuccessful itself.
                if (!response.isSuccessful()) {
                    int errorCode = response.code();
                    if (errorCode == 429) {
                        AppHelper.showToast("短信发送超额，请过一小时再来");
                    } else {
                        AppHelper.showToast(errorCode + "请联系工作人员");
                    }
                }
                return response;
            }
        }).subscribe(responseResultSubscriber);

    }

    /**
     * 验证验证码
     */
    public void verifyCaptcha(String action, String code, String phone, ResultSubscriber<Response<CheckCodeResponse>> responseResultSubscriber) {
        // The server's verdict on the code comes back parsed as CheckCodeResponse; a wrong code
        // may still arrive as a normal item with a non-2xx status.
        HashMap<String, Object> captcha = new HashMap<>();
        captcha.put("action", action);
        captcha.put("captcha", code);
        captcha.put("mobile", phone);
        authService.validateCaptcha(captcha).map(new Func1<Response<CheckCodeResponse>, Response<CheckCodeResponse>>() {
            @Override
            public Response<CheckCodeResponse> call(Response<CheckCodeResponse> response) {
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseResultSubscriber);
    }

    /**
     * 手机登录
     */
    public void loginByMobile(BaseActivity mBaseActivity, String openid, String code, ResultSubscriber<Response<LoginResponse>> responseResultSubscriber) {
        // The SMS code goes in "token".
        HashMap<String, Object> authBody = new HashMap<>();
        authBody.put("type", mobileType);
        authBody.put("openid", openid);
        authBody.put("token", code);
        authBody.put("device", DeviceInfoUtil.getDeviceInfo(mBaseActivity));
        authService.postAuthToken(authBody).map(new Func1<Response<LoginResponse>, Response<LoginResponse>>() {
            @Override
            public Response<LoginResponse> call(Response<LoginResponse> response) {
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseResultSubscriber);
    }

    /**
     * 绑定手机
     */
    public void bindMobile(BaseActivity mBaseActivity, String openid, String captcha, ResultSubscriber<Response<ResponseBody>> responseResultSubscriber) {
        HashMap<String, Object> authBody = new HashMap<>();
        // Same body shape as loginByMobile, but it is posted to auth/binding and the reply comes
        // back as a raw ResponseBody.
        authBody.put("type", AuthApi.mobileType);
        authBody.put("openid", openid);
        authBody.put("token", captcha);
        authBody.put("device", DeviceInfoUtil.getDeviceInfo(mBaseActivity));
        authService.postBinding(authBody).map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
            @Override
            public Response<ResponseBody> call(Response<ResponseBody> response) {
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseResultSubscriber);
    }

    /**
     * 微信登录
     */
    public void loginByWechat(BaseActivity mBaseActivity, String openid, String code, ResultSubscriber<Response<LoginResponse>> responseResultSubscriber) {
        // The WeChat code goes in "token" with type wechat and is sent to the same auth/token
        // endpoint as a mobile login.
        HashMap<String, Object> authBody = new HashMap<>();
        authBody.put("type", AuthApi.wechatType);
        authBody.put("openid", openid);
        authBody.put("token", code);
        authBody.put("device", DeviceInfoUtil.getDeviceInfo(mBaseActivity));
        // Here observeOn precedes the pass-through map, unlike refreshToken; with an identity map
        // this order does not change what the subscriber receives.
        authService.postAuthToken(authBody).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<LoginResponse>, Response<LoginResponse>>() {
            @Override
            public Response<LoginResponse> call(Response<LoginResponse> response) {
                return response;
            }
        }).subscribe(responseResultSubscriber);
    }

}
