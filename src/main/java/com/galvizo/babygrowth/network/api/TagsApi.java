/*
 * Fetches tag lists, a baby's own tags by id and recommended tags by birthday. Both methods run
 * the request on the io scheduler and hand the Response, holding a list of TagsResponse, unchanged
 * to the caller's subscriber on the main thread. The service is created once, inside the lazily
 * built singleton.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.network.api2.ApiClient;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 标签相关
 */
public class TagsApi extends RetrofitClient {

    public TagsService tagsService;

    private static volatile TagsApi instance;

    private TagsApi() {
        this.tagsService = createService(TagsService.class);
    }

    public static TagsApi getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new TagsApi();
                }
            }
        }
        return instance;
    }

    public interface TagsService {
        /**
         * babyId is placed in the path; for example 42 gives babys/42/tags.
         */
        @GET("babys/{baby_id}/tags")
        Observable<Response<List<TagsResponse>>> getBabyTags(@Path("baby_id") int babyId);

        @GET("tags/recommend")
        Observable<Response<List<TagsResponse>>> getRecommendedTags(@Query("baby_birthday") String babyBirthday);
    }

    /**
     * 获取宝宝标签
     */
    public void fetchBabyTags(int babyId, ResultSubscriber<Response<List<TagsResponse>>> responseResultSubscriber) {
        // A non-2xx status, such as a not-found reply for an unknown id, still reaches the
        // subscriber as a Response item, not as an error.
        tagsService.getBabyTags(babyId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<List<TagsResponse>>, Response<List<TagsResponse>>>() {
            @Override
            public Response<List<TagsResponse>> call(Response<List<TagsResponse>> response) {
                return response;
            }
        }).subscribe(responseResultSubscriber);
    }

    /**
     * 推荐标签
     */
    public void fetchRecommendedTags(String babyBirthday, ResultSubscriber<Response<List<TagsResponse>>> responseResultSubscriber) {
        // The caller must supply the birthday in the form the server expects.
        tagsService.getRecommendedTags(babyBirthday).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Response<List<TagsResponse>>, Response<List<TagsResponse>>>() {
            @Override
            public Response<List<TagsResponse>> call(Response<List<TagsResponse>> response) {
                return response;
            }
        }).subscribe(responseResultSubscriber);
    }

}
