package com.fendevio.sdk.util;

/**
 * Separators of a URL's query string.
 */
public enum Regex {
    /**
     * Plain characters, not patterns; "?" would need escaping for String.split.
     */
    QUESTION_MARK("?"),
    AND("&"),
    EQUALS("=");

    private final String regext;

    Regex(String regext) {
        this.regext = regext;
    }

    public String getRegext() {
        return regext;
    }
}
