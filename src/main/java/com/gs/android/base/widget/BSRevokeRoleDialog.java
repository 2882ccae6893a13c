/*
 * Shows a confirmation dialog for revoking a role and, on confirm, hands the uid and access_key
 * given at construction back to a DeleteRoleConfirmListener. Confirm and the cancel button each
 * call the listener and then dismiss. A back or outside cancel reports through the
 * OnCancelListener set in onCreate. Views exist only after onCreate, which runs when the dialog is
 * first shown.
 */
package com.gs.android.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gs.android.base.utils.ResourceUtil;

/**
 * 信息回调框
 */
public class BSRevokeRoleDialog extends Dialog implements View.OnClickListener {

    private final boolean showCancelButton;
    private final String uid;
    private final String access_key;
    private Button btnConfirm;
    private Button btnCancel;
    private DeleteRoleConfirmListener confirmListener;
    private TextView tvMessage;

    public BSRevokeRoleDialog(Context context, boolean showCancelButton,
                              String uid, String access_key) {
        super(context);
        this.showCancelButton = showCancelButton;
        this.uid = uid;
        this.access_key = access_key;
    }


    @Override
    public void onClick(View v) {
        // The listener receives the constructor's uid and access_key unchanged; the dialog itself
        // does nothing else with them.
        if (v.equals(btnConfirm)){
            if (confirmListener != null){
                confirmListener.onRevokeRoleConfirm(uid, access_key);
            }
            dismiss();
        }  else if (v.equals(btnCancel)) {
            if (confirmListener != null){
                confirmListener.onRevokeRoleCancel();
            }
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceUtil.getLayoutId(getContext(), "layout_delete_role_dialog"));

        btnConfirm = findViewById(ResourceUtil.getId(getContext(), "gs_id_under_delete_revoke"));
        tvMessage = findViewById(ResourceUtil.getId(getContext(), "gs_id_under_delete_message"));
        btnConfirm.setOnClickListener(this);

        btnCancel = findViewById(ResourceUtil.getId(getContext(), "gs_id_under_delete_cancel"));
        btnCancel.setOnClickListener(this);


        // With showCancelButton false the cancel button is removed from the layout, so a back or
        // outside cancel is the only way to reach onRevokeRoleCancel.
        if (showCancelButton){
            btnCancel.setVisibility(View.VISIBLE);
        }else {
            btnCancel.setVisibility(View.GONE);
        }
        // Button presses use dismiss, which does not fire this, so each close is reported once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confirmListener != null){
                    confirmListener.onRevokeRoleCancel();
                }
            }
        });

    }

    public void setConfirmListener(DeleteRoleConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    /**
     * The text is not stored, so a call made before the dialog is first shown has no effect and
     * the layout's own message stays.
     */
    public void setMessage(String message){
        if (tvMessage != null){
            tvMessage.setText(message);
        }
    }



    public interface DeleteRoleConfirmListener{
        void onRevokeRoleCancel();

        void onRevokeRoleConfirm(String uid, String access_key);

    }



}
