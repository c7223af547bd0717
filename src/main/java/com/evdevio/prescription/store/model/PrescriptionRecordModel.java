package com.evdevio.prescription.store.model;

public class PrescriptionRecordModel {

    public Long id;
    /**
     * Only status has a default; every other field is null until assigned.
     */
    public Integer status=0;
    public Long memberId;//患者id
    public String buyTime;//购买时间
    /**
     * Sex and age are Strings here, unlike the Integer sex on the other models.
     */
    public String memberSex;//患者性别
    public String memberName;//患者姓名
    public String memberCard;//患者身份证
    public String img;//处方小票
    public String doctorName;//医生姓名
    public String hospitalName;//医院名称
    public String saleNo;//处方编号
    public String memberTel;//患者电话
    public String memberAge;
    public String memberAddress;

}
