/*
 * Tells the screen a prescription record request returned, ignoring the reply's content entirely:
 * no code is checked and the string is never parsed.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;

public class PrescriptionRecordHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public PrescriptionRecordHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        getInteract().onPrescriptionRecordResult();
    }
}
