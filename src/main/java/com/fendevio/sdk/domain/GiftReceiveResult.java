package com.fendevio.sdk.domain;

/**
 * Reply to claiming a gift: a is the code ("1" is success), b the server's message.
 */
public class GiftReceiveResult {
    private String a;
    private String b;

    /**
     * Text; compare with "1" using equals.
     */
    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }
}
