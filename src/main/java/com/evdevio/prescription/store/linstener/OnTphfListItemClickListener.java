/*
 * Two callbacks, each given the TphfModel concerned: an item click and an item delete click.
 */
package com.evdevio.prescription.store.linstener;

import com.evdevio.prescription.store.model.TphfModel;

public interface OnTphfListItemClickListener {
    void onItemClick(TphfModel model);
    void onItemDelClick(TphfModel model);
}
