package com.zennora.serverapi.binddevice;

/**
 * The server's answer to a device registration.
 */
public class DevReqBean {

    /**
     * Set by Gson from the answer's dhid field; null when the answer lacks it.
     */
    private String dhid;

    public String getDhid() {
        return dhid;
    }
}
