/*
 * Read-only account values: ids, store name, token and two flags. record is a primitive boolean
 * that defaults to false. callOne is a Boolean that may be null, so check it before unboxing.
 */
package com.evdevio.prescription.store.model;

/**
 * 登录的门店账号
 */
public class UserModel {
    private Long id;
    private Long companyId;
    private Long storeId;
    private String storeName;
    private String token;
    private boolean record;
    private Boolean callOne;

    public Long getId() {
        return id;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getToken() {
        return token;
    }

    public boolean isRecord() {
        return record;
    }

    public Boolean getCallOne() {
        return callOne;
    }
}
