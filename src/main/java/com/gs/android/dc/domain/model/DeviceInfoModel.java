package com.gs.android.dc.domain.model;

import android.app.Activity;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.CommonUtils;

/**
 * Device fields sent with every heartbeat. Field names are the request parameter names.
 */
public class DeviceInfoModel {
    private String udid;
    private String model;
    private String pf_ver;
    private String app_ver;
    private String net;

    /**
     * Takes the values GameModel gathered at init; the network type is read again, as it may have
     * changed since.
     */
    public void handerDevice(Activity activity) {
        udid = GameModel.getUdid();
        model = GameModel.getModel();
        pf_ver = GameModel.getPfVer();
        app_ver = GameModel.getAppVer();
        net = CommonUtils.getNetWork(activity);
    }

    public String getUdid() {
        return udid;
    }

    public String getModel() {
        return model;
    }

    public String getPf_ver() {
        return pf_ver;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public String getNet() {
        return net;
    }
}
