/*
 * Single callback receiving a clicked PharmacistModel and its list position.
 */
package com.evdevio.prescription.store.linstener;

import com.evdevio.prescription.store.model.PharmacistModel;

public interface OnDiagnosisListItemClickListener {
    void onVideoItemClick(PharmacistModel model, int position);

}
