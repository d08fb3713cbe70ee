/*
 * Exposes the baby, family member and invitation REST endpoints as RxJava chains for the UI. A
 * lazily created singleton holds one Retrofit proxy of BabyApi made by createService from
 * RetrofitClient. Each public method builds a request body where one is needed, makes the HTTP
 * call on the io scheduler, switches to the Android main thread, runs a map step and hands the
 * Response to the caller's ResultSubscriber. Only getBabies adds a side effect, saving successful
 * results through BabyDao; every other map step returns the response unchanged. Non-success
 * responses are never turned into errors here, so they arrive at the subscriber as ordinary
 * values.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.db.BabyDao;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.network.responsebean.BabyResponse;
import com.galvizo.babygrowth.network.responsebean.InvitationResponse;
import com.galvizo.babygrowth.network.responsebean.JoinRelationResponse;
import com.galvizo.babygrowth.network.responsebean.RelationDetailResponse;
import com.galvizo.babygrowth.network.responsebean.RelationResponse;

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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BabyNetwork extends RetrofitClient {
    /**
     * volatile so a thread that sees a non-null instance also sees its api field set.
     */
    private static volatile BabyNetwork instance;
    /**
     * Retrofit proxy for BabyApi, created once in the constructor; only reachable through the
     * methods of this class.
     */
    private BabyApi api;

    private BabyNetwork() {
        api = createService(BabyApi.class);
    }

    public static BabyNetwork getInstance() {
        if (instance == null) {
            // The lock object is AlbumNetwork.class, so first-time creation here and in
            // AlbumNetwork.getInstance wait on the same monitor.
            synchronized (AlbumNetwork.class) {
                // The second null check stops two threads that both passed the outer check from
                // each creating an instance.
                if (instance == null) {
                    instance = new BabyNetwork();
                }
            }
        }
        return instance;
    }

    /**
     * Retrofit endpoint definitions relative to the base URL set up by RetrofitClient; HashMap
     * bodies are serialized as JSON objects by whatever converter RetrofitClient registers.
     */
    public interface BabyApi {
        /**
         * 宝贝列表
         */
        @GET("babys")
        Observable<Response<List<BabyResponse>>> listBabies();

        /**
         * 获取指定宝贝
         */
        @GET("babys/{id}")
        Observable<Response<BabyResponse>> getBaby(@Path("id") int baby_id);

        /**
         * 删除家庭成员
         */
        @DELETE("babys/{baby_id}/family_members/{user_id}")
        Observable<Response<ResponseBody>> deleteFamilyMember(@Path("baby_id") int baby_id,
                                                        @Path("user_id") int user_id);

        /**
         * 更新家庭成员
         */
        @PUT("babys/{baby_id}/family_members/{user_id}")
        Observable<Response<RelationDetailResponse>> updateFamilyMember(@Path("baby_id") int baby_id,
                                                                        @Path("user_id") int user_id,
                                                                        @Body HashMap<String, Object> map);

        /**
         * 更新指定宝贝
         */
        @PUT("babys/{id}")
        Observable<Response<BabyResponse>> updateBaby(@Path("id") int baby_id,
                                                      @Body HashMap<String, Object> map);

        /**
         * 创建宝贝
         */
        @POST("babys")
        Observable<Response<BabyResponse>> createBaby(@Body HashMap<String, Object> map);

        /**
         * 亲属关系列表
         */
        @GET("babys/{baby_id}/family_members")
        Observable<Response<List<RelationResponse>>> listRelations(@Path("baby_id") int baby_id);

        /**
         * 创建/加入亲属关系
         */
        @POST("family_members")
        Observable<Response<JoinRelationResponse>> joinRelation(@Body HashMap<String, Object> map);

        /**
         * 获取亲属关系
         */
        @GET("family_members/{id}")
        Observable<Response<RelationDetailResponse>> getRelationDetail(@Path("id") int relation_id);

        /**
         * 获取邀请码
         */
        @GET("babys/{baby_id}/family_members/invitation")
        Observable<Response<InvitationResponse>> getInvitation(@Path("baby_id") int baby_id);
    }


    /**
     * 宝贝列表
     */
    public void getBabies(ResultSubscriber<Response<List<BabyResponse>>> resultSubscriber) {
        // The call runs on io, is unsubscribed on io, and the map step plus subscriber callbacks
        // run on the main thread.
        api.listBabies()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<List<BabyResponse>>, Response<List<BabyResponse>>>() {
                    @Override
                    public Response<List<BabyResponse>> call(Response<List<BabyResponse>> t) {
                        // Caches the baby list only when the status is 2xx; on failure the local
                        // BabyDao contents stay as they were.
                        if (t.isSuccessful()) {
                            // This write runs on the main thread because it sits after observeOn.
                            BabyDao.saveAll(t.body());
                        }
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 创建/加入亲属关系
     */
    public void joinRelation(String invitation_code, ResultSubscriber<Response<JoinRelationResponse>> resultSubscriber) {
        // The body holds only invitation_code, sent exactly as given.
        HashMap<String, Object> map = new HashMap<>();
        map.put("invitation_code", invitation_code);
        api.joinRelation(map)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<JoinRelationResponse>, Response<JoinRelationResponse>>() {
                    @Override
                    public Response<JoinRelationResponse> call(Response<JoinRelationResponse> t) {
                        // Pass-through; whether the code was accepted shows only in the response
                        // status and body the subscriber receives.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 创建宝贝
     */
    public void createBaby(String name, String gender, String birthday, ResultSubscriber<Response<BabyResponse>> resultSubscriber) {
        // name, gender and birthday are sent as given, with no format check here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("gender", gender);
        map.put("birthday", birthday);
        api.createBaby(map)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<BabyResponse>, Response<BabyResponse>>() {
                    @Override
                    public Response<BabyResponse> call(Response<BabyResponse> t) {
                        // The created baby is not saved locally by this method, unlike the list
                        // fetched in getBabies.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 家庭成员列表
     */
    public void getRelations(int baby_id, ResultSubscriber<Response<List<RelationResponse>>> resultSubscriber) {
        // Fetches the family members of the given baby id, not of the baby held in SpUtils.
        api.listRelations(baby_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<List<RelationResponse>>, Response<List<RelationResponse>>>() {
                    @Override
                    public Response<List<RelationResponse>> call(Response<List<RelationResponse>> t) {
                        // Pass-through; relations are not cached.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 获取家庭成员信息
     */
    public void getRelationDetail(int relation_id, ResultSubscriber<Response<RelationDetailResponse>> resultSubscriber) {
        // Looks up one family member entry by its own relation id, not by baby or user id.
        api.getRelationDetail(relation_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<RelationDetailResponse>, Response<RelationDetailResponse>>() {
                    @Override
                    public Response<RelationDetailResponse> call(Response<RelationDetailResponse> t) {
                        // Pass-through; the subscriber handles both success and failure responses.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 获取邀请码
     */
    public void getInvitation(int baby_id, ResultSubscriber<Response<InvitationResponse>> resultSubscriber) {
        // Asks the server for an invitation code for the given baby.
        api.getInvitation(baby_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<InvitationResponse>, Response<InvitationResponse>>() {
                    @Override
                    public Response<InvitationResponse> call(Response<InvitationResponse> t) {
                        // Pass-through; the code is not stored locally here.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 删除家庭成员
     */
    public void deleteFamilyMember(int baby_id, int user_id, ResultSubscriber<Response<ResponseBody>> resultSubscriber) {
        // Both ids go into the URL path; no request body is sent.
        api.deleteFamilyMember(baby_id, user_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
                    @Override
                    public Response<ResponseBody> call(Response<ResponseBody> t) {
                        // Pass-through; no local record of the member is removed here.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 更新备注名称
     */
    public void updateNickName(int baby_id, int user_id, String nickname, ResultSubscriber<Response<RelationDetailResponse>> resultSubscriber) {
        // Only the nick_name key is sent, so this PUT changes the member's note name and nothing
        // else in the body.
        HashMap<String, Object> map = new HashMap<>();
        map.put("nick_name", nickname);
        // Uses the same endpoint as any family member update; the baby and user ids pick the entry
        // through the path.
        api.updateFamilyMember(baby_id, user_id, map)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<RelationDetailResponse>, Response<RelationDetailResponse>>() {
                    @Override
                    public Response<RelationDetailResponse> call(Response<RelationDetailResponse> t) {
                        // Pass-through; the updated relation detail is returned to the subscriber
                        // but not cached.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 更新宝贝信息
     *
     * @param baby_id          宝贝id
     * @param requestParams    宝贝参数
     * @param resultSubscriber 操作结果回调函数
     */
    public void updateBaby(int baby_id,
                           HashMap<String, Object> requestParams,
                           ResultSubscriber<Response<BabyResponse>> resultSubscriber) {
        // The caller's map is sent as the body as-is, so the caller decides which baby fields are
        // changed and their key names.
        api.updateBaby(baby_id, requestParams)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<BabyResponse>, Response<BabyResponse>>() {
                    @Override
                    public Response<BabyResponse> call(Response<BabyResponse> t) {
                        // Pass-through; the updated baby is not written to BabyDao here.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

    /**
     * 获取宝贝信息
     *
     * @param baby_id          宝贝id
     * @param resultSubscriber 操作结果回调函数
     */
    public void getBaby(int baby_id,
                        ResultSubscriber<Response<BabyResponse>> resultSubscriber) {
        // Fetches a single baby by id from the server every time, without reading the local cache
        // first.
        api.getBaby(baby_id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<BabyResponse>, Response<BabyResponse>>() {
                    @Override
                    public Response<BabyResponse> call(Response<BabyResponse> t) {
                        // Pass-through; the result is not cached.
                        return t;
                    }
                })
                .subscribe(resultSubscriber);
    }

}
