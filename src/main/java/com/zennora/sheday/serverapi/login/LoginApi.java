package com.zennora.sheday.serverapi.login;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.ServerApi;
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
        request.addProperty("unionId", PrefHelper.getUnionId());
        request.add("user", gson.toJsonTree(user));
        String answer = ServerApi.request("/login", request.toString());
        return answer == null ? null : gson.fromJson(answer, User.class);
    }
}
