/*
 * Schedule entry held in five private strings with a getter and setter each; constructors only
 * assign, and the no-argument one leaves all five null.
 */
package com.zalroro.qyxh.entity;

public class PlanObj {

    private String bbsUserId; // 通话人
    private String startDate; // 日程开始时间
    private String endDate; // 结束时间
    private String callCon; // 日程安排标题/内容
    private String callType; // 日程访问类型（0：银行职员安排时间，1：用户安排时间）


    public PlanObj() {
        super();
    }

    /**
     * Arguments map one to one in declared order; since all are strings, swapping startDate and
     * endDate at a call site still compiles.
     */
    public PlanObj(String bbsuserid, String startDate, String endDate,
                   String callCon, String callType) {
        super();
        this.bbsUserId = bbsuserid;
        this.startDate = startDate;
        this.endDate = endDate;
        this.callCon = callCon;
        this.callType = callType;
    }

    /**
     * Accessors for bbsUserId use the spelling Bbsuserid, so bean-property tools see bbsuserid
     * while field-based tools see bbsUserId.
     */
    public String getBbsuserid() {
        return bbsUserId;
    }

    public void setBbsuserid(String bbsuserid) {
        this.bbsUserId = bbsuserid;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCallCon() {
        return callCon;
    }

    public void setCallCon(String callCon) {
        this.callCon = callCon;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
