/*
 * Holds one page of records with two int paging counters and a list of ListsBean entries, each
 * eleven string fields behind getters and setters. All values start null or 0 and are set only
 * from outside; no field derives from another.
 */
package com.fendevio.sdk.domain;

import java.util.List;

/**
 * 送码活动
 *
 */

public class GiftResult {

    private int total_page;
    private int now_page;
    /**
     * Null until setLists runs; callers that iterate must check for null as well as for an empty
     * list.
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

    public static class ListsBean {

        private String id;
        /**
         * ID is a separate field from id, differing only in letter case; getID and getId read
         * different values, and setting one never changes the other.
         */
        private String ID;
        private String name;
        /**
         * code is held as given, with no trimming or format check.
         */
        private String code;
        private String instructions;
        /**
         * percentage and the three count fields below are text, so comparing remain_num with
         * card_num or showing a percentage needs parsing first.
         */
        private String percentage;
        private String excerpt;
        /**
         * getstatus is an opaque string; its getter is getGetstatus because the bean prefix is
         * added to the full field name.
         */
        private String getstatus;
        private String part_num;
        private String remain_num;
        private String card_num;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getInstructions() {
            return instructions;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        public String getPercentage() {
            return percentage;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public void setExcerpt(String excerpt) {
            this.excerpt = excerpt;
        }

        public String getGetstatus() {
            return getstatus;
        }

        public void setGetstatus(String getstatus) {
            this.getstatus = getstatus;
        }

        public String getPart_num() {
            return part_num;
        }

        public void setPart_num(String part_num) {
            this.part_num = part_num;
        }

        public String getRemain_num() {
            return remain_num;
        }

        public void setRemain_num(String remain_num) {
            this.remain_num = remain_num;
        }

        public String getCard_num() {
            return card_num;
        }

        public void setCard_num(String card_num) {
            this.card_num = card_num;
        }


    }
}
