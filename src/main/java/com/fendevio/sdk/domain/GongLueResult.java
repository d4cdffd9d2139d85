/*
 * Holds one page of records: int counters for the current and total page plus a list of ListsBean
 * entries, each eight string fields with getters and setters and no validation.
 */
package com.fendevio.sdk.domain;

import java.util.List;

/**
 * 攻略
 *
 */

public class GongLueResult {

    private int total_page;
    private int now_page;
    /**
     * Null until setLists is called, and the stored list is the caller's own object rather than a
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

    public static class ListsBean {

        /**
         * url and pic are kept as plain strings; nothing checks that they are well-formed links.
         */
        private String url;
        private String term_id;
        private String post_title;
        private String tag;
        /**
         * color and colorbg are unparsed strings; turning them into display colors is left to
         * callers, and a malformed value only fails there.
         */
        private String color;
        /**
         * time is raw text, so sorting entries by it with String comparison orders characters, not
         * moments.
         */
        private String time;
        private String pic;
        private String colorbg;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTerm_id() {
            return term_id;
        }

        public void setTerm_id(String term_id) {
            this.term_id = term_id;
        }

        public String getPost_title() {
            return post_title;
        }

        public void setPost_title(String post_title) {
            this.post_title = post_title;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getColorbg() {
            return colorbg;
        }

        public void setColorbg(String colorbg) {
            this.colorbg = colorbg;
        }
    }
}
