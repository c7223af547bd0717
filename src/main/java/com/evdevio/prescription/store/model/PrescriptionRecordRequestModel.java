/*
 * Record model extended with a drug list that starts as the immutable Collections.emptyList, so
 * adding to it throws until a new list is assigned.
 */
package com.evdevio.prescription.store.model;

import java.util.Collections;
import java.util.List;

public class PrescriptionRecordRequestModel extends PrescriptionRecordModel{
    public List<PrescriptionRecordDrugModel> drugData=Collections.emptyList();
}
