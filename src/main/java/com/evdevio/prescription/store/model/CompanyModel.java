/*
 * Bean holding a company name and a traditional flag; both fields stay null unless set.
 */
package com.evdevio.prescription.store.model;

public class CompanyModel {
    private String name;
    /**
     * 中医标识：1 中医药企业，空或0西医药企业
     */
    private Integer traditional;

    public CompanyModel() {
    }

    /**
     * Sets only the flag and leaves name null; per the field note, new CompanyModel(1) marks a
     * traditional Chinese medicine company.
     */
    public CompanyModel(Integer traditional) {
        this.traditional = traditional;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTraditional() {
        return traditional;
    }

    public void setTraditional(Integer traditional) {
        this.traditional = traditional;
    }
}
