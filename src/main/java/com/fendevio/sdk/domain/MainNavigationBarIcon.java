/*
 * Wraps a data object holding two picture links and a list of navigation entries, each with a
 * title, image and color. The nested classes are inner, not static, so every NavigationList or
 * NavigationData instance keeps a hidden reference to an enclosing MainNavigationBarIcon and must
 * be created through one.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 新主页导航栏图标名称封装类
 *
 */

public class MainNavigationBarIcon implements Serializable {

    NavigationList data;

    public NavigationList getData() {
        return data;
    }

    public void setData(NavigationList data) {
        this.data = data;
    }

    /**
     * Serializing this also serializes its enclosing MainNavigationBarIcon, which works because
     * the outer class is Serializable as well.
     */
    public class NavigationList implements Serializable {

        String quick_login_pic; //快速登录按钮背景图片链接
        String login_pic; //登录/注册按钮背景图片链接
        /**
         * Null until setNav_arr runs; the setter keeps the given list reference rather than a
         * copy.
         */
        List<MainNavigationBarIcon.NavigationData> nav_arr; //导航列表（数组）

        public String getQuick_login_pic() {
            return quick_login_pic;
        }

        public void setQuick_login_pic(String quick_login_pic) {
            this.quick_login_pic = quick_login_pic;
        }

        public String getLogin_pic() {
            return login_pic;
        }

        public void setLogin_pic(String login_pic) {
            this.login_pic = login_pic;
        }

        public List<MainNavigationBarIcon.NavigationData> getNav_arr() {
            return nav_arr;
        }

        public void setNav_arr(List<MainNavigationBarIcon.NavigationData> nav_arr) {
            this.nav_arr = nav_arr;
        }

    }

    public class NavigationData implements Serializable {

        String title; //导航项标题
        String img; //导航背景图片链接
        String color; //导航项标题文字颜色

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

    }

}
