package com.gs.android.base.utils;

import android.os.Bundle;

import com.base.commonlib.callback.CallbackManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide callbacks keyed by event name, with the same types as CallbackManager. Unlike
 * CallbackManager's one-shot entries, a callback here stays registered until removeCallback, so it
 * fires on every event of its key (GameSDKImpl keeps "login" from init to appDestroy). Events
 * arrive on a pool thread.
 */
public final class GlobalCallbackManager {

    private static final GlobalCallbackManager INSTANCE = new GlobalCallbackManager();

    private final Map<String, DataCallback> callbacks = new ConcurrentHashMap<>();

    private final CallbackManager.InternalCallback mCallback = new CallbackManager.InternalCallback() {
        @Override
        public void callback(String key, Bundle data) {
            // A key with no registered callback is ignored.
            DataCallback callback = callbacks.get(key);
            if (callback != null) {
                callback.callback(data);
            }
        }
    };

    private GlobalCallbackManager() {
    }

    public static GlobalCallbackManager getInstance() {
        return INSTANCE;
    }

    public CallbackManager.InternalCallback getCallback() {
        return mCallback;
    }

    /**
     * Replaces any callback registered under the same key.
     */
    public void registerCallback(String key, DataCallback callback) {
        callbacks.put(key, callback);
    }

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    public interface DataCallback extends CallbackManager.DataCallback {
    }
}
