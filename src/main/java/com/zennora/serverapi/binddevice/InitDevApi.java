package com.zennora.serverapi.binddevice;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.ServerApi;

/**
 * Registers this device at the server.
 */
public class InitDevApi {

    /**
     * The device's id at the server, or null when the server cannot be had.
     */
    public static DevReqBean initDevice(Context context) {
        JsonObject request = new JsonObject();
        // ANDROID_ID can be null on some devices; addProperty then stores a JSON null.
        request.addProperty("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        request.addProperty("model", Build.MODEL);
        request.addProperty("uhid", PrefHelper.getUhid());
        String answer = ServerApi.request("/device/init", request.toString());
        // A null answer gives null. An answer that is not valid JSON makes Gson throw rather than
        // give null.
        return answer == null ? null : new Gson().fromJson(answer, DevReqBean.class);
    }
}
