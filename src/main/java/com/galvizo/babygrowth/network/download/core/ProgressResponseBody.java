package com.galvizo.babygrowth.network.download.core;

import java.io.IOException;

import okhttp3.ab;
import okhttp3.ac;
import okhttp3.v;

import okio.g;
import okio.k;

/**
 * Progress response body.  构建响应的body对象用于返回对应的响应
 * 提供一个方法进行数据分析，下载文件
 */

public class ProgressResponseBody extends ac {//继承了ResponseBody的新的对象

    ab response;

    public ProgressResponseBody(ab response) {
        this.response = response;
    }


    @Override
    public long contentLength() {
        return response.g().contentLength();
    }

    @Override
    public v contentType() {
        return response.g().contentType();
    }

    @Override
    public okio.e source() {
        return k.a(new g(response.g().source()) {
            long totalRead= 0;

            @Override
            public long read(okio.c sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                totalRead += read == -1 ? 0:read;
                //发送当前的下载进度信息
                RxBus.getInstance().post(new DownloadProgress(contentLength(), totalRead));
                return read;
            }
        });
    }
}
