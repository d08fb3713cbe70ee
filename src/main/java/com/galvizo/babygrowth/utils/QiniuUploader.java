/*
 * Uploads local images to Qiniu cloud storage and turns each stored object into a public URL by
 * prefixing bucketUrl to the key Qiniu returns. Every entry point follows the same chain: request
 * an upload token from UploadTokenApi, compress the file with ImageCompressor on an io thread,
 * observe the result on the main thread, upload it with an UploadManager built from uploadConfig,
 * then act on the URL. The methods differ in that last step: updating a baby's avatar, updating
 * the user's avatar, handing one URL to a MessageCallback, or collecting a batch for a
 * SelectionListener. Each ResultSubscriber routes onNext into its own onSuccess.
 */
package com.galvizo.babygrowth.utils;

import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.bean.AllUrl;
import com.galvizo.babygrowth.callback.MessageCallback;
import com.galvizo.babygrowth.callback.SelectionListener;
import com.galvizo.babygrowth.compress.ImageCompressor;
import com.galvizo.babygrowth.db.AllUrlDao;
import com.galvizo.babygrowth.network.api.BabyNetwork;
import com.galvizo.babygrowth.network.api.UploadTokenApi;
import com.galvizo.babygrowth.network.api.UserApi;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.QNToken;
import com.lzy.imagepicker.bean.ImageItem;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds no per-instance state; the static fields are computed once when the class loads, so the
 * babygrowth.server property has to be set before the class is first used.
 */
public class QiniuUploader {

    /**
     * Public URL prefix for uploaded keys; uploadImages also uses it to recognise paths that are
     * already remote. The system property babygrowth.server (e.g. http://127.0.0.1:8080) points it,
     * and the upload host below, at the test server in stubs/server.
     */
    private static String server = System.getProperty("babygrowth.server");
    private static String bucketUrl = server == null ? "http://uploads.example/" : server + "/uploads/";
    /** Qiniu's own upload hosts unless babygrowth.server is set; FixedZone takes host:port without the scheme. */
    private static Configuration uploadConfig = new Configuration.Builder()
            .zone(server == null ? null : new FixedZone(new String[]{server.replaceFirst("^\\w+://", "")})).build();

    /**
     * 仅仅用于上传头像
     */
    public static void uploadAvatarForBaby(final BaseActivity activity, final String filePath, final int babyId) {

        // Four asynchronous steps run as a chain: fetch a token, compress the file, upload the
        // compressed copy, then send its public URL as the avatar field of the baby with id
        // babyId. Each step starts only from the previous step's success callback.
        UploadTokenApi.getInstance().fetchUploadToken(new ResultSubscriber() {
            // Not an override: onNext below casts each emitted item to a Response and passes it
            // here, so the token request's result arrives through this method.
            public void onSuccess(final retrofit2.Response<QNToken> response) {
                if (response.isSuccessful()) {
                    final UploadManager uploadManager = new UploadManager(uploadConfig);
                    // Compression runs on Schedulers.io and its result is delivered on the main
                    // thread, so the upload is started from the main thread.
                    ImageCompressor.getInstance(activity).compressToObservable(new File(filePath))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<File>() {
                                @Override
                                public void call(File compressFile) {
                                    // The key argument is null, so the stored object's name is
                                    // chosen on the storage side and read back from the result
                                    // JSON. The token comes from the response captured by the
                                    // enclosing onSuccess, and the trailing null leaves the upload
                                    // options at their defaults.
                                    uploadManager.put(compressFile, null, response.body().getToken(), new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject uploadResult) {
                                            try {
                                                // Only a non-null result counts as a finished
                                                // upload; optString gives an empty string when the
                                                // key field is missing, in which case the avatar URL
                                                // is bucketUrl alone.
                                                if (uploadResult != null) {
                                                    String fileKey = uploadResult.optString("key");
                                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                                    params.put("avatar", bucketUrl + fileKey);
                                                    BabyNetwork.getInstance().updateBaby(babyId, params, new ResultSubscriber() {
                                                        public void onSuccess(retrofit2.Response<BabyResponse> response) {
                                                            if (response.isSuccessful()) {
                                                                AppHelper.showToast("上传成功");
                                                            } else {
                                                                AppHelper.showToast("上传失败" + response.code());
                                                            }
                                                        }

                                                        @Override
                                                        public void onNext(Object o) {
                                                            onSuccess((Response) o);
                                                        }
                                                    });
                                                } else {
                                                    AppHelper.showToast("上传头像失败,云存储返回错误");
                                                }
                                            } catch (Exception e) {
                                                // Anything thrown while building or sending the baby
                                                // update is only logged; no toast reaches the user.
                                                e.printStackTrace();
                                                LogUtils.logInfo(e.toString());
                                            }
                                        }
                                    }, null);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A compression failure is only logged, so the upload never
                                    // starts and the user sees no message.
                                    LogUtils.logInfo(throwable.getMessage());
                                }
                            });

                } else {
                    AppHelper.showToast("获取七牛云token失败");
                }
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
    }

