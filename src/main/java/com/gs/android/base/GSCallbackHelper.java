/*
 * Fans SDK events out to the game through one primary GSCallback set by init and any number of
 * extra callbacks added with addCallback, all kept in static fields. Most dispatch methods call
 * the primary callback first, if one is set, and then each extra callback in the order it was
 * registered. Login success and user upgrade reach the extra callbacks only when a primary one is
 * set, and the SKU detail results go to the primary one alone. Account invalidation, logout and
 * account switch first call AiHelpService.resetUserInfo and DcService.dcStop, and accepting or
 * ignoring the terms also requests the contract config.
 */
package com.gs.android.base;

import android.os.Bundle;

import com.gs.android.base.config.GameModel;
import com.gs.android.base.interfaces.GSCallback;
import com.gs.android.base.model.SkuDetailsEntity;
import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.service.AiHelpService;
import com.gs.android.base.service.DcService;
import com.gs.android.base.utils.CacheThreadPoolManager;
import com.gs.android.base.utils.GlobalCallbackManager;
import com.calvalio.networkprobe.GscNetworkProbeHelper;

import java.util.ArrayList;
import java.util.List;

public class GSCallbackHelper {

    /**
     * Each call to init replaces this callback rather than adding one; until init runs it is null,
     * and dispatches skip it.
     */
    private static GSCallback gsCallback;
    /**
     * Kept in registration order; nothing in this class removes entries, so a listener stays
     * registered for the life of the process.
     */
    private static final List<GSCallback> extraCallbackList = new ArrayList<>();

    public static void init(GSCallback gsCallback) {
        GSCallbackHelper.gsCallback = gsCallback;
    }

    public static void addCallback(GSCallback callback) {
        // Duplicates are rejected by equals, so registering the same instance twice still gives
        // one call per event. The primary callback is not compared, so a listener passed to both
        // init and addCallback is called twice.
        if (!extraCallbackList.contains(callback)) {
            extraCallbackList.add(callback);
        }
    }

    /**
     * 游戏合同同意
     */
    public static void onGameTermsSuccess(boolean isReport) {
        // All listeners are told first; the contract config request to Host.contractsConfigHost
        // goes out only after they return, with the app id, an empty string and the udid.
        if (gsCallback != null) {
            gsCallback.onGameTermsSuccess(isReport);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGameTermsSuccess(isReport);
            }
        }

