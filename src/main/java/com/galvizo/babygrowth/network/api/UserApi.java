/*
 * Reads and partly updates the profile of the user whose id is stored in SpUtils. Both methods
 * read that id at call time, run the request on io and deliver the Response on the main thread to
 * the caller's subscriber. The singleton holds the service, created once in the private
 * constructor.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.network.api2.ApiClient;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.UserInfoResponse;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.SpUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用户相关
 */
public class UserApi extends RetrofitClient {

    public UserService userService;

    private static volatile UserApi instance;

    private UserApi() {
        userService = createService(UserService.class);
    }

    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    public interface UserService {
        /**
         * The id is placed in the path, and Retrofit URL-encodes path values by default.
         */
        @GET("users/{id}")
        Observable<Response<UserInfoResponse>> getUser(@Path("id") String userId);

        /**
         * PATCH sends only the keys present in the map, so the caller chooses which fields change.
         */
        @PATCH("users/{id}")
        Observable<Response<ResponseBody>> patchUser(@Path("id") String userId, @Body HashMap<String, Object> userInfo);
    }


    /**
     * 获取用户信息
     */
    public void fetchUserInfo(ResultSubscriber<Response<UserInfoResponse>> responseResultSubscriber) {
        // SpUtils.getUserId() is read on every call, so a user stored after login is used without
        // rebuilding the singleton.
        userService.getUser(SpUtils.getUserId()).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<UserInfoResponse>, Response<UserInfoResponse>>() {
            @Override
            public Response<UserInfoResponse> call(Response<UserInfoResponse> response) {
                return response;
            }
        }).subscribe(responseResultSubscriber);
    }

    /**
     * 更新用户信息
     */
    public void patchUserInfo(HashMap<String, Object> hashMap, ResultSubscriber<Response<ResponseBody>> responseResultSubscriber) {
        // The caller's map is the request body as passed; no keys are added or checked here.
        userService.patchUser(SpUtils.getUserId(), hashMap).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
            @Override
            public Response<ResponseBody> call(Response<ResponseBody> response) {
                // Only a 2xx status is logged; failures pass through silently for the subscriber
                // to handle.
                if (response.isSuccessful()) {
                    LogUtils.logInfo("patchUserInfo");
                }
                return response;
            }
        }).subscribe(responseResultSubscriber);
    }
}
