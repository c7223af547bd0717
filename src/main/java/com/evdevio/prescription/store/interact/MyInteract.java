/*
 * Declares the callbacks through which the handle classes hand parsed server replies to a screen,
 * plus getters that return request parameters. Every method has an empty default or returns null,
 * so an implementer overrides only the methods its screen uses. Handles reach it through
 * getInteract(). They also call bindContext, inherited via IBaseInteract, to show toasts.
 */
package com.evdevio.prescription.store.interact;

import com.evdevio.prescription.store.model.CallModel;
import com.evdevio.prescription.store.model.CompanyModel;
import com.evdevio.prescription.store.model.DiseaseModel;
import com.evdevio.prescription.store.model.DoctorModel;
import com.evdevio.prescription.store.model.DrugModel;
import com.evdevio.prescription.store.model.DrugScheduleModel;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.model.IcdModel;
import com.evdevio.prescription.store.model.MemberModel;
import com.evdevio.prescription.store.model.PharmacistModel;
import com.evdevio.prescription.store.model.PrescriptionCountModel;
import com.evdevio.prescription.store.model.PrescriptionModel;
import com.evdevio.prescription.store.model.PrescriptionRecordRequestModel;
import com.evdevio.prescription.store.model.TphfModel;
import com.evdevio.prescription.store.model.UserModel;
import com.library.base.IBaseInteract;

import java.util.List;
import java.util.Map;

public interface MyInteract extends IBaseInteract {
    /**
     * SettingHandle passes the whole setting reply here as an untyped map, not only a data field.
     */
    default void onCompanySettingResult(Map<String, Object> data) {
    }

    default void onLoginSuccess(UserModel userModel) {
    }

    /**
     * Parameter getters like this one default to null. A caller that builds a request from them
     * gets null unless the screen overrides the getter.
     */
    default Map<String, String> getLoginParams() {
        return null;
    }

    default Map<String, Object> getDiseaseParams() {
        return null;
    }

    default void onDiseaseResult(List<DiseaseModel> list) {
    }

    default Map<String, Object> getDiseaseICDParams() {
        return null;
    }

    default void onDiseaseICDResult(List<IcdModel> list) {
    }

    default CallModel getAuthParams() {
        return null;
    }

    default void onAuthResult(Map<String, Object> data) {
    }

    default Map<String, Object> onSaveRecordParams() {
        return null;
    }

    /**
     * Typed as Object because RecordSaveHandle passes its entire parsed reply map here, and only
     * when that map has no "msg" entry.
     */
    default void onSaveRecordResult(Object data) {
    }

    default HealthRecordModel getHealthRecordSaveOrUpdateParams() {
        return null;
    }

    default void healthRecordSaveOrUpdateResult() {
    }

    default Map<String, Object> getDrugParams() {
        return null;
    }

    default void onDrugResult(DrugModel drugModel) {
    }


    default List<DrugModel.DrugsBean> getDrugFill() {
        return null;
    }

    default void onApplyDrugResult() {
    }

    default Map<String, String> getResetPwdParams() {
        return null;
    }

    /**
     * ResetPwdHandle calls this only for a success code; failures are toasted there and never
     * reach the interact.
     */
    default void onResetPwdResult() {
    }

    default void onMemberListResult(List<MemberModel> list) {
    }

    default Map<String, Object> getRecordMemberParams() {
        return null;
    }

    default PrescriptionRecordRequestModel onPrescriptionRecordParam() {
        return null;
    }

    default void onPrescriptionRecordResult() {
    }

    default Map<String, Object> getPrescriptionListParams() {
        return null;
    }

    default void onPrescriptionListSuccess(List<PrescriptionModel> list) {
    }

    default Map<String, Object> getCompanySettingParam() {
        return null;
    }

    default void onCompanyResult(CompanyModel companyModel) {
    }

    default Map<String, Object> getHealthRecordListParams() {
        return null;
    }

    default void healthRecordListResult(List<HealthRecordModel> list) {
    }

    default String getDictNo() {
        return null;
    }

    default Map<String, Object> getPageInfo() {
        return null;
    }

    default void onDictResult(List<Map<String, Object>> list) {
    }

    default Map<String, Object> getApplyDrugParams() {
        return null;
    }

    default void onApplyDrugScheduleResult(List<DrugScheduleModel> list) {
    }

    default void onPrescriptionRecordListSuccess(List<PrescriptionModel> list) {
    }

    default Map<String, Object> onMemberListParams() {
        return null;
    }

    default TphfModel onTphfSaveOrUpdateParams() {
        return null;
    }

    default void onTphfResult() {
    }

    /**
     * Overrides must use this exact spelling, since a method with a different name would not
     * replace the empty default.
     */
    default void onTphfListReuslt(List<TphfModel> list) {
    }

    /**
     * Returns a boxed Long, which is why the null default is possible; unboxing that null to long
     * throws NullPointerException.
     */
    default Long onTphfRemoveParams() {
        return null;
    }

    default void onPharmacistListSuccess(List<PharmacistModel> dataBeans) {
    }

    default void onDoctorListDataSuccess(List<DoctorModel> dataBeans) {
    }

    default Map<String, Object> getPharmacistListParam() {
        return null;
    }

    default Map<String, Object> onEvaluationParams() {
        return null;
    }

    default void onEvaluationResult() {
    }

    default Map<String, Object> onUploadImageBase64Params() {
        return null;
    }

    /**
     * UploadImageBase64Handle passes its "key" field here, and that field may be null.
     */
    default void onUploadImageBase64Result(String url) {
    }

    /**
     * UploadHandle passes the first entry's url, plus the img flag that was given to that handle's
     * constructor.
     */
    default void onUploadResult(String data, boolean img) {
    }

    default Map<String, Object> sendMessageToImParams() {
        return null;
    }

    /**
     * Receives the data map of the IM reply even when its code is not a success.
     */
    default void sendMessageToImResult(Map<String, Object> data) {
    }

    default void onPrescriptionCount(PrescriptionCountModel prescriptionCount) {
    }

    default void onCancelRoomResult(Map<String, Object> data) {
    }

    default Map<String, Object> getCancelRoomParams() {
        return null;
    }

    default Map<String, Object> leaveRoomParams() {
        return null;
    }

    default void leaveRoomResult() {

    }

    default void onAuth2Result(Map<String, Object> data) {
    }

    default void onWaitNumResult(String data) {
    }

    /**
     * QRCodeHandle calls this only after a success code and a successful lookup of "base64Brand".
     */
    default void onBase64Brand(String base64Brand) {
    }
}