        /**
         * 更新合同配置信息
         */
        GscNetworkProbeHelper.requestConfig(GameModel.getApplicationContext(), Host.contractsConfigHost, GameModel.getAppId(),"",GameModel.getUdid());
    }

    /**
     * 游戏合同忽略
     */
    public static void onGameTermsIgnore() {
        // Uses the same order as acceptance: the listeners first, then the contract config
        // request.
        if (gsCallback != null) {
            gsCallback.onGameTermsIgnore();
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGameTermsIgnore();
            }
        }

        /**
         * 更新合同配置信息
         */
        GscNetworkProbeHelper.requestConfig(GameModel.getApplicationContext(), Host.contractsConfigHost, GameModel.getAppId(),"",GameModel.getUdid());

    }

    /**
     * 游戏合同拒绝
     */
    public static void onGameTermsRefuse(int code, String message) {
        // Refusal only notifies the listeners and sends no config request, unlike acceptance and
        // ignoring.
        if (gsCallback != null) {
            gsCallback.onGameTermsRefuse(code, message);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGameTermsRefuse(code, message);
            }
        }
    }

    /**
     * user must not be null, because it is read here and again in the background task.
     */
    public static void onLoginSuccess(final User user) {
        // The extra callbacks are nested inside this check, so without a primary callback none of
        // them hear about the login.
        if (gsCallback != null) {
            // Every listener gets this same Bundle instance, so a change made by one listener is
            // seen by the next; expire_times is sent as text, so an expiry of 7200 becomes "7200".
            Bundle bundle = new Bundle();
            bundle.putString("uid", user.getUid());
            bundle.putString("username", user.getuName());
            bundle.putString("access_token", user.getAccessKey());
            bundle.putString("expire_times", String.valueOf(user.getExpires()));
            bundle.putString("refresh_token", user.getRefreshToken());
            bundle.putString("avatar", user.getFace());
            bundle.putString("s_avatar", user.getsFace());
            bundle.putInt("login_type", user.getLoginType());
            gsCallback.onLoginSuccess(bundle);
            if (extraCallbackList != null) {
                for (GSCallback callback : extraCallbackList) {
                    callback.onLoginSuccess(bundle);
                }
            }
        }
        // The global "login" notification with uid and mid runs on a pooled thread, whether or not
        // any GSCallback is set, and may run after this method has returned.
        CacheThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("uid", user.getUid());
                bundle.putString("mid", user.getMid());
                GlobalCallbackManager.getInstance().getCallback().callback("login", bundle);
            }
        });
    }

    public static void onLoginFailed(int code, String errorMessage) {
        if (gsCallback != null) {
            gsCallback.onLoginFailure(code, errorMessage);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onLoginFailure(code, errorMessage);
            }
        }
    }

    public static void onAccountInvalid() {
        // resetUserInfo and dcStop run before any listener, in that order; onLogout and
        // onSwitchAccount follow the same sequence.
        AiHelpService.INSTANCE.resetUserInfo();
        DcService.INSTANCE.dcStop();
        if (gsCallback != null) {
            gsCallback.onAccountInvalid();
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onAccountInvalid();
            }
        }
    }

    public static void onLogout() {
        AiHelpService.INSTANCE.resetUserInfo();
        DcService.INSTANCE.dcStop();
        if (gsCallback != null) {
            gsCallback.onLogout();
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onLogout();
            }
        }
    }

    public static void onGetUserInfoSuccess(Bundle bundle) {
        // The caller's bundle is forwarded unchanged, and every listener shares that one instance.
        if (gsCallback != null) {
            gsCallback.onGetUserInfoSuccess(bundle);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGetUserInfoSuccess(bundle);
            }
        }
    }

    public static void onGetUserInfoFailed(int code, String message) {
        if (gsCallback != null) {
            gsCallback.onGetUserInfoFailure(code, message);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onGetUserInfoFailure(code, message);
            }
        }
    }

    public static void onSwitchAccount() {
        AiHelpService.INSTANCE.resetUserInfo();
        DcService.INSTANCE.dcStop();
        if (gsCallback != null) {
            gsCallback.onSwitchAccount();
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onSwitchAccount();
            }
        }
    }

    public static void onPaySuccess(String order, String payload) {
        if (gsCallback != null) {
            gsCallback.onPaySuccess(order, payload);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onPaySuccess(order, payload);
            }
        }
    }

    public static void onPayFailed(int code, String message) {
        if (gsCallback != null) {
            gsCallback.onPayFailure(code, message);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onPayFailure(code, message);
            }
        }
    }

    public static void onUserUpgrade(User user) {
        // The extra callbacks again depend on a primary callback. A null user still produces a
        // callback with an empty bundle, and unlike login success the bundle has no avatar keys.
        if (gsCallback != null) {
            Bundle bundle = new Bundle();
            if(user != null){
                bundle.putString("uid", user.getUid());
                bundle.putString("username", user.getuName());
                bundle.putString("access_token", user.getAccessKey());
                bundle.putString("expire_times", String.valueOf(user.getExpires()));
                bundle.putString("refresh_token", user.getRefreshToken());
                bundle.putInt("login_type", user.getLoginType());
            }
            gsCallback.onUserUpgrade(bundle);
            if (extraCallbackList != null) {
                for (GSCallback callback : extraCallbackList) {
                    callback.onUserUpgrade(bundle);
                }
            }
        }
    }

    public static void onShareSuccess(int shareId, String statusMessage) {
        if (gsCallback != null) {
            gsCallback.onShareSuccess(shareId, statusMessage);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onShareSuccess(shareId, statusMessage);
            }
        }
    }

    public static void onShareFailed(int shareId, int code, String errorMessage) {
        if (gsCallback != null) {
            gsCallback.onShareFailure(shareId, code, errorMessage);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onShareFailure(shareId, code, errorMessage);
            }
        }
    }

    public static void onQueryExchangeProductsSuccess(List<String> data) {
        if (gsCallback != null) {
            gsCallback.onQueryExchangeProductsSuccess(data);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onQueryExchangeProductsSuccess(data);
            }
        }
    }

    public static void onQueryExchangeProductsFailure(int errorCode, String message) {
        if (gsCallback != null) {
            gsCallback.onQueryExchangeProductsFailure(errorCode, message);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onQueryExchangeProductsFailure(errorCode, message);
            }
        }
    }

    public static void onReceiveExchangeProductSuccess(String orderId, String productId, String message) {
        if (gsCallback != null) {
            gsCallback.onReceiveExchangeProductSuccess(orderId, productId, message);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onReceiveExchangeProductSuccess(orderId, productId, message);
            }
        }
    }

    public static void onReceiveExchangeProductFail(int errorCode, String message) {
        if (gsCallback != null) {
            gsCallback.onReceiveExchangeProductFailure(errorCode, message);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onReceiveExchangeProductFailure(errorCode, message);
            }
        }
    }

    public static void onQueryHistoryOrdersSuccess(String orders,String pageInfo) {
        // orders and pageInfo are passed on as the strings received, with no parsing here.
        if (gsCallback != null) {
            gsCallback.onQueryHistoryOrdersSuccess(orders,pageInfo);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onQueryHistoryOrdersSuccess(orders,pageInfo);
            }
        }
    }



    public static void onQueryHistoryOrdersFail(int errorCode, String message) {

        if (gsCallback != null) {
            gsCallback.onQueryHistoryOrdersFailure(errorCode, message);
        }
        if (extraCallbackList != null) {
            for (GSCallback callback : extraCallbackList) {
                callback.onQueryHistoryOrdersFailure(errorCode, message);
            }
        }
    }

    public static void queryProductSkuDetailsFail(int errorCode, String message) {
        // SKU detail failures reach only the primary callback; the extra callbacks are never told,
        // and nothing happens if init was not called.
        if (gsCallback != null) {
            gsCallback.queryProductSkuDetailsFail(errorCode, message);
        }
    }

    public static void queryProductSkuDetailsSuccess(ArrayList<SkuDetailsEntity> skuDetailsArrayList) {
        // Like the failure path, the list goes only to the primary callback, as the same instance
        // the caller passed.
        if (gsCallback != null) {
            gsCallback.queryProductSkuDetailsSuccess(skuDetailsArrayList);
        }
    }
}
