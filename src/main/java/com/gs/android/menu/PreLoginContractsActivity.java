/*
 * Shows the pre-login agreement screen: it fetches a terms config, decides from it and from the
 * stored read result whether the terms must be shown at all, and if so builds one checkbox row per
 * configured agreement. Each checkbox change is mirrored into the static AgreementConstant
 * statuses, which also let showView restore the ticks after a configuration change rebuilds the
 * layout. The start button is enabled only while every required row is ticked. Accepting sends the
 * four statuses to the server, stores a read record with the terms version, reports the outcome
 * through GSCallbackHelper and closes; refusing or pressing back reports a refusal instead.
 */
package com.gs.android.menu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.LocalConfigManager;
import com.gs.android.base.constant.AgreementConstant;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.GameSpUtils;
import com.gs.android.base.utils.JsonUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.menu.model.TermsItem;
import com.gs.android.menu.model.TermsReadModel;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreLoginContractsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Keys read from the config response in loadData; the three integer flags must arrive as
     * Double values for the casts there to work.
     */
    private static final String FLAG_SHOW_AGREEMENT_STATE = "show_agreement_state";
    private static final String FLAG_SHOW_ITEM_STATE = "show_item_state";
    private static final String FLAG_SHOW_UPDATE_STATE = "show_update";
    private static final String FLAG_ITEM_VERSION = "item_version";
    /**
     * Preference key counting how many times the notification permission has been requested,
     * across launches.
     */
    private static final String KEY_POST_PERMISSION_COUNT = "key_post_permission_count";

    /**
     * agreement_type values from the config; also stored as each checkbox's tag so
     * onCheckedChanged can tell the rows apart.
     */
    private static final int TERMS_USAGE = 3;
    private static final int TERMS_PERSONAL_PRIVACY = 4;
    private static final int TERMS_THIRD_PRIVACY = 5;
    private static final int TERMS_NIGHT_PUSH = 6;

    private String TAG = getClass().getSimpleName();

    private LinearLayout gsIdTermsContainer;
    private View gsIdTermsRoot;
    private Button gsIdBtnAllAgree;
    private Button gsIdBtnStart;

    /**
     * Each of these four fields is set by addTermsView to the row of its type, or by
     * initDefaultView to a detached checked box; it stays null if neither ran, and syncData then
     * reports that status as 0.
     */
    private CheckBox gsIdTermsNightPushCheckbox;
    private CheckBox gsIdTermsUserContracts;
    private CheckBox gsIdTermsPrivatePolicy;
    private CheckBox gsIdTermsThirdPolicy;

    /**
     * Rows whose item has mustSelect == 1; the start button is enabled only when all of these are
     * checked.
     */
    private Set<CheckBox> requiredCheckBoxSet = new HashSet<>();
    private Set<CheckBox> optionalCheckBoxSet = new HashSet<>();

    /**
     * Time of the last accepted button click, used by onClick to drop clicks less than 1000 ms
     * apart.
     */
    private long firstClicked;
    /**
     * Terms version from the config; it is saved with the read record and compared with it on the
     * next launch.
     */
    private String itemVersion = "0";
    /**
     * Format string from the night-push item; showTips fills in today's date.
     */
    private String nightPushTip = "";
    /**
     * Raw JSON of agreement_config_list; initDefaultView treats an empty value as having no config
     * rows.
     */
    private String mConfigList = "";
    /**
     * Config response kept only when the terms screen is actually shown; it stays null on the
     * failure path.
     */
    private Map<String, Object> mConfigData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The statuses are static and may hold values from an earlier run, so they are cleared
        // before showView reads them back into the checkboxes.
        super.onCreate(savedInstanceState);
        // 初始化状态
        AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS = 0;
        AgreementConstant.ENABLE__USER_AGREEMENT_STATUS = 0;
        AgreementConstant.ENABLE__PRIVACY_AGREEMENT_STATUS = 0;
        AgreementConstant.ENABLE__THIRD_AGREEMENT_STATUS = 0;
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_pre_login_contracts_new"));
        initView();
        loadData();
    }


    /**
     * Binds the layout views and puts the screen in its waiting state, start disabled and greyed
     * and the terms hidden, until loadData decides whether to show anything.
     */
    private void initView() {
        gsIdTermsContainer = findViewById(ResourceUtil.getId(this, "gs_id_terms_container"));
        gsIdTermsRoot = findViewById(ResourceUtil.getId(this, "gs_id_terms_root"));
        gsIdBtnAllAgree = findViewById(ResourceUtil.getId(this, "gs_id_btn_all_agree"));
        gsIdBtnAllAgree.setOnClickListener(this);
        gsIdBtnStart = findViewById(ResourceUtil.getId(this, "gs_id_btn_start"));
        gsIdBtnStart.setOnClickListener(this);
        gsIdBtnStart.setBackgroundResource(ResourceUtil.getDrawableId(this, "gs_gray_bg"));
        gsIdBtnStart.setTextColor(ResourceUtil.getColor(this, ResourceUtil.getColorId(this, "gs_color_C0C0C0")));
        gsIdBtnStart.setEnabled(false);
        gsIdTermsRoot.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the config and chooses one outcome: skip the screen, refuse with "contracts empty",
     * or show the terms.
     */
    private void loadData() {
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/config", null, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                // A null payload is handled exactly like a failed request.
                if (data == null) {
                    onRequestFailed(-1, "", null);
                    return;
                }
                // Each flag starts from the local config value and is overridden by the server
                // value when present; a server value of 1.0 becomes 1 after the casts.
                int needShowAgreement = Integer.parseInt(LocalConfigManager.getInstance().getShowAgreementView());
                if (data.containsKey(FLAG_SHOW_AGREEMENT_STATE)) {
                    needShowAgreement = (int) (double) data.get(FLAG_SHOW_AGREEMENT_STATE);
                }
                int needShowItem = Integer.parseInt(LocalConfigManager.getInstance().getShowGameItems());

                if (data.containsKey(FLAG_SHOW_ITEM_STATE)) {
                    needShowItem = (int) (double) data.get(FLAG_SHOW_ITEM_STATE);
                }

                // show_update defaults to 0, meaning a changed terms version alone does not bring
                // the screen back.
                int needShowUpdate = 0;
                if (data.containsKey(FLAG_SHOW_UPDATE_STATE)) {
                    needShowUpdate = (int) (double) data.get(FLAG_SHOW_UPDATE_STATE);
                }

                if (data.containsKey(FLAG_ITEM_VERSION)) {
                    itemVersion = (String) data.get(FLAG_ITEM_VERSION);
                }

                // show_agreement_state == 1 skips the screen without asking for the notification
                // permission, unlike the two read-record skips below.
                if (needShowAgreement == 1) {
                    //直接过
                    GSCallbackHelper.onGameTermsIgnore();
                    finish();
                    return;
                }

                if (needShowItem == 0) {
                    GSCallbackHelper.onGameTermsRefuse(-100, "contracts empty");
                    finish();
                    return;
                }

                SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);
                String existResult = simpleDataModel.getAgreeTermsResult();
                TermsReadModel readModel = JsonUtils.fromJson(existResult, TermsReadModel.class);
                // Both checks together skip the screen whenever the terms were read before and
                // either show_update is 0 or the stored version matches. Example: stored version
                // "2", server "3": with show_update 0 the screen is skipped, with show_update 1 it
                // is shown again.
                if (needShowUpdate == 0 && readModel != null && readModel.isRead() && !itemVersion.equals(readModel.getTermsVersion())) {
                    GSCallbackHelper.onGameTermsIgnore();
                    requestPushPermissions();
                    finish();
                    return;
                }
                if (readModel != null && readModel.isRead() && itemVersion.equals(readModel.getTermsVersion())) {
                    GSCallbackHelper.onGameTermsIgnore();
                    requestPushPermissions();
                    finish();
                    return;
                }
                // Kept before showView because showView builds nothing while mConfigData is null.
                mConfigData = data;

                gsIdTermsRoot.setVisibility(View.VISIBLE);
                showView();
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                CollectionApi.simpleLogWithAction("game_terms", false, code, message);
                if (LocalConfigManager.getInstance().isShowGameItems() || LocalConfigManager.getInstance().isShowAgreementView()) {
                    if (LocalConfigManager.getInstance().isShowGameItems()) {
                        SimpleDataModel simpleDataModel = new SimpleDataModel(PreLoginContractsActivity.this);
                        String existResult = simpleDataModel.getAgreeTermsResult();
                        TermsReadModel readModel = JsonUtils.fromJson(existResult, TermsReadModel.class);
                        if (readModel != null && readModel.isRead()) {
                            GSCallbackHelper.onGameTermsIgnore();
                            requestPushPermissions();
                            finish();
                            return;
                        }
                        ToastUtils.showToast(message);
                        // mConfigData is null here, so showView adds no rows; the required set
                        // stays empty and the start button stays disabled because
                        // onCheckStateChanged never runs, leaving all-agree, close or back as the
                        // way on.
                        gsIdTermsRoot.setVisibility(View.VISIBLE);
                        showView();
                    } else {
                        GSCallbackHelper.onGameTermsIgnore();
                        finish();
                    }
                } else {
                    //不展示接口配置
                    GSCallbackHelper.onGameTermsRefuse(-100, "contracts empty");
                    finish();
                }
            }
        });
    }

    /**
     * Runs from the all-agree click; when there is no config or no config list, each still-null
     * checkbox field gets a new detached box that is already checked, so syncData reports every
     * status as 1. With a config list present it does nothing.
     */
    private void initDefaultView() {
        if (mConfigData == null || TextUtils.isEmpty(mConfigList)) {
            if (gsIdTermsNightPushCheckbox == null) {
                gsIdTermsNightPushCheckbox = new CheckBox(this);
                gsIdTermsNightPushCheckbox.setChecked(true);
            }
            if (gsIdTermsUserContracts == null) {
                gsIdTermsUserContracts = new CheckBox(this);
                gsIdTermsUserContracts.setChecked(true);
            }
            if (gsIdTermsPrivatePolicy == null) {
                gsIdTermsPrivatePolicy = new CheckBox(this);
                gsIdTermsPrivatePolicy.setChecked(true);
            }
            if (gsIdTermsThirdPolicy == null) {
                gsIdTermsThirdPolicy = new CheckBox(this);
                gsIdTermsThirdPolicy.setChecked(true);
            }
        }
    }


    /**
     * The list is written back to JSON and parsed as TermsItem objects; a missing, empty or null
     * list adds no rows and leaves the start button as it is.
     */
    private void showView() {
        if (mConfigData != null) {
            mConfigList = JsonUtils.toJson(mConfigData.get("agreement_config_list"));
            LogUtils.d(TAG, "agreement_config_list=" + mConfigList);
            if (!TextUtils.isEmpty(mConfigList)) {
                List<TermsItem> termsItemList = JsonUtils.jsonToList(mConfigList, TermsItem.class);
                if (termsItemList != null && termsItemList.size() > 0) {
                    TermsItem termsItem = termsItemList.get(0);
                    LogUtils.d(TAG, "termsItem=" + termsItem.toString());
                    for (final TermsItem item : termsItemList) {
                        addTermsView(item);
                    }
                    // The ticks are restored from the static statuses: 0 after onCreate, and the
                    // last user choices after onConfigurationChanged.
                    if (gsIdTermsNightPushCheckbox != null) {
                        gsIdTermsNightPushCheckbox.setChecked(AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS == 1);
                    }
                    if (gsIdTermsUserContracts != null) {
                        gsIdTermsUserContracts.setChecked(AgreementConstant.ENABLE__USER_AGREEMENT_STATUS == 1);
                    }
                    if (gsIdTermsPrivatePolicy != null) {
                        gsIdTermsPrivatePolicy.setChecked(AgreementConstant.ENABLE__PRIVACY_AGREEMENT_STATUS == 1);
                    }
                    if (gsIdTermsThirdPolicy != null) {
                        gsIdTermsThirdPolicy.setChecked(AgreementConstant.ENABLE__THIRD_AGREEMENT_STATUS == 1);
                    }
                    // Called directly because setChecked only notifies listeners when the state
                    // changes, and the start button must still reflect the current required rows.
                    onCheckStateChanged();
                }
            }
        }
    }

    /**
     * Inflates one row for a config item, renders its HTML text, links its detail area to the full
     * agreement page and files the checkbox as required or optional. Items with an unknown type
     * are inflated but never added to the screen.
     */
    private void addTermsView(final TermsItem termsItem) {
        View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "gs_game_terms_item_layout"), null);
        CheckBox cbTerms = view.findViewById(ResourceUtil.getId(this, "gs_id_terms_name_checkbox"));
        TextView tvBtnDetail = view.findViewById(ResourceUtil.getId(this, "gs_id_terms_btn_detail"));
        RelativeLayout relativeLayout = view.findViewById(ResourceUtil.getId(this, "rl_gs_id_terms_btn_detail"));
        ImageView arrowIv = view.findViewById(ResourceUtil.getId(this, "gs_id_terms_usage_btn_detail_arrow"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dip2px(this, 16);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (!TextUtils.isEmpty(termsItem.getShowContent())) {
                String content = termsItem.getShowContent();
                // Before Android N the HTML color is not applied, so it is read by hand: the seven
                // characters after "color:" and any spaces, so "color: #FF8800" and "color:#FF8800"
                // both give "#FF8800". Content without a colour keeps the default text colour.
                int colorIndex = content.indexOf("color:");
                String color = colorIndex < 0 ? "" : content.substring(colorIndex + 6).trim();
                if (color.length() >= 7) {
                    cbTerms.setTextColor(Color.parseColor(color.substring(0, 7)));
                }
            }
        }
        switch (termsItem.getAgreementType()) {
            case TERMS_USAGE:
                //用户服务条款
                gsIdTermsUserContracts = cbTerms;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent()));
                }
                cbTerms.setOnCheckedChangeListener(this);
                cbTerms.setTag(TERMS_USAGE);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.getInstance().build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreementDetailUrl())
                                .navigation();
                    }
                });
                // This row is added without layoutParams, so it gets no 16dp top margin, unlike
                // the other types.
                gsIdTermsContainer.addView(view);
                // Any value other than 1 makes the row optional, so it does not hold back the
                // start button.
                if (termsItem.getMustSelect() == 1) {
                    requiredCheckBoxSet.add(cbTerms);
                } else {
                    optionalCheckBoxSet.add(cbTerms);
                }
                break;

            case TERMS_PERSONAL_PRIVACY:
                // 隐私协议
                gsIdTermsPrivatePolicy = cbTerms;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent()));
                }
                cbTerms.setOnCheckedChangeListener(this);
                cbTerms.setTag(TERMS_PERSONAL_PRIVACY);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.getInstance().build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreementDetailUrl())
                                .navigation();
                    }
                });
                gsIdTermsContainer.addView(view, layoutParams);
                if (termsItem.getMustSelect() == 1) {
                    requiredCheckBoxSet.add(cbTerms);
                } else {
                    optionalCheckBoxSet.add(cbTerms);
                }
                break;

            case TERMS_THIRD_PRIVACY:
                // 第三方隐私协议
                gsIdTermsThirdPolicy = cbTerms;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent()));
                }
                cbTerms.setOnCheckedChangeListener(this);
                cbTerms.setTag(TERMS_THIRD_PRIVACY);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.getInstance().build("/web/AgreementFullActivity")
                                .withString("url", termsItem.getAgreementDetailUrl())
                                .navigation();
                    }
                });
                gsIdTermsContainer.addView(view, layoutParams);
                if (termsItem.getMustSelect() == 1) {
                    requiredCheckBoxSet.add(cbTerms);
                } else {
                    optionalCheckBoxSet.add(cbTerms);
                }
                break;

            case TERMS_NIGHT_PUSH:
                //夜间推送
                gsIdTermsNightPushCheckbox = cbTerms;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    cbTerms.setText(Html.fromHtml(termsItem.getShowContent()));
                }
                cbTerms.setOnCheckedChangeListener(this);
                cbTerms.setTag(TERMS_NIGHT_PUSH);
                // The night-push row has no detail page, so its detail text and arrow are hidden
                // and no click handler is set.
                tvBtnDetail.setVisibility(View.GONE);
                arrowIv.setVisibility(View.GONE);
                gsIdTermsContainer.addView(view, layoutParams);
                if (termsItem.getMustSelect() == 1) {
                    requiredCheckBoxSet.add(cbTerms);
                } else {
                    optionalCheckBoxSet.add(cbTerms);
                }
                nightPushTip = termsItem.getNightAgreementTips();
                break;

            default:
        }

    }

    /**
     * 拒绝服务条款，关闭页面
     */
    public void close(View view) {
        // -101 marks a user refusal, distinct from the -100 "contracts empty" outcome in loadData.
        GSCallbackHelper.onGameTermsRefuse(-101, "user refuse");
        PreLoginContractsActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is treated the same as refusing the terms.
        close(null);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is always one of the TERMS_ constants set in addTermsView; the cast would fail
        // on a checkbox without a tag.
        int tag = (int) buttonView.getTag();
        switch (tag) {
            case TERMS_USAGE:
                AgreementConstant.ENABLE__USER_AGREEMENT_STATUS = isChecked ? 1 : 0;
                break;
            case TERMS_PERSONAL_PRIVACY:
                AgreementConstant.ENABLE__PRIVACY_AGREEMENT_STATUS = isChecked ? 1 : 0;
                break;
            case TERMS_THIRD_PRIVACY:
                AgreementConstant.ENABLE__THIRD_AGREEMENT_STATUS = isChecked ? 1 : 0;
                break;
            case TERMS_NIGHT_PUSH:
                AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS = isChecked ? 1 : 0;
                // Ticking night push shows the tip toast immediately, including when all-agree
                // ticks it.
                if (isChecked) {
                    showTips();
                }
                break;
            default:
                break;
        }
        onCheckStateChanged();
    }


    /**
     * Enables start only if every required checkbox is checked; an empty required set leaves it
     * enabled. Example: two required rows with one unticked gives disabled, grey background and
     * grey text.
     */
    private void onCheckStateChanged() {
        boolean enable = true;
        for (CheckBox checkBox : requiredCheckBoxSet) {
            LogUtils.e("sys", "++++++" + checkBox.isChecked() + "+++++" + checkBox.getTag());
            if (!checkBox.isChecked()) {
                enable = false;
                break;
            }
        }
        if (enable) {
            gsIdBtnStart.setBackgroundResource(ResourceUtil.getDrawableId(this, "gs_outline_bg"));
            gsIdBtnStart.setTextColor(ResourceUtil.getColor(this, ResourceUtil.getColorId(this, "gs_color_main")));
            gsIdBtnStart.setEnabled(true);
        } else {
            gsIdBtnStart.setBackgroundResource(ResourceUtil.getDrawableId(this, "gs_gray_bg"));
            gsIdBtnStart.setTextColor(ResourceUtil.getColor(this, ResourceUtil.getColorId(this, "gs_color_C0C0C0")));
            gsIdBtnStart.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share one timestamp, so a second click on either within 1000 ms of the last
        // accepted click is ignored.
        if (firstClicked != 0 && System.currentTimeMillis() - firstClicked < 1000) {
            return;
        }
        LogUtils.d("PreLoginContractsActivity", "clicked");
        firstClicked = System.currentTimeMillis();
        if (v.equals(gsIdBtnAllAgree)) {
            // 全部同意
            for (CheckBox checkBox : requiredCheckBoxSet) {
                // Each setChecked fires onCheckedChanged, so the statuses and the start button
                // update row by row before the sync.
                checkBox.setChecked(true);
            }
            for (CheckBox checkBox : optionalCheckBoxSet) {
                checkBox.setChecked(true);
            }
            // All-agree syncs and leaves straight away, without the user pressing start.
            initDefaultView();
            syncData();
        } else if (v.equals(gsIdBtnStart)) {
            syncData();
        }
    }

    /**
     * The current checkbox states, with null counted as 0, overwrite the static statuses; the
     * night-push value is also kept in preferences. The four statuses plus a timestamp go to the
     * sync endpoint.
     */
    private void syncData() {
        Map<String, String> param = new HashMap<>(2);
        JsonObject agreeData = new JsonObject();
        int nightAgreementStatus = gsIdTermsNightPushCheckbox != null && gsIdTermsNightPushCheckbox.isChecked() ? 1 : 0;
        AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS = nightAgreementStatus;
        GameSpUtils.getInstance().putInt("night_agreement_status", nightAgreementStatus);
        int userAgreementStatus = gsIdTermsUserContracts != null && gsIdTermsUserContracts.isChecked() ? 1 : 0;
        AgreementConstant.ENABLE__USER_AGREEMENT_STATUS = userAgreementStatus;
        int privacyAgreementStatus = gsIdTermsPrivatePolicy != null && gsIdTermsPrivatePolicy.isChecked() ? 1 : 0;
        AgreementConstant.ENABLE__PRIVACY_AGREEMENT_STATUS = privacyAgreementStatus;
        int thirdAgreementStatus = gsIdTermsThirdPolicy != null && gsIdTermsThirdPolicy.isChecked() ? 1 : 0;
        AgreementConstant.ENABLE__THIRD_AGREEMENT_STATUS = thirdAgreementStatus;
        agreeData.addProperty("night_agreement_status", AgreementConstant.ENABLE__NIGHT_AGREEMENT_STATUS);
        agreeData.addProperty("user_agreement_status", AgreementConstant.ENABLE__USER_AGREEMENT_STATUS);
        agreeData.addProperty("privacy_agreement_status", AgreementConstant.ENABLE__PRIVACY_AGREEMENT_STATUS);
        agreeData.addProperty("third_agreement_status", AgreementConstant.ENABLE__THIRD_AGREEMENT_STATUS);
        param.put("agreement_data", agreeData.toString());
        param.put("ts", String.valueOf(System.currentTimeMillis()));
        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/sync_agreement_status", param, new BasicHttpCallback(this) {

            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                // The sync result does not change the outcome: success and failure both finish
                // through returnToGame.
                returnToGame();
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                returnToGame();
            }
        });

    }


    /**
     * On Android 13 and above, when the local config allows it, asks for notification permission
     * if it is not granted, at most three times in total because the count is stored before each
     * request.
     */
    private void requestPushPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && LocalConfigManager.getInstance().isAutoRequestNotifyPermission()) {
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                LogUtils.d(TAG, "start request push permission");
                int count = GameSpUtils.getInstance().getInt(KEY_POST_PERMISSION_COUNT, 0);
                if (count < 3) {
                    LogUtils.d(TAG, "start request push permission，count is " + count);
                    GameSpUtils.getInstance().putInt(KEY_POST_PERMISSION_COUNT, count + 1);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            } else {
                LogUtils.d(TAG, "hava had  push permission");
            }
        }
    }

    /**
     * The saved read record, with read = true and itemVersion, is what loadData compares on the
     * next launch to decide whether to skip the screen.
     */
    private void returnToGame() {
        SimpleDataModel simpleDataModel = new SimpleDataModel(this);
        TermsReadModel termsReadModel = new TermsReadModel();
        termsReadModel.setRead(true);
        termsReadModel.setTermsVersion(itemVersion);
        boolean nightPush = gsIdTermsNightPushCheckbox != null && gsIdTermsNightPushCheckbox.isChecked();
        termsReadModel.setEnableNightPush(nightPush);
        simpleDataModel.saveTermsAgreeResult(JsonUtils.toJson(termsReadModel));
        if (nightPush) {
            showTips();
        }

        GSCallbackHelper.onGameTermsSuccess(nightPush);
        requestPushPermissions();
        finish();
    }

    /**
     * Fills the first format argument of the tip with today's date in yyyy-MM-dd form; an empty
     * tip shows nothing.
     */
    private void showTips() {
        if (TextUtils.isEmpty(nightPushTip)) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ToastUtils.showToast(String.format(nightPushTip, time));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old checkboxes belong to the discarded layout, so the sets are replaced before
        // showView refills them from the new rows.
        requiredCheckBoxSet = new HashSet<>();
        optionalCheckBoxSet = new HashSet<>();
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_pre_login_contracts_new"));
        // Visibility is read from the old root before initView replaces it and hides the new one.
        boolean needShow = false;
        if (gsIdTermsRoot != null && gsIdTermsRoot.getVisibility() == View.VISIBLE) {
            needShow = true;
        }
        initView();
        if (needShow) {
            gsIdTermsRoot.setVisibility(View.VISIBLE);
        }
        // Rebuilds the rows from mConfigData and restores the ticks from the static statuses; with
        // no config data the new layout stays empty.
        showView();

    }
}
