/*
 * Wraps the album REST endpoints in RxJava chains that run the HTTP call on the io scheduler and
 * deliver to the caller's ResultSubscriber on the Android main thread. A lazily created singleton
 * owns one Retrofit proxy of AlbumApi, built by createService from RetrofitClient. Each public
 * method builds the request, adds a map step that writes successful results into the local stores
 * (AlbumPhotoDao for photo urls, AlbumCache for list entries), then subscribes. Paging in
 * getAlbums depends on call order: loading offset 0 stores a timestamp in SpUtils that later pages
 * send back as refresh_time.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.db.AlbumCache;
import com.galvizo.babygrowth.db.AlbumPhotoDao;
import com.galvizo.babygrowth.network.basenetwork.BaseRequestException;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.network.responsebean.AlbumResponse;
import com.galvizo.babygrowth.utils.SpUtils;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlbumNetwork extends RetrofitClient {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AlbumNetwork instance;
    /**
     * Retrofit proxy for AlbumApi, made once in the constructor.
     */
    public AlbumApi api;

    private AlbumNetwork() {
        api = createService(AlbumApi.class);
    }

    public static AlbumNetwork getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AlbumNetwork.class) {
                if (instance == null) {
                    instance = new AlbumNetwork();
                }
            }
        }
        return instance;
    }

    /**
     * 更新相册
     */
    public void updateAlbum(int baby_id, int album_id, int tag_id, String title, String description, String cover,
                            String baby_time, String type, List<String> photos, ResultSubscriber<Response<AlbumResponse>> subscriber) {
        // Request body; album_id is not in it but goes into the URL path of updateAlbum.
        HashMap<String, Object> map = new HashMap<>();
        map.put("baby_id", baby_id);
        map.put("tag_id", tag_id);
        map.put("title", title);
        map.put("description", description);
        map.put("cover", cover);
        map.put("baby_time", baby_time);
        map.put("type", type);
        map.put("photos", photos);
        // Because observeOn comes before map, the map step and its AlbumPhotoDao write run on the
        // main thread, not on io.
        api.updateAlbum(album_id, map).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<AlbumResponse>, Response<AlbumResponse>>() {
                    @Override
                    public Response<AlbumResponse> call(Response<AlbumResponse> t) {
                        // A non-success status is thrown as BaseRequestException, which RxJava
                        // routes to the subscriber's onError instead of onNext.
                        if (!t.isSuccessful()) {
                            throw new BaseRequestException(t.code(), t.message());
                        } else {
                            // Only on success are the returned album's photo urls saved under its
                            // id.
                            AlbumPhotoDao.saveUrls(t.body().getId(), t.body().getPhotos());
                        }
                        return t;
                    }
                }).subscribe(subscriber);
    }

    /**
     * Retrofit endpoint definitions relative to the base URL set up by RetrofitClient; listAlbums
     * and listAlbumsSince hit the same path and differ only by the refresh_time query parameter.
     */
    public interface AlbumApi {
        /**
         * 获取相册列表
         */
        @GET("babys/{baby_id}/albums")
        Observable<Response<List<AlbumListResponse>>> listAlbums(@Path("baby_id") int baby_id
                , @Query("offset") int offset
                , @Query("limit") int limit);

        /**
         * 获取相册列表
         */
        @GET("babys/{baby_id}/albums")
        Observable<Response<List<AlbumListResponse>>> listAlbumsSince(@Path("baby_id") int baby_id
                , @Query("offset") int offset
                , @Query("limit") int limit
                , @Query("refresh_time") long refresh_time);


        /**
         * 创建相册
         */
        @POST("babys/{baby_id}/albums")
        Observable<Response<AlbumResponse>> createAlbum(@Path("baby_id") int baby_id, @Body HashMap<String, Object> map);

        /**
         * 获取单个相册
         */
        @GET("albums/{id}")
        Observable<Response<AlbumResponse>> getAlbum(@Path("id") int album_id);


        /**
         * 更新单个相册
         */
        @PUT("albums/{id}")
        Observable<Response<AlbumResponse>> updateAlbum(@Path("id") int album_id, @Body HashMap<String, Object> map);

        /**
         * 删除相册
         */
        @DELETE("albums/{id}")
        Observable<Response<ResponseBody>> deleteAlbum(@Path("id") int album_id);

    }

    /**
     * 创建相册
     */
    public void createAlbum(int baby_id, int tag_id, String title, String description, String cover,
                            String baby_time, String type, List<String> photos, ResultSubscriber<Response<AlbumResponse>> subscriber) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("baby_id", baby_id);
        map.put("tag_id", tag_id);
        map.put("title", title);
        map.put("description", description);
        map.put("cover", cover);
        map.put("baby_time", baby_time);
        map.put("type", type);
        map.put("photos", photos);
        // The URL path takes the baby id from SpUtils, while the body carries the baby_id
        // argument.
        api.createAlbum(SpUtils.getBabyId(), map).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<AlbumResponse>, Response<AlbumResponse>>() {
                    @Override
                    public Response<AlbumResponse> call(Response<AlbumResponse> t) {
                        // Unlike updateAlbum, a non-success response is not turned into an error;
                        // it reaches the subscriber as a normal value.
                        if (t.isSuccessful()) {
                            AlbumPhotoDao.saveUrls(t.body().getId(), t.body().getPhotos());
                        }
                        return t;
                    }
                }).subscribe(subscriber);
    }

    /**
     * 获取指定ID相册
     */
    public void getAlbum(int album_id, ResultSubscriber<Response<AlbumResponse>> resultSubscriber) {
        api.getAlbum(album_id).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<AlbumResponse>, Response<AlbumResponse>>() {
                    @Override
                    public Response<AlbumResponse> call(Response<AlbumResponse> t) {

                        // Pass-through step with no caching; the response reaches the subscriber
                        // unchanged.
                        return t;
                    }
                }).subscribe(resultSubscriber);
    }

    /**
     * 获取相册列表
     */
    public void getAlbums(int offset, int limit, ResultSubscriber<Response<List<AlbumListResponse>>> resultSubscriber) {
        // Offset 0 is the first page; any other offset is a follow-up page of the same listing.
        if (offset == 0) {
            // Stores the request time in whole seconds, e.g. 12345678 ms gives 12345, before the
            // request goes out; later pages send this value as refresh_time.
            SpUtils.putLong(App.getContext(), "USER_INFO", "baby_album_timestamp", System.currentTimeMillis() / 1000);
            api.listAlbums(SpUtils.getBabyId(), offset, limit)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Response<List<AlbumListResponse>>, Response<List<AlbumListResponse>>>() {
                        @Override
                        public Response<List<AlbumListResponse>> call(Response<List<AlbumListResponse>> t) {
                            if (t.isSuccessful()) {
                                // Records the X-Total-Count response header in SpUtils; if the
                                // header is missing or not a number, parseInt throws and the
                                // subscriber gets onError.
                                SpUtils.putInt(App.getContext(), "X-Total-Count", "X-Total-Count", Integer.parseInt(t.headers().get("X-Total-Count")));
                                // Saves the fetched page into AlbumCache.
                                AlbumCache.saveAll(t.body());
                            }
                            return t;
                        }
                    }).subscribe(resultSubscriber);
        } else {
            // If the first page was never loaded, the stored timestamp is whatever getLong
            // returns for a missing key.
            api.listAlbumsSince(SpUtils.getBabyId(), offset, limit, SpUtils.getLong(App.getContext(), "USER_INFO", "baby_album_timestamp"))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Response<List<AlbumListResponse>>, Response<List<AlbumListResponse>>>() {
                        @Override
                        public Response<List<AlbumListResponse>> call(Response<List<AlbumListResponse>> t) {

                            if (t.isSuccessful()) {
                                // Same bookkeeping as the first page: the total count header is
                                // stored, then the page is cached.
                                SpUtils.putInt(App.getContext(), "X-Total-Count", "X-Total-Count", Integer.parseInt(t.headers().get("X-Total-Count")));
                                AlbumCache.saveAll(t.body());
                            }
                            return t;
                        }
                    }).subscribe(resultSubscriber);
        }
    }

    /**
     * 删除指定相册
     */
    public void deleteAlbum(int album_id, ResultSubscriber<Response<ResponseBody>> resultSubscriber) {
        api.deleteAlbum(album_id).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
                    @Override
                    public Response<ResponseBody> call(Response<ResponseBody> t) {

                        // The local copies are removed only after the server confirms the delete;
                        // a failed response leaves AlbumCache and AlbumPhotoDao as they were.
                        if (t.isSuccessful()) {
                            AlbumCache.deleteById(album_id);
                            AlbumPhotoDao.deleteById(album_id);
                        }
                        return t;
                    }
                }).subscribe(resultSubscriber);
    }
}
