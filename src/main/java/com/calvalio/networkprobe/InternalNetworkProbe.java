/*
 * Holds the one probe in flight in static volatile action and listener fields shared across
 * threads. probeNetwork stores the listener, builds an action through ActionManager and hands it
 * to ProbeActionDispatcher. stopProbeNetwork cancels that action and clears both fields. The
 * notify methods forward to whichever listener is current and are dropped when none is set.
 */
package com.calvalio.networkprobe;

import android.content.Context;

import com.calvalio.networkprobe.action.ActionManager;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.bean.AddressBean;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.dispatch.ProbeActionDispatcher;
import com.calvalio.networkprobe.listener.OnProbeListener;

import java.util.List;

/**
 * The current probe of GscNetworkProbeHelperV1. The static notify methods forward to its listener
 * (they are what InternalProbeListenerImpl calls).
 */
public class InternalNetworkProbe {
    private static volatile IAction sAction;
    private static volatile OnProbeListener sListener;

    public static List<AddressBean> getProbeAddresses(Context context) {
        return RealAction.getProbeAddresses(context);
    }

    public static void probeNetwork(Context context, int type, OnProbeListener listener) {
        // A new call replaces the previous action and listener without cancelling the earlier
        // action.
        sListener = listener;
        sAction = ActionManager.createAction(context, type, listener);
        ProbeActionDispatcher.getInstance().execute(sAction);
    }

    public static void stopProbeNetwork() {
        ProbeActionDispatcher.getInstance().cancel(sAction);
        sAction = null;
        // Once these are cleared, late notify calls from the cancelled action reach no listener.
        sListener = null;
    }

    public static void notify(ProbeRecordBean record) {
        if (sListener != null) {
            sListener.onProbeOneHostFinish(record);
        }
    }

    public static void notifyError(String errorMsg) {
        if (sListener != null) {
            sListener.onError(errorMsg);
        }
    }

    public static void notifyComplete(List<ProbeRecordBean> records) {
        if (sListener != null) {
            sListener.onComplete(records);
        }
    }
}
