/*
 * Binds an email or phone login to the current account, for use during a tourist upgrade. A
 * watcher on the username field builds email-suffix suggestions from the SDK config and shows them
 * in a dropdown; picking one rewrites the field through onItemSelect. bindSubmit checks the inputs
 * and sends the bind request. On success it saves the returned user with a login type taken from
 * the input, closes the flow and opens the success page. The from_user_center, from_pay and
 * payInfo extras received by this page are passed on both to the success page and to the
 * registration page.
 */
package com.gs.android.usercenterlib;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.bussnessUtils.TouristUtils;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.trackdata.TrackDataApi;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.BSMessageDialog;
import com.gs.android.base.widget.GSDrowdownWindow;
import com.gs.android.usercenterlib.model.PlatformBindTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserCenterBindEmailActivity extends BaseActivity implements View.OnClickListener, GSDrowdownWindow.ListItemSelectListener {

    private EditText gsIdEtUsername;
    private EditText gsIdEtPwd;
    private GSDrowdownWindow gsDrowdownWindow;
    private ImageView gsIdEtUsernameClear;
    private ImageView gsIdEtUsernameDropdown;
    private View gsIdEtPwdClear;
    private List<String> historyAccounts;
    private TextView gsIdFindPwd;

    private void initEvent() {
        // Reused on each text change: it is cleared and refilled, then handed to the dropdown.
        final List<String> emailSuffixList = new ArrayList<>();
        gsIdEtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Moving to the next field hides the clear button and the suggestions. Returning
                // false lets the default focus move still happen.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    gsIdEtUsernameClear.setVisibility(View.GONE);
                    gsDrowdownWindow.setVisibility(View.GONE);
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
                String input = gsIdEtUsername.getText().toString();
                if (input.length() > 0) {
                    emailSuffixList.clear();
                    String prefix = input;
                    String suffix = "";
                    // Everything from the first @ on is matched against each configured suffix
                    // with contains. If the config holds "@gmail.com", typing "john@g" gives
                    // prefix "john" and suffix "@g", which matches.
                    if (input.contains("@")) {
                        prefix = input.substring(0, input.indexOf("@"));
                        suffix = input.substring(input.indexOf("@"));

                        if (GameModel.sdkConfig != null) {
                            for (String configSuffix : GameModel.sdkConfig.getConfigEmailList()) {
                                if (configSuffix.contains(suffix)) {
                                    emailSuffixList.add(configSuffix);
                                }
                            }
                        }
                    }

                    // Only the dropdown label is shortened: "abcdefghij" is shown as
                    // "abcdefgh...". onItemSelect rebuilds the address from the field, not from
                    // this value.
                    if (prefix.length() > 8) {
                        prefix = prefix.substring(0, 8) + "...";
                    }

                    // An @ with no matching suffix hides the list. No @ at all offers the whole
                    // configured list.
                    if (emailSuffixList.size() == 0 && input.contains("@")) {
                        gsDrowdownWindow.setVisibility(View.GONE);
                    } else if (emailSuffixList.size() == 0 && !input.contains("@")) {
                        if (GameModel.sdkConfig != null) {
                            emailSuffixList.addAll(GameModel.sdkConfig.getConfigEmailList());
                        }
                        gsDrowdownWindow.setData(prefix, emailSuffixList);
                        gsDrowdownWindow.setVisibility(View.VISIBLE);
                    } else {
                        // When the one remaining match is exactly what follows the @, the address
                        // is already complete, so the list is hidden.
                        if (emailSuffixList.size() == 1 && emailSuffixList.get(0).equals(suffix)) {
                            gsDrowdownWindow.setVisibility(View.GONE);
                        } else {
                            gsDrowdownWindow.setData(prefix, emailSuffixList);
                            gsDrowdownWindow.setVisibility(View.VISIBLE);
                        }
                    }
                    gsIdEtUsernameClear.setVisibility(View.VISIBLE);
                } else {
                    gsIdEtUsernameClear.setVisibility(View.GONE);
                    gsDrowdownWindow.setVisibility(View.GONE);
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
                // The password clear button is shown only while the field has text.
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

    private void initView() {
        gsIdEtUsername = findViewById(ResourceUtil.getId(mContext, "gs_id_et_username"));
        gsDrowdownWindow = findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        gsIdFindPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_find_pwd"));
        gsIdEtPwd = findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd"));
        gsIdEtUsernameClear = findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_clear"));
        gsIdEtUsernameClear.setVisibility(View.GONE);
        gsIdEtUsernameDropdown = findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_dropdown"));
        gsIdEtUsernameDropdown.setOnClickListener(this);
        gsIdEtPwdClear = findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd_clear"));
        gsIdEtUsernameClear.setOnClickListener(this);
        gsIdEtPwdClear.setOnClickListener(this);
        gsDrowdownWindow.setListItemSelectListener(this);

        // The history dropdown button is hidden here, so the username field shows only the clear
        // button.
        gsIdEtUsernameDropdown.setVisibility(View.GONE);
        gsIdEtUsernameClear.setImageResource(ResourceUtil.getDrawableId(mContext, "gs_close"));
        gsIdFindPwd.setText(ResourceUtil.getStringId(this, "gs_string_forget_pwd"));
    }

    public void back(View view) {
        finish();
    }

    /**
     * Both fields must be non-empty; the first empty one shows its toast and stops. The email
     * check comes first. No format check is made before the request.
     */
    public void bindSubmit(View view) {
        String username = gsIdEtUsername.getText().toString();
        String pwd = gsIdEtPwd.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_email")));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd")));
            return;
        }
        User user = UserModel.getInstance().getUser();
        new PlatformBindTask().execute(username, pwd, user != null ? user.getAccessKey() : "", new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestFailed(int errno, String errmsg, Map<String, Object> extra) {
                // The bind type is reported as 0 when the input contains @ and 6 otherwise, the
                // same rule onRequestSuccess uses for the login type.
                CollectionApi.bind(false, username.contains("@") ? 0 : 6, errno, errmsg);
                TrackDataApi.guestUpgradeResult("3", false, errno, errmsg);
                // 800027 gets a role-conflict dialog in place of the plain error toast.
                if (errno == 800027) {
                    BSMessageDialog dialog = new BSMessageDialog(mContext, false);
                    dialog.setMessage(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict")));
                    dialog.setBtnOkText(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict_ok")));
                    dialog.show();
                } else {
                    ToastUtils.showToast(errmsg);
                }
            }

            @Override
            public void onRequestSuccess(User data) {
                // The cached tourist access key for this app is removed because the account now
                // has a bound login.
                new TouristUtils().deleteCachedTouristAccessKey(mContext, GameModel.getAppId());
                // The login type is set on the returned user before it is saved, so the saved user
                // and the reported bind carry the same type.
                if (username.contains("@")) {
                    data.setLoginType(0);
                } else {
                    data.setLoginType(6);
                }
                UserModel.getInstance().saveUser(data);
                CollectionApi.bind(true, data.getLoginType(), 0, "");
                TrackDataApi.guestUpgradeResult("3", true, 0, "");
                // finishAll runs before navigating to the success page, which receives this page's
                // flow extras.
                finishAll();
                Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity")
                        .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                        .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                        .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                        .navigation();
            }
        });
    }

    public void forgetPwd(View view) {
        // from_upgrade marks the password-recovery page as opened from the upgrade flow.
        Router.getInstance().build("/forgetPwd/ForgetPwdActivity")
                .withBoolean("from_upgrade", true)
                .navigation();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(gsIdEtUsernameClear)) {
            gsIdEtUsername.setText("");
            gsDrowdownWindow.setVisibility(View.GONE);
        } else if (view.equals(gsIdEtPwdClear)) {
            gsIdEtPwd.setText("");
            gsIdEtPwdClear.setVisibility(View.GONE);
        } else if (view.equals(gsIdEtUsernameDropdown)) {
            // The history list replaces the dropdown data only when it is non-empty; otherwise the
            // dropdown is shown with the data it already has.
            if (historyAccounts != null && historyAccounts.size() > 0) {
                gsDrowdownWindow.setData("", historyAccounts);
            }
            gsDrowdownWindow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_bind_email"));
        initView();
        initEvent();
    }

    @Override
    public void onItemSelect(String suffix) {
        String input = gsIdEtUsername.getText().toString();
        String prefix = input;
        if (input.contains("@")) {
            prefix = input.substring(0, input.indexOf("@"));
        }
        gsIdEtUsername.setText(prefix + suffix);
        gsIdEtUsername.setSelection(gsIdEtUsername.getText().toString().length());
        gsDrowdownWindow.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the page is reused with a new intent, any password that was typed is cleared.
        if (gsIdEtPwd != null) {
            gsIdEtPwd.setText("");
        }
    }

    public void register(View view) {
        User user = UserModel.getInstance().getUser();
        // Does nothing without a signed-in user, because registration needs its access key.
        if (user == null) {
            return;
        }
        String accessKey = user.getAccessKey();
        Router.getInstance().build("/emailRegistration/EmailRegistrationActivity")
                .withBoolean("touristUpgrade", true)
                .withString("access_key", accessKey)
                .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                .navigation();
    }

    /**
     * A tap anywhere on the root layout closes the suggestion dropdown.
     */
    public void rootClicked(View view) {
        gsDrowdownWindow.setVisibility(View.GONE);
    }
}
