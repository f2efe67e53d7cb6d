/*
 * Stand-in for Google Play services' GoogleSignInAccount, which no registry here serves: the
 * account that the sign-in stand-in (GoogleSignIn) signs in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String id, String givenName, String familyName) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getId() {
        return id;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
