package com.base.apm.plugin;

import android.app.Application;

import com.base.apm.report.Issue;

/**
 * Base of every Skynet plugin. Issues go to the listener even while the plugin is stopped, so a
 * final flush on stop still arrives.
 */
public class Plugin {
    private PluginListener pluginListener;
    private volatile boolean started;

    public void init(Application application, PluginListener pluginListener) {
        this.pluginListener = pluginListener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isPluginStarted() {
        return started;
    }

    public void onDetectIssue(Issue issue) {
        if (pluginListener != null) {
            pluginListener.onReportIssue(issue);
        }
    }
}
