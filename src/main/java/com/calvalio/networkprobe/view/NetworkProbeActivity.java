/*
 * Opening this screen starts a probe at once, and each press of the start button runs another.
 * Each host's record is appended to one text view, followed by a completion line or the error
 * text. startProbe disables the button until onComplete or onError enables it again. The
 * listener's callbacks post their view changes to the UI thread. The IAction of the latest probe
 * is kept so that onDestroy can cancel it.
 */
package com.calvalio.networkprobe.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvalio.networkprobe.GscNetworkProbeHelper;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.listener.OnProbeListener;

import java.util.List;

/**
 * 用户一键探测页面：打开即开始一次用户触发（type 2）的探测，逐个显示每个地址的结果。
 */
public class NetworkProbeActivity extends Activity {
    private static final String EXTRA_COLOR = "color";
    private static final String EXTRA_UID = "uid";

    private TextView resultView;
    private View startView;
    private IAction action;

    /**
     * @param color main color as "#aarrggbb", used for the start button
     * @param uid   shown so the user can quote it to customer service
     */
    public static Intent getIntent(Context context, String color, String uid) {
        Intent intent = new Intent(context, NetworkProbeActivity.class);
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_UID, uid);
        return intent;
    }

    /**
     * Looks up resources by name in the app's own package at run time, so the layout, ids and
     * strings need not be in this module's R class; getIdentifier returns 0 when the name is
     * missing.
     */
    private int getResId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("gs_activity_network_probe", "layout"));
        ((TextView) findViewById(getResId("gs_id_network_probe_uid", "id"))).setText(getIntent().getStringExtra(EXTRA_UID));
        resultView = findViewById(getResId("gs_id_network_probe_result", "id"));
        startView = findViewById(getResId("gs_id_network_probe_start", "id"));
        try {
            startView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(getIntent().getStringExtra(EXTRA_COLOR))));
        } catch (RuntimeException e) {
            // no or malformed color: the layout's own color stays
        }
        startView.setOnClickListener(v -> startProbe());
        findViewById(getResId("gs_id_network_probe_close", "id")).setOnClickListener(v -> finish());
        // Probes once on open; later probes come from the start button.
        startProbe();
    }

    private void startProbe() {
        // Disabled so a second probe cannot start while one is running.
        startView.setEnabled(false);
        // Replacing the text clears the results of any earlier probe.
        resultView.setText(getString(getResId("gs_string_network_probe_probing", "string")));
        // Overwrites the held action, so only the newest probe is cancelled in onDestroy.
        action = GscNetworkProbeHelper.probeNetwork(this, 2, new OnProbeListener() {
            @Override
            public void onProbeOneHostFinish(final ProbeRecordBean record) {
                // Callbacks may arrive off the main thread, so the view update is posted to it;
                // each record is shown through its string form.
                runOnUiThread(() -> resultView.append("\n\n" + record));
            }

            @Override
            public void onComplete(List<ProbeRecordBean> records) {
                runOnUiThread(() -> {
                    resultView.append("\n\n" + getString(getResId("gs_string_network_probe_complete", "string")));
                    startView.setEnabled(true);
                });
            }

            @Override
            public void onError(final String errorMsg) {
                runOnUiThread(() -> {
                    resultView.append("\n\n" + errorMsg);
                    startView.setEnabled(true);
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a probe that is still running once the screen is gone.
        GscNetworkProbeHelper.cancel(action);
    }
}
