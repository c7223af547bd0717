/*
 * Declares the app's REST calls as a Retrofit interface. Each method pairs an HTTP verb with a
 * relative path from Constant, and Retrofit builds an implementation that sends the request and
 * emits the decoded response through an RxJava Observable, which sends nothing until it is
 * subscribed. JSON bodies carry an explicit content-type header, and query parameters come from
 * single @Query values or whole maps. Many calls are typed as String, which leaves parsing to the
 * subscriber, while the rest decode into BaseResponseModel wrappers.
 */
package com.evdevio.prescription.store.biz.service;

import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.model.PrescriptionRecordRequestModel;
import com.evdevio.prescription.store.model.TphfModel;
import com.library.base.BaseConstant;
import com.library.base.BaseResponseModel;
import com.library.model.AppUpdateModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit requires annotation values to be compile-time constants, so every path named here has
 * to stay a static final String with a literal value in Constant.
 */
public interface HttpService {

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.LOGIN)
    Observable<BaseResponseModel> login(@Body String jsonString);

    @Multipart
    @POST(Constant.UPLOAD)
    Observable<String> upload(@Part MultipartBody.Part img);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.IMAGE_BASE64_UPLOAD)
    Observable<String> uploadBase64Image(@Body Map<String,Object> map);

    @GET(Constant.DICT)
    Observable<String> dict(@Query("no")String keyWord);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.MEMBER_LIST)
    Observable<String> memberList(@Body Map<String,Object> map);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.RECORD_SAVE)
    Observable<String> recordSave(@Body Map<String,Object> map);

    @GET(Constant.DRUG)
    Observable<String> drug(@QueryMap Map<String, Object> map);

    @GET(Constant.DISEASE)
    Observable<String> disease(@QueryMap Map<String, Object> map);

    @GET(Constant.DISEASE_ICD)
    Observable<String> diseaseICD(@QueryMap Map<String, Object> map);

    @GET(Constant.COMPANY_SETTING)
    Observable<String> getCompanySetting(@QueryMap Map<String, Object> map);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.APPLY_DRUG)
    Observable<String> applyDrug(@Body Map<String, Object> map);

    @GET(Constant.APPLY_DRUG_SCHEDULE)
    Observable<String> applyDrugSchedule(@Query("status") Integer status);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.TPHF_SAVE)
    Observable<String> tphfSave(@Body TphfModel model);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.TPHF_UPDATE)
    Observable<String> tphfUpdate(@Body TphfModel model);

    @GET(Constant.TPHF_LIST)
    Observable<String> tphfList();

    @GET(Constant.TPHF_REMOVE)
    Observable<String> tphfRemove(@Query("id") Long id);

    @GET(Constant.DOWNLOAD_QR)
    Observable<String> getQRCode();

    @GET(Constant.REFURBISH_QR)
    Observable<String> refurbishQR();

    @GET(Constant.COMPANY_INFO)
    Observable<String> companyInfo(@Path("companyId") Long companyId);

    @GET(Constant.VERSION_UPDATE)
    Observable<BaseResponseModel<AppUpdateModel>> update(@Query("type") int type);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.RECORD_PRESCRIPTION_ADD)
    Observable<String> applyRecordPrescription(@Body PrescriptionRecordRequestModel model);

    @GET(Constant.SELECT_RECORD_MEMBER)
    Observable<String> recordMember(@QueryMap Map<String, Object> map);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @PUT(Constant.RESET_PWD)
    Observable<BaseResponseModel> resetPwd(@Body String jsonString);

    @GET(Constant.PRESCRIPTION_LIST)
    Observable<BaseResponseModel> prescriptionList(@QueryMap Map<String, Object> map);

    @GET(Constant.PRESCRIPTION_LIST_COUNT)
    Observable<BaseResponseModel> prescriptionCount();

    @GET(Constant.ZY_PRESCRIPTION_LIST)
    Observable<BaseResponseModel> zyPrescriptionList(@QueryMap Map<String, Object> map);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.AUTH_CALL)
    Observable<BaseResponseModel<Map<String, Object>>> auth2(@Body String jsonString);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.AUTH_DOCTOR_CALL)
    Observable<BaseResponseModel<Map<String, Object>>> auth(@Body String jsonString);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.AUTH_DOCTOR_CALL_ONE)
    Observable<BaseResponseModel<Map<String, Object>>> authByDoctorId(@Body String jsonString);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.AUTH_PHARMACIST_CALL_ONE)
    Observable<BaseResponseModel<Map<String, Object>>> authByPharmacistId(@Body String jsonString);

    @GET(Constant.CANCEL_ROOM)
    Observable<BaseResponseModel<Map<String, Object>>> cancelRoom(@QueryMap Map<String, Object> map);

    @GET(Constant.CANCEL_PHARMACIST_ROOM)
    Observable<BaseResponseModel<Map<String, Object>>> cancelPharmacistRoom(@QueryMap Map<String, Object> map);

    @GET(Constant.DOCTOR_LIST)
    Observable<BaseResponseModel> doctorList(@QueryMap Map<String, Object> map);

    @GET(Constant.PHARMACIST_LIST)
    Observable<BaseResponseModel> pharmacistList(@QueryMap Map<String, Object> map);

    @GET(Constant.SEND_VIDEO_MESSAGE_TO_IM)
    Observable<BaseResponseModel<Map<String, Object>>> sendMessageToIm(@QueryMap Map<String, Object> map);

    @GET(Constant.WAIT_NUM)
    Observable<BaseResponseModel<String>> waitNum(@Query("doctorId") Long doctorId);

    @GET(Constant.PHARMACIST_WAIT_NUM)
    Observable<BaseResponseModel<String>> waitPharmacistNum(@Query("doctorId") Long doctorId);

    @GET(Constant.LEAVE_ROOM)
    Observable<BaseResponseModel<Map<String, Object>>> leaveRoom(@QueryMap Map<String, Object> map);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.EVALUATION)
    Observable<BaseResponseModel> evaluation(@Body Map<String, Object> map);

    @GET(Constant.HEALTH_RECORD_LIST)
    Observable<String> healthRecordList(@QueryMap Map<String, Object> map);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.SAVE_HEALTH_RECORD)
    Observable<String> saveHealthRecord(@Body HealthRecordModel model);

    @Headers({BaseConstant.CONTENT_TYPE_APPLICATION_JSON})
    @POST(Constant.UPDATE_HEALTH_RECORD)
    Observable<String> updateHealthRecord(@Body HealthRecordModel model);

}
