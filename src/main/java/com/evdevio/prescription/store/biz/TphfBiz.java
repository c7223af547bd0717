/*
 * Contract for maintaining the staff shown by TphfListAdapter: list, add, update and remove. Add
 * and update take a whole TphfModel, remove takes only its id, and results arrive as Strings.
 */
package com.evdevio.prescription.store.biz;

import com.evdevio.prescription.store.model.TphfModel;
import com.library.base.IBaseResultCallBackListener;

public interface TphfBiz {
    //人员列表信息
    void tphfList(IBaseResultCallBackListener<String> callBackListener);

    //添加人员
    void tphfSave(TphfModel tphfModel, IBaseResultCallBackListener<String> callBackListener);

    //更改人员
    void tphfUpdate(TphfModel tphfModel, IBaseResultCallBackListener<String> callBackListener);

    //删除人员
    void tphfRemove(Long tphfId, IBaseResultCallBackListener<String> callBackListener);
}
