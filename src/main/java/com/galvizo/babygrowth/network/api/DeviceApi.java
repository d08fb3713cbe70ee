/*
 * Uploads this device's information and, when the server accepts it, records the current day
 * against the current user in SpUtils. The caller gets nothing back: the stream is subscribed with
 * no handlers, and a network failure only shows a warning. The single instance is built lazily
 * with the same double-checked locking as the other API classes.
 */
package com.galvizo.babygrowth.network.api;

import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.network.api2.ApiClient;
import com.galvizo.babygrowth.network.basenetwork.RetrofitClient;
import com.galvizo.babygrowth.utils.DeviceInfoUtil;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.TimeUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 设备管理
 */
public class DeviceApi extends RetrofitClient {

    public DeviceService deviceService;

    private static volatile DeviceApi instance;

    private DeviceApi() {
        this.deviceService = createService(DeviceService.class);
    }

    public static DeviceApi getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new DeviceApi();
                }
            }
        }
        return instance;
    }

    /**
     * The device map is the whole PUT body, whereas the auth calls nest the same kind of map under
     * a "device" key.
     */
    public interface DeviceService {
        @PUT("devices")
        Observable<Response<ResponseBody>> putDevice(@Body HashMap<String, Object> device);
    }

    /**
     * 上传设备信息
     */
    public void uploadDevice(BaseActivity mBaseActivity) {
        // The map is built on the calling thread before subscription, so DeviceInfoUtil reads the
        // activity there and not on the io thread.
        final HashMap<String, Object> deviceInfo = DeviceInfoUtil.getDeviceInfo(mBaseActivity);
        // doOnError warns first; onErrorReturn then turns a network failure into a null item. The
        // stream therefore completes normally and nothing reaches the subscriber as an error.
        deviceService.putDevice(deviceInfo).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                AppHelper.showWarning("请检查您的网络");
            }
        }).onErrorReturn(new Func1<Throwable, Response<ResponseBody>>() {
            @Override
            public Response<ResponseBody> call(Throwable throwable) {
                return null;
            }
        }).map(new Func1<Response<ResponseBody>, Response<ResponseBody>>() {
            @Override
            public Response<ResponseBody> call(Response<ResponseBody> response) {
                // onErrorReturn hands a null response on failure
                if (response != null && response.isSuccessful()) {
                    // The key is today's date in yyyyMMdd form, an eight-digit day string, and the
                    // value is the stored user id. A non-2xx status or the null from onErrorReturn
                    // skips this write.
                    SpUtils.putOneTimeValue(TimeUtils.formatDateWithPattern("yyyyMMdd", System.currentTimeMillis()), SpUtils.getUserId());
                    return response;
                }
                // This null goes nowhere, because subscribe() is called without an onNext handler.
                return null;
            }
        }).subscribe();
    }

}
