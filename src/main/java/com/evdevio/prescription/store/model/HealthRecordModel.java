package com.evdevio.prescription.store.model;

public class HealthRecordModel {
    public Long id;
    public String name;//姓名
    public String idCard;//身份证
    public Integer age;//年龄
    public String birthday;//出生日期
    public String address;//地址
    public String tel;//电话
    /**
     * Defaults to 无 rather than null when no allergy history is given.
     */
    public String allergy = "无";//过敏史
    public String createDate;//创建日期
    public Integer sex;//性别 1-男；2-女
    public Integer isDelete=0;

}
