/*
 * Asks DoctorBiz for the doctor list using the interact's page info. The result goes to a
 * DoctorListHandle built from the interact and this presenter. Lifecycle hooks are empty, and
 * onDestroy only defers to the base class.
 */
package com.evdevio.prescription.store.presenter;

import android.app.Dialog;

import com.evdevio.prescription.store.biz.DoctorBiz;
import com.evdevio.prescription.store.biz.impl.DoctorBizImpl;
import com.evdevio.prescription.store.handle.DoctorListHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class DoctorPresenter extends BasePresenter<MyInteract, DoctorBiz> {
    public DoctorPresenter(MyInteract interact) {
        super(interact);
    }

    /**
     * The Dialog class is forwarded unchanged to the base presenter.
     */
    public DoctorPresenter(MyInteract interact, Class<? extends Dialog> clazz) {
        super(interact, clazz);
    }

    @Override
    public DoctorBiz getBiz() {
        // A new DoctorBizImpl is built on every call.
        return new DoctorBizImpl();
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

    public void getDoctorList() {
        // No loading indicator is shown before this request; the page info is read fresh each
        // time.
        getBiz().doctorList(getInteract().getPageInfo(), new DoctorListHandle(getInteract(), this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
