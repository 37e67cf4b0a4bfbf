package com.elmevia.data.entity;

/**
 * The reply to a verification code request: the code and the number's province.
 */
public class VcodeEntity {
    private String vcode;
    private String province;

    public String getVcode() {
        return vcode;
    }

    public String getProvince() {
        return province;
    }
}
