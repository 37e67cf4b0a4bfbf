package com.elmevia.bean;

/**
 * Outcome or request of the bind / open-business flows, posted on EventBus.
 * pageType: the page the flow runs for (0/2 login, 1 set-ring, 3 unsubscribe, 7 upgrade).
 * operateType: what was asked or done (asked: 0 bind, 2 open, 4 unsubscribe; done: 1 bound,
 * 3 opened; 6 VIP already, 9 ring-back tone or VIP in place).
 * inProgress: 1 when the ring-back business is in place or on its way.
 */
public class BizEvent {
    private int pageType;
    private int operateType;
    private int inProgress;
    private String phone;

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public int getInProgress() {
        return inProgress;
    }

    public void setInProgress(int inProgress) {
        this.inProgress = inProgress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "BizEvent{pageType=" + pageType + ", operateType=" + operateType
                + ", inProgress=" + inProgress + ", phone=" + phone + "}";
    }
}
