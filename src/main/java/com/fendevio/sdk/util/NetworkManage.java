/*
 * Fetches a URL with an HTTP GET and returns the body as UTF-8 text, through one lazily created
 * shared instance. Callers pass a full address. A timeout or any exception gives null, as does any
 * status other than 200. The connection is released on every path by the finally block.
 */
package com.fendevio.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the sign-in look-ups of WeChat and QQ.
 */
public class NetworkManage {
    private static NetworkManage instance;

    /**
     * Synchronized so that two first callers cannot each create their own instance.
     */
    public static synchronized NetworkManage getInstance() {
        if (instance == null) {
            instance = new NetworkManage();
        }
        return instance;
    }

    /** The reply body as UTF-8 text, or null when the request fails or answers an error. */
    public String doGetHttpResponse(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds, so a stalled server ends in an
            // exception and a null result instead of blocking the caller.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            // Any status other than 200, such as 404 or 500, returns null without reading a body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1, so the whole body is collected before
            // decoding and a multi-byte UTF-8 character split across two chunks still decodes
            // correctly.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
