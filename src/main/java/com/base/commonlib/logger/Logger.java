package com.base.commonlib.logger;

/**
 * Static entry point for logging through a shared {@link LoggerPrinter}.
 */
public final class Logger {
    /**
     * Priority values match the android.util.Log constants, VERBOSE=2 through ERROR=6.
     */
    static final String TAG = "WTF";
    static final int VERBOSE = 2;
    static final int DEBUG = 3;
    static final int INFO = 4;
    static final int WARN = 5;
    static final int ERROR = 6;

    /**
     * One printer for the whole process. Every static method here forwards to it.
     */
    private static LoggerPrinter printer = new LoggerPrinter();

    static {
        // Installs one adapter that accepts every message, so logging is on until
        // setLoggable(false) or clearLogAdapters() is called.
        FormatStrategy formatStrategy = FormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(2)
                .methodOffset(3)
                .tag(TAG)
                .build();
        addLogAdapter(new LogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });
    }

    /**
     * Adds new logger output.
     *
     * @see FormatStrategy
     */
    private static void addLogAdapter(LogAdapter adapter) {
        printer.addAdapter(adapter);
    }

    /**
     * Clear all loggers
     */
    public static void clearLogAdapters() {
        // addLogAdapter is private, so after this nothing is logged until setLoggable installs an
        // adapter again.
        printer.clearLogAdapter();
    }

    public static void d(Object object) {
        printer.d(object);
    }

    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void e(Object object) {
        printer.e(object);
    }

    public static void e(String message, Object... args) {
        printer.e(message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void i(String message) {
        printer.i(message);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    /**
     * Goes straight to the printer with no format arguments. The tag is used as given, and any tag
     * pending from t() is not consumed.
     */
    public static void log(int priority, String tag, String message, Throwable throwable) {
        printer.log(priority, tag, message, throwable);
    }

    /**
     * Replaces all adapters with a single one that logs only when the given flag is true.
     * @param isLoggable whether messages are logged
     */
    public static void setLoggable(final boolean isLoggable) {
        // Clearing first means repeated calls leave exactly one adapter instead of stacking them.
        printer.clearLogAdapter();

        // Same strategy settings as the static initializer. Keep the two in step.
        FormatStrategy formatStrategy = FormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(2)
                .methodOffset(3)
                .tag(TAG)
                .build();
        addLogAdapter(new LogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // The flag is captured when the adapter is created. To change it, call setLoggable
                // again.
                return isLoggable;
            }
        });
    }

    /**
     * Sets a custom tag for the next log call on the current thread.
     *
     * @param tag Custom tag for the next log call
     * @return the printer instance
     */
    public static LoggerPrinter t(String tag) {
        // The tag applies only to the next formatted log call on the calling thread. A null tag is
        // ignored.
        return printer.t(tag);
    }

    /**
     * Priority: VERBOSE
     *
     * @param message
     */
    public static void v(String message) {
        printer.v(message);
    }

    /**
     * Priority: VERBOSE
     *
     * @param message
     * @param args
     */
    public static void v(String message, Object... args) {
        printer.v(message, args);
    }

    public static void w(String message) {
        printer.w(message);
    }

    public static void w(String message, Object... args) {
        printer.w(message, args);
    }

}
