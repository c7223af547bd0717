/*
 * Pairs a DrugModel with an int count, drugTotal; the count defaults to 0 and the drug to null
 * until set.
 */
package com.evdevio.prescription.store.model;

public class DrugShoppingModel {
    private DrugModel drug;
    private int drugTotal;

    public DrugModel getDrug() {
        return drug;
    }

    public void setDrug(DrugModel drug) {
        this.drug = drug;
    }

    public int getDrugTotal() {
        return drugTotal;
    }

    public void setDrugTotal(int drugTotal) {
        this.drugTotal = drugTotal;
    }
}
