/*
 * Parses the raw JSON company reply into a CompanyModel and delivers it to the screen; a null
 * reply delivers nothing.
 */
package com.evdevio.prescription.store.handle;

import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.CompanyModel;
import com.library.base.BaseHandle;
import com.library.base.BasePresenter;

public class CompanyHandle extends BaseHandle<MyInteract, BasePresenter, String> {

    public CompanyHandle(MyInteract myInteract, BasePresenter presenter) {
        super(myInteract, presenter);
    }

    @Override
    public void onSuccess(String data) {
        if (data != null) {
            try {
                CompanyModel companyModel = convertObj(data, CompanyModel.class);
                getInteract().onCompanyResult(companyModel);
            } catch (Exception e) {
                // When parsing or the first callback throws, the screen still gets a CompanyModel
                // built with 0, so it receives a result in either case.
                getInteract().onCompanyResult(new CompanyModel(0));
            }
        }
    }

}
