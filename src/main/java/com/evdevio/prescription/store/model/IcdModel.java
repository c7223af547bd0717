/*
 * Public-field pair holding a name and a code, both initially null.
 */
package com.evdevio.prescription.store.model;

public class IcdModel {
    public String name;
    public String code;
}
