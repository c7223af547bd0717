/*
 * Sets up and tears down call sessions. The auth methods serialize a CallModel to JSON and send it
 * through HttpService, while room cancellation, leaving and IM messages pass the caller's map
 * unchanged. All results come back through the callback as a BaseResponseModel wrapping a map.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.VideoChatBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.evdevio.prescription.store.model.CallModel;
import com.library.base.BaseBiz;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;
import com.library.utils.JsonUtil;

import java.util.Map;

public class VideoChatBizImpl extends BaseBiz<BaseResponseModel<Map<String, Object>>> implements VideoChatBiz {

    private final HttpService service;

    public VideoChatBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void auth(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        // A null model ends the method with no request sent, so the callback is never invoked for
        // that call.
        if (callModel != null) {
            String json = JsonUtil.object2String(callModel);
            setSubscriber(service.auth(json), createSubscriber(callBack));
        }
    }

    @Override
    public void authByDoctor(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        // As in auth, a null model skips the request; here the JSON goes to authByDoctorId.
        if (callModel != null) {
            String json = JsonUtil.object2String(callModel);
            setSubscriber(service.authByDoctorId(json), createSubscriber(callBack));
        }
    }

    @Override
    public void authByPharmacist(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        // As in auth, a null model skips the request; here the JSON goes to authByPharmacistId.
        if (callModel != null) {
            String json = JsonUtil.object2String(callModel);
            setSubscriber(service.authByPharmacistId(json), createSubscriber(callBack));
        }
    }

    @Override
    public void cancelRoom(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        setSubscriber(service.cancelRoom(map), createSubscriber(callBack));
    }

    @Override
    public void cancelPharmacistRoom(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        // Follows the same map-in flow as cancelRoom, but sends to the pharmacist-specific cancel
        // call.
        setSubscriber(service.cancelPharmacistRoom(map), createSubscriber(callBack));
    }

    @Override
    public void auth2(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        // No null check comes before serialization here, so a null model goes straight to
        // JsonUtil.object2String.
        String json = JsonUtil.object2String(callModel);
        setSubscriber(service.auth2(json), createSubscriber(callBack));
    }

    @Override
    public void sendMessageToIm(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        setSubscriber(service.sendMessageToIm(map), createSubscriber(callBack));
    }

    @Override
    public void leaveRoom(Map<String, Object> map, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBack) {
        setSubscriber(service.leaveRoom(map), createSubscriber(callBack));
    }
}
