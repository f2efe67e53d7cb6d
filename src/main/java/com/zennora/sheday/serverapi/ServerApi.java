package com.zennora.sheday.serverapi;

import com.zennora.library.utils.DLog;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls to the app's server. Its address is the system property "sheday.server_url" when set,
 * else the string resource server_url.
 */
public class ServerApi {

    private static final String TAG = "ServerApi";

    public static String getServerUrl() {
        // The system property, when set, wins over the resource.
        return System.getProperty("sheday.server_url", SheDayApp.getContext().getString(R.string.server_url));
    }

    /**
     * GETs the path when the body is null, else POSTs the body as JSON; the answer's text, or null
     * when the server cannot be reached or does not answer 200.
     */
    public static String request(String path, String jsonBody) {
        // The path is appended with no separator, so the paths passed here start with "/".
        return requestUrl(getServerUrl() + path, jsonBody);
    }

    /**
     * As request, to a full address rather than a path on the app's server.
     */
    public static String requestUrl(String url, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 seconds each to connect and to read, so a stalled server ends in null rather than
            // holding the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (jsonBody != null) {
                // Turning output on makes HttpURLConnection send a POST instead of the default
                // GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonBody.getBytes("UTF-8"));
                out.close();
            }
            // This call sends the request. Any code but 200, other 2xx codes included, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            DLog.logError(TAG, "request " + url + " failed", e);
            return null;
        } finally {
            // Disconnects on every path, failures included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
