/*
 * Public-field pharmacist entry; check online for null before unboxing it.
 */
package com.evdevio.prescription.store.model;

public class PharmacistModel {
    public Long id;
    public String name;
    public Integer online;//null 或 0 不在线
}
