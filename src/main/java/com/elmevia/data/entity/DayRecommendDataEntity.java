/*
 * Holds one day's picks as plain fields, a "ten" group and a "one" group of strings plus a
 * RingEntity list, and moves them through Android Parcels. writeToParcel and the Parcel
 * constructor handle the twelve strings and then the list in the same order. CREATOR is what
 * readers call, and it rebuilds the object through that constructor.
 */
package com.elmevia.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The daily picks: ten rings with their title, picture and share link and picture, and the single
 * ring of the day with its title, background picture and share link and picture. Travels in
 * Intents as a Parcelable.
 */
public class DayRecommendDataEntity implements Parcelable {
    private String tentitle;
    private String tenshartpic;
    private String tenshare;
    private String tenpicpath;
    private String onetitle;
    private String oneringname;
    private String oneringer;
    private String onehpicpath;
    private String oneshare;
    private String onesharepic;
    private String oneringid;
    private String onespringid;
    private List<RingEntity> list;

    /**
     * Leaves every field null, so every getter returns null.
     */
    public DayRecommendDataEntity() {
    }

    public String getTentitle() {
        return tentitle;
    }

    public String getTenshartpic() {
        return tenshartpic;
    }

    public String getTenshare() {
        return tenshare;
    }

    public String getTenpicpath() {
        return tenpicpath;
    }

    public String getOnetitle() {
        return onetitle;
    }

    public String getOneringname() {
        return oneringname;
    }

    public String getOneringer() {
        return oneringer;
    }

    public String getOnehpicpath() {
        return onehpicpath;
    }

    public String getOneshare() {
        return oneshare;
    }

    public String getOnesharepic() {
        return onesharepic;
    }

    public String getOneringid() {
        return oneringid;
    }

    public String getOnespringid() {
        return onespringid;
    }

    public List<RingEntity> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        // 0 declares that the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. Parcel data
        // carries no field names, so swapping two lines on one side silently swaps those fields on
        // the other.
        dest.writeString(tentitle);
        dest.writeString(tenshartpic);
        dest.writeString(tenshare);
        dest.writeString(tenpicpath);
        dest.writeString(onetitle);
        dest.writeString(oneringname);
        dest.writeString(oneringer);
        dest.writeString(onehpicpath);
        dest.writeString(oneshare);
        dest.writeString(onesharepic);
        dest.writeString(oneringid);
        dest.writeString(onespringid);
        // writeTypedList stores each RingEntity through its own writeToParcel, and marks a null
        // list so the reader gets null back.
        dest.writeTypedList(list);
    }

    protected DayRecommendDataEntity(Parcel in) {
        tentitle = in.readString();
        tenshartpic = in.readString();
        tenshare = in.readString();
        tenpicpath = in.readString();
        onetitle = in.readString();
        oneringname = in.readString();
        oneringer = in.readString();
        onehpicpath = in.readString();
        oneshare = in.readString();
        onesharepic = in.readString();
        oneringid = in.readString();
        onespringid = in.readString();
        // RingEntity.CREATOR rebuilds each element, so RingEntity must also read its fields in the
        // order it writes them.
        list = in.createTypedArrayList(RingEntity.CREATOR);
    }

    public static final Creator<DayRecommendDataEntity> CREATOR = new Creator<DayRecommendDataEntity>() {
        @Override
        public DayRecommendDataEntity createFromParcel(Parcel in) {
            return new DayRecommendDataEntity(in);
        }

        @Override
        public DayRecommendDataEntity[] newArray(int size) {
            // Parcel calls this when reading arrays, and every element starts as null.
            return new DayRecommendDataEntity[size];
        }
    };
}
