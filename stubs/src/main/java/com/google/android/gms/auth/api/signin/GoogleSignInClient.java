// Stand-in for Google Sign-In (play-services-auth): gives the Intent of the sign-in screen (action
// GoogleSignIn.ACTION_SIGN_IN in the app's own package) and signs out at once.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
