package com.evdevio.prescription.store.model;

public class PrescriptionRecordDrugModel {


    public Integer number;
    public String unit;
    public String type;//剂型 1-中； 2-西；3-中成；4-中草
    /**
     * Starts at 0.0 instead of null, so unboxing an unset price does not throw.
     */
    public Double unitPrice = 0.0;//价格
    public String manufacturer;//生产厂家
    public String drugName;//药品名称
    public String spec;//规格
    public Integer species;//药品种类
    public Long id;
    public Long prescriptionId;



}
