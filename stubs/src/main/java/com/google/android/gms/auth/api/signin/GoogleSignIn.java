// Stand-in for Google Sign-In (play-services-auth): the sign-in result is the GoogleSignInAccount that the caller of
// the sign-in screen put in the result Intent (extra EXTRA_ACCOUNT); without one the sign-in counts as cancelled
// (ApiException "12501: "). No network.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, null));
        }
        return new Task<>(account, null);
    }
}
