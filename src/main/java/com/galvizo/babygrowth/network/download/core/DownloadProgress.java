/*
 * Immutable byte-count event posted on RxBus while a body is read. Note the constructor takes
 * total first, then loaded.
 */
package com.galvizo.babygrowth.network.download.core;

/**
 * 当前返回的进度
 */

public class DownloadProgress {
    long loaded;
    long total;

    public DownloadProgress(long total, long loaded) {
        this.total = total;
        this.loaded = loaded;
    }

    public long getLoaded() {
        return loaded;
    }

    public long getTotal() {
        return total;
    }
}
