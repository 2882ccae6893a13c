/*
 * Shows the signed-in player's account page: it loads the account's details from the login hosts,
 * fills in the UID, account type and registration time, and builds a grid of actions that depends
 * on the account type. onCreate binds the views, attaches the listeners and only then sends the
 * request, because the response handler writes into those views. The layout stays invisible until
 * a response with data arrives; a failed request closes the page. The user read in getUserDetail
 * and the returned detail are kept in fields and reused later by the grid click handler.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.service.AiHelpService;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.usercenterlib.adapter.AccountMenuAdapter;
import com.gs.android.usercenterlib.model.AccountMenuItem;
import com.gs.android.usercenterlib.model.UserDetail;
import com.gs.android.usercenterlib.service.SyncUserTypeHelper;
import com.calvalio.networkprobe.GscNetworkProbeHelper;
import com.calvalio.networkprobe.view.NetworkProbeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The grid shows the menuItemList that the adapter was built on, so updateAccountType only has to
 * fill that list and notify the adapter.
 */
public class UserCenterActivity extends BaseActivity {

    private GridView menuGridView;
    private final List<AccountMenuItem> menuItemList = new ArrayList<>();
    private AccountMenuAdapter accountMenuAdapter;
    private View gsRlRootView;
    private View gsNetProbe;
    private TextView gsIdTvUserCenterUid;
    private View gsIdUserCenterDivider;
    private TextView gsIdTvUserCenterAccountType;
    private TextView gsIdTvUserCenterRegistrationTime;
    private View gsIdTvUserCenterAtLayout;
    private UserDetail userDetail;
    private User user;
    private TextView gsTitleUserCenter;
    /**
     * Time in milliseconds of the last grid click that was handled; zero until the first one.
     */
    private long firstClicked;

    /**
     * These values are passed to AiHelpService when the customer service item is picked on a
     * platform other than 9966; no code in this class assigns them.
     */
    public static String mRoleId;
    public static String mRoleName;
    public static String mCpServerId;
    public static String mCustomData;

