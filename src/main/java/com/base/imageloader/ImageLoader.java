/*
 * Downloads an image over HTTP on a shared thread pool, decodes it to a Bitmap, then posts to the
 * main looper to set it on the view and notify the callback. load only builds a Request holding
 * the URL, so nothing is fetched until into is called. A failed connection, a failed read or an
 * undecodable stream all reach the callback's onError, also on the main thread.
 */
package com.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image URL into an ImageView: the download and decode run on a background thread, the
 * view and the callback are updated on the main thread.
 */
public class ImageLoader {
    /**
     * Applied separately to connecting and to reading, so a stalled load can wait about 10 s (10 *
     * 1000 ms) in each phase.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final ImageLoader INSTANCE = new ImageLoader();
    /**
     * A cached pool reuses an idle thread or makes a new one for each into call, so the number of
     * loads running at once is not capped.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ImageLoader() {
    }

    /**
     * The context is not read; every call returns the same shared instance.
     */
    public static ImageLoader getInstance(Context context) {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url);
    }

    /**
     * A null decode result is turned into an IOException so it takes the same error path as a
     * network failure; the finally block disconnects after the stream is closed, on success and on
     * failure alike.
     */
    private Bitmap download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try (InputStream in = connection.getInputStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("can not decode image: " + url);
            }
            return bitmap;
        } finally {
            connection.disconnect();
        }
    }

    public class Request {
        private final String url;

        private Request(String url) {
            this.url = url;
        }

        public void into(final ImageView imageView, final Callback callback) {
            // Bound to the main looper rather than the caller's, so into may be called from any
            // thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = download(url);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                callback.onSuccess(bitmap);
                            }
                        });
                    } catch (final Exception e) {
                        // Only the callback is told; the view keeps whatever image it already
                        // showed.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            });
        }
    }
}
