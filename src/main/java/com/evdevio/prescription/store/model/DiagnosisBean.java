/*
 * Bean for one diagnosis entry that also carries a UI selection flag. Equality compares id and
 * name, but the hash uses only id. Beans that are equal therefore always share a hash code, while
 * entries with the same id and different names land in the same bucket.
 */
package com.evdevio.prescription.store.model;

import java.util.Objects;

public class DiagnosisBean {

    private long id;
    private Object uuid;
    private String name;
    private String _id;
    private long pid;
    private int isShow;
    private String simpleCode;
    private int sexLimit;
    private String drugName;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Not part of equals or hashCode, so toggling selection does not move a bean within a HashSet
     * or HashMap.
     */
    private boolean selected;

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    /**
     * Accepts only int values, which widen into the long field, so ids beyond the int range cannot
     * be set here.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Object getUuid() {
        return uuid;
    }

    public void setUuid(Object uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPid() {
        return pid;
    }

    /**
     * Same int-to-long widening as setId.
     */
    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getSimpleCode() {
        return simpleCode;
    }

    public void setSimpleCode(String simpleCode) {
        this.simpleCode = simpleCode;
    }

    public int getSexLimit() {
        return sexLimit;
    }

    public void setSexLimit(int sexLimit) {
        this.sexLimit = sexLimit;
    }

    @Override
    public int hashCode() {
        // The long is autoboxed and hashed with Long.hashCode, so an id of 5 hashes to 5.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DiagnosisBean jsonBean = (DiagnosisBean) obj;
        // Beans with id 5 and names null and "A" are unequal, while two id-5 beans with null names
        // are equal through Objects.equals.
        return id == jsonBean.getId() && Objects.equals(name, jsonBean.getName());
    }
}
