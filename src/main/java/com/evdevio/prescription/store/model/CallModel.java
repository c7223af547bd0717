/*
 * Public-field holder of video-call authorisation parameters; all fields are wrapper types, so
 * unset ones stay null.
 */
package com.evdevio.prescription.store.model;

/**
 * 视频问诊鉴权参数
 */
public class CallModel {
    public Long doctorId;
    public Long accountId;
    public Long companyId;
    public Long storeId;
    public Boolean record;
    public String info;//预填信息 JSON
    public Integer use;//0-问诊；1-药师审方
    public Long prescriptionId;
    public Integer type;
}
