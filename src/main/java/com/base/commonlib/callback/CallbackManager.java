/*
 * Keeps one-shot listeners keyed by string in a lazily created singleton. Callers register a
 * DataCallback under a key. Whoever holds the shared InternalCallback delivers a Bundle by key,
 * which runs the matching listener and then removes it.
 */
package com.base.commonlib.callback;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {
    private Map<String, DataCallback> callbacks = new HashMap<>();
    private static InternalCallback mCallback;

    private static volatile CallbackManager INSTANCE;

    private CallbackManager() {
        mCallback = new InternalCallback() {
            @Override
            public void callback(String key, Bundle bundle) {
                DataCallback callback = callbacks.get(key);
                if (callback != null) {
                    callback.callback(bundle);
                    // Removal after delivery makes each registration fire at most once; a later
                    // delivery to the same key finds nothing until a listener is registered again.
                    removeCallback(key);
                }
            }
        };
    }

    public static CallbackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CallbackManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (INSTANCE == null) {
                    INSTANCE = new CallbackManager();
                }
            }
        }

        return INSTANCE;
    }

    private void removeCallback(String key) {
        callbacks.remove(key);
    }

    public InternalCallback getCallback() {
        return mCallback;
    }

    public void registerCallback(String key, DataCallback callback) {
        // A later registration under the same key replaces the earlier listener.
        callbacks.put(key, callback);
    }

    public interface DataCallback {
        void callback(Bundle bundle);
    }

    public interface InternalCallback {
        void callback(String key, Bundle data);
    }
}
