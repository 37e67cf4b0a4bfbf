package com.elmevia.data.entity;

/**
 * The rings of a constellation with its dates, fortune text and share link and picture.
 */
public class ConstellationContentDataEntity extends DataEntity<RingEntity> {
    private String constellation;
    private String consdate;
    private String fortune;
    private String share;
    private String sharepic;

    public String getConstellation() {
        return constellation;
    }

    public String getConsdate() {
        return consdate;
    }

    public String getFortune() {
        return fortune;
    }

    public String getShare() {
        return share;
    }

    public String getSharepic() {
        return sharepic;
    }
}
