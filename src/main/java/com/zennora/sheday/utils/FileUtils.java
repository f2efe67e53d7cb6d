package com.zennora.sheday.utils;

import android.content.Context;
import android.net.Uri;

import com.zennora.sheday.SheDayApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A readable file with the content behind the uri: a copy in the app's cache, replaced by the
     * next call. Null when the content can't be read.
     */
    public static String getPathFromUri(Uri uri) {
        Context context = SheDayApp.getContext();
        // One fixed name, so each call overwrites the last copy. An earlier path then shows the
        // new content.
        File file = new File(context.getCacheDir(), "picked_file");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The cache file has already been opened and emptied when this returns null.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream; it returns 0 only for an empty buffer,
            // which this one never is.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
