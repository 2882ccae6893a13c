// Stand-in for the Facebook SDK (facebook-core): the CallbackManager that LoginManager and ShareDialog register with.
// Login screens are started with request code LOGIN_REQUEST_CODE, share screens with SHARE_REQUEST_CODE.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
