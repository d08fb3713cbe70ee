/*
 * Adds JSON Accept and Content-Type headers and a Bearer token read from shared preferences to
 * every request passing through the OkHttp chain. RetrofitClient installs it as an application
 * interceptor.
 */
package com.galvizo.babygrowth.network.basenetwork;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.utils.SpUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * 拦截器用于设置一些公共的请求数据
 */

public class AuthInterceptor implements Interceptor {//网络请求的拦截器

    public AuthInterceptor() {

    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            // One builder per request: OkHttp runs interceptors on several threads at once.
            Request.Builder requestBuilder = request.newBuilder();

            //接口头
            requestBuilder.header("Accept", "application/json");
            requestBuilder.header("Content-Type", "application/json");


            // 设置Authorization值
            String authorization = "Bearer " + SpUtils.getString(App.getContext(),"babygrowth.token", "access_token");
            // header() replaces any Authorization header the caller already set rather than adding
            // a second one.
            requestBuilder.header("Authorization", authorization);


            //返回构建好的request
            return chain.proceed(requestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown inside the try lands here, including an IOException from the
            // first chain.proceed, so the request may be sent a second time without the added
            // headers.
            return chain.proceed(request.newBuilder().build());
        }


    }


}
