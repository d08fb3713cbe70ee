/*
 * Retrofit client subclass that is given only a private constructor, so it is built solely within
 * this class.
 */
package com.galvizo.babygrowth.network.api2;

import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;

import java.util.Hashtable;

/**
 * Retrofit接口请求类
 */
public class ApiClient extends RetrofitClient{
    private ApiClient() {
        super();
    }

    private static Hashtable<String,ApiClient> instances = new Hashtable<>();

}
