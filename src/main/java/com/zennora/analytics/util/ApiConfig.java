/*
 * Supplies the protocol codes and server URLs used to build upload requests. The pid and the
 * upload path follow RequestBuilder's secure mode, and the upload base comes from the
 * zennora.analytics.url system property, with a built-in default when it is unset.
 */
package com.zennora.analytics.util;

import com.zennora.analytics.net.RequestBuilder;

public class ApiConfig {
    public static String getCmdCode(boolean secure) {
        return secure?"00500103":"00500101";
    }

    public static String getUploadUrl() {
        // Secure mode posts to the /dc/fa.sec path, plain mode to /dc/fa.scmd.
        return RequestBuilder.getInstance().isSecure()?String.format("%s%s", System.getProperty("zennora.analytics.url", "http://dc.analytics.example"), "/dc/fa.sec"):String.format("%s%s", System.getProperty("zennora.analytics.url", "http://dc.analytics.example"), "/dc/fa.scmd");
    }

    public static String getPid() {
        return getCmdCode(RequestBuilder.getInstance().isSecure());
    }

    public static String getPageViewCode() {
        return "005034";
    }

    public static String getCrashCode() {
        return "005011";
    }

    public static String getSessionCode() {
        return "005035";
    }

    public static String getDcTypeCode() {
        return "005036";
    }

    public static String getRetryUrl() {
        return String.format("%s%s", "http://cr.analytics.example", "/dc/fa.do");
    }
}
