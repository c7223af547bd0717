/*
 * Lists, saves, updates and removes entries through TphfBiz, building a new TphfBizImpl per call.
 * Save and update read the same parameter method from the interact. Save, update and remove all
 * pass a TphfHandle, so one handler type receives all three results, while the list uses
 * TphfListHandle.
 */
package com.evdevio.prescription.store.presenter;

import com.evdevio.prescription.store.biz.TphfBiz;
import com.evdevio.prescription.store.biz.impl.TphfBizImpl;
import com.evdevio.prescription.store.handle.TphfHandle;
import com.evdevio.prescription.store.handle.TphfListHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class TphfPresenter extends BasePresenter<MyInteract, TphfBiz> {

    public TphfPresenter(MyInteract interact) {
        super(interact);
    }

    @Override
    public TphfBiz getBiz() {
        return new TphfBizImpl();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    public void tphfList() {
        showLoading();
        // The list request takes no parameters from the interact.
        getBiz().tphfList(new TphfListHandle(getInteract(), this));
    }

    public void tphfSave() {
        showLoading();
        getBiz().tphfSave(getInteract().onTphfSaveOrUpdateParams(), new TphfHandle(getInteract(), this));
    }

    public void tphfUpdate() {
        showLoading();
        // Reads the same parameters as tphfSave; only the biz call differs.
        getBiz().tphfUpdate(getInteract().onTphfSaveOrUpdateParams(), new TphfHandle(getInteract(), this));
    }

    public void tphfRemove() {
        // The only method here that skips showLoading.
        getBiz().tphfRemove(getInteract().onTphfRemoveParams(), new TphfHandle(getInteract(), this));
    }
}
