package com.base.apm.jcrash;

import android.util.Log;

import com.base.apm.plugin.Plugin;
import com.base.apm.report.Issue;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports uncaught Java exceptions as type 1 issues, then hands them to the handler that was set
 * before. The handler is installed on the first start and stays; a stopped plugin reports nothing.
 */
public class JCrashPlugin extends Plugin implements Thread.UncaughtExceptionHandler {
    private boolean installed;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void start() {
        super.start();
        if (!installed) {
            installed = true;
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (isPluginStarted()) {
            Map<String, String> extensions = new HashMap<>();
            extensions.put("thread", thread.getName());
            extensions.put("exception", throwable.toString());
            extensions.put("stack", Log.getStackTraceString(throwable));
            Issue issue = new Issue();
            issue.setType(1);
            issue.setExtensions(extensions);
            onDetectIssue(issue);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
