/*
 * Holds a set of link strings plus related content and image strings, two int timing values and
 * one status string, all reached through plain getters and setters. It is Serializable and its
 * fields are only Strings and ints, so whole instances can be written with Java serialization
 * without any member failing. With no serialVersionUID declared, the derived one changes whenever
 * fields are added or renamed, breaking reads of older serialized data. Nothing is derived or
 * validated; each value starts null or 0 until its setter runs.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;

/**
 * 登录跳转url与相关信息封装类
 *
 */

public class LoginUrl implements Serializable {

    /**
     * Fields have package-private access, so other classes in this package can read or write them
     * directly, bypassing the setters.
     */
    String home_url;
    String user_center_url;
    String vip_url;
    String daijinquan_url;
    String pingtaibi_url;
    String zhanghaojiaoyi_url;
    String piaofu_url;
    /**
     * The url fields are plain text with no format check; an empty string and null are stored as
     * given.
     */
    String faxian_url;
    String message_url;
    String fuli_url;
    String server_url;
    String kefu_url;
    /**
     * An int, so an unset value and an explicit 0 look the same to getFangchenmi_time.
     */
    int fangchenmi_time;
    /**
     * huodong_status is a string while huodong_time beside it is an int; the two are stored
     * independently and never checked against each other.
     */
    String huodong_status;
    int huodong_time;
    /**
     * Each content/img pair below is stored separately; setting an image never clears or changes
     * the matching content string.
     */
    String vip_content;
    String vip_img;
    String daijinquan_content;
    String daijinquan_img;
    String pingtaibi_content;
    String pingtaibi_img;
    String zhanghaojiaoyi_content;
    String zhanghaojiaoyi_img;
    /**
     * piaofu_img has no content counterpart, unlike the vip, daijinquan, pingtaibi and
     * zhanghaojiaoyi groups.
     */
    String piaofu_img;


    /**
     * Getters and setters pass values through unchanged, accepting null and empty strings.
     */
    public String getHome_url() {
        return home_url;
    }

    public void setHome_url(String home_url) {
        this.home_url = home_url;
    }

    public String getUser_center_url() {
        return user_center_url;
    }

    public void setUser_center_url(String user_center_url) {
        this.user_center_url = user_center_url;
    }


    public String getVip_url() {
        return vip_url;
    }

    public void setVip_url(String vip_url) {
        this.vip_url = vip_url;
    }

    public String getDaijinquan_url() {
        return daijinquan_url;
    }

    public void setDaijinquan_url(String daijinquan_url) {
        this.daijinquan_url = daijinquan_url;
    }

    public String getPingtaibi_url() {
        return pingtaibi_url;
    }

    public void setPingtaibi_url(String pingtaibi_url) {
        this.pingtaibi_url = pingtaibi_url;
    }

    public String getZhanghaojiaoyi_url() {
        return zhanghaojiaoyi_url;
    }

    public void setZhanghaojiaoyi_url(String zhanghaojiaoyi_url) {
        this.zhanghaojiaoyi_url = zhanghaojiaoyi_url;
    }

    public String getPiaofu_url() {
        return piaofu_url;
    }

    public void setPiaofu_url(String piaofu_url) {
        this.piaofu_url = piaofu_url;
    }

    public String getFaxian_url() {
        return faxian_url;
    }

    public void setFaxian_url(String faxian_url) {
        this.faxian_url = faxian_url;
    }

    public String getMessage_url() {
        return message_url;
    }

    public void setMessage_url(String message_url) {
        this.message_url = message_url;
    }

    public String getFuli_url() {
        return fuli_url;
    }

    public void setFuli_url(String fuli_url) {
        this.fuli_url = fuli_url;
    }

    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }

    public String getKefu_url() {
        return kefu_url;
    }

    public void setKefu_url(String kefu_url) {
        this.kefu_url = kefu_url;
    }

    public int getFangchenmi_time() {
        return fangchenmi_time;
    }

    /**
     * Accepts any int, including negatives; no range is enforced.
     */
    public void setFangchenmi_time(int fangchenmi_time) {
        this.fangchenmi_time = fangchenmi_time;
    }

    public String getHuodong_status() {
        return huodong_status;
    }

    public void setHuodong_status(String huodong_status) {
        this.huodong_status = huodong_status;
    }

    public int getHuodong_time() {
        return huodong_time;
    }

    /**
     * Also accepts any int without a range check.
     */
    public void setHuodong_time(int huodong_time) {
        this.huodong_time = huodong_time;
    }

    public String getVip_content() {
        return vip_content;
    }

    public void setVip_content(String vip_content) {
        this.vip_content = vip_content;
    }

    public String getVip_img() {
        return vip_img;
    }

    public void setVip_img(String vip_img) {
        this.vip_img = vip_img;
    }

    public String getDaijinquan_content() {
        return daijinquan_content;
    }

    public void setDaijinquan_content(String daijinquan_content) {
        this.daijinquan_content = daijinquan_content;
    }

    public String getDaijinquan_img() {
        return daijinquan_img;
    }

    public void setDaijinquan_img(String daijinquan_img) {
        this.daijinquan_img = daijinquan_img;
    }

    public String getPingtaibi_content() {
        return pingtaibi_content;
    }

    public void setPingtaibi_content(String pingtaibi_content) {
        this.pingtaibi_content = pingtaibi_content;
    }

    public String getPingtaibi_img() {
        return pingtaibi_img;
    }

    public void setPingtaibi_img(String pingtaibi_img) {
        this.pingtaibi_img = pingtaibi_img;
    }

    public String getZhanghaojiaoyi_content() {
        return zhanghaojiaoyi_content;
    }

    public void setZhanghaojiaoyi_content(String zhanghaojiaoyi_content) {
        this.zhanghaojiaoyi_content = zhanghaojiaoyi_content;
    }

    public String getZhanghaojiaoyi_img() {
        return zhanghaojiaoyi_img;
    }

    public void setZhanghaojiaoyi_img(String zhanghaojiaoyi_img) {
        this.zhanghaojiaoyi_img = zhanghaojiaoyi_img;
    }

    public String getPiaofu_img() {
        return piaofu_img;
    }

    public void setPiaofu_img(String piaofu_img) {
        this.piaofu_img = piaofu_img;
    }
}
