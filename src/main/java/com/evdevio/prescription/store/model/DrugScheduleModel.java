/*
 * Read-only record of one drug application: the same name, factory, spec, unit, approvalNumber,
 * img and img2 values that DrugApplyActivity sends, plus a review status.
 */
package com.evdevio.prescription.store.model;

/**
 * 药品申请记录
 */
public class DrugScheduleModel {
    private int status;//0-待处理；1-已通过；2-未通过
    /**
     * tips is plain text that goes with status; createDate stays a raw string and is never parsed
     * here.
     */
    private String tips;
    private String img;
    private String img2;
    private String createDate;
    private String name;
    private String factory;
    private String spec;
    private String unit;
    private String approvalNumber;

    public int getStatus() {
        return status;
    }

    public String getTips() {
        return tips;
    }

    public String getImg() {
        return img;
    }

    public String getImg2() {
        return img2;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getName() {
        return name;
    }

    public String getFactory() {
        return factory;
    }

    public String getSpec() {
        return spec;
    }

    public String getUnit() {
        return unit;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }
}
