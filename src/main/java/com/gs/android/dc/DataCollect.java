/*
 * Keeps one collector per process that builds an upload model from caller parameters and device
 * info, then hands copies of it to DcUpService through a bound binder. dCInit must run first: it
 * validates the parameters, fills the model, sets isInit and calls appOnline. On first use
 * appOnline binds the service. Later calls either resume the binder or re-send the model when the
 * user or server has changed. appOffline pauses the binder, and appDestroy unbinds it and drops
 * the singleton. The model and binder are shared fields: dCInit and appOnline run under one lock,
 * and the service connection fills upBinder once binding completes.
 */
package com.gs.android.dc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.dc.domain.interfaces.ILifeCycle;
import com.gs.android.dc.domain.model.DataHost;
import com.gs.android.dc.domain.model.DataParamsModel;
import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.domain.model.DeviceInfoModel;
import com.gs.android.dc.service.DcUpService;
import com.gs.android.dc.utils.CommonTools;

public class DataCollect implements ILifeCycle {
    private static final String TAG = "DataCollect";
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile DataCollect instance;
    private DataUpModel dataUpModel;
    /**
     * Null until onServiceConnected. It is reset to null on disconnect and in appDestroy, and a
     * null value makes the next appOnline bind again.
     */
    private DcUpService.UpBinder upBinder = null;
    /**
     * Set only after a successful dCInit. It guards binding, unbinding and pausing, so none of
     * them happen before a model exists.
     */
    private boolean isInit;
    /**
     * Guards dCInit and appOnline. Java monitors are reentrant, so dCInit's nested call to
     * appOnline does not block on it.
     */
    private final Object lock = new Object();

    /**
     * Clears the singleton so the next getInstance builds a fresh collector with isInit false.
     */
    private void destroy() {
        synchronized (DataCollect.this) {
            instance = null;
        }
    }


    public static DataCollect getInstance() {
        if (instance == null) {
            synchronized (DataCollect.class) {
                if (instance == null) {
                    instance = new DataCollect();
                }
            }
        }
        return instance;
    }

    @Override
    public void appDestroy(Activity activity) {
        try {
            // Unbinds only when dCInit succeeded, because unbinding a connection that was never
            // bound throws IllegalArgumentException.
            if (activity != null && isInit) {
                activity.unbindService(connection);
            }
            destroy();
            upBinder = null;
            dataUpModel = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void appOffline(Activity activity) {
        try {
            // Pausing needs a bound binder. Before onServiceConnected there is nothing to stop,
            // and no offline heartbeat is sent.
            if (activity != null && isInit && upBinder != null) {
                upBinder.stop();
                if (dataUpModel != null) {
                    LogUtils.d(TAG, "appOffline");

                    CollectionApi.heartbeat(true,false,0,"app offline");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void appOnline(final Activity activity) {
        try {
            synchronized (lock) {
                // After dcCancel, or before a successful dCInit, there is no model, so nothing is
                // bound or resumed.
                if (dataUpModel == null) {
                    LogUtils.d(TAG, "dataUpModel is null");
                    return;
                }
                if (activity != null && isInit) {
                    if (upBinder == null) {
                        LogUtils.d(TAG, "startService");
                        // Binding is asynchronous, so the model reaches the service later, in
                        // onServiceConnected, not here.
                        activity.bindService(new Intent(activity, DcUpService.class), connection, Context.BIND_AUTO_CREATE);
                    } else {
                        DataUpModel data = upBinder.getDataUpModel();
                        // The service is reset and gets a fresh copy when it has no model, or when
                        // its uid or server id differs from the one here. For example, uid "a" in
                        // the service and "b" here takes this branch.
                        if (data == null ||
                                !TextUtils.equals(dataUpModel.getUid(), data.getUid()) ||
                                !TextUtils.equals(dataUpModel.getServer_id(), data.getServer_id())) {
                            LogUtils.d(TAG, "restart data collect");
                            upBinder.init();
                            // The count is zeroed on the kept model before cloning, so both the
                            // copy sent and the kept model start at 0.
                            dataUpModel.setClient_count(0);
                            try {
                                upBinder.transData(dataUpModel.clone());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Same user and same server: the service keeps its own state and only
                            // resumes.
                            upBinder.start();
                            LogUtils.d(TAG, "resume data collect");
                            CollectionApi.heartbeat(true,false,0,"app online");
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dCInit(Activity activity, DataParamsModel dataParamsModel) {
        try {
            synchronized (lock) {
                String checkResult = CommonTools.getInstance().checkIntegrity(dataParamsModel);
                // checkIntegrity returns empty text on success. Any other text is the reason for
                // failure; it is logged, and isInit and the model are left as they were.
                if (TextUtils.isEmpty(checkResult)) {
                    LogUtils.d(TAG, "dc init");
                    // A new model replaces any earlier one on each successful init, so values from
                    // a previous init do not carry over.
                    dataUpModel = new DataUpModel();
                    CommonTools.getInstance().copyParentObject(dataUpModel, dataParamsModel);
                    DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
                    deviceInfoModel.handerDevice(activity);
                    CommonTools.getInstance().copyParentObject(dataUpModel, deviceInfoModel);
                    dataUpModel.newLogin_uuid();
                    String channelId = GameModel.getChannelId();
                    // An empty channel id from GameModel falls back to "1".
                    if (!TextUtils.isEmpty(channelId)) {
                        dataUpModel.setChannel_id(channelId);
                    } else {
                        dataUpModel.setChannel_id("1");
                    }
                    dataUpModel.setSdk_log_type(1);
                    // isInit is set before DataHost.init and appOnline so that appOnline's guard
                    // lets the bind through.
                    isInit = true;
                    DataHost.init(activity);
                    appOnline(activity);
                } else {
                    LogUtils.d(TAG, checkResult);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the service and passes it null, then drops the local model. After this, appOnline
     * returns early until dCInit runs again.
     */
    protected void dcCancel() {
        if (upBinder != null) {
            upBinder.init();
            upBinder.transData(null);
        }
        dataUpModel = null;

        LogUtils.d(TAG, "dc cancel");
        CollectionApi.heartbeat(true,false,0,"user stop dc");
    }


    /**
     * One connection object is used for both bind and unbind, because Android matches
     * unbindService by this same instance.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.d(TAG, "onServiceConnected");
            upBinder = (DcUpService.UpBinder) iBinder;
            try {
                // The service gets a clone, so its later changes do not touch this collector's
                // model. If dcCancel cleared the model before the connection arrived, the clone
                // call throws and is caught here.
                upBinder.transData(dataUpModel.clone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service connection is lost. A null upBinder makes the next appOnline
            // bind again.
            upBinder = null;
            LogUtils.d(TAG, "onServiceDisconnected");

        }
    };

}
