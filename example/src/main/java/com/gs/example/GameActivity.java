package com.gs.example;

import android.app.Activity;
import android.os.Bundle;

import com.gs.android.GameSDK;
import com.gs.android.base.interfaces.GSCallback;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * A game's screen: starts the SDK with a callback that prints every callback it receives, then makes one public
 * call without arguments (the intent's "call" extra, login by default).
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GSCallback printer = (GSCallback) Proxy.newProxyInstance(GSCallback.class.getClassLoader(),
                new Class[]{GSCallback.class}, (proxy, method, args) -> {
                    System.out.println("callback " + method.getName() + " " + Arrays.deepToString(args));
                    return null;
                });
        GameSDK.getInstance().init(this, "1", "1001", "1", "example-game-key", printer);
        String call = getIntent().getStringExtra("call");
        try {
            GameSDK.class.getMethod(call == null ? "login" : call).invoke(GameSDK.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no public call without arguments: " + call, e);
        }
    }
}
