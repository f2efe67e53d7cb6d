/*
 * Stand-in for Google Sign-In in Play services, which no registry here serves. No network: a
 * sign-in request is answered, on the main thread after the request returns, with the account
 * that a test's or a run's own call to setAccount handed in, or cancelled when there is none
 * (the default).
 */
package com.google.android.gms.auth.api.signin;

import android.os.Handler;
import android.os.Looper;

public class GoogleSignIn {

    public interface Callback {

        void onSuccess(GoogleSignInAccount account);

        void onCancel();
    }

    private static GoogleSignInAccount account;

    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static void signIn(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(account);
                }
            }
        });
    }
}
