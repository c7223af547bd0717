/*
 * Read-only prescription summary: number, member, doctor and store names, time, state, remark and
 * image. state is a primitive int, so an absent value reads as 0, while id is a Long that may be
 * null. prescriptionTime stays a raw string.
 */
package com.evdevio.prescription.store.model;

public class PrescriptionModel {
    private Long id;
    private String no;//处方编号
    private String memberName;
    private String doctorName;
    private String storeName;
    private String prescriptionTime;
    private int state;
    private String remark;
    private String img;//处方图片

    public Long getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getPrescriptionTime() {
        return prescriptionTime;
    }

    public int getState() {
        return state;
    }

    public String getRemark() {
        return remark;
    }

    public String getImg() {
        return img;
    }
}
