/*
 * Holds one page of records: two int paging counters and a list of ListsBean entries, each
 * seventeen string fields with getters and setters. Only the nested ListsBean is Serializable, so
 * single entries can travel through Java serialization while the page wrapper cannot. Everything
 * is filled through setters and starts at 0 or null.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 我的代金券
 */

public class DjqEdResult {

    /**
     * Both counters default to 0; nothing ties now_page to total_page, so a caller paging forward
     * must do its own bounds check.
     */
    private int total_page;
    private int now_page;
    /**
     * Null until setLists is called; getLists returns the same reference that was stored, not a
     * copy.
     */
    private List<ListsBean> lists;

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public int getNow_page() {
        return now_page;
    }

    public void setNow_page(int now_page) {
        this.now_page = now_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public void setLists(List<ListsBean> lists) {
        this.lists = lists;
    }

    /**
     * With no serialVersionUID declared, Java derives one from the class shape, so adding,
     * removing or renaming a field here makes previously serialized entries fail to deserialize
     * with InvalidClassException.
     */
    public static class ListsBean implements Serializable{

        private String id;
        private String gid;
        private String use;
        private String detail;
        /**
         * status is a plain string with no fixed set of values enforced here.
         */
        private String status;
        /**
         * start_time, end_time, rest_time and av_time are stored verbatim as strings, with no date
         * parsing or ordering check.
         */
        private String start_time;
        private String end_time;
        private String rest_time;
        /**
         * amount, coupon_money and pay_money are text; callers must parse them before any
         * arithmetic, and parsing null or non-numeric text throws.
         */
        private String amount;
        private String coupon_money;
        private String pay_money;
        private String agent;
        private String av_time;
        /**
         * couponlogtype and extrn are opaque strings passed through unchanged.
         */
        private String couponlogtype;
        private String extrn;
        private String gamename;
        private String coupon_name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getUse() {
            return use;
        }

        public void setUse(String use) {
            this.use = use;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getRest_time() {
            return rest_time;
        }

        public void setRest_time(String rest_time) {
            this.rest_time = rest_time;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public void setCoupon_money(String coupon_money) {
            this.coupon_money = coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public String getAv_time() {
            return av_time;
        }

        public void setAv_time(String av_time) {
            this.av_time = av_time;
        }

        public String getCouponlogtype() {
            return couponlogtype;
        }

        public void setCouponlogtype(String couponlogtype) {
            this.couponlogtype = couponlogtype;
        }

        public String getExtrn() {
            return extrn;
        }

        public void setExtrn(String extrn) {
            this.extrn = extrn;
        }

        public String getGamename() {
            return gamename;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }
    }
}
