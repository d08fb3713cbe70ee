/*
 * Sends the album operation log request for a baby to the server. A lazily created singleton holds
 * one Retrofit proxy of OplogApi made by RetrofitClient.createService. uploadOplog posts a body
 * holding only baby_id on the io scheduler and takes no caller callback, handing the result to a
 * fresh ResultSubscriber.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.api2.ApiClient;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OplogNetwork extends RetrofitClient {
    private static volatile OplogNetwork instance;
    public OplogApi api;

    private OplogNetwork() {
        api = createService(OplogApi.class);
    }

    public static OplogNetwork getInstance() {
        if (instance == null) {
            // The lock object is ApiClient.class rather than this class; the inner null check
            // still makes sure only one instance is built.
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new OplogNetwork();
                }
            }
        }
        return instance;
    }

    public interface OplogApi {
        /**
         * posts the album operation log
         */
        @POST("oplogs/albums")
        Observable<Response<ResponseBody>> postOplogs(@Body HashMap<String, Object> map);


    }

    /**
     * posts the album operation log for the given baby
     */
    public void uploadOplog(int baby_id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("baby_id", baby_id);
        // Callers get no result back; the outcome is handled only by the default ResultSubscriber
        // created here.
        api.postOplogs(map).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<Response<ResponseBody>>());
    }

}
