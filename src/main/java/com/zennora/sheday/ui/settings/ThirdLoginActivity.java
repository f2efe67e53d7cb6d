package com.zennora.sheday.ui.settings;

import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zennora.sheday.R;
import com.zennora.sheday.SheDayApp;
import com.zennora.sheday.helper.PrefHelper;
import com.zennora.sheday.serverapi.login.LoginApi;
import com.zennora.sheday.ui.main.BaseActivity;
import com.zennora.sheday.ui.newrecord.UserDBManager;
import com.zennora.sheday.ui.newrecord.data.User;

/**
 * Sign-in with Facebook or Google. The account is kept in the user table, in the row that already
 * holds its Facebook or Google id, else in the tourist's row moved under a new uhid, and then
 * in the server's copy when the server answers; a cancelled sign-in changes nothing. The screen
 * closes after a sign-in.
 */
public class ThirdLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_google).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SheDayApp.getInstance().trackScreen(this, ThirdLoginActivity.class.getSimpleName());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_facebook:
                LoginManager.getInstance().logIn(new FacebookCallback<Profile>() {
                    @Override
                    public void onSuccess(Profile profile) {
                        // A returning Facebook account is found by its id first, so it keeps its
                        // row and uhid.
                        User user = UserDBManager.getUserByFbId(profile.getId());
                        if (user == null) {
                            // The prefix keeps Facebook and Google ids apart in the uhid, e.g.
                            // Facebook id 123 gives "fb_123", Google id 123 gives "g_123".
                            user = newAccountUser("fb_" + profile.getId());
                        }
                        // Id and names are written on every sign-in, so a name changed at the
                        // service replaces the stored one.
                        user.setFbId(profile.getId());
                        user.setFbFirstName(profile.getFirstName());
                        user.setFbLastName(profile.getLastName());
                        signedIn(user, profile.getId(), profile.getFirstName() + " " + profile.getLastName());
                    }

                    // A cancelled sign-in writes nothing and leaves the screen open.
                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.btn_google:
                GoogleSignIn.signIn(new GoogleSignIn.Callback() {
                    @Override
                    public void onSuccess(GoogleSignInAccount account) {
                        // The same lookup as for Facebook, by the Google id.
                        User user = UserDBManager.getUserByGId(account.getId());
                        if (user == null) {
                            user = newAccountUser("g_" + account.getId());
                        }
                        user.setgId(account.getId());
                        user.setgFirstName(account.getGivenName());
                        user.setgLastName(account.getFamilyName());
                        signedIn(user, account.getId(), account.getGivenName() + " " + account.getFamilyName());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.btn_close:
                // Closing writes nothing; the user stays as before.
                finish();
                break;
        }
    }

    /**
     * A new account takes over the tourist's settings: replaceTouristUhid moves the tourist's
     * row under the new uhid (none is written when there is no tourist row).
     */
    private static User newAccountUser(String uhid) {
        // This must run before the lookup, so a moved tourist row is found under the new uhid.
        UserDBManager.replaceTouristUhid(uhid);
        User user = UserDBManager.getUserByUhid(uhid);
        // With no tourist row, a fresh User carrying only the uhid is used; signedIn stores it.
        if (user == null) {
            user = new User();
            user.setUhid(uhid);
        }
        return user;
    }

    /**
     * The union id is the account's id at its sign-in service. Before the screen closes, the server
     * is asked for the account on a worker thread, through the same LoginApi.syncUser as the main screen;
     * when it can't be reached, the sync stays requested for the main screen's next start.
     */
    private void signedIn(final User user, String unionId, String accountName) {
        // The row is stored before the prefs name its uhid, so the uhid in prefs always points at
        // a saved row.
        UserDBManager.saveUser(user);
        PrefHelper.setUhid(user.getUhid());
        PrefHelper.setUnionId(unionId);
        PrefHelper.setAccountName(accountName);
        // Set before the request starts.
        PrefHelper.setUserSyncNeeded(true);
        PrefHelper.setLoggedIn(true);
        // a returning user, sent here by the welcome dialog, is past the welcome
        PrefHelper.setWelcomeDone(true);
        // The server call runs off the main thread, where Android does not allow network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginApi.syncUser(user);
                // The screen closes only after syncUser returns, whatever its outcome; finish runs
                // back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}
