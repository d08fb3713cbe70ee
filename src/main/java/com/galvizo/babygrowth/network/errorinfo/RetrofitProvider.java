/*
 * Builds Retrofit instances for the API base URL, with a Gson converter and an RxJava call
 * adapter.
 */
package com.galvizo.babygrowth.network.errorinfo;

import com.galvizo.babygrowth.base.UrlConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    /**
     * Read once when the class loads; later changes in UrlConfig are not seen.
     */
    public static final String baseUrl = UrlConfig.getApiBaseUrl();
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    private static Retrofit.Builder retrofitBuilder =
        new Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    /**
     * Each call builds a new OkHttpClient and a new Retrofit from the shared builders.
     */
    public static Retrofit createRetrofit() {
        return retrofitBuilder.client(clientBuilder.build()).build();
    }
}
