/*
 * Contract for video-call room operations. These cover starting a room from a CallModel (auth,
 * auth2, and the doctor- and pharmacist-initiated variants), cancelling or leaving a room, and
 * pushing an IM message. Every method reports a BaseResponseModel wrapping a String-keyed map
 * through its callback.
 */
package com.evdevio.prescription.store.biz;

import com.evdevio.prescription.store.model.CallModel;
import com.library.base.BaseResponseModel;
import com.library.base.IBaseResultCallBackListener;

import java.util.Map;

/**
 * Room-starting methods take a CallModel, while the cancel, leave and message methods take only a
 * parameter map.
 */
public interface VideoChatBiz {
    //发起房间
    void auth(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);

    //发起房间
    void auth2(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);

    //药剂师取消房间
    void cancelPharmacistRoom(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);

    //取消房间
    void cancelRoom(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);

    //离开房间
    void leaveRoom(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);

    //医生发起视频请求
    void authByDoctor(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);

    //推送IM消息
    void sendMessageToIm(Map<String, Object> params, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);

    //药剂师发起视频请求
    void authByPharmacist(CallModel callModel, IBaseResultCallBackListener<BaseResponseModel<Map<String, Object>>> callBackListener);
}
