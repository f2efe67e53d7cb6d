/*
 * Plain holder of the device's build and kernel details; RequestBuilder fills one and sends its
 * model, release and sdkInt.
 */
package com.zennora.analytics.model;

public class BuildInfo {
    public String device;
    public String display;
    public String type;
    public String model;
    public String product;
    public int sdkInt;
    public String release;
    public String incremental;
    public String board;
    public String fingerprint;
    public String kernelVersion;
    public String serial;
}
