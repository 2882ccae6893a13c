/*
 * Event log levels; getLevel gives the string "1" to "4" stored with an event.
 */
package com.base.trackingdata.constants;

public enum LogLevel {
    dispensable("1"),
    normal("2"),
    important("3"),
    full("4");

    private final String level;

    LogLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
