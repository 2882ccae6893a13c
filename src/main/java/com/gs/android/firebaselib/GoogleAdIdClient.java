/*
 * Asks the Play services advertising id service through a raw binder transaction. getAdvertisingId
 * puts the work on a pool thread; queryAdvertisingId binds, waits for the binder, sends one
 * transaction and unbinds in every case once binding has succeeded. A null or empty answer, or any
 * exception, leaves GameModel unchanged.
 */
package com.gs.android.firebaselib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.CacheThreadPoolManager;
import com.gs.android.base.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Play services identifier service and stores it with
 * GameModel.setAdid. Without Play services nothing is stored.
 */
public class GoogleAdIdClient {
    private static final String TAG = "GoogleAdIdClient";
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Sent with the DESCRIPTOR interface token; the reply is read as an exception header followed
     * by one string.
     */
    private static final int TRANSACTION_GET_ID = 1;

    /**
     * The service is bound and asked on a pool thread, because the binder call blocks.
     */
    public void getAdvertisingId(Context context) {
        // The application context keeps the binding from holding on to the passed activity, and
        // bindService and unbindService then use the same context.
        final Context appContext = context.getApplicationContext();
        CacheThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String adid = queryAdvertisingId(appContext);
                    LogUtils.d(TAG, "adid:" + adid);
                    if (!TextUtils.isEmpty(adid)) {
                        GameModel.setAdid(adid);
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "get adid failed:" + e.getMessage());
                }
            }
        });
    }

    private String queryAdvertisingId(Context context) throws Exception {
        // Capacity one: offer drops any later binder instead of blocking the connection callback,
        // which runs on the main thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        // bindService returns false when nothing matches, for example on a device without Play
        // services; nothing was bound, so there is nothing to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // Blocks this pool thread for at most 10 seconds; on a timeout the result is null, and
            // the outer finally still unbinds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token goes first, because the remote side checks it before it
                // reads any arguments.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                // Throws if the service wrote an exception header; getAdvertisingId's catch then
                // logs it.
                reply.readException();
                return reply.readString();
            } finally {
                // Parcels come from a pool, so both are returned even if transact or a read
                // throws.
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
