/*
 * A plain reply bean with no logic. The outer class holds the text code and message. Each
 * sub-account's username, nickname, sign, login time and status are held as strings in the nested
 * DataBean, with a getter and setter for each.
 */
package com.fendevio.sdk.domain;

/**
 * Reply of the sub-account (小号) list: code ("1" is success), msg, and one DataBean a sub-account.
 */
public class TrumpetResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nesting lets a DataBean be created without an outer TrumpetResult.
     */
    public static class DataBean {
        private String username;
        private String nickname;
        private String sign;
        private String login_time;
        private String status;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getLogin_time() {
            return login_time;
        }

        public void setLogin_time(String login_time) {
            this.login_time = login_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
