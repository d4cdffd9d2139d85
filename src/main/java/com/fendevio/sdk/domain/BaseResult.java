package com.fendevio.sdk.domain;

/**
 * A reply that carries only its code and message, both as text ("1" is success).
 */
public class BaseResult {
    /**
     * Kept as text, so compare it with "1" using equals.
     */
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
}
