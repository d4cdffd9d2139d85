/*
 * Receives a LogincallBack on success or a LoginErrorMsg on failure.
 */
package com.fendevio.sdk.domain;

/**
 * description 登录监听
 */

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallback);

    void loginError(LoginErrorMsg loginErrormsg);
}
