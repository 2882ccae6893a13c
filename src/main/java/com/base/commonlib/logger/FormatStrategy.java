package com.base.commonlib.logger;

import android.util.Log;

/**
 * Writes each message to logcat inside a box: an optional thread line, then up to methodCount
 * calling methods, then the message lines.
 */
public class FormatStrategy {
    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String LINE_START = "│ ";

    private final int methodCount;
    private final int methodOffset;
    private final boolean showThreadInfo;
    private final String tag;

    private FormatStrategy(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        showThreadInfo = builder.showThreadInfo;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A given tag is appended to the strategy's own, e.g. "WTF-Reader".
     */
    public void log(int priority, String onceOnlyTag, String message) {
        String logTag = onceOnlyTag == null || onceOnlyTag.equals(tag) ? tag : tag + "-" + onceOnlyTag;
        Log.println(priority, logTag, TOP_BORDER);
        if (showThreadInfo) {
            Log.println(priority, logTag, LINE_START + "Thread: " + Thread.currentThread().getName());
            Log.println(priority, logTag, MIDDLE_BORDER);
        }
        if (methodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int start = callerIndex(trace) + methodOffset;
            int end = Math.min(start + methodCount, trace.length);
            StringBuilder indent = new StringBuilder();
            for (int i = end - 1; i >= start; i--) {
                StackTraceElement element = trace[i];
                Log.println(priority, logTag, LINE_START + indent + element.getClassName() + "." + element.getMethodName()
                        + " (" + element.getFileName() + ":" + element.getLineNumber() + ")");
                indent.append("   ");
            }
            if (end > start) {
                Log.println(priority, logTag, MIDDLE_BORDER);
            }
        }
        for (String line : message.split("\n")) {
            Log.println(priority, logTag, LINE_START + line);
        }
        Log.println(priority, logTag, BOTTOM_BORDER);
    }

    /**
     * Index of the first frame outside this logger package, below the logger's own calls.
     */
    private int callerIndex(StackTraceElement[] trace) {
        String loggerPackage = FormatStrategy.class.getPackage().getName() + ".";
        boolean inLogger = false;
        for (int i = 0; i < trace.length; i++) {
            boolean isLogger = trace[i].getClassName().startsWith(loggerPackage);
            if (isLogger) {
                inLogger = true;
            } else if (inLogger) {
                return i;
            }
        }
        return trace.length;
    }

    /**
     * Defaults: thread info shown, 2 methods, no offset, tag Logger.TAG.
     */
    public static class Builder {
        private int methodCount = 2;
        private int methodOffset = 0;
        private boolean showThreadInfo = true;
        private String tag = Logger.TAG;

        private Builder() {
        }

        public Builder showThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder methodOffset(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public FormatStrategy build() {
            return new FormatStrategy(this);
        }
    }
}
