/*
 * Maps route path strings to classes, filled once when the class loads and read by Router's
 * Postcard.navigation. A class that is an Activity subclass is started with an Intent; any other
 * class is created reflectively once per path by Router, so it needs a no-argument constructor.
 * Keys are matched as exact, case-sensitive strings, so a path that is not put here resolves to
 * null and navigation does nothing.
 */
package com.base.router.launcher;

import com.gs.android.accountloginlib.activity.CacheLoginActivity;
import com.gs.android.accountloginlib.activity.EmailLoginActivity;
import com.gs.android.accountloginlib.activity.TouristSecondLoginActivity;
import com.gs.android.accountreg.activity.EmailRegConfirmActivity;
import com.gs.android.accountreg.activity.EmailRegSuccessActivity;
import com.gs.android.accountreg.activity.EmailRegistrationActivity;
import com.gs.android.aihelplib.AiHelpServiceImpl;
import com.gs.android.anonymous.GooglePayServiceImpl;
import com.gs.android.appleloginlib.AppleLoginActivity;
import com.gs.android.dc.DcServiceImpl;
import com.gs.android.forgetpwdlib.activity.ForgetEmailPwdActivity;
import com.gs.android.forgetpwdlib.activity.ForgetEmailPwdCaptchaConfirmActivity;
import com.gs.android.forgetpwdlib.activity.ForgetPwdResetPwdActivity;
import com.gs.android.forgetpwdlib.activity.ForgetPwdResetSuccessActivity;
import com.gs.android.googlelogin.GoogleLoginActivity;
import com.gs.android.googlepaylib.ForeignPayActivity;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.menu.PreLoginContractsActivity;
import com.gs.android.menu.WelcomeActivity;
import com.gs.android.usercenterlib.UserCenterActivity;
import com.gs.android.usercenterlib.UserCenterBindEmailActivity;
import com.gs.android.usercenterlib.UserCenterBindSuccessActivity;
import com.gs.android.usercenterlib.UserCenterDeleteRoleActivity;
import com.gs.android.usercenterlib.UserCenterResetPwdActivity;
import com.gs.android.usercenterlib.UserCenterResetPwdSuccessActivity;
import com.gs.android.usercenterlib.UserCenterTouristUpgradeMenuActivity;
import com.gs.android.usercenterlib.service.UserCenterServiceImpl;
import com.gs.android.weblib.AgreementFullActivity;
import com.gs.android.weblib.AgreementTipActivity;
import com.gs.android.weblib.CustomerServiceActivity;
import com.gs.android.weblib.NotificationActivity;
import com.gs.android.weblib.QuestionnaireActivity;
import com.gs.android.weblib.recaptcha.RecaptchaActivityMax;
import com.gs.android.weblib.recaptcha.RecaptchaActivityMiddle;
import com.gs.android.weblib.recaptcha.RecaptchaActivitySmall;

import java.util.HashMap;
import java.util.Map;

/**
 * Every route of this build: path to Activity or service class. Paths of modules that are not
 * built in (web, MyCard, Huawei, OneStore pay) are absent, so the Router resolves them to nothing.
 */
final class RouteTable {

    /**
     * Filled only in the static block below and only read afterwards; a second put with the same
     * key would silently replace the first class, so each path must appear once.
     */
    static final Map<String, Class<?>> ROUTES = new HashMap<>();

