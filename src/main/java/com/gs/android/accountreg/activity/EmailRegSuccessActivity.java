/*
 * Shows the email-registration success screen; confirm runs AgreementTask.check with both flags
 * false, and the empty onBackPressed override keeps the back key from closing the screen.
 */
package com.gs.android.accountreg.activity;

import android.os.Bundle;
import android.view.View;

import com.gs.android.base.BaseActivity;
import com.gs.android.base.agreement.AgreementTask;
import com.gs.android.base.utils.ResourceUtil;

public class EmailRegSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext,"gs_activity_email_reg_success"));
    }

    public void confirm(View view) {
        AgreementTask.check(this,false,false);
    }

    @Override
    public void onBackPressed() {

    }

}
