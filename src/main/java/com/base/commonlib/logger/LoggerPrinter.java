/*
 * Routes log calls to the registered LogAdapters. Each level method first turns its input into a
 * message string, either by formatting it with arguments or by rendering an object or array. The
 * private log then takes any tag set by t() for this thread. The package-level log merges the
 * message with a throwable's stack trace and passes the result to each adapter whose isLoggable
 * accepts the priority and tag. Changes to the adapter list and logging both lock on this printer,
 * so a log call never walks the list while it is being changed.
 */
package com.base.commonlib.logger;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoggerPrinter {
    /**
     * Holds a tag for one upcoming log call; it is separate for each thread.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final List<LogAdapter> logAdapters;

    {
        logAdapters = new ArrayList<>();
    }

    synchronized void addAdapter(LogAdapter adapter) {
        if (adapter != null) {
            logAdapters.add(adapter);
        }
    }

    synchronized void clearLogAdapter() {
        logAdapters.clear();
    }

    public void d(Object object) {
        // The null here is the throwable argument, so object calls go through the same
        // empty-message check and tag handling as string calls.
        log(Logger.DEBUG, null, objToString(object));
    }

    public void d(String message, Object... args) {
        log(Logger.DEBUG, null, message, args);
    }

    public void e(final Object object) {
        log(Logger.ERROR, null, objToString(object));
    }

    public void e(final String message, Object... args) {
        log(Logger.ERROR, null, message, args);
    }

    public void e(Throwable throwable, String message, Object... args) {
        log(Logger.ERROR, throwable, message, args);
    }

    public void i(String message) {
        log(Logger.INFO, null, message);
    }

    public void i(String message, Object... args) {
        log(Logger.INFO, null, message, args);
    }

    void log(final int priority, final String tag, final String message, final Throwable throwable) {
        synchronized (this) {
            String throwableMsg = null;
            // If both are present the result is "message : trace". If the trace is empty and there
            // is no message, the code falls back to the placeholder; for example, a null message
            // with an UnknownHostException logs "Empty/NULL log message".
            if (throwable != null && message != null) {
                throwableMsg = getStackTraceString(throwable);
                throwableMsg = message + " : " + throwableMsg;
            }
            if (throwable != null && message == null) {
                throwableMsg = getStackTraceString(throwable);
            }
            if (TextUtils.isEmpty(throwableMsg)) {
                throwableMsg = message;
            }
            if (TextUtils.isEmpty(throwableMsg)) {
                throwableMsg = "Empty/NULL log message";
            }

            // Adapters are asked in the order they were added, and each one filters on its own.
            for (LogAdapter adapter : logAdapters) {
                if (adapter.isLoggable(priority, tag)) {
                    adapter.log(priority, tag, throwableMsg);
                }
            }
        }
    }

    /**
     * A null tag leaves any pending tag in place. Returning the printer lets calls chain, as in
     * t("net").d(...).
     */
    LoggerPrinter t(String tag) {
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    public void v(String message) {
        log(Logger.VERBOSE, null, message);
    }

    public void v(String message, Object... args) {
        log(Logger.VERBOSE, null, message, args);
    }

    public void w(String message) {
        log(Logger.WARN, null, message);
    }

    public void w(String message, Object... args) {
        log(Logger.WARN, null, message, args);
    }

    /**
     * @param message format string for {@link String#format(String, Object...)}
     * @param args    arguments for the format string
     * @return formatted String, or the message itself if formatting fails
     */
    private String createMessage(String message, Object... args) {
        // With no arguments the message is returned unchanged, so a literal "%" in it is never
        // read as a format specifier.
        if (args == null || args.length == 0) {
            return message;
        }

        // Any format failure, such as "%d" given a String or a null message with arguments,
        // returns the raw message instead of throwing.
        try {
            return String.format(message, args);
        } catch (Exception e) {
            // ignore
        }
        return message;
    }

    /**
     * Returns the stack trace of the throwable as a string.
     */
    private String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // No trace when the failure was caused by an unknown host
        Throwable t = throwable;
        // The loop follows the whole cause chain, so an UnknownHostException at any depth
        // suppresses the trace.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Flushing before reading makes sure the buffered trace text has reached the StringWriter.
        pw.flush();
        return sw.toString();
    }

    private String getTag() {
        // Reading the tag also clears it, so a t() tag applies to one logged call only; with no
        // pending tag this returns null.
        String tag = localTag.get();
        if (tag != null) {
            localTag.remove();
            return tag;
        }
        return null;
    }

    /**
     * Converts an object to a readable string; arrays are printed with their contents.
     *
     * @param object to be transformed in something readable
     */
    private String objToString(Object object) {
        if (object == null) {
            return "null";
        }
        // Primitive arrays are not Object[], so each element type is checked on its own to print
        // contents instead of an identity string.
        if (!object.getClass().isArray()) {
            return object.toString();
        }
        if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        }
        if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        }
        if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        }
        if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        }
        if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        }
        if (object instanceof Object[]) {
            // deepToString also expands nested arrays; for example, an int[][] of {{1, 2}} becomes
            // "[[1, 2]]".
            return Arrays.deepToString((Object[]) object);
        }
        return "Couldn't find a correct type for the object";
    }

    private void log(int priority, Throwable throwable, String msg, Object... args) {
        synchronized (this) {
            // Empty messages without a throwable return before getTag(), so a pending t() tag
            // survives to the next call.
            if (TextUtils.isEmpty(msg) && throwable == null) {
                return;
            }
            // The tag is taken only after the empty check and is consumed even if every adapter
            // later rejects the message.
            String tag = getTag();

            String message = createMessage(msg, args);
            log(priority, tag, message, throwable);
        }
    }
}
