/*
 * Download client kept once per base URL in a static table, with one Retrofit file service built
 * at creation. download() asks for a file by name relative to that URL and hands the streamed
 * response to a FileDownloadCallback. The last started call is kept in a static field.
 */
package com.galvizo.babygrowth.network.download.upgrade;

import java.util.Hashtable;

import okhttp3.ResponseBody;

import retrofit2.Call;

import com.galvizo.babygrowth.network.download.core.DownloadClient;
import com.galvizo.babygrowth.network.download.core.FileDownloadCallback;

/**
 * Manager class for download.
 */

public class UpgradeClient extends DownloadClient {

    private static volatile UpgradeClient instance;//实现单例模式的更新类，一般只需要一个下载类就可以了
    private static Hashtable<String, UpgradeClient> instances = new Hashtable<>();
    private UpgradeFileService fileService;
    private static Call<ResponseBody> currentCall;

    private UpgradeClient(String baseUrl) {
        super(baseUrl);//DownloadClient对象
        fileService = this.retrofit.create(UpgradeFileService.class);

    }

    /**
     * Gets instance.
     *
     * @param baseUrl the base url
     * @return the instance
     */
    public static UpgradeClient getInstance(String baseUrl) {
        // The shared instance field is overwritten with the table lookup on every call, so it
        // holds the client for the most recent URL.
        instance = instances.get(baseUrl);

        if (instance == null) {
            synchronized (UpgradeClient.class) {
                if (instance == null) {
                    instance = new UpgradeClient(baseUrl);
                    instances.put(baseUrl, instance);
                }
            }
        }

        return instance;
    }

    /**
     * Download.
     *
     * @param fileName the file name
     * @param callback the callback 下载文件，以及执行相应的回调操作
     */
    public void download(final String fileName, FileDownloadCallback callback) {
        // Each call replaces currentCall, so it refers to the latest download across all base
        // URLs.
        currentCall = fileService.downloadFile(fileName);
        currentCall.enqueue(callback);
    }
}
