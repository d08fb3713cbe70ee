/*
 * Process-wide event bus built on a single subject: post() pushes any object to it, and
 * subscribeType() receives only items of one class, delivered on the Android main thread.
 * Subscriptions are grouped by the class name of an owner object, so removeSubscription(owner)
 * cancels every one registered under that name. getInstance must be used, since the constructor is
 * private.
 */
package com.galvizo.babygrowth.network.download.core;

import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * 实现订阅的watcher类，处理数据的回调
 * RxBus主要有三个方法：
 *
 subscribeType()、 post()、addSubscription()
 subscribeType()主要对观察者进行注册
 post()对观察者进行分发消息
 addSubscription()整理对象，使用Map<String, CompositeSubscription> subscriptions，
 CompositeSubscription为rxjava中取消订阅时的一个容器
 运行方式：
 首先使用RxBus.getInstance().subscribeType()注册，参数为接收的类型以及处理信息和错误的Action1对象
 然后使用RxBus.getInstance().post(Object);发送一个信息，则所有订阅该类型的对象就会进行处理
 */

public class RxBus {
    private static volatile RxBus instance; //进行了同步处理，加了上了线程安全的属性
    //RxBus是一个单例模式，调用的时候需要使用getInstance方法
    private SerializedSubject<Object, Object> subject;
    private HashMap<String, CompositeSubscription> subscriptions;

    private RxBus(){
        // SerializedSubject lets post() be called from several threads at once. PublishSubject
        // hands each subscriber only events posted after it subscribed.
        this.subject = new SerializedSubject<>(PublishSubject.create());
        //主要处理方法，这个类型的Observable是可以主动添加乃至一个分发处理的方法的，所用订阅这个Observable的对象都会收到
        //同一个信息
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class){//线程同步
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }


    public <T> Observable<T> observeType(Class<T> type) {
        //监听这个对象
        return subject.ofType(type);
    }

    public <T> Subscription subscribeType(Class<T> type, Action1<T> onNext, Action1<Throwable> onError) {
        return observeType(type)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//主线程执行
                .subscribe(onNext, onError);//订阅后返回的是这个接口链接，可以对其进行取消订阅
    }

    public void post(Object o) {
        subject.onNext(o);//把这个发送给订阅者
    }

    public synchronized void addSubscription(Object o, Subscription subscription) {//添加到队列中
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        // The key is the class name, not the object, so two objects of the same class share one
        // CompositeSubscription.
        String key = o.getClass().getName();
        //判断这个对象是否已经出现过，否则进行分发处理，表达的是一对多的关系，一个类型的subscription对象可以有多个订阅
        //对象，用户可以自己设置取消特定的订阅
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).add(subscription);
        } else {
            CompositeSubscription composite = new CompositeSubscription();
            composite.add(subscription);
            subscriptions.put(key, composite);//放到集合对象中
        }
    }

    public synchronized void removeSubscription(Object o){//用户取消订阅
        if(subscriptions!=null){
            String key = o.getClass().getName();
            if (subscriptions.containsKey(key))
                if (subscriptions.get(key) != null) {
                    subscriptions.get(key).unsubscribe();//取消订阅
                }
                // Runs whenever the map exists; removing an absent key does nothing.
                subscriptions.remove(key);//然后移除key处的元素
        }
    }

}
