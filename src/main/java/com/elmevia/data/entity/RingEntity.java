/*
 * Moves a ring between screens as fifteen values in a Parcel, ten strings and five ints, and is
 * also filled field by field from JSON by DataRepository's reflective reader. writeToParcel and
 * the Parcel constructor walk the fields in the same declared order; PartEntity relies on CREATOR
 * to rebuild the ring lists it carries.
 */
package com.elmevia.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ring of a list. Stored by RingEntityDao under its ringid, which keeps the ring's play url (a
 * download url or a local file) for later plays; travels in Intents as a Parcelable.
 */
public class RingEntity implements Parcelable {

    private String ringid;
    private String springid;
    private String name;
    private String songer;
    private String playUrl;
    private int source;
    private String sourceid;
    private int sourcetype;
    private int isnew;
    /**
     * Read through DataRepository's int path: a JSON number 30 or the string "30" both give 30,
     * while a non-numeric string throws and fails the whole reply.
     */
    private int playtime;
    private int iscrbt;
    /**
     * A String, so the reader turns a JSON number 1 into "1" via String.valueOf rather than
     * rejecting it.
     */
    private String islike;
    private String shareurl;
    private String caller;
    private String picpath;

    /**
     * Required by the reflective reader, which calls the no-argument constructor; the Parcel
     * constructor would otherwise be the only one.
     */
    public RingEntity() {
    }

    public String getRingid() {
        return ringid;
    }

    public void setRingid(String ringid) {
        this.ringid = ringid;
    }

    public String getSpringid() {
        return springid;
    }

    public void setSpringid(String springid) {
        this.springid = springid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSonger() {
        return songer;
    }

    public void setSonger(String songer) {
        this.songer = songer;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public int getSourcetype() {
        return sourcetype;
    }

    public void setSourcetype(int sourcetype) {
        this.sourcetype = sourcetype;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public int getIscrbt() {
        return iscrbt;
    }

    public void setIscrbt(int iscrbt) {
        this.iscrbt = iscrbt;
    }

    public String getIslike() {
        return islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors are written.
        return 0;
    }

    /**
     * Adding a field means adding it at the same position here and in the Parcel constructor; a
     * mismatch silently shifts later values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ringid);
        dest.writeString(springid);
        dest.writeString(name);
        dest.writeString(songer);
        dest.writeString(playUrl);
        dest.writeInt(source);
        dest.writeString(sourceid);
        dest.writeInt(sourcetype);
        dest.writeInt(isnew);
        dest.writeInt(playtime);
        dest.writeInt(iscrbt);
        dest.writeString(islike);
        dest.writeString(shareurl);
        dest.writeString(caller);
        dest.writeString(picpath);
    }

    /**
     * Each read must match the type of the write at the same position: the five readInt calls sit
     * where writeInt was used.
     */
    protected RingEntity(Parcel in) {
        ringid = in.readString();
        springid = in.readString();
        name = in.readString();
        songer = in.readString();
        playUrl = in.readString();
        source = in.readInt();
        sourceid = in.readString();
        sourcetype = in.readInt();
        isnew = in.readInt();
        playtime = in.readInt();
        iscrbt = in.readInt();
        islike = in.readString();
        shareurl = in.readString();
        caller = in.readString();
        picpath = in.readString();
    }

    /**
     * Found by name by Android, and passed by PartEntity to createTypedArrayList to rebuild each
     * ring of its list.
     */
    public static final Creator<RingEntity> CREATOR = new Creator<RingEntity>() {
        @Override
        public RingEntity createFromParcel(Parcel in) {
            return new RingEntity(in);
        }

        // Gives an array of nulls of the requested length for Parcel to fill.
        @Override
        public RingEntity[] newArray(int size) {
            return new RingEntity[size];
        }
    };

}
