package com.base.apm;

import android.app.Application;

import com.base.apm.plugin.Plugin;
import com.base.apm.plugin.PluginListener;

import java.util.HashSet;

/**
 * The APM core: holds the plugins and the listener that their issues go to. Built with Builder and
 * installed once with init.
 */
public class Skynet {
    private static volatile Skynet sInstance;

    private final Application application;
    private final HashSet<Plugin> plugins;
    private final PluginListener pluginListener;
    private final boolean debug;

    private Skynet(Application application, HashSet<Plugin> plugins, PluginListener pluginListener, boolean debug) {
        this.application = application;
        this.plugins = plugins;
        this.pluginListener = pluginListener;
        this.debug = debug;
    }

    public static boolean isInstalled() {
        return sInstance != null;
    }

    public static Skynet with() {
        return sInstance;
    }

    /**
     * Only the first call installs; it hands the application and listener to every plugin.
     */
    public static void init(Skynet skynet) {
        synchronized (Skynet.class) {
            if (sInstance != null) {
                return;
            }
            sInstance = skynet;
        }
        for (Plugin plugin : skynet.plugins) {
            plugin.init(skynet.application, skynet.pluginListener);
        }
    }

    public void startAllPlugins() {
        for (Plugin plugin : plugins) {
            plugin.start();
        }
    }

    public void stopAllPlugins() {
        for (Plugin plugin : plugins) {
            plugin.stop();
        }
    }

    public HashSet<Plugin> getPlugins() {
        return plugins;
    }

    public <T extends Plugin> T getPluginByClass(Class<T> clazz) {
        for (Plugin plugin : plugins) {
            if (plugin.getClass() == clazz) {
                return clazz.cast(plugin);
            }
        }
        return null;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final Application application;
        private final HashSet<Plugin> plugins = new HashSet<>();
        private PluginListener pluginListener;
        private boolean debug;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder plugin(Plugin plugin) {
            plugins.add(plugin);
            return this;
        }

        public Builder patchListener(PluginListener pluginListener) {
            this.pluginListener = pluginListener;
            return this;
        }

        public Skynet build() {
            return new Skynet(application, plugins, pluginListener, debug);
        }
    }
}
