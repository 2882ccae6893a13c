/*
 * Stores a byte array as the common header followed by the raw bytes. Read takes the header and
 * then copies everything left in the stream, in 1 KB chunks, into the data.
 */
package com.base.cachelib.convertor;

import com.base.cachelib.bean.CacheData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayConverter extends Converter<byte[]> {
    @Override
    public CacheData<byte[]> read(InputStream in) {
        CacheData<byte[]> cacheData = new CacheData<byte[]>();
        ByteArrayOutputStream baos = null;
        try {
            byte[] buffer = new byte[1024];
            int len = -1;
            baos = new ByteArrayOutputStream();
            // The header must be read first so the copy loop collects only payload bytes.
            readHeader(in, cacheData);
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            cacheData.setData(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure while copying returns null, not a partly filled entry.
            return null;
        } finally {
            try {
                if (null != baos) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheData;
    }

    @Override
    public boolean write(CacheData<byte[]> cacheData, OutputStream out) {
        try {
            writeHeader(out, cacheData);
            // The payload has no length prefix, so the reader takes everything after the header up
            // to the end of the stream; nothing else may follow it in the same stream.
            out.write(cacheData.getData());
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
