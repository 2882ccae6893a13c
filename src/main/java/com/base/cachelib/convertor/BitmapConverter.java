/*
 * Stores a Bitmap as the common header followed by PNG-compressed image bytes, and reads it back
 * by taking the header and then decoding the rest of the stream.
 */
package com.base.cachelib.convertor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.base.cachelib.bean.CacheData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapConverter extends Converter<Bitmap> {

    @Override
    public CacheData<Bitmap> read(InputStream in) {
        CacheData<Bitmap> cacheData = new CacheData<>();
        readHeader(in, cacheData);
        // decodeStream returns null if the remaining bytes cannot be decoded, leaving the entry's
        // data null.
        cacheData.setData(BitmapFactory.decodeStream(in));
        return cacheData;
    }

    @Override
    public boolean write(CacheData<Bitmap> cacheData, OutputStream out) {
        try {
            writeHeader(out, cacheData);
        } catch (IOException e) {
            return false;
        }
        // PNG is lossless, so the quality argument of 100 has no effect; the result reports
        // whether compression succeeded.
        return cacheData.getData().compress(Bitmap.CompressFormat.PNG, 100, out);
    }
}
