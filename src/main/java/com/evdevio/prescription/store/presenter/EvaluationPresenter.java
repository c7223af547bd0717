/*
 * Presenter that submits an evaluation. evaluation() takes its parameters from the interact's
 * onEvaluationParams and hands them to a new EvaluationBizImpl from getBiz, since getBiz builds a
 * fresh instance on every call. An EvaluationHandle bound to the interact and this presenter
 * receives the outcome. The lifecycle hooks are empty.
 */
package com.evdevio.prescription.store.presenter;

import com.evdevio.prescription.store.biz.EvaluationBiz;
import com.evdevio.prescription.store.biz.impl.EvaluationBizImpl;
import com.evdevio.prescription.store.handle.EvaluationHandle;
import com.evdevio.prescription.store.interact.MyInteract;
import com.library.base.BasePresenter;

public class EvaluationPresenter extends BasePresenter<MyInteract, EvaluationBiz> {

    public EvaluationPresenter(MyInteract interact) {
        super(interact);
    }

    @Override
    public EvaluationBiz getBiz() {
        return new EvaluationBizImpl();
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

    /**
     * 提交评价；no loading is shown, since the dialog closes as soon as it submits.
     */
    public void evaluation() {
        getBiz().evaluation(getInteract().onEvaluationParams(), new EvaluationHandle(getInteract(), this));
    }
}
