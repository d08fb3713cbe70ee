package com.galvizo.babygrowth.network.basenetwork;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.utils.SpUtils;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.u;
import okhttp3.z;

/**
 * 拦截器用于设置一些公共的请求数据
 */

public class AuthInterceptor implements u {//网络请求的拦截器

    private z.a_2 requestBuilder;

    public AuthInterceptor() {

    }

    @Override
    public ab a(u.a_2 chain) throws IOException {
        z request = chain.a();
        try {
            if (requestBuilder != null) {
                requestBuilder.b();
            }
            requestBuilder = request.f();

            //接口头
            requestBuilder.a("Accept", "application/json");
            requestBuilder.a("Content-Type", "application/json");


            // 设置Authorization值
            String authorization = "Bearer " + SpUtils.getString(App.getContext(),"babygrowth.token", "access_token");
            requestBuilder.a("Authorization", authorization);


            //返回构建好的request
            return chain.a(requestBuilder.c());
        } catch (Exception e) {
            e.printStackTrace();
            return chain.a(request.f().c());
        }


    }


}
