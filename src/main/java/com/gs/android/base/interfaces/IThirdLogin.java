package com.gs.android.base.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * A third-party sign-in (Google, Apple) driven by its login activity.
 */
public interface IThirdLogin {

    void init(Activity activity);

    void signOut();

    /**
     * Called from the login activity's onActivityResult. Returns true when the result belonged to
     * this sign-in and was handled. The flag's meaning is each implementation's own; both login
     * activities pass true.
     */
    boolean handleLoginResult(int requestCode, int resultCode, Intent data, boolean flag);
}
