/*
 * Base for per-type serializers. Every record starts with the same header, written and read in one
 * fixed order: expiry amount (long), unit flag (int), then timestamp (long). Subclasses then
 * handle their own payload. Both directions must keep this field order, or the fields are misread.
 */
package com.base.cachelib.convertor;

import com.base.cachelib.bean.CacheData;
import com.base.cachelib.utils.ExtraIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 缓存数据的IO读取和写入
 */
public abstract class Converter<T> {

    public abstract CacheData<T> read(InputStream in);

    /**
     * Read errors are only printed: fields read before the failure keep their values and the rest
     * stay 0. A unit flag of 0 means the entry never expires.
     */
    protected void readHeader(InputStream in, CacheData<T> cacheData) {
        try {
            cacheData.setExpireTime(ExtraIOUtil.readLong(in));
            cacheData.setLocalTimeUnit(ExtraIOUtil.readInt(in));
            cacheData.setTimeStamp(ExtraIOUtil.readLong(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract boolean write(CacheData<T> cacheData, OutputStream out);

    /**
     * Rethrows after printing so each subclass's write can report false.
     */
    protected void writeHeader(OutputStream out, CacheData<T> cacheData) throws IOException {
        try {
            ExtraIOUtil.writeLong(out, cacheData.getExpireTime());
            ExtraIOUtil.writeInt(out, cacheData.getLocalTimeUnit());
            ExtraIOUtil.writeLong(out, cacheData.getTimeStamp());
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
