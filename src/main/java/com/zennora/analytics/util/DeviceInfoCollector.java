/*
 * Gathers device, telephony and installed-app details from Android APIs and the kernel.
 * fillBuildInfo and fillTelephonyInfo copy values into caller-owned model objects, and the build
 * path reads the first line of /proc/version and reduces it to a short kernel string through
 * parseKernelVersion. getDeviceUniqueId hashes the IMEI and ANDROID_ID together, while
 * collectAppInfo and getCurrentProcessName query PackageManager and ActivityManager. Failures come
 * back as "Unavailable" for the kernel and null for the others.
 */
package com.zennora.analytics.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennora.analytics.common.tools.Logger;
import com.zennora.analytics.common.tools.Md5Util;
import com.zennora.analytics.model.AppInfo;
import com.zennora.analytics.model.BuildInfo;
import com.zennora.analytics.model.TelephonyInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoCollector {
    public static void fillBuildInfo(Context context, BuildInfo buildInfo) {
        buildInfo.device = Build.DEVICE;
        buildInfo.display = Build.DISPLAY;
        buildInfo.type = Build.TYPE;
        buildInfo.model = Build.MODEL;
        buildInfo.product = Build.PRODUCT;
        buildInfo.sdkInt = Build.VERSION.SDK_INT;
        buildInfo.release = Build.VERSION.RELEASE;
        buildInfo.incremental = Build.VERSION.INCREMENTAL;
        buildInfo.board = Build.BOARD;
        buildInfo.fingerprint = Build.FINGERPRINT;
        buildInfo.kernelVersion = getKernelVersion();
        buildInfo.serial = Build.SERIAL;
    }

    public static void fillTelephonyInfo(Context context, TelephonyInfo telephonyInfo) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyInfo.phoneType = telephonyManager.getPhoneType();
        telephonyInfo.networkOperatorName = telephonyManager.getNetworkOperatorName();
        telephonyInfo.networkType = telephonyManager.getNetworkType();
    }

    /**
     * Any IOException from reading the file becomes "Unavailable", the same value a failed parse
     * returns.
     */
    public static String getKernelVersion() {
        String proc_version;
        try {
            proc_version = readFirstLine("/proc/version");
            return parseKernelVersion(proc_version);
        } catch (IOException e) {
            Logger.debug("IO Exception when getting kernel version for Device Info screen", e);
            return "Unavailable";
        }
    }

    /**
     * Both lookups use flags 0; a package that is not installed makes either one throw
     * NameNotFoundException, which yields null instead of a partly filled AppInfo.
     */
    public static AppInfo collectAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            AppInfo pkgInfo = new AppInfo();
            pkgInfo.packageName = appInfo.packageName;
            pkgInfo.processName = appInfo.processName;
            CharSequence label = appInfo.loadLabel(pm);
            pkgInfo.label = label != null ? label.toString() : appInfo.packageName;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            pkgInfo.versionName = packageInfo.versionName;
            pkgInfo.versionCode = packageInfo.versionCode;
            pkgInfo.installerPackageName = pm.getInstallerPackageName(packageName);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                pkgInfo.isSystemApp = true;
            } else {
                pkgInfo.isSystemApp = false;
            }
            return pkgInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceUniqueId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        // getDeviceId can throw, for example a SecurityException without phone-state permission;
        // the exception is logged and imei stays empty.
        try {
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            Logger.printException(e);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String str = "";
        // The id string is built as IMEI, a dash, then ANDROID_ID: both present give
        // "imei-androidId", only the IMEI gives "imei-", only ANDROID_ID gives "-androidId", and
        // neither leaves it empty so null is returned without hashing.
        if (imei != null && imei.length() > 0) {
            str = "" + imei;
            str = str + "-";
        }
        if (androidId != null && androidId.length() > 0) {
            if (TextUtils.isEmpty(str)) {
                str = str + "-";
            }
            str = str + androidId;
        }
        if (str.length() > 0) {
            return Md5Util.md5(str);
        }
        return null;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // Walks the running processes for the entry whose pid equals this process's; returns null
        // when none matches.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }
        return null;
    }

    private static String readFirstLine(String path) throws IOException {
        // The finally block closes the reader even when readLine throws; an empty file gives null.
        BufferedReader br = new BufferedReader(new FileReader(path), 256);
        try {
            return br.readLine();
        } finally {
            br.close();
        }
    }

    public static String parseKernelVersion(String procVersion) {
        // Group 1 is the version token, 2 the non-space text in the first parentheses, 3 the "#n"
        // build number and 4 everything from the first weekday name to the end; the gcc section is
        // matched but not captured, and group 5 holds just the weekday.
        String regex = "Linux version (\\S+) \\((\\S+?)\\) (?:\\(gcc.+? \\)) (#\\d+) (?:.*?)?((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)";
        Matcher m = Pattern.compile(regex).matcher(procVersion);
        String kernelVersion;
        // matches() needs the whole line to fit the pattern, so extra text before "Linux version"
        // yields "Unavailable".
        if (!m.matches()) {
            Logger.error("Regex did not match on /proc/version: " + procVersion);
            return "Unavailable";
        } else if (m.groupCount() < 4) {
            Logger.error("Regex match on /proc/version only returned " + m.groupCount() + " groups");
            return "Unavailable";
        } else {
            // The result has three lines: version, then group 2 and the build number joined by a
            // space, then the group 4 tail.
            kernelVersion = m.group(1) + "\n" + m.group(2) + " " + m.group(3) + "\n" + m.group(4);
            return kernelVersion;
        }
    }
}
