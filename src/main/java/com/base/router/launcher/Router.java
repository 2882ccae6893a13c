package com.base.router.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens SDK screens and hands out SDK services by path (see RouteTable).
 * Usage: Router.getInstance().build(path).withString(key, value).navigation().
 */
public final class Router {

    private static final Router INSTANCE = new Router();

    private static Context context;

    /**
     * One instance per service path, made on first use.
     */
    private final Map<String, Object> providers = new HashMap<>();

    private Router() {
    }

    /**
     * Must run before the first navigation; screens are started from this application.
     */
    public static void init(Application application) {
        context = application;
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    private synchronized Object provider(String path, Class<?> clazz) {
        Object provider = providers.get(path);
        if (provider == null) {
            try {
                provider = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            if (provider instanceof IProvider) {
                ((IProvider) provider).init(context);
            }
            providers.put(path, provider);
        }
        return provider;
    }

    /**
     * A route request: the path plus the extras for the screen it opens.
     */
    public static final class Postcard {

        private final String path;
        private final Bundle extras = new Bundle();

        private Postcard(String path) {
            this.path = path;
        }

        public Postcard withString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Postcard withInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public Postcard withBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Postcard withBundle(String key, Bundle value) {
            extras.putBundle(key, value);
            return this;
        }

        /**
         * A screen path starts that Activity with the extras and gives null. It is started from the
         * application context, which needs FLAG_ACTIVITY_NEW_TASK; with the default task affinity
         * the screen still opens in the game's task. A service path gives the service. A path
         * not in this build gives null and opens nothing.
         */
        public Object navigation() {
            Class<?> clazz = RouteTable.ROUTES.get(path);
            if (clazz == null) {
                return null;
            }
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(context, clazz);
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return null;
            }
            return INSTANCE.provider(path, clazz);
        }
    }
}
