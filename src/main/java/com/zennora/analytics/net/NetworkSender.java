/*
 * Sends one URL-encoded form POST over HttpURLConnection and returns the response body as text.
 * Every I/O failure and every status other than 200 becomes null, so null is the only failure
 * signal.
 */
package com.zennora.analytics.net;

import com.zennora.analytics.common.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetworkSender {
    /**
     * POSTs the params as a form and blocks until the answer; the answer's text, or null when the
     * collector cannot be reached or does not answer 200. A single upload (single true) is sent
     * like a batch.
     */
    public static String post(String url, HashMap<String, String> params, boolean single) {
        // Declared outside the try so the finally block can disconnect it on every path.
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // '&' goes only between pairs; e.g. {a=1, b="x y"} gives a=1&b=x+y, in the map's
                // iteration order, which HashMap does not fix.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds; the SocketTimeoutException
            // this raises is an IOException and so yields null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // doOutput true turns the default GET into a POST once the body stream is opened
            // below.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any other status, including other 2xx codes, returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Logger.printException(e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return for a non-200 status.
                connection.disconnect();
            }
        }
    }
}
