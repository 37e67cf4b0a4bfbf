package com.elmevia.data.entity;

import java.util.List;

/**
 * The answer of a call to the operator page: the call's name (type), its code (1 = success, -1 =
 * still loading), its message, the raw ring text (ringBase) and the rings read from it (data).
 */
public class MobBizOperateResultEntity {
    private int code;
    private String type;
    private String ringBase;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRingBase() {
        return ringBase;
    }

    public void setRingBase(String ringBase) {
        this.ringBase = ringBase;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String resCode;
        private String resMsg;
        private List<RingEntity> ringEntities;

        public void setResCode(String resCode) {
            this.resCode = resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        public List<RingEntity> getRingEntities() {
            return ringEntities;
        }

        public void setRingEntities(List<RingEntity> ringEntities) {
            this.ringEntities = ringEntities;
        }
    }
}
