/*
 * Plain holder of the phone type, operator name and network type.
 */
package com.zennora.analytics.model;

public class TelephonyInfo {
    public int phoneType;
    public String networkOperatorName;
    public int networkType;
}
