/*
 * Holds the server addresses, the relative API paths that HttpService's annotations name, some app
 * keys and URL templates, and two helpers that read birthday, sex and age from an identity number.
 * The paths are compile-time constants because annotation values require them, and they have no
 * leading slash, so each one resolves under the base URL's path. Both helpers slice fixed
 * character positions into a yyyy-MM-dd birthday, take the parity of one digit as sex, and compare
 * month-day text against today to settle the age.
 */
package com.evdevio.prescription.store.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Constant {

    /**
     * The value is set once, when the class initializes, from the store.base.url system property,
     * or from the production URL if that property is absent. PRO_URL is named in qualified form
     * because it is declared further down, and as a constant it is inlined, so it already has its
     * value here. Relative paths resolve against this URL, so any override must end with a slash.
     */
    public static String BASE_RUL = System.getProperty("store.base.url", Constant.PRO_URL);
    public static boolean IS_SHOW_TW = true;
    public static final String TEST_URL = "http://192.168.110.150:4000/";
    public static final String PRO_URL = "https://api.rx-store.example/";
    public static final String TEST_UPLOAD_URL = "http://192.168.110.150:8550/";
    public static final String PRO_UPLOAD_URL = "https://upload.rx-store.example/";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APPLETS_ORIGINAL_ID = "YOUR_APPLET_ORIGINAL_ID";
    public static final String BASE_STORAGE_URL = "http://storage.rx-store.example/";
    /**
     * String.format fills the two %s slots with companyId and then storeId, in that order.
     */
    public static final String APPLETS_JUMP_PATH = "pages/account/login/index?companyId=%s&storeId=%s";
    /**
     * The ${companyId} and ${storeId} tokens are not %s slots, so String.format leaves them as
     * they are, and they need plain text replacement.
     */
    public static final String WEB_TEST_URL = "http://192.168.110.150:8071?from=lhzsAndroid&companyId=${companyId}&storeId=${storeId}";
    public static final String WEB_PRO_URL = "https://app.rx-store.example?from=lhzsAndroid&companyId=${companyId}&storeId=${storeId}";
    public static final String ZY_WEB_TEST_URL = "http://192.168.110.150:8072";
    public static final String ZY_WEB_PRO_URL = "https://appzy.rx-store.example";
    public static final String HEALTH_SUPPLY_ACTION = "com.evdevio.prescription.store.health.supply";

    public static final String KEY_USER = "user";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_PASSWORD = "userPassword";

    //登录
    public static final String LOGIN = "local/v1/phone/store/login";
    //重置助手密码
    public static final String RESET_PWD = "admin/v1/account/modify";

    //上传文件
    public static final String UPLOAD = "admin/v1/app/upload";

    public static final String IMAGE_BASE64_UPLOAD = "qiniu/v1/img/base64";

    //根据key查询字典表
    public static final String DICT = "admin/v1/dict/detailListIsUse";

    //查询配置信息
    public static final String COMPANY_SETTING = "admin/v1/company/setting/one";

    //药品品查询
    public static final String DRUG = "app/drug/page";

    //患者列表查询
    public static final String MEMBER_LIST = "store/v1/member/list";

    //复诊记录保存
    public static final String RECORD_SAVE = "admin/v1/pf/prescription/recording";

    public static final String DISEASE = "app/disease/list/by/trunk/names";

    //用药申请
    public static final String APPLY_DRUG = "admin/v1/base/drug/apply";

    //用药申请日志
    public static final String APPLY_DRUG_SCHEDULE = "admin/v1/base/drug/apply/list";

    //特配药方
    public static final String TPHF_SAVE = "app/store/tphf/save";
    public static final String TPHF_UPDATE = "app/store/tphf/update";
    public static final String TPHF_LIST = "app/store/tphf/list";
    public static final String TPHF_REMOVE = "app/store/tphf/remove";

    //下载二维码
    public static final String DOWNLOAD_QR = "admin/v1/applet/qrcode";
    //刷新二维码
    public static final String REFURBISH_QR = "admin/v1/applet/qrcode/refurbish";
    //查看公司信息
    public static final String COMPANY_INFO = "admin/v1/company/{companyId}";
    //版本更新检查
    public static final String VERSION_UPDATE = "admin/v1/app/version/check";

    public static final String DISEASE_ICD = "app/v1/icd10/page";

    /**
     * Holds the same value as RECORD_SAVE, so recordSave and applyRecordPrescription reach one
     * endpoint.
     */
    public static final String RECORD_PRESCRIPTION_ADD = "admin/v1/pf/prescription/recording";

    public static final String SELECT_RECORD_MEMBER = "admin/v1/pf/member";

    public static final String PRESCRIPTION_LIST = "admin/v1/phone/store/prescriptionList";
    public static final String PRESCRIPTION_LIST_COUNT = "admin/v1/phone/store/prescriptionCount";
    public static final String ZY_PRESCRIPTION_LIST = "admin/v1/zy/prescription/app";
    public static final String AUTH_CALL = "rtc/v1/tencent/call";
    public static final String AUTH_DOCTOR_CALL = "rtc/channel/call";
    public static final String AUTH_DOCTOR_CALL_ONE = "rtc/channel/call/one";
    public static final String AUTH_PHARMACIST_CALL_ONE = "rtc/pharmacist/channel/call/one";
    public static final String CANCEL_ROOM = "rtc/channel/cancel";
    public static final String CANCEL_PHARMACIST_ROOM = "rtc/pharmacist/channel/cancel";
    public static final String DOCTOR_LIST = "admin/v1/phone/doctor/list";
    public static final String PHARMACIST_LIST = "rtc/pharmacist/room/pharmacists";
    //发送消息
    public static final String SEND_VIDEO_MESSAGE_TO_IM = "rtc/v1/tencent/sendmsg";
    //等待人数
    public static final String WAIT_NUM = "rtc/v1/tencent/queue";
    public static final String PHARMACIST_WAIT_NUM = "rtc/v1/tencent/pharmacist/queue";
    public static final String LEAVE_ROOM = "rtc/v1/tencent/trct/record/stop";
    public static final String EVALUATION = "admin/v1/doctor/evaluation";

    //HealthRecord
    public static final String HEALTH_RECORD_LIST = "app/member/health/page";
    public static final String SAVE_HEALTH_RECORD = "app/member/health/save";
    public static final String UPDATE_HEALTH_RECORD = "app/member/health/update";

    public static final String PRESCRIPTION_IMAGE = "admin/v1/pf/prescription/downImage";
    public static final String ZY_PRESCRIPTION_IMAGE = "admin/v1/zy/prescription/downImage";

    //根据身份证计算性别、年纪和生日
    public static Map<String,Object> identityCard18(String id) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared safely between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Map<String,Object> identityCard = new HashMap<>();
        // Expects an id of at least 17 characters whose characters 6 to 13 read yyyyMMdd. A
        // shorter id throws StringIndexOutOfBoundsException here or below. The year comes from
        // characters 6 to 9.
        String birth = id.substring(6).substring(0, 4);
        birth += "-";
        // The month comes from characters 10 to 11 and the day from 12 to 13. Both keep their
        // leading zero, so the month-day text compares correctly later.
        String birth_month = id.substring(10).substring(0, 2);
        birth += birth_month;
        birth += "-";
        String birth_day = id.substring(12, 14);
        birth += birth_day;
        // Only the character at index 16 decides sex, and a non-digit there throws
        // NumberFormatException.
        int sex = Integer.parseInt(id.substring(16).substring(0, 1));
        Date now = new Date();
        // Today in the same yyyy-MM-dd form, so its year and its MM-dd tail line up with birth
        // character for character.
        String d = dateFormat.format(now);
        String nowYear = d.substring(0, 4);
        // The year difference, one less while this year's birthday (month and day) is still to
        // come.
        int age = (Integer.parseInt(nowYear) - Integer.parseInt(birth.substring(0, 4)));
        // Comparing the text works because both fields are two zero-padded digits: today 03-10
        // against a birth of 03-15 gives a negative result, so age drops by one. On the birthday
        // itself the result is 0, and age stays as it is.
        if (d.substring(5).compareTo(birth.substring(5)) < 0) {
            age--;
        }
        // An odd digit gives 1 and an even one gives 0, so 7 maps to 1 and 4 to 0. Sex and age are
        // stored as Integer and birthday as a String.
        identityCard.put("sex", sex % 2 == 0 ? 0 : 1);
        identityCard.put("age", age);
        identityCard.put("birthday", birth);
        return identityCard;
    }

    /**
     * Gives the same map keys as identityCard18 for an id of at least 15 characters that stores
     * the year in two digits, always with the century 19 prefixed. Characters 6 to 7 hold the
     * year, 8 to 9 the month and 10 to 11 the day, and the sex digit is at index 14. A shorter id
     * throws StringIndexOutOfBoundsException.
     */
    public static Map<String,Object> identityCard15(String id) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Map<String,Object> map = new HashMap<>();
        String birth = id.substring(6, 8);
        String birth_year = "19" + birth;
        String birthday = birth_year;
        birthday += "-";
        String birth_month = id.substring(8, 10);
        birthday += birth_month;
        birthday += "-";
        String birth_day = id.substring(10, 12);
        birthday += birth_day;
        String sex_str = id.substring(14, 15);
        int sex = Integer.parseInt(sex_str);
        Date now = new Date();
        String d = sdf.format(now);
        String nowYear = d.substring(0, 4);
        // Like identityCard18: with "85", age is current year minus 1985, one less while this
        // year's birthday is still to come.
        int age = (Integer.parseInt(nowYear) - Integer.parseInt(birth_year));
        // The same zero-padded MM-dd text comparison as in identityCard18.
        if (d.substring(5).compareTo(birthday.substring(5)) < 0) {
            age--;
        }
        map.put("sex", sex % 2 == 0 ? 0 : 1);
        map.put("age", age);
        map.put("birthday", birthday);
        return map;
    }

}
