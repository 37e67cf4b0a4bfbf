/*
 * Carries a part's columns, header and ring list between screens through a Parcel. writeToParcel
 * and the Parcel constructor must handle the same values in the same order: fifteen columns, then
 * the header's sinfo string, then the typed ring list, whose elements go through RingEntity's own
 * parcel code. The no-argument constructor lets DataRepository's reflective reader build a part
 * and set its fields from the reply's keys.
 */
package com.elmevia.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A part (chart, subject, category or singer). The fifteen columns are stored by PartEntityDao in
 * its column order, keyed by pid; synopsis and ringEntities come with the server's list and are
 * not stored. Travels in Intents as a Parcelable.
 */
public class PartEntity implements Parcelable {
    private String name;
    private String summary;
    private String picpath;
    private String spcode;
    private String islike;
    private String editer;
    private String pid;
    private String headpicpath;
    private String utime;
    /**
     * The only long column: the reply reader accepts a JSON number or a numeric string.
     */
    private long lastClickTime;
    private String shareurl;
    private String sharenum;
    private String shareurlpic;
    /**
     * A plain int, so a reply without a ptype key leaves it at 0 rather than null.
     */
    private int ptype;
    private String title;
    /**
     * Has no setter: it is filled from the reply's synopsis object by the reflective reader, or
     * rebuilt from the parcel's sinfo string.
     */
    private Synopsis synopsis;
    private List<RingEntity> ringEntities;

    /**
     * Needed because the other constructors remove the implicit one; DataRepository's reader calls
     * getDeclaredConstructor() with no arguments and would throw NoSuchMethodException without it.
     */
    public PartEntity() {
    }

    /**
     * Takes the fifteen columns in field order; synopsis and ringEntities stay null.
     */
    public PartEntity(String name, String summary, String picpath, String spcode, String islike, String editer, String pid, String headpicpath, String utime, long lastClickTime, String shareurl, String sharenum, String shareurlpic, int ptype, String title) {
        this.name = name;
        this.summary = summary;
        this.picpath = picpath;
        this.spcode = spcode;
        this.islike = islike;
        this.editer = editer;
        this.pid = pid;
        this.headpicpath = headpicpath;
        this.utime = utime;
        this.lastClickTime = lastClickTime;
        this.shareurl = shareurl;
        this.sharenum = sharenum;
        this.shareurlpic = shareurlpic;
        this.ptype = ptype;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getSpcode() {
        return spcode;
    }

    public void setSpcode(String spcode) {
        this.spcode = spcode;
    }

    public String getIslike() {
        return islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getEditer() {
        return editer;
    }

    public void setEditer(String editer) {
        this.editer = editer;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getHeadpicpath() {
        return headpicpath;
    }

    public void setHeadpicpath(String headpicpath) {
        this.headpicpath = headpicpath;
    }

    public String getUtime() {
        return utime;
    }

    public void setUtime(String utime) {
        this.utime = utime;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getSharenum() {
        return sharenum;
    }

    public void setSharenum(String sharenum) {
        this.sharenum = sharenum;
    }

    public String getShareurlpic() {
        return shareurlpic;
    }

    public void setShareurlpic(String shareurlpic) {
        this.shareurlpic = shareurlpic;
    }

    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Synopsis getSynopsis() {
        return synopsis;
    }

    public List<RingEntity> getRingEntities() {
        return ringEntities;
    }

    public void setRingEntities(List<RingEntity> ringEntities) {
        this.ringEntities = ringEntities;
    }

    /**
     * The part's header: sinfo is the url of its header picture.
     */
    public static class Synopsis {
        private String sinfo;

        public String getSinfo() {
            return sinfo;
        }
    }

    /**
     * Zero because the parcel holds only strings and numbers, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order without changing the Parcel constructor shifts every later value into
     * the wrong field, since a Parcel holds no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(picpath);
        dest.writeString(spcode);
        dest.writeString(islike);
        dest.writeString(editer);
        dest.writeString(pid);
        dest.writeString(headpicpath);
        dest.writeString(utime);
        dest.writeLong(lastClickTime);
        dest.writeString(shareurl);
        dest.writeString(sharenum);
        dest.writeString(shareurlpic);
        dest.writeInt(ptype);
        dest.writeString(title);
        // The header is reduced to its sinfo; a null header writes a null string.
        dest.writeString(synopsis == null ? null : synopsis.sinfo);
        // A null list is written as a null marker, so it comes back as null rather than as an
        // empty list.
        dest.writeTypedList(ringEntities);
    }

    protected PartEntity(Parcel in) {
        name = in.readString();
        summary = in.readString();
        picpath = in.readString();
        spcode = in.readString();
        islike = in.readString();
        editer = in.readString();
        pid = in.readString();
        headpicpath = in.readString();
        utime = in.readString();
        lastClickTime = in.readLong();
        shareurl = in.readString();
        sharenum = in.readString();
        shareurlpic = in.readString();
        ptype = in.readInt();
        title = in.readString();
        String sinfo = in.readString();
        // A header is rebuilt only for a non-null sinfo, so a header whose sinfo was null comes
        // back as no header at all: synopsis is null after the round trip.
        if (sinfo != null) {
            synopsis = new Synopsis();
            synopsis.sinfo = sinfo;
        }
        // Each element is rebuilt by RingEntity.CREATOR, which must read what
        // RingEntity.writeToParcel wrote.
        ringEntities = in.createTypedArrayList(RingEntity.CREATOR);
    }

    /**
     * Android looks this field up by the name CREATOR to unparcel a PartEntity, so it must stay
     * public, static and named so.
     */
    public static final Creator<PartEntity> CREATOR = new Creator<PartEntity>() {
        @Override
        public PartEntity createFromParcel(Parcel in) {
            return new PartEntity(in);
        }

        @Override
        public PartEntity[] newArray(int size) {
            return new PartEntity[size];
        }
    };
}
