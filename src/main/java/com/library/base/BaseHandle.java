/*
 * Default result handling for one request. It ties an interact and its presenter to the callbacks
 * that BaseBiz's observer invokes. onSuccess checks a BaseResponseModel code against the
 * configured RESET_LOGIN and SUCCESS values. A re-login code goes to the interact, any other
 * non-success code shows the server message, and then the presenter's loading dialog closes. Each
 * exception callback shows a localized toast, but only when the interact is an IBaseInteract. The
 * convert helpers hand JSON conversion to JsonUtil.
 */
package com.library.base;

import com.google.gson.reflect.TypeToken;
import com.library.R;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;

import java.util.Objects;

import static com.library.base.BaseConstant.RESET_LOGIN;
import static com.library.base.BaseConstant.SUCCESS;

/**
 * Description:逻辑处理
 */
public abstract class BaseHandle<I, P, C> implements IBaseResultCallBackListener<C> {
    private I interact;
    private P presenter;
    private String tag;

    public BaseHandle(I interact, P presenter) {
        this.interact = interact;
        this.presenter = presenter;
    }

    public BaseHandle(I interact, P presenter, String tag) {
        this.interact = interact;
        this.presenter = presenter;
        this.tag = tag;
    }

    public I getInteract() {
        return interact;
    }

    public String getTag() {
        return tag;
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * A code equal to RESET_LOGIN calls resetLogin with the message, or with "" when the message
     * is null. A code that is neither value toasts the message, and SUCCESS shows nothing. Other
     * payload types skip all checks, and loading always closes afterwards.
     */
    @Override
    public void onSuccess(C c) {
        if(c instanceof BaseResponseModel){
            // Unlike the exception callbacks, this path casts without checking, so a
            // BaseResponseModel result requires the interact to implement IBaseInteract.
            IBaseInteract iInteract = ((IBaseInteract)interact);
            BaseResponseModel responseModel=(BaseResponseModel)c;
            if(Objects.equals(responseModel.getCode(),RESET_LOGIN)){
                iInteract.resetLogin(this,responseModel.getMsg()==null?"":responseModel.getMsg());
            }else if(!Objects.equals(responseModel.getCode(),SUCCESS)) {
                ToastUtil.showToastShort(iInteract.bindContext(), responseModel.getMsg());
            }
        }
        ((BasePresenter) presenter).closeLoading();
    }

    /**
     * Called on both completion and error, so closeLoading may run twice after onSuccess. This
     * does no harm because closeLoading only dismisses.
     */
    @Override
    public void onFinally() {
        ((IBasePresenter) presenter).closeLoading();
    }

    @Override
    public void onHttpException(Throwable t) {
        // If the interact is not an IBaseInteract, the error is dropped silently, as in every
        // exception callback below.
        if (interact instanceof IBaseInteract) {
            IBaseInteract iInteract = ((IBaseInteract) interact);
            ToastUtil.showToastShort(iInteract.bindContext(), iInteract.bindContext().getString(R.string.http_error));
        }
    }

    @Override
    public void onConnectException(Throwable t) {
        if (interact instanceof IBaseInteract) {
            IBaseInteract iInteract = ((IBaseInteract) interact);
            ToastUtil.showToastShort(iInteract.bindContext(), iInteract.bindContext().getString(R.string.connect_error));
        }
    }

    @Override
    public void onTimeoutException(Throwable t) {
        if (interact instanceof IBaseInteract) {
            IBaseInteract iInteract = ((IBaseInteract) interact);
            ToastUtil.showToastShort(iInteract.bindContext(), iInteract.bindContext().getString(R.string.time_out_error));
        }
    }

    @Override
    public void onError(Throwable t) {
        if (interact instanceof IBaseInteract) {
            IBaseInteract iInteract = ((IBaseInteract) interact);
            // The raw message is appended after "=", so an exception without a message shows the
            // localized text followed by "=null".
            ToastUtil.showToastShort(iInteract.bindContext(), iInteract.bindContext().getString(R.string.other_error) + "=" + t.getMessage());
        }
    }

    @Override
    public void onNetworkException(Throwable t) {
        if (interact instanceof IBaseInteract) {
            IBaseInteract iInteract = ((IBaseInteract) interact);
            ToastUtil.showToastShort(iInteract.bindContext(), iInteract.bindContext().getString(R.string.network_error));
        }
    }

    @Override
    public void onJsonSyntaxException(Throwable t) {
        if (interact instanceof IBaseInteract) {
            IBaseInteract iInteract = ((IBaseInteract) interact);
            ToastUtil.showToastShort(iInteract.bindContext(), iInteract.bindContext().getString(R.string.json_error));
        }
    }

    protected <T> T convertObj(String str, Class<T> cls) {
        return JsonUtil.string2Obj(str, cls);
    }

    /**
     * The TypeToken variants serve generic targets such as a List of a model class, which a plain
     * Class cannot express.
     */
    protected <T> T convertObj(Object obj, TypeToken<T> typeToken) {
        return JsonUtil.formJson(obj, typeToken);
    }

    protected <T> T convertStr(String obj, TypeToken<T> typeToken) {
        return JsonUtil.formJson(obj, typeToken);
    }
}
