// Stand-in for Google Sign-In (play-services-auth): the signed-in account. The caller of the sign-in screen builds one
// and hands it back in the result Intent under GoogleSignIn.EXTRA_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
