/*
 * Requests a file upload token and passes the Response holding QNToken, unchanged, to the caller's
 * subscriber on the main thread. The request itself runs on the io scheduler. The singleton is
 * built lazily under the ApiClient.class lock, and the user id is read from SpUtils during that
 * construction.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.network.api2.ApiClient;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.QNToken;
import com.galvizo.babygrowth.utils.SpUtils;

import retrofit2.Response;
import retrofit2.http.GET;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 获取七牛上传token
 */
public class UploadTokenApi extends RetrofitClient {

    public UploadTokenService uploadTokenService;
    private static volatile UploadTokenApi instance;
    /**
     * Read from SpUtils once, when the singleton is built; a later change of the stored user does
     * not update it.
     */
    private String userId;

    private UploadTokenApi() {
        userId = SpUtils.getUserId();
        this.uploadTokenService = createService(UploadTokenService.class);
    }

    public static UploadTokenApi getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new UploadTokenApi();
                }
            }
        }
        return instance;
    }

    public interface UploadTokenService {
        /**
         * The request takes no path, query or body values from this class.
         */
        @GET("files/uploadToken")
        Observable<Response<QNToken>> getUploadToken();
    }

    /**
     * 获取七牛上传token
     */
    public void fetchUploadToken(ResultSubscriber<Response<QNToken>> responseResultSubscriber) {
        // The map returns each response as is; checking isSuccessful and the token contents is
        // left to the subscriber.
        uploadTokenService.getUploadToken().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<QNToken>, Response<QNToken>>() {
            @Override
            public Response<QNToken> call(Response<QNToken> response) {
                return response;
            }
        }).subscribe(responseResultSubscriber);
    }

}
