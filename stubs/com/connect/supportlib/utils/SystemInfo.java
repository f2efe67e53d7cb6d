/*
 * Stand-in for the connect support library's SystemInfo, which no registry here serves: the
 * network state, version name and screen size the app asks for, read from the framework.
 */
package com.connect.supportlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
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

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isSmallScreen() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
}
