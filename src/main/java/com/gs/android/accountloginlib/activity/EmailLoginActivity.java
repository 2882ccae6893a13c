/*
 * Runs a sign-in screen that takes an email or account name with a password. It fills the fields
 * from a saved username and password, suggests configured email suffixes in a dropdown while the
 * name is typed, and submits the pair through LoginTask. Submits are throttled to one per three
 * seconds. A failed response can open a dialog to restore a closed account, or start a reCAPTCHA
 * check that resubmits with its token. A success stores the user and saves the account, keeping
 * the password only when the remember box is ticked, then runs the agreement check.
 */
package com.gs.android.accountloginlib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.accountloginlib.model.LoginTask;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.agreement.AgreementTask;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.recaptcha.RecaptchaManager;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.BSRevokeRoleDialog;
import com.gs.android.base.widget.GSDrowdownWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailLoginActivity extends BaseActivity implements View.OnClickListener, BSRevokeRoleDialog.DeleteRoleConfirmListener, GSDrowdownWindow.ListItemSelectListener{
    private LoginTask loginTask;
    private EditText gsIdEtUsername;
    private ImageView gsIdEtUsernameClear;
    private EditText gsIdEtPwd;
    private View gsIdEtPwdClear;

    private GSDrowdownWindow gsDrowdownWindow;
    private ImageView gsIdEtUsernameDropdown;
    private List<String> historyAccounts;
    private TextView gsIdFindPwd;
    private CheckBox gsIdRembPwd;
    /**
     * Time in ms of the last accepted submit; it is reset to 0 after a reCAPTCHA success so the
     * automatic resubmit is not swallowed by the throttle.
     */
    private long lastTime = 0;
    private static final long DEFAULT_TIME = 3000L;//经验值防止手抖多次点击
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_email_login"));
        // initView must run before initEvent so the saved username is filled in before the
        // username watcher exists; otherwise that watcher would wipe the restored password and
        // untick remember.
        initView();
        initEvent();
        TrackDataApi.pageViewEvent("login_account", "login_account");
    }

    private void initView() {
        gsIdEtUsername = findViewById(ResourceUtil.getId(mContext, "gs_id_et_username"));
        // On this platform only the username hint is swapped; the rest of the screen is the same.
        if (GameModel.getCurrentPlatform().is8877PlatForm()) {
            gsIdEtUsername.setHint(ResourceUtil.getStringId(this, "gs_string_input_xm_account"));
        }
        gsDrowdownWindow = findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        gsIdFindPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_find_pwd"));
        gsIdEtPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd"));
        gsIdEtUsernameClear = findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_clear"));
        gsIdEtUsernameClear.setVisibility(View.GONE);
        gsIdEtUsernameDropdown = findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_dropdown"));
        gsIdEtUsernameDropdown.setOnClickListener(this);
        gsIdEtPwdClear = findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd_clear"));
        gsIdRembPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_remb_pwd"));
        gsIdEtUsernameClear.setOnClickListener(this);
        gsIdEtPwdClear.setOnClickListener(this);
        if(gsDrowdownWindow!=null) {
            gsDrowdownWindow.setListItemSelectListener(this);
        }
        SimpleDataModel simpleDataModel = new SimpleDataModel(this);
        gsIdEtUsernameDropdown.setVisibility(View.GONE);
        gsIdEtUsernameClear.setImageResource(ResourceUtil.getDrawableId(mContext, "gs_close"));
        gsIdFindPwd.setText(ResourceUtil.getStringId(this, "gs_string_forget_pwd"));
        String username = simpleDataModel.getUsername();
        String pwd = simpleDataModel.getPd();
        if (!TextUtils.isEmpty(username)) {
            gsIdEtUsername.setText(username);
            gsIdEtUsernameClear.setVisibility(View.VISIBLE);
        }
        // A non-empty saved password only exists if remember was ticked at the last successful
        // login (saveAccount stores "" otherwise), so the box is ticked again here.
        if (!TextUtils.isEmpty(pwd)) {
            gsIdEtPwd.setText(pwd);
            gsIdEtPwdClear.setVisibility(View.VISIBLE);
            gsIdRembPwd.setChecked(true);
        }
        // The field is nulled after the select listener was attached, so every null check below
        // turns off suffix suggestions and the history dropdown on this platform.
        if (GameModel.getCurrentPlatform().is9966PlatForm()) {
            gsDrowdownWindow = null;
        }
    }

    private void initEvent() {


        // Shared by every call of the username watcher and cleared at the start of each non-empty
        // change, so it holds only the matches for the current text.
        final List<String> emailSuffixList = new ArrayList<>();
        gsIdEtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the system still handle the Next action after the clear
                // button and dropdown are hidden.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    gsIdEtUsernameClear.setVisibility(View.GONE);
                    if (gsDrowdownWindow != null) {
                        gsDrowdownWindow.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        gsIdEtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputText = gsIdEtUsername.getText().toString();
                // Any edit to the name, including setText from onItemSelect or the clear button,
                // drops the password and unticks remember, so a saved password is never sent with
                // a different name.
                gsIdEtPwd.setText("");
                gsIdRembPwd.setChecked(false);
                if (inputText.length() > 0) {
                    emailSuffixList.clear();

                    String tempInputText = "";//用来存储输入的@号前面的邮箱字段
                    String tempEmailSuffix = "";//用来存储输入的@号及后面的服务器字段，用来进行判断比较
                    // Splits at the first '@': for "john@gm" the name part is "john" and the
                    // suffix is "@gm", and every configured entry containing "@gm" is kept as a
                    // match.
                    if(inputText.contains("@")){
                        tempInputText = inputText.substring(0, inputText.indexOf("@"));
                        tempEmailSuffix = inputText.substring(inputText.indexOf("@"));
                        if (GameModel.sdkConfig != null) {
                            for (String one : GameModel.sdkConfig.getConfigEmailList()) {
                                if (one.contains(tempEmailSuffix)) {
                                    emailSuffixList.add(one);
                                }
                            }
                        }
                    }else{
                        tempInputText = inputText;
                    }
                    // Shortens only the text shown in the dropdown: "abcdefghij" becomes
                    // "abcdefgh...". onItemSelect rebuilds the name from the field, not from this
                    // tip.
                    if(tempInputText.length() > 8) {
                        tempInputText = tempInputText.substring(0, 8) + "...";
                    }
                    //邮箱名字
                    String tips = tempInputText;
                    //邮箱类型
                    String tag = tempEmailSuffix;
                    // An '@' that matches no configured entry hides the dropdown.
                    if (emailSuffixList.size() == 0 && inputText.contains("@")) {
                        if (gsDrowdownWindow != null) {
                            gsDrowdownWindow.setVisibility(View.GONE);
                        }
                    } else if (emailSuffixList.size() == 0 && !inputText.contains("@")) {
                        if (GameModel.sdkConfig != null) {
                            emailSuffixList.addAll(GameModel.sdkConfig.getConfigEmailList());
                        }
                        if (gsDrowdownWindow != null) {
                            gsDrowdownWindow.setData(tips, emailSuffixList);
                            gsDrowdownWindow.setVisibility(View.VISIBLE);
                        }
                    } else if (emailSuffixList.size() == 1 && emailSuffixList.get(0).equals(tag)) {
                        if (gsDrowdownWindow != null) {
                            gsDrowdownWindow.setVisibility(View.GONE);
                        }
                    } else {
                        if (gsDrowdownWindow != null) {
                            gsDrowdownWindow.setData(tips, emailSuffixList);
                            gsDrowdownWindow.setVisibility(View.VISIBLE);
                        }
                    }
                    // The clear button shows for any non-empty name, whichever dropdown branch
                    // ran.
                    gsIdEtUsernameClear.setVisibility(View.VISIBLE);
                } else {
                    gsIdEtUsernameClear.setVisibility(View.GONE);
                    if (gsDrowdownWindow != null) {
                        gsDrowdownWindow.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        gsIdEtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the password clear button in step with the field, including when the
                // username watcher empties it.
                if (gsIdEtPwd.getText().length() > 0) {
                    gsIdEtPwdClear.setVisibility(View.VISIBLE);
                } else {
                    gsIdEtPwdClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void rootClicked(View view) {
        if (gsDrowdownWindow != null) {
            gsDrowdownWindow.setVisibility(View.GONE);
        }
    }

    public void loginSubmit(final View v,String recaptcha) {
        long now = System.currentTimeMillis();
        // Attempts within 3000 ms of the last accepted one are ignored: last 10000, now 12500
        // gives 2500 ≤ 3000, so nothing happens. lastTime is set before the empty-field checks, so
        // a rejected empty submit also starts the window.
        if (now-lastTime<=DEFAULT_TIME) {
            return;
        }
        lastTime = now;
        // Name and password are read from the fields on every call, so a reCAPTCHA resubmit uses
        // their current contents.
        final String username = gsIdEtUsername.getText().toString();
        final String pwd = gsIdEtPwd.getText().toString();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(GameModel.getCurrentPlatform().getLoginTip(this));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd")));
            return;
        }

        SimpleHttpCallback<User> callback = new SimpleHttpCallback<User>(User.class, this, true) {
            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // The login type is 0 for names containing '@' and 6 otherwise; the success path
                // sets the same values on the user.
                CollectionApi.login(false, username.contains("@") ? 0 : 6, false, code, message);
                // Needs both uid and access_key in the response data; this activity is the
                // dialog's listener, so the user's choice arrives in onRevokeRoleConfirm or
                // onRevokeRoleCancel.
                if (code == 800011 && data != null && data.containsKey("uid") && data.containsKey("access_key")) {// 弹出撤销注销框
                    String uid = (String) data.get("uid");
                    String accessKey = (String) data.get("access_key");
                    BSRevokeRoleDialog dialog = new BSRevokeRoleDialog(EmailLoginActivity.this, true, uid, accessKey);
                    dialog.setConfirmListener(EmailLoginActivity.this);
                    dialog.show();
                } else if (code == 200007 && data != null){
                    // On success the throttle is cleared and the same view is submitted again with
                    // the returned token; a failed check is only tracked, with no toast.
                    RecaptchaManager.recaptcha(data,new RecaptchaResultCallBack() {
                        @Override
                        public void onSuccess(String recaptcha) {
                            lastTime = 0;
                            loginSubmit(v,recaptcha);
                        }

                        @Override
                        public void onFail() {
                            TrackDataApi.loginResult("6",false,11000,"");
                        }
                    });
                } else {
                    // Any other failure shows the server message as-is.
                    TrackDataApi.loginResult("6",false,code,message);
                    ToastUtils.showToast(message);
                }
            }

            @Override
            public void onRequestSuccess(User userData) {
                // A null user is ignored, with no toast and no tracking.
                if (userData != null) {
                    if (username.contains("@")) {
                        userData.setLoginType(0);
                    } else {
                        userData.setLoginType(6);
                    }
                    // Saving "" when unticked overwrites any earlier stored password, which keeps
                    // the remember-box restore in initView consistent.
                    if (gsIdRembPwd.isChecked()) {
                        saveAccount(EmailLoginActivity.this, username, pwd);
                    } else {
                        saveAccount(EmailLoginActivity.this, username, "");
                    }
                    CollectionApi.login(true, userData.getLoginType(), false, 0, "");
                    TrackDataApi.loginResult("6",true,0,"");
                    // The user is saved before the agreement check runs.
                    UserModel.getInstance().saveUser(userData);
                    AgreementTask.check(EmailLoginActivity.this, false, false);
                }
            }
        };
        // recaptcha is null on a first attempt and holds a token only on the resubmit.
        new LoginTask().execute(username,pwd,recaptcha,callback);
    }

    /**
     * Overwrites both stored values on every call.
     */
    public void saveAccount(Context context, String username, String pwd) {
        SimpleDataModel simpleDataModel = new SimpleDataModel(context);
        simpleDataModel.saveUsername(username);
        simpleDataModel.savePd(pwd);
    }


    /**
     * Routing errors are caught and only logged, so a missing route leaves the user on this
     * screen.
     */
    public void register(View view) {
        try {
            TrackDataApi.clickEvent("login_account","register");

            Router.getInstance().build("/emailRegistration/EmailRegistrationActivity")
                    .navigation();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void forgetPwd(View view) {//忘了密码去找回密码页面
        try {
            TrackDataApi.clickEvent("login_account","pwd");

            Router.getInstance().build("/forgetPwd/ForgetPwdActivity")
                         .navigation();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * super finishes the activity as usual; the tracking event is sent afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TrackDataApi.clickEvent("login_account","return");

    }

    public void back(View view) {//点击返回
        TrackDataApi.clickEvent("login_account","return");

        finish();
    }

    /**
     * Entry point for a plain submit, which carries no reCAPTCHA token.
     */
    public void loginSubmit(View view) {
        loginSubmit(view,null);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(gsIdEtUsernameClear)) {
            // Emptying the field also triggers the username watcher, which hides the clear button
            // and clears the password.
            gsIdEtUsername.setText("");
            if (gsDrowdownWindow != null) {
                gsDrowdownWindow.setVisibility(View.GONE);
            }
        } else if (v.equals(gsIdEtPwdClear)) {
            gsIdEtPwd.setText("");
            gsIdEtPwdClear.setVisibility(View.GONE);
        } else if (v.equals(gsIdEtUsernameDropdown)) {
            // Dropdown data is replaced only when history entries exist; otherwise the dropdown
            // opens with whatever it last held.
            if (historyAccounts != null && historyAccounts.size() > 0) {
                if (gsDrowdownWindow != null) {
                    gsDrowdownWindow.setData("", historyAccounts);
                }

            }
            if (gsDrowdownWindow != null) {
                gsDrowdownWindow.setVisibility(View.VISIBLE);
            }

        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onItemSelect(String item) {//选中item摘定账号 后缀
        String username = gsIdEtUsername.getText().toString();
        // Everything from the first '@' on is replaced by the chosen item; a name without '@' gets
        // the item appended.
        if (username.contains("@")) {
            String prefix = username.substring(0, username.indexOf("@"));
            gsIdEtUsername.setText(prefix + item);
        } else {
            gsIdEtUsername.setText(username + item);

        }
        // Puts the cursor at the end of the new text.
        gsIdEtUsername.setSelection(gsIdEtUsername.getText().toString().length());
        // The hide must come after setText, because the watcher fired by setText may have just
        // made the dropdown visible again.
        if(gsDrowdownWindow!=null){
            gsDrowdownWindow.setVisibility(View.GONE);
        }
    }
    //邮箱登录恢复账号
    @Override
    public void onRevokeRoleCancel() {
         TrackDataApi.loginResult("6",false, 11002,"");
    }

    @Override
    public void onRevokeRoleConfirm(String uid, String access_key) {
        // Uses the uid and access key that the failed login response handed to the dialog.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/restore.account", ParamsBuilder
                .builder()
                .newParam("access_key", access_key)
                .newParam("uid", uid)
                .build(), new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // A failed restore is tracked with its own code and shows the server message.
                TrackDataApi.loginResult("6",false, 11001,"");
                ToastUtils.showToast(message);
            }

            @Override
            public void onRequestSuccess(User userData) {
                if (userData != null) {
                    // The login type is taken from the field's current text, using the same '@'
                    // rule as loginSubmit.
                    if (gsIdEtUsername.getText().toString().contains("@")) {
                        userData.setLoginType(0);
                    } else {
                        userData.setLoginType(6);
                    }
                    TrackDataApi.loginResult("6",true, 0,"");
                    // The access key from the dialog is set on the user before it is saved.
                    userData.setAccessKey(access_key);
                    UserModel.getInstance().saveUser(userData);
                    ToastUtils.showToast(getString(ResourceUtil.getStringId(EmailLoginActivity.this, "gs_string_revoke_account_success")));
                    // Closes all activities and then opens the welcome screen; routing errors
                    // there are only logged.
                    finishAll();
                    try {
                        Router.getInstance().build("/loginMenu/WelcomeActivity")
                                .navigation();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null user only closes this screen.
                    finish();
                }

            }
        });
    }

}
