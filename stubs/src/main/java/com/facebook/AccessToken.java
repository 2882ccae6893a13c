// Stand-in for the Facebook SDK (facebook-core): the token of the logged-in user, set by the stand-in LoginManager.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static volatile AccessToken currentAccessToken;
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
