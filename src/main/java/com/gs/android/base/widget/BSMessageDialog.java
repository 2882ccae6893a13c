/*
 * Shows a message dialog with a confirm button and an optional cancel button, and reports the
 * user's choice to a MessageConfirmListener. Message and button texts can be set before or after
 * the dialog is shown. The setters keep each value in a field, and onCreate, which runs on first
 * show, applies any stored values to the views it has just found. Confirm, the cancel button, and
 * a back or outside cancel each end in a single listener call.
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
public class BSMessageDialog extends Dialog implements View.OnClickListener {

    private boolean showCancelButton;
    private Button btnConfirm;
    private Button btnCancel;
    private  MessageConfirmListener confirmListener;
    private TextView tvMessage;

    private String btnCancelText;
    private String btnOkText;
    private String message;

    public BSMessageDialog(Context context,String message,boolean showCancelButton) {
        super(context);
        this.showCancelButton = showCancelButton;
        this.message = message;
    }

    public BSMessageDialog(Context context, boolean showCancelButton) {
        super(context);
        this.showCancelButton = showCancelButton;
    }

    @Override
    public void onClick(View v) {
        // Both buttons call the listener before dismiss. dismiss does not fire the
        // OnCancelListener set in onCreate, so a button press is reported only once.
        if (v.equals(btnConfirm)){
            if (confirmListener != null){
                confirmListener.onMessageConfirm();
            }
            dismiss();
        }  else if (v.equals(btnCancel)) {
            if (confirmListener != null){
                confirmListener.onMessageCancel();
            }
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceUtil.getLayoutId(getContext(), "layout_message_dialog"));

        btnConfirm = findViewById(ResourceUtil.getId(getContext(), "gs_id_message_dialog_ok"));
        tvMessage = findViewById(ResourceUtil.getId(getContext(),"gs_id_message_dialog_message"));
        btnConfirm.setOnClickListener(this);

        btnCancel = findViewById(ResourceUtil.getId(getContext(),"gs_id_message_dialog_cancel"));
        btnCancel.setOnClickListener(this);

        // The null checks keep the layout's default texts when nothing was set before the first
        // show.
        if (this.message!=null){
            tvMessage.setText(message);
        }

        if (this.btnOkText!=null){
            btnConfirm.setText(btnOkText);
        }


        if (this.btnCancelText!=null){
             btnCancel.setText(btnCancelText);
        }

        // GONE rather than INVISIBLE, so a hidden cancel button takes no space in the layout.
        if (showCancelButton){
            btnCancel.setVisibility(View.VISIBLE);
        }else {
            btnCancel.setVisibility(View.GONE);
        }
        // This runs when the dialog is cancelled, for example by the back key. It reports the same
        // onMessageCancel as the cancel button.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confirmListener != null){
                    confirmListener.onMessageCancel();
                }
            }
        });

    }


    /**
     * Before onCreate the button is still null, so only the field is set, and onCreate applies it
     * later.
     */
    public void setBtnCancelText(String text){
        this.btnCancelText = text;
        if (btnCancel != null){
            btnCancel.setText(text);
        }
    }
    public void setBtnOkText(String text){
        this.btnOkText = text;
        if (btnConfirm != null){
            btnConfirm.setText(text);
        }
    }


    public void setConfirmListener(MessageConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    public void setMessage(String message){
        this.message = message;
        if (tvMessage != null){
            tvMessage.setText(message);
        }
    }


    public interface MessageConfirmListener{
        void onMessageCancel();

        void onMessageConfirm();

    }



}
