/*
 * Fetches the pharmacist list, its only request. It shows loading, reads the list parameter from
 * the interact, and passes it to a new PharmacistBizImpl together with a PharmacistListHandle
 * built from the interact and this presenter. Lifecycle hooks are empty, and onDestroy defers to
 * the base.
 */
package com.evdevio.prescription.store.presenter;

import android.app.Dialog;

import com.evdevio.prescription.store.biz.PharmacistBiz;
import com.evdevio.prescription.store.biz.impl.PharmacistBizImpl;
import com.evdevio.prescription.store.handle.PharmacistListHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class PharmacistPresenter extends BasePresenter<MyInteract, PharmacistBiz> {
    public PharmacistPresenter(MyInteract interact) {
        super(interact);
    }

    /**
     * The two-argument form forwards a Dialog class to the base presenter.
     */
    public PharmacistPresenter(MyInteract interact, Class<? extends Dialog> clazz) {
        super(interact, clazz);
    }

    @Override
    public PharmacistBiz getBiz() {
        return new PharmacistBizImpl();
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

    public void pharmacistList() {
        showLoading();
        // The parameter is read from the interact at call time, so it reflects the view's current
        // state.
        getBiz().pharmacistList(getInteract().getPharmacistListParam(), new PharmacistListHandle(getInteract(), this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
