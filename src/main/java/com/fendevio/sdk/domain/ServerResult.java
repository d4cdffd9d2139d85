/*
 * Paged list holder: now_page and total_page are ints, and lists holds ListsBean entries with
 * servername, hour and day strings.
 */
package com.fendevio.sdk.domain;

import java.util.List;

public class ServerResult {

    private int now_page;
    private int total_page;
    /**
     * Null until setLists runs, not an empty list, so callers must null-check before iterating.
     */
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public void setNow_page(int now_page) {
        this.now_page = now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public void setLists(List<ListsBean> lists) {
        this.lists = lists;
    }

    public static class ListsBean {

        private String servername;
        private String hour;
        private String day;
        /**
         * Public with no getter or setter and false by default; nothing in this class sets it.
         */
        public boolean isOver;

        public String getServername() {
            return servername;
        }

        public void setServername(String servername) {
            this.servername = servername;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }
    }
}
