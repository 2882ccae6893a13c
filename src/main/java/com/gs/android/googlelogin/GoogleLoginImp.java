/*
 * Wraps the Google Sign-In client for one host activity. init builds the client once, requesting
 * the email and profile scopes, the email, and a server auth code for the "server_client_id"
 * string resource. signOut clears any earlier Google account on a pool thread while isNeedWait is
 * true. doGoogleLogin shows a progress dialog, checks Play services, waits briefly on that flag
 * and starts the sign-in intent. The host passes its activity result to handleLoginResult, and
 * handleSignInResult turns it into a GoogleLoginListener call, with parseErrorMessage mapping
 * known codes to local strings. isInit, isSignOut and isNeedWait are shared between the UI thread
 * and the pool thread.
 */
package com.gs.android.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.gs.android.base.bussnessUtils.DialogUtils;
import com.gs.android.base.interfaces.IThirdLogin;
import com.gs.android.base.utils.CacheThreadPoolManager;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

public class GoogleLoginImp implements IThirdLogin {

    private String TAG = getClass().getSimpleName();
    private final int channel_type = 1;
    private static final int GOOGLE_SIGN_IN_CODE = 10086;
    private static final int GOOGLE_SIGN_IN_ERROR_HANDLE = 10010;
    private Activity mActivity;
    private GoogleSignInClient mGoogleApiClient;

    /**
     * Set false when the background sign-out loop starts and true once signOut has been called on
     * the client. A successful sign-in also sets it false.
     */
    private boolean isSignOut = true;
    private GoogleLoginListener googleLoginListener;
    private boolean isInit = false;
    /**
     * True from the call to signOut() until its background task ends. needWait polls this flag.
     */
    private boolean isNeedWait = false;

    @Override
    public void init(Activity activity) {
        // mActivity is replaced on every call, even after the first. The client, however, stays
        // bound to the activity passed on the first call.
        this.mActivity = activity;
        if (isInit) {
            return;
        }
        // The server auth code requested for this client id reaches the listener, and the activity
        // sends it to the server as google_code.
        String serverClientId = activity.getString(ResourceUtil.getStringId(activity, "server_client_id"));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope("email"), new Scope("profile"))
                .requestServerAuthCode(serverClientId).requestEmail().build();
        mGoogleApiClient = GoogleSignIn.getClient(activity, gso);
        isInit = true;
    }

    public void setGoogleLoginListener(GoogleLoginListener googleLoginListener) {
        this.googleLoginListener = googleLoginListener;
    }

    /**
     * Does nothing before init. The progress dialog opened here is closed in handleLoginResult, or
     * here when Play services are unavailable.
     */
    public void doGoogleLogin() {
        if (!isInit) {
            return;
        }
        DialogUtils.getInstance().createProgress(mActivity);
        // Returns a ConnectionResult code. Only SUCCESS goes on to the sign-in intent; any other
        // code is reported through the listener.
        int avaiable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (avaiable == ConnectionResult.SUCCESS) {
            // A no-op here, since isInit is already true on this path.
            init(mActivity);
            // Blocks the calling thread for up to 3 seconds so that the sign-out started by
            // signOut() can finish before the sign-in intent opens.
            needWait();
            Intent intent = mGoogleApiClient.getSignInIntent();
            mActivity.startActivityForResult(intent, GOOGLE_SIGN_IN_CODE);
            return;
        }
        DialogUtils.getInstance().closeProgressDialog();
        if (googleLoginListener != null) {
            String message = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_auth_failed"));
            LogUtils.d(TAG, "start_auth_errorCode=" + avaiable + ",errorMessage=" + message);
            // Example: the auth-failed text plus ":" and the code. Codes listed in
            // parseErrorMessage replace the whole message; other codes keep this suffixed text.
            message += ":" + avaiable;
            message = parseErrorMessage(avaiable, message);
            googleLoginListener.googleLoginFailed(avaiable, message);
        }
    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data, boolean isLauncherLogin) {
        // Closes the progress dialog for any request code, including ones this helper does not
        // handle.
        DialogUtils.getInstance().closeProgressDialog();
        if (requestCode == GOOGLE_SIGN_IN_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
            return true;
        }
        return false;
    }

    /**
     * Returns the given message unchanged for codes not listed. It is used both for Play services
     * availability codes and for status codes parsed from an ApiException message.
     */
    private String parseErrorMessage(int errorCode, String errorMessage) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                errorMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_unavailable"));
                break;
            // sign-in cancelled by the user
            case 12501:
                errorMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_cancel_auth"));
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                errorMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_login_config_error"));
                break;
            case ConnectionResult.SERVICE_MISSING:
                errorMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_required"));
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                errorMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_upgrade_required"));
                break;
            case ConnectionResult.NETWORK_ERROR:
                errorMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_network_error"));
                break;
            default:
                break;
        }
        return errorMessage;
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if (completedTask.isSuccessful()) {
            // Both flags are cleared, so a later needWait returns at once.
            isSignOut = false;
            isNeedWait = false;
            try {
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                if (account == null) {
                    if (googleLoginListener != null) {
                        googleLoginListener.googleLoginFailed(-1, mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_auth_failed")));
                    }
                    return;
                }
                // Only whether a server auth code arrived is logged, not the code itself.
                LogUtils.d(TAG, "server_auth_code received=" + (account.getServerAuthCode() != null));
                LogUtils.d(TAG, "id=" + account.getId());
                if (googleLoginListener != null) {
                    googleLoginListener.googleLoginSucceed(account.getServerAuthCode(), account.getId());
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            if (googleLoginListener != null) {
                String message = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_auth_failed"));
                // The exception message is appended directly to the auth-failed text.
                message += completedTask.getException().getMessage();
                LogUtils.d(TAG, "finish_auth_errorCode=-1,errorMessage=" + completedTask.getException().getMessage());
                try {
                    // An ApiException message has the form "status: text". Example: "12501: "
                    // becomes "12501" after removing ":" and trimming, so the cancel string is
                    // used. A non-empty text part makes parseInt throw, and the appended message
                    // is kept. Either way, the listener receives -1 as the error code.
                    int errorCode = Integer.parseInt(completedTask.getException().getMessage().replace(":", "").trim());
                    message = parseErrorMessage(errorCode, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                googleLoginListener.googleLoginFailed(-1, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void signOut() {
        isNeedWait = true;
        CacheThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (!isInit) {
                    // If init has not run yet, the client is built from this pool thread.
                    init(mActivity);
                }
                isSignOut = false;
                // Retries every 300 ms until a client exists. Once init has run, one pass is
                // enough.
                while (!isSignOut) {
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.signOut();
                        isSignOut = true;
                    }
                    if (!isSignOut) {
                        SystemClock.sleep(300);
                    }
                }
                // Cleared last, so needWait returns only after signOut has been issued on the
                // client.
                isNeedWait = false;
            }
        });
    }


    // Waits up to 3 seconds for the sign-out started in signOut() to finish
    private void needWait() {

        // Polls the wall clock every 200 ms. It stops once the flag clears or about 3000 ms have
        // passed, and can overshoot by up to one sleep.
        long begin = System.currentTimeMillis();
        long wasted = 0;
        while ((isNeedWait == true) && (wasted < 3000L)) {
            SystemClock.sleep(200);
            wasted = System.currentTimeMillis() - begin;
        }

    }

    public interface GoogleLoginListener {
        void googleLoginSucceed(String serverAuthCode, String id);

        void googleLoginFailed(int error, String errorMessage);
    }

}
