/*
 * Receives a LogoutcallBack on success or a LogoutErrorMsg on failure.
 */
package com.fendevio.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack logoutcallback);

    void logoutError(LogoutErrorMsg logoutErrormsg);
}
