/*
 * Holds two nullable Integer values, pt and lz; unboxing a getter result that was never set throws
 * NullPointerException.
 */
package com.evdevio.prescription.store.model;

public class PrescriptionCountModel {
    private Integer pt;
    private Integer lz;

    public Integer getPt() {
        return pt;
    }

    public void setPt(Integer pt) {
        this.pt = pt;
    }

    public Integer getLz() {
        return lz;
    }

    public void setLz(Integer lz) {
        this.lz = lz;
    }
}
