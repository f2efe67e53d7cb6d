package com.zennora.analytics.net;

import android.content.Context;

import com.zennora.analytics.common.tools.Md5Util;
import com.zennora.analytics.model.AppInfo;
import com.zennora.analytics.model.BuildInfo;
import com.zennora.analytics.util.DeviceInfoCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The fields of an upload request: the app's and the device's, and the signature over them.
 */
public class RequestBuilder {
    /**
     * Eager singleton; init must run before getBaseParams, which reads the context.
     */
    private static final RequestBuilder instance = new RequestBuilder();

    private Context context;

    public static RequestBuilder getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Requests go to the plain endpoint; nothing is encrypted.
     */
    public boolean isSecure() {
        return false;
    }

    /**
     * The app's and the device's fields, in a new map each time.
     */
    public HashMap<String, String> getBaseParams() {
        HashMap<String, String> params = new HashMap<>();
        // Collected anew on every call; nothing is cached.
        AppInfo appInfo = DeviceInfoCollector.collectAppInfo(context, context.getPackageName());
        params.put("appId", appInfo.packageName);
        // String.valueOf turns a null versionName into the text "null" rather than leaving the
        // field out.
        params.put("verName", String.valueOf(appInfo.versionName));
        params.put("verCode", String.valueOf(appInfo.versionCode));
        BuildInfo buildInfo = new BuildInfo();
        DeviceInfoCollector.fillBuildInfo(context, buildInfo);
        params.put("model", buildInfo.model);
        params.put("osVer", buildInfo.release);
        params.put("sdkInt", String.valueOf(buildInfo.sdkInt));
        String deviceId = DeviceInfoCollector.getDeviceUniqueId(context);
        // With no device id the field is left out, not sent empty, and the sign covers one field
        // less.
        if (deviceId != null) {
            params.put("deviceId", deviceId);
        }
        return params;
    }

    /**
     * Adds the field sign: the md5 of the fields sorted by name as name=value&..., followed by the pid.
     */
    public HashMap<String, String> signParams(String pid, HashMap<String, String> params) {
        // Sorting makes the signed text independent of HashMap order. With {b=2, a=1} and pid p,
        // the text is a=1&b=2&p.
        ArrayList<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(name).append('=').append(params.get(name)).append('&');
        }
        // The map is changed in place and also returned. A map that already holds sign has the old
        // sign in the text.
        params.put("sign", Md5Util.md5(text.append(pid).toString()));
        return params;
    }
}
