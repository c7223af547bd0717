/*
 * Presenter base holding the interact, a biz, and a loading dialog. The biz comes from the
 * subclass's getBiz during construction, and the dialog is built by reflection. The dialog class
 * needs a public constructor that takes a Context. That constructor receives the interact's
 * bindContext, so the interact must be an IBaseInteract able to supply a Context when the
 * presenter is built. showLoading and closeLoading toggle the dialog, and onDestroy cancels the
 * biz's pending requests and releases all references.
 */
package com.library.base;

import android.app.Dialog;
import android.content.Context;

import com.library.view.DefaultLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;

import org.reactivestreams.Subscriber;

public abstract class BasePresenter<I, B> implements IBasePresenter {
    private I interact;
    private B biz;
    private Dialog loading;
    private Class<?> loadingClass;

    public BasePresenter(I interact) {
        this.interact = interact;
        // getBiz runs inside the superclass constructor, before subclass fields are assigned, so
        // it must not rely on them.
        this.biz = getBiz();
        setLoadingView(DefaultLoadingDialog.class);
    }

    public BasePresenter(I interact, Class<? extends Dialog> dialog) {
        this.interact = interact;
        this.biz = getBiz();
        this.loadingClass = dialog;
        setLoadingView(dialog);
    }

    /**
     * Any failure becomes a NullPointerException carrying the message: a missing Context
     * constructor, a non-IBaseInteract interact, or the dialog's constructor throwing. If the
     * result is not a Dialog, loading stays null and the loading calls do nothing.
     */
    private void setLoadingView(Class<?> clz) {
        try {
            Constructor constructor = clz.getConstructor(Context.class);
            Object object = constructor.newInstance(((IBaseInteract) interact).bindContext());
            if (object instanceof Dialog) {
                loading = (Dialog) object;
            }
        } catch (Exception e) {
            throw new NullPointerException("自动创建loading的构造，请在onCreate中实例化Presenter");
        }
    }

    public abstract B getBiz();

    @Override
    public void showLoading() {
        // Checking isShowing keeps repeated calls from showing the dialog again.
        if (loading != null && !loading.isShowing()) {
            loading.show();
        }
    }

    @Override
    public void closeLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Only a biz extending BaseBiz has its pool walked, and its running requests are disposed.
        // Afterwards every reference is cleared and the loading dialog is dismissed.
        BaseBiz baseBiz = null;
        try {
            baseBiz = (BaseBiz) biz;
            // Entries are processed but never removed; the whole list is dropped afterwards.
            for (int i = 0; i < baseBiz.subscriberPool.size(); i++) {
                Object subscriber = baseBiz.subscriberPool.get(i);
                if (subscriber instanceof Subscriber) {
                    ((Subscriber) subscriber).onComplete();
                }
                if (subscriber instanceof Observable) {
                    ((Observable) subscriber).unsubscribeOn(Schedulers.io());
                }
                if (subscriber instanceof Disposable) {
                    ((Disposable) subscriber).dispose();
                }
            }
        } catch (Exception e) {
            // A null biz or pool, for example from a second onDestroy, throws NullPointerException
            // and is also swallowed here.
            e.printStackTrace();
        }
        if (baseBiz != null) {
            // After this the biz has no pool, so it must not start further requests.
            baseBiz.subscriberPool = null;
        }
        biz = null;
        interact = null;
        loadingClass = null;
        if (loading != null) {
            loading.dismiss();
        }
        loading = null;
    }

    public I getInteract() {
        return interact;
    }
}
