/*
 * Serializable reply wrapper: code and msg as strings plus an OpenWindowBean carrying ac_img and
 * ac_url.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;

public class OpenWindowResult implements Serializable {

    String code;
    OpenWindowBean data;
    String msg;

    public String getCode() {
        return code;
    }

    public OpenWindowBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(OpenWindowBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Must stay Serializable because OpenWindowResult holds it; serializing a result whose data
     * field is non-null and not serializable would throw NotSerializableException.
     */
    public static class OpenWindowBean implements Serializable {

        String ac_img;
        String ac_url;

        public String getAc_img() {
            return ac_img;
        }

        public String getAc_url() {
            return ac_url;
        }

        public void setAc_img(String ac_img) {
            this.ac_img = ac_img;
        }

        public void setAc_url(String ac_url) {
            this.ac_url = ac_url;
        }
    }
}
