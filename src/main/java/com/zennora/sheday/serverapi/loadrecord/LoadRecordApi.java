package com.zennora.sheday.serverapi.loadrecord;

import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.ServerApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fetches the current user's records that the server changed after a server time.
 */
public class LoadRecordApi {

    /**
     * The server's answer, {"items":[record...]}, or null when it cannot be had.
     */
    public static String loadRecords(long sinceServerTime) {
        try {
            // The uhid is URL-encoded. since goes as a plain decimal number.
            return ServerApi.request("/record/load?uhid=" + URLEncoder.encode(PrefHelper.getUhid(), "UTF-8")
                    + "&since=" + sinceServerTime, null);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached.
            return null;
        }
    }
}
