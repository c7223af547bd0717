package com.evdevio.prescription.store.model;

/**
 * The numeric fields are boxed and stay null when no value is set, so check them before unboxing.
 */
public class Auth2Response {

    public String doctorName;//医生昵称
    public Integer doctorSex;//医生性别
    public String doctorUrl;//医生头像
    public String doctorUserId;//医生userId
    public String userId;//我的userId
    public Integer id;
    public String roomId;//房间id（对应RootId）
    public Integer roomModelId;
    public String sdkAppId;
    public String taskId;//任务id
    public String userSig;//签名
    public Object doctorTitleName;//医生职称
    public Long doctorId;//医生id

}
