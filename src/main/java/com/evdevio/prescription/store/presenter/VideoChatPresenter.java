/*
 * Drives the server calls of the video consultation screen. Each action reads its request
 * parameters from the MyInteract view and passes the call to a fresh VideoChatBizImpl, together
 * with a handle object built from the view and this presenter; that handle receives the result.
 * The three auth variants show loading first. The two queue-count methods skip the biz layer and
 * call HttpService directly: the request runs on an I/O thread, and the count reaches
 * onWaitNumResult on the main thread.
 */
package com.evdevio.prescription.store.presenter;

import com.evdevio.prescription.store.biz.VideoChatBiz;
import com.evdevio.prescription.store.biz.impl.VideoChatBizImpl;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.evdevio.prescription.store.handle.Auth2Handle;
import com.evdevio.prescription.store.handle.AuthHandle;
import com.evdevio.prescription.store.handle.CancelRoomHandle;
import com.evdevio.prescription.store.handle.LeaveRoomHandle;
import com.evdevio.prescription.store.handle.SendMessageToImHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;
import com.library.base.BaseResponseModel;
import com.library.utils.HttpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VideoChatPresenter extends BasePresenter<MyInteract, VideoChatBiz> {
    public VideoChatPresenter(MyInteract interact) {
        super(interact);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public VideoChatBiz getBiz() {
        // A new VideoChatBizImpl is built on every call, so each request method uses its own
        // instance and nothing is cached here.
        return new VideoChatBizImpl();
    }

    /**
     * <p>
     * 扫码问诊中的 开启视频通话的接口
     * </p>
     */
    public void auth() {
        // Loading is shown before the request is sent; the result goes to AuthHandle, which is
        // given both the view and this presenter.
        showLoading();
        getBiz().auth(getInteract().getAuthParams(), new AuthHandle(getInteract(), this));
    }

    /**
     * <p>
     * 知情同意状态下的 开启视频通话的接口
     * </p>
     */
    public void authOne() {
        showLoading();
        // Uses the same parameters and the same AuthHandle as auth(); only the biz endpoint
        // differs.
        getBiz().authByDoctor(getInteract().getAuthParams(), new AuthHandle(getInteract(), this));
    }

    /**
     * 审核通过之后的  开启视频通话的接口
     */
    public void auth2() {
        showLoading();
        // Uses the same auth parameters but a different result handler, Auth2Handle.
        getBiz().auth2(getInteract().getAuthParams(), new Auth2Handle(getInteract(), this));
    }

    /**
     * <p>
     * 发送队列通知预约患者问诊的消息  到IM
     * </p>
     */
    public void sendMessageToIm() {
        // Unlike the auth calls, no loading indicator is shown here.
        getBiz().sendMessageToIm(getInteract().sendMessageToImParams(), new SendMessageToImHandle(getInteract(), this));
    }

    /**
     * <p>
     * 离开视频
     * </p>
     */
    public void leaveRoom() {
        getBiz().leaveRoom(getInteract().leaveRoomParams(), new LeaveRoomHandle(getInteract(), this));
    }

    /**
     * 显示排队的人数
     */
    public void waitNum(Long doctorId) {
        // The request runs on the io scheduler and onNext is delivered on the Android main thread,
        // so onWaitNumResult may touch views. The response data is passed on without checking its
        // code, and errors and completion trigger no callback.
        HttpUtil.getInstance().createRequest(HttpService.class)
                .waitNum(doctorId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponseModel<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseModel<String> stringBaseResponseModel) {
                        getInteract().onWaitNumResult(stringBaseResponseModel.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 显示排队的人数 - 药剂师
     */
    public void waitPharmacistNum(Long pharmacistId) {
        HttpUtil.getInstance().createRequest(HttpService.class)
                .waitPharmacistNum(pharmacistId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponseModel<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseModel<String> stringBaseResponseModel) {
                        // Only a response code of 0 is forwarded; any other code, like an error,
                        // leaves the view unchanged.
                        if (stringBaseResponseModel.getCode() == 0) {
                            String data = stringBaseResponseModel.getData();
                            getInteract().onWaitNumResult(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 取消急速诊间操作
     */
    public void cancelRoom() {
        // Both cancel variants share getCancelRoomParams and CancelRoomHandle and differ only in
        // the biz method called.
        getBiz().cancelRoom(getInteract().getCancelRoomParams(), new CancelRoomHandle(getInteract(), this));
    }

    /**
     * 取消急速诊间操作(药剂师)
     */
    public void cancelPharmacistRoom() {
        getBiz().cancelPharmacistRoom(getInteract().getCancelRoomParams(), new CancelRoomHandle(getInteract(), this));
    }
}
