/*
 * Stores any object through Java serialization, together with the common cache header.
 */
package com.base.cachelib.convertor;

import com.base.cachelib.bean.CacheData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectConverter extends Converter<Object> {
    @Override
    public CacheData<Object> read(InputStream in) {
        CacheData<Object> cacheData = new CacheData<Object>();
        ObjectInputStream ois = null;
        try {
            // Building the ObjectInputStream reads the serialization stream header first, matching
            // write, so readHeader reads the cache header next.
            ois = new ObjectInputStream(in);
            readHeader(in, cacheData);
            cacheData.setData(ois.readObject());
        } catch (IOException e) {
            // Both I/O failures and unknown classes give null and not an entry.
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } finally {
            if (null != ois) {
                try {
                    // Closing the object stream also closes the caller's input stream.
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cacheData;
    }

    @Override
    public boolean write(CacheData<Object> cacheData, OutputStream out) {
        ObjectOutputStream oos = null;
        try {
            // The ObjectOutputStream constructor writes its stream header to out at once, so the
            // cache header written next follows it, in the same order read expects.
            oos = new ObjectOutputStream(out);
            writeHeader(out, cacheData);
            oos.writeObject(cacheData.getData());
            oos.flush();
        } catch (IOException e) {
            // A failed write returns false; bytes already written are not undone.
            return false;
        }finally {
            if (null != oos) {
                try {
                    // Closing the object stream also closes the caller's output stream.
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
