/*
 * Turns text into a hex MD5 string; RequestBuilder uses it to sign upload requests.
 */
package com.zennora.analytics.common.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * The md5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff lifts the signed byte into 0..255, so -1 prints as ff; %02x pads values
                // below 16, so 10 prints as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java runtime must support MD5 and UTF-8, so these checked exceptions are only
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
