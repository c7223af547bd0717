/*
 * Two callbacks for a PrescriptionModel list: one receives the model with its position, the other
 * receives only the model.
 */
package com.evdevio.prescription.store.linstener;

import com.evdevio.prescription.store.model.PrescriptionModel;

public interface OnPrescriptionListItemClickListener {
    void onItemClick(PrescriptionModel model, int position);
    void onRootItemClick(PrescriptionModel model);

}
