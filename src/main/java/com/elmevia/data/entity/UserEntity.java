/*
 * Mutable holder for one user's account, order, trial and warning state plus linked account
 * handles, with a getter and setter per field and no logic beyond storage and toString. Numeric
 * fields are primitives, so one that was never set reads 0 and cannot be told apart from an
 * explicit 0, while String fields read null when unset. Counters and flags are kept as int codes
 * rather than booleans, and nothing here defines what their values mean.
 */
package com.elmevia.data.entity;

public class UserEntity {

    /**
     * Unlike the int flags below it, isnew is a String, and it is the one field that toString
     * leaves out.
     */
    private String isnew;
    /**
     * An int, so an unset type reads 0; this class gives no meaning to any particular value.
     */
    private int type;
    private String uid;
    private String mobile;
    private String nickname;
    private String picpath;
    private String username;
    /**
     * orderstate and orderid are independent fields; setting one never changes the other.
     */
    private int orderstate;
    private String orderid;
    private int setcrbtnum;
    private String orderwarnmsg;
    private int isblacklist;
    /**
     * The four start and end times are longs with no unit fixed here, and nothing in this class
     * checks that a start comes before its end.
     */
    private long orderstarttime;
    private long orderendtime;
    private long trystarttime;
    private long tryendtime;
    /**
     * orderwarn, trywarn and the is* fields that follow are plain ints, so their setters accept
     * any value, negatives included.
     */
    private int orderwarn;
    private int trywarn;
    private int bingdate;
    private int isorderwarn;
    private int istrywarn;
    private int ishistoryorder;
    private String qq;
    private String weibo;
    private String weixin;

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getOrderstate() {
        return orderstate;
    }

    public void setOrderstate(int orderstate) {
        this.orderstate = orderstate;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getSetcrbtnum() {
        return setcrbtnum;
    }

    public void setSetcrbtnum(int setcrbtnum) {
        this.setcrbtnum = setcrbtnum;
    }

    public String getOrderwarnmsg() {
        return orderwarnmsg;
    }

    public void setOrderwarnmsg(String orderwarnmsg) {
        this.orderwarnmsg = orderwarnmsg;
    }

    public int getIsblacklist() {
        return isblacklist;
    }

    public void setIsblacklist(int isblacklist) {
        this.isblacklist = isblacklist;
    }

    public long getOrderstarttime() {
        return orderstarttime;
    }

    public void setOrderstarttime(long orderstarttime) {
        this.orderstarttime = orderstarttime;
    }

    public long getOrderendtime() {
        return orderendtime;
    }

    public void setOrderendtime(long orderendtime) {
        this.orderendtime = orderendtime;
    }

    public long getTrystarttime() {
        return trystarttime;
    }

    public void setTrystarttime(long trystarttime) {
        this.trystarttime = trystarttime;
    }

    public long getTryendtime() {
        return tryendtime;
    }

    public void setTryendtime(long tryendtime) {
        this.tryendtime = tryendtime;
    }

    public int getOrderwarn() {
        return orderwarn;
    }

    public void setOrderwarn(int orderwarn) {
        this.orderwarn = orderwarn;
    }

    public int getTrywarn() {
        return trywarn;
    }

    public void setTrywarn(int trywarn) {
        this.trywarn = trywarn;
    }

    public int getBingdate() {
        return bingdate;
    }

    public void setBingdate(int bingdate) {
        this.bingdate = bingdate;
    }

    public int getIsorderwarn() {
        return isorderwarn;
    }

    public void setIsorderwarn(int isorderwarn) {
        this.isorderwarn = isorderwarn;
    }

    public int getIstrywarn() {
        return istrywarn;
    }

    public void setIstrywarn(int istrywarn) {
        this.istrywarn = istrywarn;
    }

    public int getIshistoryorder() {
        return ishistoryorder;
    }

    public void setIshistoryorder(int ishistoryorder) {
        this.ishistoryorder = ishistoryorder;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    /**
     * Builds a one-line text of every field except isnew, in declaration order; Strings are quoted
     * and numbers are not, and an unset String prints as the word null, so a uid never set gives
     * uid='null'.
     */
    @Override
    public String toString() {
        // The mobile number, nickname and linked account handles all appear in this output, so any
        // log or display of the string shows them.
        return "UserEntity{" +
                "type=" + type +
                ", uid='" + uid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", picpath='" + picpath + '\'' +
                ", username='" + username + '\'' +
                ", orderstate=" + orderstate +
                ", orderid='" + orderid + '\'' +
                ", setcrbtnum=" + setcrbtnum +
                ", orderwarnmsg='" + orderwarnmsg + '\'' +
                ", isblacklist=" + isblacklist +
                ", orderstarttime=" + orderstarttime +
                ", orderendtime=" + orderendtime +
                ", trystarttime=" + trystarttime +
                ", tryendtime=" + tryendtime +
                ", orderwarn=" + orderwarn +
                ", trywarn=" + trywarn +
                ", bingdate=" + bingdate +
                ", isorderwarn=" + isorderwarn +
                ", istrywarn=" + istrywarn +
                ", ishistoryorder=" + ishistoryorder +
                ", qq='" + qq + '\'' +
                ", weibo='" + weibo + '\'' +
                ", weixin='" + weixin + '\'' +
                '}';
    }
}
