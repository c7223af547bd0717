/*
 * Base class for model-layer classes. It gets service objects from the shared HttpUtil instance
 * and runs request Observables on the io scheduler, delivering results on the Android main thread.
 * createSubscriber wraps an IBaseResultCallBackListener in an Observer. That Observer sends each
 * error to the callback that matches its exception type, and calls onFinally after an error or
 * after completion. setSubscriber subscribes that Observer to an Observable. Everything created
 * along the way is recorded in subscriberPool for the presenter to clean up.
 */
package com.library.base;

import com.google.gson.JsonSyntaxException;
import com.library.utils.HttpUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

/**
 * Description:
 * Model层数据处理
 */
public abstract class BaseBiz<T> {
    /**
     * Holds the observables and observers created here, and each subscription's Disposable.
     * BasePresenter.onDestroy walks this list, disposing what still runs, and then sets it to null.
     */
    protected List<Object> subscriberPool = new LinkedList<>();
    private HttpUtil http = HttpUtil.getInstance();

    protected <S> S createService(Class<? extends S> cls) {
        return http.createRequest(cls);
    }

    public HttpUtil getHttp() {
        return http;
    }

    /**
     * Expects an observer from createSubscriber. Its onSubscribe adds the Disposable to the pool
     * during subscribe, before the observable itself is added.
     */
    protected void setSubscriber(Observable<T> observable, Observer<T> observer) {
        //请求绑定生命周期
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        subscriberPool.add(observable);
    }

    protected Observer<T> createSubscriber(IBaseResultCallBackListener<T> iBaseResultCallBackListener) {
        Objects.requireNonNull(iBaseResultCallBackListener, "IBaseResultCallBackListener 不能为空");
        Observer<T> subscriber = new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that BasePresenter.onDestroy can cancel the request.
                subscriberPool.add(d);
            }

            @Override
            public void onNext(T t) {
                // On a normal run onSuccess is followed by onComplete, so the listener receives
                // both onSuccess and onFinally.
                iBaseResultCallBackListener.onSuccess(t);
            }

            @Override
            public void onError(Throwable e) {
                // The first matching instanceof wins. For example, an UnknownHostException reaches
                // onNetworkException, and anything not listed goes to the generic onError.
                if (e instanceof HttpException) {
                    iBaseResultCallBackListener.onHttpException(e);
                } else if (e instanceof ConnectException) {
                    iBaseResultCallBackListener.onConnectException(e);
                } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                    iBaseResultCallBackListener.onTimeoutException(e);
                } else if (e instanceof UnknownHostException) {
                    iBaseResultCallBackListener.onNetworkException(e);
                } else if (e instanceof JsonSyntaxException) {
                    iBaseResultCallBackListener.onJsonSyntaxException(e);
                } else {
                    iBaseResultCallBackListener.onError(e);
                }
                // Called after every error branch, so the loading state is closed whichever
                // exception occurred.
                iBaseResultCallBackListener.onFinally();
            }

            @Override
            public void onComplete() {
                iBaseResultCallBackListener.onFinally();
            }
        };
        // The observer is pooled as soon as it is created, even if it is never subscribed.
        subscriberPool.add(subscriber);
        return subscriber;
    }
}
