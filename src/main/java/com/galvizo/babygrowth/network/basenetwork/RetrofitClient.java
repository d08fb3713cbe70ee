/*
 * Builds one Retrofit instance per object, backed by an OkHttp client that runs AuthInterceptor on
 * every call and uses Gson for JSON. Calls can be returned as RxJava Observables. createService
 * then turns annotated interfaces into callable proxies against the configured base URL.
 */
package com.galvizo.babygrowth.network.basenetwork;

import com.galvizo.babygrowth.base.UrlConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求实例类
 */
public class RetrofitClient {
    private Retrofit retrofit;
    private AuthInterceptor interceptor;//增加公用的头参数


    public RetrofitClient() {
        //自定义okhttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (interceptor == null) {
            interceptor = new AuthInterceptor();
        }
        //先将之前的拦截器删除，然后再添加至拦截器 token
        builder.interceptors().clear();
        builder.interceptors().add(interceptor);


        // Only the connect phase is limited to 2 seconds; read and write timeouts stay at OkHttp's
        // defaults.
        builder.connectTimeout(2, TimeUnit.SECONDS);//设置超时


        //Retrofit生成器
        retrofit = new Retrofit.Builder()
                .baseUrl(UrlConfig.getApiBaseUrl())//设置基本的url地址
                .addConverterFactory(GsonConverterFactory.create())//添加json解析转换
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())//搭配RxJava或者RxAndroid使用
                .client(builder.build())//设置两个对象的Client
                .build();
    }

    //生成Retrofit接口对象
    public <T> T createService(Class<T> service){
        // Each call builds a new proxy object for the given interface; all proxies share this
        // object's OkHttp client.
        return retrofit.create(service);
    }





}
