/*
 * Stand-in for the connect support library's SystemInfo, which no registry here serves: the
 * device facts the app asks for, read from the framework.
 */
package com.connect.supportlib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemInfo {

    private final Context context;

    private SystemInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SystemInfo getInstance(Context context) {
        return new SystemInfo(context);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isSmallScreen() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
}
