package com.elmevia.util;

import java.util.regex.Pattern;

/**
 * Tells the operator of an 11-digit mainland mobile number by its segment: 2 China Mobile (whose
 * numbers go through WebJsAPI's bridge), 1 China Unicom, 0 China Telecom, -1 for a null, empty or
 * unknown number. A pure function of the string.
 */
public class PhoneUtils {
    private static final Pattern MOBILE = Pattern.compile(
            "^1(34[0-8]|3[5-9]\\d|4[78]\\d|5[0-27-9]\\d|65\\d|7[28]\\d|8[2-478]\\d|9[578]\\d|70[356])\\d{7}$");
    private static final Pattern UNICOM = Pattern.compile(
            "^1(3[0-2]\\d|4[56]\\d|5[56]\\d|6[67]\\d|7[156]\\d|8[56]\\d|96\\d|70[4789])\\d{7}$");
    private static final Pattern TELECOM = Pattern.compile(
            "^1(33\\d|349|49\\d|53\\d|62\\d|7[37]\\d|8[019]\\d|9[0139]\\d|70[012])\\d{7}$");

    private static final PhoneUtils instance = new PhoneUtils();

    public static PhoneUtils getInstance() {
        return instance;
    }

    public int getPhoneType(String phone) {
        if (phone == null) {
            return -1;
        }
        if (MOBILE.matcher(phone).matches()) {
            return 2;
        }
        if (UNICOM.matcher(phone).matches()) {
            return 1;
        }
        if (TELECOM.matcher(phone).matches()) {
            return 0;
        }
        return -1;
    }
}
