package com.base.cachelib.core.wrapper;

import android.graphics.Bitmap;

import com.base.cachelib.CacheInstaller;
import com.base.cachelib.bean.CacheData;
import com.base.cachelib.convertor.BitmapConverter;
import com.base.cachelib.convertor.ByteArrayConverter;
import com.base.cachelib.convertor.Converter;
import com.base.cachelib.convertor.ObjectConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One file per key (named by the key's MD5) in a folder per revision under CacheInstaller's disk
 * path. Each file is a Converter header followed by the data: a PNG for a Bitmap, raw bytes for a
 * byte[], Java serialization for anything else. When the folder grows past the maximum size, the
 * least recently written files are deleted.
 */
public class DiskCacheWrapper {
    private static volatile DiskCacheWrapper INSTANCE;

    private DiskCacheWrapper() {
    }

    public static DiskCacheWrapper getInstance() {
        if (null == INSTANCE) {
            synchronized (DiskCacheWrapper.class) {
                if (null == INSTANCE) {
                    INSTANCE = new DiskCacheWrapper();
                }
            }
        }
        return INSTANCE;
    }

    private File directory() {
        CacheInstaller installer = CacheInstaller.getInstance();
        File dir = new File(installer.getDiskCachePath(), "disk_cache_" + installer.getDiskCacheRev());
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    private File file(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
        StringBuilder name = new StringBuilder();
        for (byte b : digest) {
            name.append(String.format("%02x", b & 0xff));
        }
        return new File(directory(), name.toString());
    }

    private Converter<?> converter(Class<?> type) {
        if (type == Bitmap.class) {
            return new BitmapConverter();
        } else if (type == byte[].class) {
            return new ByteArrayConverter();
        }
        return new ObjectConverter();
    }

    public synchronized void clear() {
        File[] files = directory().listFiles();
        if (files != null) {
            for (File f : files) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    /**
     * A missing, unreadable or expired entry gives an entry holding defValue; an expired file is
     * deleted.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> CacheData<T> get(String key, Object defValue, Class<T> type) {
        CacheData<T> cacheData = null;
        try {
            File f = file(key);
            if (f.exists()) {
                InputStream in = new FileInputStream(f);
                try {
                    cacheData = (CacheData<T>) converter(type).read(in);
                } finally {
                    in.close();
                }
                if (cacheData != null && cacheData.isExpired()) {
                    cacheData = null;
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cacheData = null;
        }
        if (cacheData == null) {
            cacheData = new CacheData<>();
            cacheData.setData((T) defValue);
        }
        return cacheData;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <T> boolean put(String key, CacheData<T> cacheData) {
        File f = null;
        boolean written = false;
        try {
            f = file(key);
            Object data = cacheData.getData();
            Converter converter = converter(data == null ? Object.class : data.getClass());
            OutputStream out = new FileOutputStream(f);
            try {
                written = converter.write(cacheData, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!written) {
            if (f != null) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
            return false;
        }
        trim();
        return true;
    }

    public synchronized boolean remove(String key) {
        try {
            return file(key).delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void trim() {
        File[] files = directory().listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        long max = CacheInstaller.getInstance().getMaxDiskCacheSize();
        if (total <= max) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > max; i++) {
            total -= files[i].length();
            //noinspection ResultOfMethodCallIgnored
            files[i].delete();
        }
    }
}
