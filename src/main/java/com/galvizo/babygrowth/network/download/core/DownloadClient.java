/*
 * Retrofit client for file downloads whose OkHttp client wraps every response body in
 * ProgressResponseBody. Reading the body therefore posts progress events on RxBus. The base URL is
 * fixed when the object is built, and no converter is registered, so services return raw
 * ResponseBody.
 */
package com.galvizo.babygrowth.network.download.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * 处理下载的client类
 */

public class DownloadClient {

    public Retrofit retrofit;

    public DownloadClient(String baseUrl) {
        this.retrofit = new Retrofit.Builder()
                .client(createClient())
                .baseUrl(baseUrl)//添加基本的url路径
                .build();
    }

    public OkHttpClient createClient(){
        //okhttp对象的创建
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);//设置链接时间
        //添加拦截器，返回新的response响应的内容
        builder.networkInterceptors().add(new Interceptor() {//增加了拦截器
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Only the body is replaced; status, headers and the request stay the same.
                return response.newBuilder().body(new ProgressResponseBody(response)).build();
            }
        });
        return builder.build();
    }

}