    static {
        // The first path segment groups routes by module and the last usually names the screen,
        // but callers must use the key exactly as written here.
        ROUTES.put("/loginMenu/LoginMenuActivity", LoginMenuActivity.class);
        ROUTES.put("/loginMenu/WelcomeActivity", WelcomeActivity.class);
        ROUTES.put("/loginMenu/PreLoginContractsActivity", PreLoginContractsActivity.class);
        ROUTES.put("/emailLogin/CacheLoginActivity", CacheLoginActivity.class);
        ROUTES.put("/emailLogin/EmailLoginActivity", EmailLoginActivity.class);
        ROUTES.put("/touristLogin/TouristSecondLoginActivity", TouristSecondLoginActivity.class);
        ROUTES.put("/emailRegistration/EmailRegistrationActivity", EmailRegistrationActivity.class);
        ROUTES.put("/emailRegistration/EmailRegConfirmActivity", EmailRegConfirmActivity.class);
        // The key does not have to match the class name: "/emailRegistration/EmailRegSuccess"
        // opens EmailRegSuccessActivity.
        ROUTES.put("/emailRegistration/EmailRegSuccess", EmailRegSuccessActivity.class);
        // Likewise "/forgetPwd/ForgetPwdActivity" opens ForgetEmailPwdActivity, so searching by
        // class name will not find this path.
        ROUTES.put("/forgetPwd/ForgetPwdActivity", ForgetEmailPwdActivity.class);
        ROUTES.put("/forgetPwd/ForgetEmailPwdCaptchaConfirmActivity", ForgetEmailPwdCaptchaConfirmActivity.class);
        ROUTES.put("/forgetPwd/ForgetPwdResetPwdActivity", ForgetPwdResetPwdActivity.class);
        ROUTES.put("/forgetPwd/ForgetPwdResetSuccessActivity", ForgetPwdResetSuccessActivity.class);
        ROUTES.put("/googleLogin/GoogleLoginActivity", GoogleLoginActivity.class);
        ROUTES.put("/appleLogin/AppleLoginActivity", AppleLoginActivity.class);
        ROUTES.put("/userCenter/UserCenterActivity", UserCenterActivity.class);
        ROUTES.put("/userCenter/UserCenterBindEmailActivity", UserCenterBindEmailActivity.class);
        ROUTES.put("/userCenter/UserCenterBindSuccessActivity", UserCenterBindSuccessActivity.class);
        ROUTES.put("/userCenter/UserCenterDeleteRoleActivity", UserCenterDeleteRoleActivity.class);
        ROUTES.put("/userCenter/UserCenterResetPwdActivity", UserCenterResetPwdActivity.class);
        ROUTES.put("/userCenter/UserCenterResetPwdSuccessActivity", UserCenterResetPwdSuccessActivity.class);
        // The key says TouristUpgrade while the class is UserCenterTouristUpgradeMenuActivity;
        // callers use the key.
        ROUTES.put("/userCenter/UserCenterTouristUpgradeActivity", UserCenterTouristUpgradeMenuActivity.class);
        ROUTES.put("/web/AgreementFullActivity", AgreementFullActivity.class);
        ROUTES.put("/web/AgreementTipActivity", AgreementTipActivity.class);
        ROUTES.put("/web/CustomerServiceActivity", CustomerServiceActivity.class);
        ROUTES.put("/web/NotificationActivity", NotificationActivity.class);
        ROUTES.put("/web/QuestionnaireActivity", QuestionnaireActivity.class);
        // Each recaptcha size is its own Activity with its own path; the caller picks the size by
        // choosing the path.
        ROUTES.put("/web/RecaptchaActivitySmall", RecaptchaActivitySmall.class);
        ROUTES.put("/web/RecaptchaActivityMiddle", RecaptchaActivityMiddle.class);
        ROUTES.put("/web/RecaptchaActivityMax", RecaptchaActivityMax.class);
        // "/pay/GPayActivity" opens ForeignPayActivity, again a key that differs from the class
        // name.
        ROUTES.put("/pay/GPayActivity", ForeignPayActivity.class);
        // A class here that is not an Activity subclass is not started: Router.provider creates it
        // with its no-argument constructor the first time its path is navigated, calls init with
        // the application context if it implements IProvider, and returns that cached instance for
        // every later call on the same path.
        ROUTES.put("/pay/googlePayService", GooglePayServiceImpl.class);
        ROUTES.put("/aiHelp/aiHelpService", AiHelpServiceImpl.class);
        ROUTES.put("/userCenter/userCenterService", UserCenterServiceImpl.class);
        ROUTES.put("/dc/service", DcServiceImpl.class);
    }

    /**
     * Private and never called, so the table is reached only through the static ROUTES field.
     */
    private RouteTable() {
    }
}
