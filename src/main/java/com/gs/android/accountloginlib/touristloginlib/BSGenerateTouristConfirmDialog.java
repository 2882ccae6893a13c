/*
 * Shows a confirm/cancel dialog before a guest account is generated, reports the choice to a
 * GenerateTouristConfirmListener and dismisses itself after either button. On API 30 (R) and
 * later, when the SDK config's tourist-save switch is on, a third link opens a
 * GuidTouristSelectCacheFileDialog for picking a saved guest file, and that child is closed
 * together with this dialog. Without a listener the buttons only dismiss.
 */
package com.gs.android.accountloginlib.touristloginlib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.utils.ResourceUtil;

public class BSGenerateTouristConfirmDialog extends Dialog implements View.OnClickListener {

    private Button btnConfirm;
    private Button btnCancel;
    private TextView tvMessage;

    /**
     * Set to true by the only constructor, so onCreate always makes the cancel button visible.
     */
    private final boolean showCancelButton;
    private GenerateTouristConfirmListener confirmListener;
    private final Activity mActivity;
    private TextView tvSelectTourist;
    /**
     * Latest file-picker dialog opened from here, kept so dismiss can close it too; each click on
     * the select link replaces it with a new instance.
     */
    private GuidTouristSelectCacheFileDialog mGuidTouristSelectCacheFileDialog;

    public interface GenerateTouristConfirmListener {
        void onGenerateTouristConfirm();

        void onGenerateTouristCancel();
    }

    public BSGenerateTouristConfirmDialog(Activity context) {
        super(context);
        this.mActivity = context;
        this.showCancelButton = true;
    }

    @Override
    public void dismiss() {
        // Closing the child first keeps the file-picker dialog from staying on screen after this
        // one is gone.
        if (this.mGuidTouristSelectCacheFileDialog != null && this.mGuidTouristSelectCacheFileDialog.isShowing()){
            this.mGuidTouristSelectCacheFileDialog.dismiss();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnConfirm)) {
            if (confirmListener != null) {
                confirmListener.onGenerateTouristConfirm();
            }
            dismiss();
        } else if (v.equals(btnCancel)) {
            if (confirmListener != null) {
                confirmListener.onGenerateTouristCancel();
            }
            dismiss();
        } else if (v.equals(tvSelectTourist)){
           this.mGuidTouristSelectCacheFileDialog = GuidTouristSelectCacheFileDialog.create(mActivity);
           this.mGuidTouristSelectCacheFileDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Views are found by resource name through ResourceUtil, so the layout and id names here
        // must match the resources exactly.
        setContentView(ResourceUtil.getLayoutId(getContext(), "layout_generate_tourist_confirm_dialog"));
        this.btnConfirm = this.findViewById(ResourceUtil.getId(getContext(), "gs_id_message_dialog_ok"));
        this.tvMessage = this.findViewById(ResourceUtil.getId(getContext(), "gs_id_generate_tourist_message"));
        btnConfirm.setOnClickListener(this);
        this.btnCancel = this.findViewById(ResourceUtil.getId(getContext(), "gs_id_message_dialog_cancel"));
        this.btnCancel.setOnClickListener(this);
        if (showCancelButton) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        this.tvSelectTourist = this.findViewById(ResourceUtil.getId(getContext(), "gs_id_message_dialog_select_tourist"));
        // Below API 30, or when the config is missing or the switch is off, the link stays hidden
        // and never gets a click listener, so onClick never sees it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigTouristSaveSwitch()){
                this.tvSelectTourist.setVisibility(View.VISIBLE);
                this.tvSelectTourist.setOnClickListener(this);
            } else {
                this.tvSelectTourist.setVisibility(View.GONE);
            }
        } else {
            this.tvSelectTourist.setVisibility(View.GONE);
        }
    }

    public void setGenerateTouristConfirmListener(GenerateTouristConfirmListener listener) {
        this.confirmListener = listener;
    }
}
