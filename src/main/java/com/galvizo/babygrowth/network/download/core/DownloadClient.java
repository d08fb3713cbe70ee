package com.galvizo.babygrowth.network.download.core;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.u;
import okhttp3.x;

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

    public x createClient(){
        //okhttp对象的创建
        x.a_2 builder = new x.a_2();
        builder.a(5, TimeUnit.SECONDS);//设置链接时间
        //添加拦截器，返回新的response响应的内容
        builder.b().add(new u() {//增加了拦截器
            @Override
            public ab a(u.a_2 chain) throws IOException {
                ab response = chain.a(chain.a());
                return response.h().a(new ProgressResponseBody(response)).a();
            }
        });
        return builder.c();
    }

}
