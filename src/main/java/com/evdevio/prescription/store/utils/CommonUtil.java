/*
 * Checks ID card numbers against two anchored patterns, one per length.
 */
package com.evdevio.prescription.store.utils;

import java.util.regex.Pattern;

public class CommonUtil {
    // 15位或18位身份证，与各页面 verifyIdCard 的格式相同
    private static final Pattern ID15 = Pattern.compile("^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$");
    /**
     * ID18 accepts birth years 18xx, 19xx and 2xxx–3xxx. Both patterns only require a month of
     * 01–12 and a day of 01–31, so a date such as 0231 passes.
     */
    private static final Pattern ID18 = Pattern.compile("^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$");

    /**
     * 身份证号码格式校验（15位或18位，末位可为x）
     */
    public static boolean matchesIdCard(String idCard) {
        // Pattern.matcher throws NullPointerException on null, so idCard must not be null. An
        // 18-character input fails ID15 on length before ID18 is tried.
        return ID15.matcher(idCard).matches() || ID18.matcher(idCard).matches();
    }
}
