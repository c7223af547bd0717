/*
 * Public-field record whose isValidDataForSave check decides whether the required fields are
 * filled in.
 */
package com.evdevio.prescription.store.model;

import com.library.utils.StringUtil;

public class TphfModel {
    public Long id;
    public String name;//名称
    public String sign;//图标
    /**
     * Defaults to "1", so the type condition in the save check passes unless the field is cleared.
     */
    public String type="1";//类型 1=中药 2=中成药 3=中草药 4=其它
    public Long signatureId;//医生识别码Id
    public String workDay;//出诊日期
    public String startTime;//出诊开始时间
    public String endTime;//出诊结束时间
    public String workDayDesc;//出诊日期描述


    /**
     * True only when name, sign, type, startTime, endTime and workDay are all non-empty per
     * StringUtil.isEmpty; id, signatureId and workDayDesc are not checked.
     */
    public boolean isValidDataForSave() {
        return !StringUtil.isEmpty(name) && !StringUtil.isEmpty(sign) && !StringUtil.isEmpty(type) && !StringUtil.isEmpty(startTime) && !StringUtil.isEmpty(endTime)  && !StringUtil.isEmpty(workDay);
    }
}