    /**
     * Stops with a toast when offline; otherwise runs the same token, compress, upload chain but
     * returns the public URL through callback.onMessage instead of updating a record. The callback
     * is called only on success: a refused token, a failed upload, a transport error or a
     * compression error produce a toast or a log line and nothing reaches the caller.
     */
    public static void uploadImage(final BaseActivity activity, final String filePath, final MessageCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AppHelper.showToast("网络链接中断！");
        } else {
            UploadTokenApi.getInstance().fetchUploadToken(new ResultSubscriber() {
                public void onSuccess(final retrofit2.Response<QNToken> response) {
                    if (response.isSuccessful()) {
                        final UploadManager uploadManager = new UploadManager(uploadConfig);

                        File file = new File(filePath);
                        ImageCompressor.getInstance(activity).compressToObservable(file)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<File>() {
                                    @Override
                                    public void call(File compressFile) {
                                        uploadManager.put(compressFile.getPath(), null,
                                                response.body().getToken(), new UpCompletionHandler() {
                                                    @Override
                                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                                        if (response != null) {
                                                            String fileKey = response.optString("key");
                                                            callback.onMessage(bucketUrl + fileKey);
                                                        } else {
                                                            AppHelper.showToast("上传失败");
                                                        }
                                                    }
                                                }, null);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        LogUtils.logInfo(throwable.getMessage());
                                    }
                                });
                    } else {
                        AppHelper.showToast("获取token失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppHelper.showToast("上传错误");
                }

                @Override
                public void onNext(Object o) {
                    onSuccess((Response) o);
                }
            });
        }
    }

    /**
     * Same chain as uploadAvatarForBaby, but the URL goes to the signed-in user's profile through
     * UserApi.patchUserInfo, and transport errors of both the token request and the profile update
     * end in a toast. Unlike uploadImage and uploadImages, it does not check connectivity first.
     */
    public static void uploadAvatar(String path, BaseActivity activity) {
        UploadTokenApi.getInstance().fetchUploadToken(new ResultSubscriber() {
            public void onSuccess(final retrofit2.Response<QNToken> response) {
                if (response.isSuccessful()) {
                    final UploadManager uploadManager = new UploadManager(uploadConfig);
                    ImageCompressor.getInstance(activity).compressToObservable(new File(path))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<File>() {
                                @Override
                                public void call(File compressFile) {

                                    uploadManager.put(compressFile, null, response.body().getToken(), new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject uploadResult) {
                                            try {
                                                if (uploadResult != null) {
                                                    String fileKey = uploadResult.optString("key");
                                                    HashMap<String, Object> params = new HashMap<>();
                                                    params.put("avatar", bucketUrl + fileKey);
                                                    UserApi.getInstance().patchUserInfo(params, new ResultSubscriber() {
                                                        public void onSuccess(retrofit2.Response<ResponseBody> response) {
                                                            if (response.isSuccessful()) {
                                                                AppHelper.showToast("上传头像成功");
                                                            } else {
                                                                AppHelper.showToast("上传头像失败" + response.code());
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            AppHelper.showToast("上传头像失败");
                                                            LogUtils.logInfo(e.toString());
                                                        }

                                                        @Override
                                                        public void onNext(Object o) {
                                                            onSuccess((Response) o);
                                                        }
                                                    });
                                                } else {
                                                    AppHelper.showToast("上传头像失败,云存储返回错误");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtils.logInfo(e.toString());
                                            }
                                        }
                                    }, null);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    LogUtils.logInfo(throwable.getMessage());
                                }
                            });

                } else {
                    AppHelper.showToast("上传头像失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                AppHelper.showToast("上传头像错误");
            }

            @Override
            public void onNext(Object o) {
                onSuccess((Response) o);
            }
        });
    }

    /**
     * Turns a list of picked images into public URLs and hands the whole list to listener.onItems
     * once every image has one. Paths already starting with bucketUrl pass through unchanged;
     * every other image is compressed, uploaded and recorded as an AllUrl row. With three images
     * of which one is remote, onItems fires when the third URL lands in urls. An empty images list
     * calls neither onItems nor onEmpty.
     */
    public static void uploadImages(final ArrayList<ImageItem> images, final BaseActivity activity, final SelectionListener listener) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AppHelper.showToast("网络链接中断！");
        } else {
            // Shared by every callback of this call; comparing its size with images.size() is the
            // only signal that the batch is done.
            final List<String> urls = new ArrayList<>();

            UploadTokenApi.getInstance().fetchUploadToken(new ResultSubscriber() {
                public void onSuccess(final retrofit2.Response<QNToken> response) {
                    if (response.isSuccessful()) {
                        final UploadManager uploadManager = new UploadManager(uploadConfig);
                        for (int i = 0; i < images.size(); i++) {
                            // One AllUrl per image, captured by that image's callbacks and filled
                            // step by step: old_url now, native_url after compression, http_url
                            // after upload.
                            final AllUrl allUrl = new AllUrl();
                            String oldUrl = images.get(i).path;
                            // already uploaded images are passed through unchanged
                            if (images.get(i).path.startsWith(bucketUrl)) {
                                urls.add(images.get(i).path);
                                // Checked here too, so a list made only of remote paths completes
                                // inside the loop with no upload; two remote paths give onItems
                                // after the second is added.
                                if (images.size() == urls.size()) {
                                    listener.onItems(urls);
                                }
                            } else {
                                allUrl.setOld_url(oldUrl);
                                final File file = new File(images.get(i).path);

                                ImageCompressor.getInstance(activity).compressToObservable(file)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<File>() {
                                            @Override
                                            public void call(final File compressFile) {
                                                allUrl.setNative_url(compressFile.getAbsolutePath());
                                                uploadManager.put(compressFile.getPath(), null,
                                                        response.body().getToken(), new UpCompletionHandler() {
                                                            @Override
                                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                                // A null result marks the upload as failed: onEmpty
                                                                // is called and the row is saved without an http
                                                                // URL. Since urls can then never reach
                                                                // images.size(), onItems is not called for this
                                                                // batch, and each further failure calls onEmpty
                                                                // again.
                                                                if (response != null) {

                                                                    String fileKey = response.optString("key");
                                                                    String httpUrl = bucketUrl + fileKey;
                                                                    allUrl.setHttp_url(httpUrl);
                                                                    // URLs are appended as uploads finish, so the list
                                                                    // handed to onItems need not follow the order of
                                                                    // images.
                                                                    urls.add(httpUrl);
                                                                    AllUrlDao.saveIfAbsent(allUrl);

                                                                    if (images.size() == urls.size()) {
                                                                        listener.onItems(urls);
                                                                    }
                                                                } else {
                                                                    listener.onEmpty();
                                                                    AllUrlDao.saveIfAbsent(allUrl);
                                                                }
                                                            }
                                                        }, null);
                                                // Logs the compressed file's size as formatted by
                                                // AppHelper.formatFileSize.
                                                LogUtils.logInfo(AppHelper.formatFileSize(compressFile.length()));
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                LogUtils.logInfo(throwable.getMessage());
                                                // as a failed upload: the caller is told, not left waiting
                                                listener.onEmpty();
                                            }
                                        });
                            }
                        }
                    } else {
                        // A refused token request goes to the activity's own error handling; the
                        // listener is not told.
                        activity.handleError(response);
                    }
                }

                // Transport failures of the token request show a toast only; neither listener
                // method is called.
                @Override
                public void onError(Throwable e) {
                    AppHelper.showToast("上传错误");
                }

                @Override
                public void onNext(Object o) {
                    onSuccess((Response) o);
                }
            });
        }
    }

}
