/*
 * Response body that delegates length and type to the wrapped response and counts bytes as its
 * source is read. After each read it posts the running total with contentLength() on RxBus. Reads
 * happen on whichever thread consumes the body.
 */
package com.galvizo.babygrowth.network.download.core;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.ForwardingSource;
import okio.Okio;

/**
 * Progress response body.  构建响应的body对象用于返回对应的响应
 * 提供一个方法进行数据分析，下载文件
 */

public class ProgressResponseBody extends ResponseBody {//继承了ResponseBody的新的对象

    Response response;

    public ProgressResponseBody(Response response) {
        this.response = response;
    }


    @Override
    public long contentLength() {
        return response.body().contentLength();
    }

    @Override
    public MediaType contentType() {
        return response.body().contentType();
    }

    @Override
    public okio.BufferedSource source() {
        return Okio.buffer(new ForwardingSource(response.body().source()) {
            long totalRead= 0;

            @Override
            public long read(okio.Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // A read of -1 at end of stream adds nothing; for reads of 2048, 2048 and 1000
                // then -1, posts carry 2048, 4096, 5096 and 5096 again.
                totalRead += read == -1 ? 0:read;
                //发送当前的下载进度信息
                RxBus.getInstance().post(new DownloadProgress(contentLength(), totalRead));
                return read;
            }
        });
    }
}
