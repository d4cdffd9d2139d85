/*
 * Bundles one deduction record as fifteen string fields plus a boolean selected flag, exposed
 * through plain getters and setters with no checks or conversions. The string fields are null
 * until set; selected is the only field given an explicit starting value.
 */
package com.fendevio.sdk.domain;

public class DeductionInfo {

    private String id;
    private String gid;
    private String gamename;
    /**
     * end_time, rest_time, start_time and av_time are kept as raw text; no ordering between start
     * and end is checked.
     */
    private String end_time;
    private String rest_time;
    private String coupon_name;
    /**
     * status and type are free-form strings; no set of allowed values is enforced here.
     */
    private String status;
    private String av;
    private String start_time;
    private String type;
    private String agent;
    /**
     * amount, coupon_money and pay_money are strings, so comparing or summing them needs parsing;
     * nothing here keeps them consistent with each other.
     */
    private String amount;
    private String coupon_money;
    private String pay_money;
    private String av_time;
    /**
     * Starts false and is the only non-string field; setSelected changes it independently of every
     * other field.
     */
    private boolean selected =false;

    public String getId() {
        return id;
    }

    public String getGid() {
        return gid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getRest_time() {
        return rest_time;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getStatus() {
        return status;
    }

    public String getAv() {
        return av;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getType() {
        return type;
    }

    public String getAgent() {
        return agent;
    }

    public String getAmount() {
        return amount;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getAv_time() {
        return av_time;
    }

    /**
     * Setters follow all getters and assign directly, accepting null and empty strings alike.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setRest_time(String rest_time) {
        this.rest_time = rest_time;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setAv_time(String av_time) {
        this.av_time = av_time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
