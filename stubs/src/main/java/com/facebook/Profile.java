// Stand-in for the Facebook SDK (facebook-core): the profile of the logged-in user, set by the stand-in LoginManager.
package com.facebook;

public final class Profile {
    private static volatile Profile currentProfile;
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
