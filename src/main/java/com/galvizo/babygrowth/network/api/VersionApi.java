/*
 * Asks the server for the latest app version, sending the platform name and the installed version
 * as query parameters. The Response holding VersionResponse reaches the caller's subscriber on the
 * main thread, unchanged by the pass-through map. The singleton is built lazily under the
 * ApiClient.class lock.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api2.ApiClient;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.VersionResponse;
import com.galvizo.babygrowth.utils.DeviceInfoUtil;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VersionApi extends RetrofitClient {

    public VersionService versionService;
    private static volatile VersionApi instance;

    private VersionApi() {
        this.versionService = createService(VersionService.class);
    }

    public static VersionApi getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new VersionApi();
                }
            }
        }
        return instance;
    }

    public interface VersionService {
        /**
         * Both values travel as query parameters, e.g. versions/latest?os=android&current_version=
         * followed by the installed version string.
         */
        @GET("versions/latest")
        Observable<Response<VersionResponse>> getLatestVersion(@Query("os") String os, @Query("current_version") String currentVersion);
    }

    /**
     * 获取最新版本信息
     */
    public void fetchLatestVersion(BaseActivity mBaseActivity, ResultSubscriber<Response<VersionResponse>> resultSubscriber) {
        // os is always "android"; the current version is read from the activity through
        // DeviceInfoUtil on the calling thread, before the request moves to io.
        versionService.getLatestVersion("android", DeviceInfoUtil.getAppVersion(mBaseActivity)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<VersionResponse>, Response<VersionResponse>>() {
            @Override
            public Response<VersionResponse> call(Response<VersionResponse> response) {
                return response;
            }
        }).subscribe(resultSubscriber);
    }
}
