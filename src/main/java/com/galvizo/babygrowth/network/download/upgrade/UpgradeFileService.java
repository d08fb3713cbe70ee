package com.galvizo.babygrowth.network.download.upgrade;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Retrofit service. 描述了访问文件地址的接口对象
 */

public interface UpgradeFileService {

    /**
     * Download file call.
     *
     * @param fileName the file name
     * @return the call
     */
    @Streaming //Use Streaming so the response won't be load into memory
    @GET("{fileName}")//插入文件名即可
    Call<ResponseBody> downloadFile(@Path("fileName") String fileName);
}
