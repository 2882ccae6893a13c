package com.gs.android.base.trackdata;

import android.app.Application;

import com.base.apm.plugin.PluginListener;
import com.base.apm.report.Issue;
import com.base.trackingdata.Track;

/**
 * Sends Skynet issues to tracking as custom events on the "apm" page, with the issue's extensions
 * as parameters. "java_crash" is sent even when remote reporting is off.
 */
public class DefaultSkynetPluginListener implements PluginListener {

    public DefaultSkynetPluginListener(Application application) {
    }

    @Override
    public void onReportIssue(Issue issue) {
        switch (issue.getType()) {
            case 1:
                Track.getInstance().reportCustomEvent(true, "apm", "java_crash", "jcrash", "3", issue.getExtensions());
                break;
            case 5:
                Track.getInstance().reportCustomEvent(true, "apm", "network_fail", "network", "2", issue.getExtensions());
                break;
            case 6:
                Track.getInstance().reportCustomEvent(true, "apm", "network_success", "network", "1", issue.getExtensions());
                break;
        }
    }
}
