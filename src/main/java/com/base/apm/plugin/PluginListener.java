package com.base.apm.plugin;

import com.base.apm.report.Issue;

/**
 * Receives every issue that a plugin detects.
 */
public interface PluginListener {
    void onReportIssue(Issue issue);
}
