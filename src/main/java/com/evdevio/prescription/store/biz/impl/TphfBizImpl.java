/*
 * Lists, removes, saves and updates TphfModel entries through HttpService. The list call takes no
 * arguments, removal takes only an id, and save and update send the whole model. Every result
 * reaches the callback as a String.
 */
package com.evdevio.prescription.store.biz.impl;

import com.evdevio.prescription.store.biz.TphfBiz;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.evdevio.prescription.store.model.TphfModel;
import com.library.base.BaseBiz;
import com.library.base.IBaseResultCallBackListener;

public class TphfBizImpl extends BaseBiz<String> implements TphfBiz {

    private final HttpService service;

    public TphfBizImpl() {
        service = createService(HttpService.class);
    }

    @Override
    public void tphfList(IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.tphfList(), createSubscriber(callBack));
    }

    @Override
    public void tphfRemove(Long id, IBaseResultCallBackListener<String> callBack) {
        // The Long id is passed through as it is, so a null id is not stopped here.
        setSubscriber(service.tphfRemove(id), createSubscriber(callBack));
    }

    @Override
    public void tphfSave(TphfModel tphf, IBaseResultCallBackListener<String> callBack) {
        // Save and update differ only in which service method receives the model.
        setSubscriber(service.tphfSave(tphf), createSubscriber(callBack));
    }

    @Override
    public void tphfUpdate(TphfModel tphf, IBaseResultCallBackListener<String> callBack) {
        setSubscriber(service.tphfUpdate(tphf), createSubscriber(callBack));
    }
}
