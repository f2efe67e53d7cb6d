package com.zennora.sheday.serverapi.loadrecord;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the current user's records that the server changed after a server time.
 */
public class LoadRecordApi {

    /**
     * The server's answer, {"items":[record...]}, or null when it cannot be had.
     */
    public static String loadRecords(long sinceServerTime) {
        HttpURLConnection connection = null;
        try {
            String url = SheDayApp.getContext().getString(R.string.server_url) + "/record/load?uhid="
                    + URLEncoder.encode(PrefHelper.getUhid(), "UTF-8") + "&since=" + sinceServerTime;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            DLog.logError("LoadRecordApi", "load records failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
