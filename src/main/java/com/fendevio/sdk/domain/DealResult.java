/*
 * Holds one page of list results: two int paging counters and a list of ListsBean entries whose
 * fields are all strings. Instances start empty, with counters at 0 and the list null, and are
 * filled only through setters; no field is computed from another.
 */
package com.fendevio.sdk.domain;

import java.util.List;

/**
 * 今日开售
 *
 */

public class DealResult {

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

    /**
     * Stores the given list reference as is, so later changes the caller makes to that list show
     * through getLists.
     */
    public void setLists(List<ListsBean> lists) {
        this.lists = lists;
    }

    public static class ListsBean {

        private String id;
        private String title;
        /**
         * Kept as text; any arithmetic on prices needs parsing by the caller first.
         */
        private String prices;
        private String pic1;
        private String gamename;
        private String server;
        private String devicetype;
        /**
         * Stored as a plain string; no date parsing or format check happens here.
         */
        private String time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrices() {
            return prices;
        }

        public void setPrices(String prices) {
            this.prices = prices;
        }

        public String getPic1() {
            return pic1;
        }

        public void setPic1(String pic1) {
            this.pic1 = pic1;
        }

        public String getGamename() {
            return gamename;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getDevicetype() {
            return devicetype;
        }

        public void setDevicetype(String devicetype) {
            this.devicetype = devicetype;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
