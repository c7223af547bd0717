/*
 * Serializable member record with public fields; age is held as a String and sex as an Integer,
 * all defaulting to null.
 */
package com.evdevio.prescription.store.model;

import java.io.Serializable;

public class MemberModel implements Serializable {
    public Long id;
    public String idCard;
    public String name;
    public String tel;
    public String address;
    public Long companyId;
    public String birthday;
    public String age;
    public String allergy;//过敏史
    public Integer sex;
}
