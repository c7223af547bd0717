/*
 * Abstract base with empty item and delete callbacks taking Object, so subclasses override only
 * the ones they need.
 */
package com.evdevio.prescription.store.linstener;

public abstract class OnListItemClickListener {
    public void onItemClick(Object m) {
    }

    public void onItemDelClick(Object m) {
    }
}