    /**
     * Maps the account type to a display name through string resources: 0 email, 6 tel, 1 google,
     * 5 apple, 2 facebook, 3 tourist, 7 platform. Any other value returns null, and the caller
     * then hides the account type row.
     */
    private String getLoginTypeName(int loginType) {
        if (loginType == 0) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_email"));
        } else if (loginType == 6) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_tel"));
        } else if (loginType == 1) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_google"));
        } else if (loginType == 5) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_apple"));
        } else if (loginType == 2) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_facebook"));
        } else if (loginType == 3) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_tourist"));
        } else if (loginType == 7) {
            return getString(ResourceUtil.getStringId(this, "gs_string_account_type_platform"));
        }
        return null;
    }

    private void getUserDetail() {
        // The user is stored in a field because the success handler and the reset-password click
        // both read its UID or access key later.
        user = UserModel.getInstance().getUser();
        List<String> hosts = Host.loginHost;
        Map<String, String> params = ParamsBuilder.builder()
                .newParam("access_key", user != null ? user.getAccessKey() : "").build();
        NetworkUtil.execute(hosts, "/gapi/client/query.user.detail", params, new SimpleHttpCallback<UserDetail>(UserDetail.class, this) {
            @Override
            public void onRequestFailed(int errno, String errmsg, Map<String, Object> extra) {
                // On -101 the stored user is removed and the account-invalid callback fires before
                // the toast is shown and the page closes. Every other error only shows the toast
                // and closes the page.
                if (errno == -101) {
                    // 清除本地账号
                    UserModel.getInstance().clearUser();
                    GSCallbackHelper.onAccountInvalid();
                }
                ToastUtils.showToast(errmsg);
                finish();
            }

            @Override
            public void onRequestSuccess(UserDetail data) {
                if (data != null) {
                    // The layout is shown only once data has arrived; a success with null data
                    // leaves the page invisible.
                    gsRlRootView.setVisibility(View.VISIBLE);
                    userDetail = data;
                    gsIdTvUserCenterUid.setText(user != null ? user.getUid() : "");
                    int accountType = SyncUserTypeHelper.INSTANCE.getAccountType(userDetail);
                    updateAccountType(accountType);

                    gsIdTvUserCenterRegistrationTime.setText(userDetail.getRegTime());
                }
            }
        });
    }

    private void initView() {
        menuGridView = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_gridview"));
        gsIdTvUserCenterUid = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_uid"));
        gsIdUserCenterDivider = findViewById(ResourceUtil.getId(mContext, "gs_id_user_center_divider"));
        gsIdTvUserCenterAccountType = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_account_type"));
        gsIdTvUserCenterRegistrationTime = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_registration_time"));
        gsIdTvUserCenterAtLayout = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_user_center_at_layout"));
        gsTitleUserCenter = findViewById(ResourceUtil.getId(mContext, "gs_id_tv_title_user_center"));
        accountMenuAdapter = new AccountMenuAdapter(menuItemList, mContext);
        menuGridView.setAdapter(accountMenuAdapter);

        gsRlRootView = findViewById(ResourceUtil.getId(mContext, "gs_id_rl_root"));
        // Hidden until getUserDetail succeeds, so the empty grid and labels are never shown.
        gsRlRootView.setVisibility(View.INVISIBLE);
        gsNetProbe = findViewById(ResourceUtil.getId(mContext, "gs_id_network_monitoring"));

        // The network-probe entry stays at its layout visibility unless the probe is available.
        // Only in that case, and only on the 0914 platform, is the title shrunk to 14dp.
        if (GscNetworkProbeHelper.isAvailable(this)) {
            gsNetProbe.setVisibility(View.VISIBLE);
            if (gsTitleUserCenter != null &&
                    GameModel.getCurrentPlatform().is0914PlatForm()) {
                gsTitleUserCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
        }
    }

    private void setEvent() {
        // Branches on the id of the clicked item. The values 0 to 4 are the numbers passed to the
        // AccountMenuItem constructors in updateAccountType, so the two must stay in step.
        menuGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (firstClicked != 0) {//首先判断是否等于0,不等于0说明已经按下一次了
                // Clicks less than 1000 ms after the last handled one are dropped and do not move
                // the timestamp. Clicks at 5000, 5600 and 6100 ms: 5000 is handled, 5600 is
                // dropped (600 ms), 6100 is handled (1100 ms).
                if (System.currentTimeMillis() - firstClicked < 1000) {
                    return;//已经按下了2次
                }
            }
            // The timestamp is updated before the per-item checks, so a reset-password click made
            // before the detail has loaded still starts the 1000 ms window.
            firstClicked = System.currentTimeMillis();
            if (id == 1) {
                // 重置密码
                String email = "";
                String tel = "";
                if (userDetail == null) {
                    return;
                }
                // Email is preferred and phone is used only when email is empty, so at most one of
                // the two extras is non-empty. Both are blank if neither is set.
                if (!TextUtils.isEmpty(userDetail.getEmail())) {
                    email = userDetail.getEmail();
                } else if (!TextUtils.isEmpty(userDetail.getTel())) {
                    tel = userDetail.getTel();
                }
                Router.getInstance().build("/userCenter/UserCenterResetPwdActivity")
                        .withString("access_key", user != null ? user.getAccessKey() : "")
                        .withString("email", email)
                        .withString("tel", tel)
                        .navigation();
            } else if (id == 2) {
                //客服中心
                if (GameModel.getCurrentPlatform().is9966PlatForm()) {
                    Router.getInstance().build("/web/CustomerServiceActivity").navigation();
                } else {
                    AiHelpService.INSTANCE.showAllFAQSections(UserCenterActivity.this, mRoleId, mRoleName, mCpServerId, mCustomData);
                }

            } else if (id == 3) {
                //注销账号
                Router.getInstance().build("/userCenter/UserCenterDeleteRoleActivity")
                        .navigation();
            } else if (id == 4) {
                // 退出账号
                new LogoutTask().logout();
                // After the logout task, the cached role id and name are cleared before the host
                // is told about the logout and the page closes.
                GameModel.setRoleId(null);
                GameModel.setRoleName(null);
                GSCallbackHelper.onLogout();
                finish();
            } else if (id == 0) {
                // 游客绑定
                Router.getInstance().build("/userCenter/UserCenterTouristUpgradeActivity")
                        .withBoolean("from_user_center", true)
                        .navigation();
            }
        });

        // The probe page needs a UID, so the tap does nothing without a signed-in user that has a
        // non-empty UID.
        gsNetProbe.setOnClickListener((View v) -> {
            User user = UserModel.getInstance().getUser();
            if (user == null ||
                    TextUtils.isEmpty(user.getUid())) {
                return;
            }
            // The main colour int becomes a hex string with a leading #. Integer.toHexString
            // prints all eight digits for an opaque colour, so 0xFF3366CC gives "#ff3366cc".
            String color = "#" + Integer.toHexString(ResourceUtil.getColor(mContext, ResourceUtil.getColorId(mContext, "gs_color_main")));
            startActivity(NetworkProbeActivity.getIntent(UserCenterActivity.this, color, user.getUid()));
        });
    }

    /**
     * Has the single View parameter that Android requires of an XML onClick handler.
     */
    public void close(View view) {
        finish();
    }

    /**
     * Builds all five possible items, then appends only the ones that suit the account type to the
     * shared list. Type 3 gets bind, service and logout. Types 6, 0 and 7 get reset password,
     * service and logout. Every other type gets service and logout. Except for type 3, the delete
     * item is added before logout only when the SDK config exists and its revoke switch is on.
     */
    private void updateAccountType(int accountType) {
        // 修改密码
        AccountMenuItem modifyPsdItem = new AccountMenuItem(1);
        modifyPsdItem.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_modify"));
        modifyPsdItem.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_reset_pwd")));
        // 客服中心
        AccountMenuItem customerServiceItem = new AccountMenuItem(2);
        customerServiceItem.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_service"));
        customerServiceItem.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_customer_service")));
        // 注销账号
        AccountMenuItem deleteAccountItem = new AccountMenuItem(3);
        deleteAccountItem.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_deleteact"));
        deleteAccountItem.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_role_delete")));
        // 退出账号
        AccountMenuItem logoutItem = new AccountMenuItem(4);
        logoutItem.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_logout"));
        logoutItem.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_user_center_logout")));
        // 游客：绑定游戏账号
        AccountMenuItem bindUserItem = new AccountMenuItem(0);
        bindUserItem.setIconRes(ResourceUtil.getDrawableId(mContext, "gs_ic_sdk_uc_bind"));
        bindUserItem.setTitle(getString(ResourceUtil.getStringId(mContext, "gs_string_title_tourist_upgrade")));

        menuGridView.setNumColumns(2);
        gsIdUserCenterDivider.setVisibility(View.GONE);
        if (accountType == 3) {
            menuItemList.add(bindUserItem);
            menuItemList.add(customerServiceItem);
            menuItemList.add(logoutItem);
        } else if (accountType == 6
                || accountType == 0 || accountType == 7) {
            menuItemList.add(modifyPsdItem);
            menuItemList.add(customerServiceItem);
            if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigAccountRevokeSwitch()){
                menuItemList.add(deleteAccountItem);
            }
            menuItemList.add(logoutItem);
        } else if (accountType == 1 || accountType == 5) {
            menuItemList.add(customerServiceItem);
            if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigAccountRevokeSwitch()){
                menuItemList.add(deleteAccountItem);
            }
            menuItemList.add(logoutItem);
        } else {
            menuItemList.add(customerServiceItem);
            if (GameModel.sdkConfig != null && GameModel.sdkConfig.getConfigAccountRevokeSwitch()){
                menuItemList.add(deleteAccountItem);
            }
            menuItemList.add(logoutItem);
        }

        // The adapter does not see the appended items until it is notified.
        accountMenuAdapter.notifyDataSetChanged();

        // Uses the same account type number as the menu choice, so the label and the menu always
        // agree.
        String accountTypeName = getLoginTypeName(accountType);
        if (accountTypeName == null) {
            gsIdTvUserCenterAtLayout.setVisibility(View.GONE);
        } else {
            gsIdTvUserCenterAtLayout.setVisibility(View.VISIBLE);
            gsIdTvUserCenterAccountType.setText(accountTypeName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center"));
        initView();
        setEvent();
        getUserDetail();
    }
}
