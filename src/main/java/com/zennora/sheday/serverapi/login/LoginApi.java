package com.zennora.sheday.serverapi.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennora.library.utils.DLog;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.ServerApi;
import com.zennora.sheday.ui.newrecord.UserDBManager;
import com.zennora.sheday.ui.newrecord.data.User;

/**
 * Signs the user in at the server with the union id of her sign-in.
 */
public class LoginApi {

    /**
     * The server's copy of the user, which carries her uhid, or null when the server cannot be had.
     */
    public static User login(User user) {
        Gson gson = new Gson();
        JsonObject request = new JsonObject();
        // The union id travels beside the user object, not inside it.
        request.addProperty("unionId", PrefHelper.getUnionId());
        request.add("user", gson.toJsonTree(user));
        String answer = ServerApi.request("/login", request.toString());
        // A null answer gives null. An answer that is not JSON makes Gson throw
        // JsonSyntaxException to the caller.
        return answer == null ? null : gson.fromJson(answer, User.class);
    }

    /**
     * Signs in and keeps the server's copy as the current user, with her uhid, and clears the
     * sync flag; when no user with a uhid comes back, the sync stays requested.
     */
    public static void syncUser(User user) {
        User serverUser = login(user);
        // Without a uhid nothing is stored, and the sync flag stays set.
        if (null == serverUser || TextUtils.isEmpty(serverUser.getUhid())) {
            return;
        }
        DLog.logInfo("sheday", "user get uhid:" + serverUser.getUhid() + " status:" + serverUser.getStatus() + " cycle:" + serverUser.getCycle());
        // The user and uhid are saved before the flag is cleared, so a cleared flag means both are
        // stored.
        UserDBManager.saveUser(serverUser);
        PrefHelper.setUhid(serverUser.getUhid());
        PrefHelper.setUserSyncNeeded(false);
    }
}
