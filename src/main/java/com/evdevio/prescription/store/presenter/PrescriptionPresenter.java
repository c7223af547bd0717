/*
 * Requests prescription lists and counts through a new PrescriptionBizImpl on each call. Both list
 * queries and the record list read the same list parameters from the interact. prescriptionList
 * and prescriptionRecordList call the same biz method and differ only in the handler that receives
 * the result. No method shows loading.
 */
package com.evdevio.prescription.store.presenter;

import com.evdevio.prescription.store.biz.PrescriptionBiz;
import com.evdevio.prescription.store.biz.impl.PrescriptionBizImpl;
import com.evdevio.prescription.store.handle.PrescriptionCountHandle;
import com.evdevio.prescription.store.handle.PrescriptionListHandle;
import com.evdevio.prescription.store.handle.PrescriptionRecordListHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class PrescriptionPresenter extends BasePresenter<MyInteract, PrescriptionBiz> {
    public PrescriptionPresenter(MyInteract interact) {
        super(interact);
    }

    @Override
    public PrescriptionBiz getBiz() {
        return new PrescriptionBizImpl();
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

    public void prescriptionList() {
        getBiz().prescriptionList(getInteract().getPrescriptionListParams(), new PrescriptionListHandle(getInteract(), this));
    }

    public void zyPrescriptionList() {
        // Same parameters and handler as prescriptionList, but calls the zyPrescriptionList biz
        // method.
        getBiz().zyPrescriptionList(getInteract().getPrescriptionListParams(), new PrescriptionListHandle(getInteract(), this));
    }

    public void prescriptionRecordList() {
        // Same request as prescriptionList; only the handler differs, PrescriptionRecordListHandle
        // instead of PrescriptionListHandle.
        getBiz().prescriptionList(getInteract().getPrescriptionListParams(), new PrescriptionRecordListHandle(getInteract(), this));
    }

    public void prescriptionCount() {
        // Takes nothing from the interact; only the handler is passed.
        getBiz().prescriptionCount( new PrescriptionCountHandle(getInteract(), this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
