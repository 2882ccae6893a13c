/*
 * Asks the user to pick a previously saved guest-account file: confirm launches the system
 * document picker from the owning activity, and cancel closes the dialog. The picker's result is
 * delivered to that activity under BaseTouristCacheLoginActivity.TOUR_FILE_REQUEST_CODE, so the
 * chosen file is handled there, not in this dialog. The tip text shows where the file is kept,
 * built from a localized prefix, the app name and a localized suffix.
 */
package com.gs.android.accountloginlib.touristloginlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gs.android.base.utils.PackageUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.BaseTouristCacheLoginActivity;

public class GuidTouristSelectCacheFileDialog extends Dialog implements View.OnClickListener {

    private Button btnConfirm;
    private Button btnCancel;
    private final Activity mActivity;
    private TextView tvTipContent;


    public GuidTouristSelectCacheFileDialog(Activity context) {
        super(context);
        this.mActivity = context;
    }

    public static GuidTouristSelectCacheFileDialog create(Activity activity){
        return new GuidTouristSelectCacheFileDialog(activity);
    }

    private void openAndChooseTouristMediaStoreFile(){
        // Below API 30 the confirm button does nothing and the dialog stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            Intent intent= new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The MIME filter limits the picker to documents typed as generic binary data.
            intent.setType("application/octet-stream");
            mActivity.startActivityForResult(intent,BaseTouristCacheLoginActivity.TOUR_FILE_REQUEST_CODE);
        }
    }


    @Override
    public void onClick(View v) {
        // Confirm does not dismiss, so this dialog remains open behind the document picker.
        if (v.equals(btnConfirm)) {
            openAndChooseTouristMediaStoreFile();
        } else if (v.equals(btnCancel)) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceUtil.getLayoutId(getContext(), "layout_select_old_tourist_dialog"));
        this.btnConfirm = this.findViewById(ResourceUtil.getId(getContext(), "gs_id_select_older_message_dialog_ok"));
        btnConfirm.setOnClickListener(this);
        this.btnCancel = this.findViewById(ResourceUtil.getId(getContext(), "gs_id_select_older_dialog_cancel"));
        this.tvTipContent = this.findViewById(ResourceUtil.getId(getContext(),"gs_id_select_older_tip_content"));
        this.btnCancel.setOnClickListener(this);
        String locationText = this.mActivity.getString(ResourceUtil.getStringId(this.mActivity, "gs_string_guest_account_select_location"));
        String appName = PackageUtils.getAppName(mActivity);
        // For an app named Demo the middle part reads "Documents/Demo/ ", with a space after the
        // last slash, between the two localized strings.
        String tipText = locationText + "Documents/" + appName + "/ " + this.mActivity.getString(ResourceUtil.getStringId(this.mActivity, "gs_string_guest_account_file_start"));
        this.tvTipContent.setText(tipText);
    }

}
