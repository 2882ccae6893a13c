/*
 * Keeps one lazily created shared instance that tracks the loading dialog it last created.
 * createProgress shows a new dialog only when none is showing, and closeProgressDialog dismisses
 * it if it is still visible.
 */
package com.gs.android.base.bussnessUtils;

import android.app.Activity;

/**
 * 对话框工具类
 */

public class DialogUtils {
    /**
     * 加载进度对话框
     */
    private LoadProgressDialog mProgress;
    private static DialogUtils mDialogUtils;
    public static DialogUtils getInstance() {
        if (mDialogUtils == null) {
            mDialogUtils = new DialogUtils();
        }
        return mDialogUtils;
    }
    /**
     * Only the shared reference is dropped; a dialog that is still showing is not dismissed, and
     * the next getInstance starts with no dialog tracked.
     */
    public static void destroyDialogUtils() {
        if (mDialogUtils != null) {
            mDialogUtils = null;
        }
    }
    /**
     * 关闭加载对话框
     */
    public void closeProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress.cancel();
        }
    }
    /**
     * 显示加载对话框，已在显示或页面正在关闭时不处理
     */
    public void createProgress(final Activity activity) {
        // A second call while the dialog is visible keeps the existing one instead of stacking
        // another.
        if (mProgress != null && mProgress.isShowing()) {
            return;
        }

        // A finishing activity is skipped so no dialog is attached to a window that is being torn
        // down.
        if (activity.isFinishing()) {
            return;
        }

        mProgress = new LoadProgressDialog(activity,false);
        mProgress.show();
    }

}
