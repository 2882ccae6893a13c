package com.gs.android.base.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.CacheThreadPoolManager;
import com.gs.android.base.utils.ResourceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Receives the tourist file picked in GuidTouristSelectCacheFileDialog and logs in with the
 * access key it holds (the first line, as TouristUtils writes it).
 */
public abstract class BaseTouristCacheLoginActivity extends BaseActivity {
    public static final int TOUR_FILE_REQUEST_CODE = 10010;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TOUR_FILE_REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        CacheThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String accessKey = null;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    accessKey = new BufferedReader(new InputStreamReader(in)).readLine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(accessKey)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getString(ResourceUtil.getStringId(mContext, "gs_string_guest_account_wrong_file")));
                        }
                    });
                    return;
                }
                Router.getInstance().build("/emailLogin/CacheLoginActivity")
                        .withString("access_key", accessKey.trim())
                        .withInt("login_type", 3)
                        .withBoolean("fromRetrieveUsers", true)
                        .navigation();
            }
        });
    }
}
