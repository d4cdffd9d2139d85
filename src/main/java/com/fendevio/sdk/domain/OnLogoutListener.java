package com.fendevio.sdk.domain;

public interface OnLogoutListener {
    /**
     * The parameter names say login, but these are logout objects.
     */
    void logoutSuccess(LogoutcallBack logincallback);

    void logoutError(LogoutErrorMsg loginErrormsg);
}
