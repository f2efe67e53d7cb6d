/*
 * Plain holder of an app's package, process, label, version, installer and system-app flag, with
 * no logic.
 */
package com.zennora.analytics.model;

public class AppInfo {
    public String packageName;
    public String processName;
    /** the app's label */
    public String label;
    public String versionName;
    public int versionCode;
    public String installerPackageName;
    public boolean isSystemApp;
}
