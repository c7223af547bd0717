/*
 * Read-only doctor entry with getters only. id and online are wrappers and may be null, so
 * checking online against 1 must allow for null.
 */
package com.evdevio.prescription.store.model;

public class DoctorModel {
    private Long id;
    private String name;
    private String titleName;//职称
    private String img;//头像
    private Integer online;//1-在线
    private String goodAt;//擅长

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getImg() {
        return img;
    }

    public Integer getOnline() {
        return online;
    }

    public String getGoodAt() {
        return goodAt;
    }
}
