/*
 * Serializable holder that pairs a cached value with the time it was written, an expiry amount and
 * a unit. The unit is stored as an int flag so that converters can write it as a plain header
 * field and restore it with setLocalTimeUnit. isExpired turns the flag back into a TimeUnit and
 * compares timestamp plus expiry against the current clock.
 */
package com.base.cachelib.bean;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * 磁盘内存的数据实体
 */
public class CacheData<T> implements Serializable {

    /**
     * Bit flags for each unit: NEVER 1, DAYS 2, HOURS 4, MINUTES 8, NANOSECONDS 16, MICROSECONDS
     * 32, MILLISECONDS 64, SECONDS 128. They are instance fields that are not transient, so they
     * are part of each serialized object.
     */
    private              int          NEVER        = 1;
    private              int          DAYS         = NEVER << 1;
    private              int          HOURS        = DAYS << 1;
    private              int          MINUTES      = HOURS << 1;
    private              int          NANOSECONDS  = MINUTES << 1;
    private              int          MICROSECONDS = NANOSECONDS << 1;
    private              int          MILLISECONDS = MICROSECONDS << 1;
    private              int          SECONDS      = MILLISECONDS << 1;
    private              long         expireTime;
    private              long         timeStamp;
    private              T            data;
    /**
     * Encoded unit flag, which is 0 after the no-arg constructor. That value matches no flag, so
     * the entry reads as never expiring.
     */
    private              int          timeUnit;

    public CacheData() {
    }

    /**
     * @param timeStamp
     * 时间戳,构造此对象时通过系统方法System.currentTimeMillis()获得
     * @param expireTime
     * 缓存过期时间
     * @param timeUnit
     * 时间单位,当此参数为null时,缓存数据永久不过期
     * @param data
     * 缓存的具体数据
     */
    public CacheData(long timeStamp,long expireTime, TimeUnit timeUnit, T data) {
        this.timeStamp = timeStamp;
        this.expireTime = expireTime;
        this.data = data;
        setTimeUnit(timeUnit);
    }

    private void setTimeUnit(TimeUnit unit) {
        // A null unit is stored as NEVER, meaning the entry never expires.
        if (null == unit) {
            timeUnit = NEVER;
        } else if (TimeUnit.DAYS == unit) {
            timeUnit = DAYS;
        } else if (TimeUnit.HOURS == unit) {
            timeUnit = HOURS;
        } else if (TimeUnit.MINUTES == unit) {
            timeUnit = MINUTES;
        } else if (TimeUnit.NANOSECONDS == unit) {
            timeUnit = NANOSECONDS;
        } else if (TimeUnit.MICROSECONDS == unit) {
            timeUnit = MICROSECONDS;
        } else if (TimeUnit.MILLISECONDS == unit) {
            timeUnit = MILLISECONDS;
        } else if (TimeUnit.SECONDS == unit) {
            timeUnit = SECONDS;
        } else {
            timeUnit = NEVER;
        }
    }

    public T getData() {
        return data;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Raw int flag, used by converters when writing the header.
     */
    public int getLocalTimeUnit() {
        return timeUnit;
    }


    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * NEVER, 0 and any other unknown flag all map back to null.
     */
    public TimeUnit getTimeUnit() {
        if (timeUnit == DAYS) {
            return TimeUnit.DAYS;
        } else if (timeUnit == HOURS) {
            return TimeUnit.HOURS;
        } else if (timeUnit == MINUTES) {
            return TimeUnit.MINUTES;
        } else if (timeUnit == NANOSECONDS) {
            return TimeUnit.NANOSECONDS;
        } else if (timeUnit == MICROSECONDS) {
            return TimeUnit.MICROSECONDS;
        } else if (timeUnit == MILLISECONDS) {
            return TimeUnit.MILLISECONDS;
        } else if (timeUnit == SECONDS) {
            return TimeUnit.SECONDS;
        } else {
            return null;
        }
    }

    /**
     * 判定此缓存数据是否过期
     */
    public boolean isExpired() {
        long curTime = System.currentTimeMillis();
        // With timeStamp 1,000,000, expireTime 30 and SECONDS, the limit is 1,000,000 + 30,000 =
        // 1,030,000, and the entry counts as expired once the clock reaches it, boundary included.
        // A null unit always gives false.
        return null != getTimeUnit() && timeStamp + getTimeUnit().toMillis(expireTime) <= curTime;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Accepts any int without checking it; a value that matches no flag reads back as never
     * expiring.
     */
    public void setLocalTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }


    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
