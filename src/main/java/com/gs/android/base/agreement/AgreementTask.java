package com.gs.android.base.agreement;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.base.router.launcher.Router;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.TouristLoginModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ActivityManager;
import com.gs.android.base.utils.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * The step after every successful login, run once the user is saved.
 */
public class AgreementTask {

    /**
     * Asks the server for the game's current user agreement: data {url, type, agreement_version},
     * all strings. If there is one and the logged-in uid has not read that version (the records
     * AgreementTipActivity saves), the login screens close and AgreementTipActivity shows it.
     * Otherwise, and when the request fails, the login screens close and the login goes on: a
     * tourist not restored from a saved key (sdcard false) gets the upgrade prompt when
     * TouristLoginModel asks for it, everyone else the welcome screen, which reports the login.
     */
    public static void check(final Activity activity, final boolean isTourist, final boolean sdcard) {
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/query.agreement", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                String version = data == null ? null : (String) data.get("agreement_version");
                if (!TextUtils.isEmpty(version) && !hasRead(activity, version)) {
                    ActivityManager.getInstance().finishAllActivity();
                    Router.getInstance().build("/web/AgreementTipActivity")
                            .withString("url", (String) data.get("url"))
                            .withString("type", (String) data.get("type"))
                            .withString("agreement_version", version)
                            .withBoolean("sdcard", sdcard)
                            .navigation();
                    return;
                }
                next(isTourist, sdcard);
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                next(isTourist, sdcard);
            }
        });
    }

    private static boolean hasRead(Context context, String version) {
        User user = UserModel.getInstance().getUser();
        String json = new SimpleDataModel(context).getAgreementData();
        if (user == null || TextUtils.isEmpty(json)) {
            return false;
        }
        List<AgreementReadModel> list = JsonUtils.jsonToList(json, AgreementReadModel.class);
        if (list != null) {
            for (AgreementReadModel model : list) {
                if (user.getUid().equals(model.getUid())) {
                    return model.isRead() && version.equals(model.getAgreementVersion());
                }
            }
        }
        return false;
    }

    private static void next(boolean isTourist, boolean sdcard) {
        ActivityManager.getInstance().finishAllActivity();
        if (isTourist && !sdcard && new TouristLoginModel(GameModel.getApplicationContext()).shouldShowTouristUpgrade()) {
            Router.getInstance().build("/touristLogin/TouristSecondLoginActivity").navigation();
        } else {
            Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
        }
    }
}
