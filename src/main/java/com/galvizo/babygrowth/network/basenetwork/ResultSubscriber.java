/*
 * Rx subscriber base class whose onNext forwards each item to onSuccess, which subclasses
 * override. Errors go to ApiExceptionMapper, and completion does nothing.
 */
package com.galvizo.babygrowth.network.basenetwork;

import com.galvizo.babygrowth.network.errorinfo.ApiExceptionMapper;

import rx.Subscriber;

/**
 * 封装回调的对象
 */

public class ResultSubscriber<T> extends Subscriber<T> {//回调Observer对象

    //Subscriber是实现了Observer对象，并且实现了Subscription接口
    //作用是在订阅者和观察者中形成转换。底层的调用还是Observer中的方法
    //在自定义Subscriber中，重写了oncompleted，onError，onNext方法用于重新实现对结果的处理

    public void onSuccess(T t){
        //暂时空出来，用户可以重写这个函数，在回调产生结果是直接调用的是这个对象
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        //统一的封装错误对象，可以为用户简化操作
        ApiExceptionMapper.toApiException(e);//解析异常
    }

    @Override
    public void onNext(T t) {
        // Overriding onSuccess rather than onNext keeps this forwarding in place for subclasses.
        onSuccess(t);
    }
}
