/*
 * Stand-in for the Facebook SDK's Profile, which no registry here serves: the account that the
 * sign-in stand-in signs in, handed in by a test's or a run's own call to setCurrentProfile.
 */
package com.facebook;

public class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * The account signed in to Facebook on this device; none by default.
     */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
