/*
 * Single callback receiving a clicked DoctorModel and its position in the list.
 */
package com.evdevio.prescription.store.linstener;

import com.evdevio.prescription.store.model.DoctorModel;

public interface OnDoctorListItemClickListener {
    void onItemClick(DoctorModel model, int position);
}
