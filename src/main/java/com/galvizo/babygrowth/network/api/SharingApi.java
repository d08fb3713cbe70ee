/*
 * Asks the server to create a share for an album with a given cover and passes the Response
 * holding ShareResponse to the caller's subscriber on the main thread. A single lazily built
 * instance holds sharingService.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.ShareResponse;

import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 生成分享
 */
public class SharingApi extends RetrofitClient {

    private static volatile SharingApi instance;
    private SharingService sharingService;

    private SharingApi() {
        this.sharingService = createService(SharingService.class);
    }

    public static SharingApi getInstance() {
        if (instance == null) {
            // This class locks on AlbumNetwork.class, not on ApiClient.class. Any fixed class
            // monitor still gives the double check a single construction.
            synchronized (AlbumNetwork.class) {
                if (instance == null) {
                    instance = new SharingApi();
                }
            }
        }
        return instance;
    }

    public interface SharingService {
        @POST("sharings")
        Observable<Response<ShareResponse>> postSharing(@Body HashMap<String, Object> postSharing);
    }

    /**
     * 生成分享
     */
    public void createSharing(String cover, int albumId, ResultSubscriber<Response<ShareResponse>> responseResultSubscriber) {
        // cover is sent as the given string and album_id as an int; nothing here checks either
        // value before the POST.
        HashMap<String, Object> postSharing = new HashMap<>();
        postSharing.put("cover", cover);
        postSharing.put("album_id", albumId);
        // The request runs on io; the pass-through map runs after observeOn and so on the main
        // thread, before the subscriber sees the response.
        sharingService.postSharing(postSharing).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<ShareResponse>, Response<ShareResponse>>() {
            @Override
            public Response<ShareResponse> call(Response<ShareResponse> response) {
                return response;
            }
        }).subscribe(responseResultSubscriber);
    }

}
