/*
 * Plain data holder of nine String fields, each read and written only through its own getter and
 * setter, with no validation, defaults or derived values. Every field starts as null and stays
 * null until its setter is called, so callers must handle null for any field a source did not
 * fill.
 */
package com.elmevia.data.entity;

public class LikedPartEntity {

    private String partediter;
    /**
     * 特惠会员简介
     */
    private String partsummary;
    /**
     * 特惠会员头像路径
     */
    private String partlogo;
    /**
     * 特惠会员约定时长
     */
    private String parttime;
    /**
     * 特惠会员名称
     */
    private String partname;

    /**
     * The four rul_ fields keep their underscores in the accessor names (getRul_time, setRul_lid
     * and so on), so any code that maps by field or accessor name must use these exact spellings.
     */
    private String rul_time;
    private String rul_lid;
    private String rul_id;
    private String rul_phone;


    public String getRul_time() {
        return rul_time;
    }

    public void setRul_time(String rul_time) {
        this.rul_time = rul_time;
    }

    public String getRul_lid() {
        return rul_lid;
    }

    public void setRul_lid(String rul_lid) {
        this.rul_lid = rul_lid;
    }



    public String getPartediter() {
        return partediter;
    }

    public void setPartediter(String partediter) {
        this.partediter = partediter;
    }

    public String getPartsummary() {
        return partsummary;
    }

    public void setPartsummary(String partsummary) {
        this.partsummary = partsummary;
    }

    public String getPartlogo() {
        return partlogo;
    }

    public void setPartlogo(String partlogo) {
        this.partlogo = partlogo;
    }

    public String getParttime() {
        return parttime;
    }

    public void setParttime(String parttime) {
        this.parttime = parttime;
    }

    public String getPartname() {
        return partname;
    }

    public void setPartname(String partname) {
        this.partname = partname;
    }


    public String getRul_id() {
        return rul_id;
    }

    public void setRul_id(String rul_id) {
        this.rul_id = rul_id;
    }


    public String getRul_phone() {
        return rul_phone;
    }

    public void setRul_phone(String rul_phone) {
        this.rul_phone = rul_phone;
    }


}
