/*
 * Turns a Throwable from a network call into a BaseApiException and shows a toast right away. The
 * instanceof checks run in order: Retrofit HttpException, the app's BaseRequestException, JSON and
 * parse failures, ConnectException, then anything else. Each branch picks a code and, for known
 * cases, overwrites the message before the toast, so callers get back the text the user just saw.
 */
package com.galvizo.babygrowth.network.errorinfo;

import android.net.ParseException;

import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.network.basenetwork.BaseApiException;
import com.galvizo.babygrowth.network.basenetwork.BaseRequestException;
import com.galvizo.babygrowth.utils.LogUtils;
import com.google.gson.JsonParseException;

import java.net.ConnectException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class ApiExceptionMapper {

    public static BaseApiException toApiException(Throwable e) {
        BaseApiException apiException = null;
        if (e instanceof HttpException) {
            LogUtils.logInfo(e.getMessage());
            HttpException httpException = (HttpException) e;
            //HTTP错误
            apiException = new BaseApiException(e, 1003);
            // The status only selects the message; the code stays 1003. For example, a 401
            // response yields code 1003 with the re-login prompt. Unlisted statuses keep the
            // message set by the BaseApiException constructor, and that message is what the toast
            // then shows.
            switch (httpException.code()) {
                case 400:
                case 404:
                    apiException.message = "暂时找不到网络，请稍候";//错误信息
                    break;
                case 422:
                    apiException.message = "参数校验错误";//错误信息
                    break;
                case 401:
                    apiException.message = "需要重新验证身份，请退出后重新登录";//错误信息
                    break;
                case 403:
                    apiException.message = "您暂时无权限查看此内容";//错误信息
                    break;
                case 409:
                    apiException.message = "请刷新一下再试试吧";//错误信息
                    break;
                case 429:
                    apiException.message = "点击太多了，请稍后";//错误信息
                    break;
                case 500:
                    apiException.message = "暂时找不到网络，请稍后";//错误信息
                    break;
                default:
                    break;
            }
            AppHelper.showToast(apiException.message);
        } else if (e instanceof BaseRequestException) {
            BaseRequestException requestException = (BaseRequestException) e;
            // Unlike the HTTP branch, the request exception's own code is carried over, so code
            // 429 comes back as 429 with the rate message. This branch does not log.
            apiException = new BaseApiException(requestException, requestException.code);
            // This is the same status-to-message table as the HTTP branch, so a change to one
            // switch must be made in the other to keep the texts the same.
            switch (requestException.code) {
                case 400:
                case 404:
                    apiException.message = "暂时找不到网络，请稍候";//错误信息
                    break;
                case 422:
                    apiException.message = "参数校验错误";//错误信息
                    break;
                case 401:
                    apiException.message = "需要重新验证身份，请退出后重新登录";//错误信息
                    break;
                case 403:
                    apiException.message = "您暂时无权限查看此内容";//错误信息
                    break;
                case 409:
                    apiException.message = "请刷新一下再试试吧";//错误信息
                    break;
                case 429:
                    apiException.message = "点击太多了，请稍后";//错误信息
                    break;
                case 500:
                    apiException.message = "暂时找不到网络，请稍后";//错误信息
                    break;
                default:
                    break;
            }
            AppHelper.showToast(apiException.message);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException || e instanceof ParseException) {
            LogUtils.logInfo(e.getMessage());
            //均视为解析错误
            apiException = new BaseApiException(e, 1001);
            apiException.message = "解析错误";//错误信息
            AppHelper.showToast(apiException.message);
        } else if (e instanceof ConnectException) {
            LogUtils.logInfo(e.getMessage());
            //均视为网络错误
            apiException = new BaseApiException(e, 1002);
            apiException.message = "暂时找不到网络，请稍候";//错误信息
            AppHelper.showToast(apiException.message);
        }else {

            LogUtils.logInfo(e.getMessage());
            //未知错误
            apiException = new BaseApiException(e, 1000);
            String errorMessage = e.getMessage();
            // A message starting with "failed to connect to" shows a separate timeout toast and
            // leaves apiException.message as the constructor set it. The null check matters
            // because an exception may have no message.
            if (errorMessage != null && errorMessage.startsWith("failed to connect to")){
                AppHelper.showToast("网络链接超时！");
            }else{
                apiException.message = "暂时找不到网络，请稍候!";//未知错误
                AppHelper.showToast(apiException.message);
            }
        }
        return apiException;
    }
}
