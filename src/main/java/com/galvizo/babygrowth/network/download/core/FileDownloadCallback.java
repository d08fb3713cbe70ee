package com.galvizo.babygrowth.network.download.core;

import android.os.Handler;
import android.os.Looper;

import com.galvizo.babygrowth.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscription;
import rx.functions.Action1;

/**
 * FileDownloadCallback is a callback that intend to save the file and unzip it
 * This Callback will require the developer to implement the 'onFileReady' method
 * If the file is a zip file, it is unzipped into the save directory before 'onFileReady' is called.
 */
public abstract class FileDownloadCallback implements Callback<ResponseBody> {
    private String saveDir;
    private String fileName;

    /**
     * Subscribes to progress as soon as it is built, so it must be created before the download
     * starts, and each download needs a new one.
     */
    public FileDownloadCallback(String saveDir, String fileName) {
        this.saveDir = saveDir;
        this.fileName = fileName;
        subscribeProgress();
    }

    private void subscribeProgress() {
        // 相应式编程的订阅对象
        Subscription subscription = RxBus.getInstance().subscribeType(DownloadProgress.class, new Action1<DownloadProgress>() {
            @Override
            public void call(DownloadProgress downloadProgress) {
                // Runs on the main thread, as RxBus delivers there.
                onProgress(downloadProgress.getLoaded(), downloadProgress.getTotal());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogUtils.logInfo(throwable.getMessage());
            }
        });
        // Stored under the class name, so all instances of the same subclass share one entry, and
        // removing it for one removes it for all. Progress from any download reaches every
        // subscriber.
        RxBus.getInstance().addSubscription(this, subscription);//链接进行订阅

    }

    private void unsubscribeProgress() {
        RxBus.getInstance().removeSubscription(this);
    }

    private void unzipFile(final File file) throws IOException {
        try {
            ZipExtractor.unzip(file, saveDir, new ZipExtractor.UnzipListener() {
                @Override
                public void onFinished() {
                    // onFileReady gets the zip itself, which unzip deletes right after this
                    // listener returns.
                    onFileReady(file);
                }
            });
        } catch (Exception e) {
            // Any extraction failure, including an entry outside saveDir, reaches the caller as
            // IOException.
            throw new IOException(e);
        }
    }

    /**
     * On progress. 与进度条结合起来处理
     *
     * @param loaded the loaded
     * @param total  the total
     */
    public abstract void onProgress(long loaded, long total);

    /**
     * Implement this function to get the file responded from the url.
     * When complete, it will invoke the onFileReady method and should use the
     * file here to perform more operations.
     *
     * @param file file object
     */
    public abstract void onFileReady(File file);

    /**
     * Save response.
     *
     * @param response the response 处理返回的数据
     * @throws IOException the io exception
     */
    public void saveResponse(Response<ResponseBody> response) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File file;
        byte[] fileReader = new byte[2048];
        //用于存储信息
        try {
            inputStream = response.body().byteStream();
            File saveDirDir = new File(saveDir);
            if (!saveDirDir.exists()) saveDirDir.mkdirs();
            // An existing file with this name is overwritten.
            file = new File(saveDir + "/" + fileName);
            fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(fileReader);
                if (read == -1) break;
                fileOutputStream.write(fileReader, 0, read);
            }
            fileOutputStream.flush();
            // Progress stops before unzipping or onFileReady, so no progress is delivered after
            // completion.
            unsubscribeProgress();
            // Only names ending in ".zip", matched case-sensitively, are extracted.
            if (fileName.endsWith(".zip")) unzipFile(file);
            else onFileReady(file);
        } finally {
            // Close errors are only logged, so they never replace an exception thrown by the copy.
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                LogUtils.logInfo(e.getMessage());
            }
        }
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        // Retrofit calls this on the main thread on Android, so the streaming body is copied on a
        // thread of its own.
        if (response.isSuccessful())
            new Thread() {
                @Override
                public void run() {
                    try {
                        // onFileReady is called on this worker thread, not on the main thread, for
                        // both plain and zip files.
                        saveResponse(response);


                    } catch (final IOException e) {
                        e.printStackTrace();
                        // A partly written file would later pass for a finished download.
                        new File(saveDir + "/" + fileName).delete();
                        // The file was not saved: tell the caller on the main thread, as Retrofit would.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                onFailure(call, e);
                            }
                        });
                    }
                }
            }.start();
        else
            onFailure(call, new IOException("HTTP " + response.code()));

    }
}
