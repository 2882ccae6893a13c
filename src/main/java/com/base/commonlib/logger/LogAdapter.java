package com.base.commonlib.logger;

/**
 * Passes log messages to a {@link FormatStrategy}.
 */
public class LogAdapter {

    private final FormatStrategy formatStrategy;

    /**
     * Uses the builder defaults of FormatStrategy.
     */
    public LogAdapter() {
        formatStrategy = FormatStrategy.newBuilder().build();
    }

    /**
     * Package-private, so only logger classes can pass a custom strategy.
     */
    LogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    /**
     * It is used to determine whether or not to let the message pass to
     * the {@link #formatStrategy} object.
     * The default implementation returns true for all messages.
     * You can override this method in order to custom the log behavior
     */
    public boolean isLoggable(int priority, String tag) {
        // Checked for every message before log() is called.
        return true;
    }

    void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
