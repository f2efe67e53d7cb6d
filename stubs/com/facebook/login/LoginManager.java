/*
 * Stand-in for the Facebook SDK's LoginManager, which no registry here serves. No network: a
 * sign-in request is answered, on the main thread after the request returns, with the account
 * that Profile.setCurrentProfile was handed, or cancelled when there is none; logOut ends that
 * session.
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logIn(final FacebookCallback<Profile> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile profile = Profile.getCurrentProfile();
                if (profile == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(profile);
                }
            }
        });
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
