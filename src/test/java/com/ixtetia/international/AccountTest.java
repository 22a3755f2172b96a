/*
 * Robolectric tests that drive the account screens through their views against the server's store:
 * registering with an SMS code, logging in, resetting and changing passwords, binding a phone
 * after a third-party sign-in, logging out and an expired session. Helpers seed members into
 * server.store, assert which activity was started next and start it, wait for toasts, and type SMS
 * codes read back with Account.lastCode. Each test starts from MainActivity via launchTo and
 * checks the session through InternationalApp's token and user info, so refusals are proven by an
 * empty token and successes by the stored user.
 */
package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtetia.international.ui.act.BindPhoneActivity;
import com.ixtetia.international.ui.act.ForgetPwdActivity;
import com.ixtetia.international.ui.act.LoginActivity;
import com.ixtetia.international.ui.act.MainActivity;
import com.ixtetia.international.ui.act.ModifyPwdActivity;
import com.ixtetia.international.ui.act.RegisterActivity;
import com.ixtetia.international.ui.act.SetPwdActivity;
import com.ixtetia.international.ui.act.SettingActivity;
import com.ixtetia.international.ui.act.YouhqActivity;
import com.taldetor.basezkkj.utils.EncryptUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import shopserver.Account;

public class AccountTest extends ShopTestBase {

    /**
     * The plain password every member seeded by member() logs in with; the store holds only its
     * EncryptUtils.encrypt form.
     */
    static final String PWD = "abc12345";

    /** A member the stand-in holds with password PWD (not the seed user, whom other tests share). */
    static JSONObject member(String phone) {
        JSONObject user = new JSONObject();
        // The id is the phone after its first three digits: 13900001001 gives 00001001, that is
        // 1001; the nickname below ends in the last four digits, giving 会员1001.
        user.put("id", Long.parseLong(phone.substring(3)));
        user.put("mobile", phone);
        user.put("pwd", EncryptUtils.encrypt(PWD));
        user.put("nickName", "会员" + phone.substring(7));
        // The returned object is the very entry in the users array, so callers can add fields such
        // as inviteCode or orders afterwards.
        server.store.array("users").add(user);
        return user;
    }

    /** The activity that from started last, of that type, started as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each start can be taken only once; when
        // nothing was started the assertion fails with null as the actual class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return type.cast(startedActivity(intent));
    }

    static void toast(String text) {
        // Used for toasts that follow a server reply; toasts from local checks are asserted
        // directly instead, and the message names the last toast seen in case the wait fails.
        waitUntil("the toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The button with that text in the dialog shown last. */
    static View dialogButton(String text) {
        // Looks only in the latest dialog's decor view, so the wanted dialog must be the one shown
        // last.
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Asks for an sms code with the button and types the code the phone received. */
    private static void smsCode(Activity screen, int button, String phone) {
        click(screen, button);
        // The code is read for this phone only after the sent toast, so the code exists when
        // Account.lastCode is asked.
        toast(screen.getString(R.string.toast_35));
        type(screen, R.id.et_code, Account.lastCode(server, phone));
    }

    private static LoginActivity loginScreen() {
        // setup() runs create, start and resume, so the views and the remembered phone are in
        // place.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void registerWithSmsCodeThenFirstLogInOffersNewMemberCoupons() {
        String phone = "13900001001";
        // Another member holds invite code YQ-C1, which the registration must name; the unknown
        // YQ-X is tried first.
        member("13900001000").put("inviteCode", "YQ-C1");
        MainActivity main = launchTo(MainActivity.class);
        // A new install offers the register coupons; its button opens the register screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_register).performClick();
        RegisterActivity reg = next(main, RegisterActivity.class);
        click(reg, R.id.tv_agreement);
        waitUntil("the agreement", () -> shadowOf(reg).peekNextStartedActivity() != null);
        // The agreement opens a page whose link is the server's page/agreement.
        assertEquals(server.baseUrl() + "page/agreement", shadowOf(reg).getNextStartedActivity().getStringExtra("link"));
        // Back from the agreement, the register screen is not left behind a loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(reg, R.id.et_phone, phone);
        smsCode(reg, R.id.btn_code, phone);
        type(reg, R.id.et_pwd, PWD);
        type(reg, R.id.edt_pwd_confirm, PWD);
        type(reg, R.id.et_invate_code, "YQ-X");
        click(reg, R.id.btn_reg);
        // The agreement box is ticked only now, so this submit proves it is required before
        // anything is sent.
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
        click(reg, R.id.btn_reg);
        // With the box ticked, the unknown invite code is refused after the server answers.
        toast("邀请码不存在");
        type(reg, R.id.et_invate_code, "YQ-C1");
        click(reg, R.id.btn_reg);
        toast(reg.getString(R.string.toast_66));
        // A successful registration finishes the register screen.
        assertTrue(reg.isFinishing());

        // The new member's first log-in: back on the main screen the new-member coupons show once.
        logIn(phone, PWD);
        // main is resumed by hand because the log-in ran in other activities; the new-member
        // dialog is expected on that resume.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Dialog newMember = ShadowDialog.getLatestDialog();
        assertTrue(newMember.isShowing());
        newMember.findViewById(R.id.view_go_personal).performClick();
        // The new-member dialog's button leads to YouhqActivity.
        assertEquals(YouhqActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInRefusesBadInputThenStoresTokenAndUser() {
        launchTo(MainActivity.class);
        LoginActivity login = loginScreen();
        // Each click fills one more field, in the order empty phone, seven-digit phone, missing
        // password; these are refused on the device without a server round trip.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.toast_12), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "1380000");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.toast_31), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, SEED_PHONE);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.toast_39), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.btn_login);
        // A wrong password and then an unregistered number are refused by the server.
        toast("密码错误");
        type(login, R.id.et_phone, "13900001999");
        click(login, R.id.btn_login);
        toast("该手机号未注册");
        // None of these refusals may leave a token behind.
        assertTrue(InternationalApp.getInstance().getToken().isEmpty());

        click(login, R.id.tv_register);
        // The register link must start RegisterActivity; taking its intent here keeps it from
        // confusing later checks.
        next(login, RegisterActivity.class);
        logIn(SEED_PHONE, SEED_PASSWORD);
        assertFalse(InternationalApp.getInstance().getToken().isEmpty());
        assertEquals(SEED_PHONE, InternationalApp.getInstance().getUserInfo().getMobile());
        // The next log-in screen offers the phone used last.
        assertEquals(SEED_PHONE, ((TextView) loginScreen().findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        String phone = "13900001002";
        member(phone);
        launchTo(MainActivity.class);
        LoginActivity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
        // An unregistered number is refused when a code is asked for, before any code is sent.
        type(forget, R.id.et_phone, "13900001998");
        click(forget, R.id.btn_code);
        toast("该手机号未注册");
        type(forget, R.id.et_phone, phone);
        smsCode(forget, R.id.btn_code, phone);
        type(forget, R.id.et_pwd, "newpass1");
        type(forget, R.id.et_pwd_agin, "newpass2");
        click(forget, R.id.btn_confirm);
        // Differing new passwords are refused on the device with toast_41.
        assertEquals(forget.getString(R.string.toast_41), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_pwd_agin, "newpass1");
        click(forget, R.id.btn_confirm);
        toast(forget.getString(R.string.toast_42));
        assertTrue(forget.isFinishing());
        // Logging in with the new password shows the reset reached the store.
        logIn(phone, "newpass1");
        assertEquals(phone, InternationalApp.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void weChatSignInBindsPhoneThenSetsPassword() {
        String phone = "13900001003";
        MainActivity main = launchTo(MainActivity.class);
        LoginActivity login = loginScreen();
        click(login, R.id.iv_weixin_login);
        // The sign-in result arrives asynchronously, so the test waits for the bind screen to be
        // started.
        waitUntil("the phone binding", () -> shadowOf(login).peekNextStartedActivity() != null);
        BindPhoneActivity bind = next(login, BindPhoneActivity.class);
        assertEquals("微信用户", text(bind, R.id.tv_nickname));
        click(bind, R.id.tv_agreement);
        waitUntil("the agreement", () -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "page/agreement", shadowOf(bind).getNextStartedActivity().getStringExtra("link"));
        // The loading dialog opened for the agreement is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(bind, R.id.et_phone, phone);
        smsCode(bind, R.id.btn_send_code, phone);
        click(bind, R.id.btn_bind);
        // Binding without the agreement ticked is refused with toast_32.
        assertEquals(bind.getString(R.string.toast_32), ShadowToast.getTextOfLatestToast());
        ((CheckBox) bind.findViewById(R.id.cb_agreement)).setChecked(true);
        click(bind, R.id.btn_bind);
        toast(bind.getString(R.string.toast_36));
        assertEquals(phone, InternationalApp.getInstance().getUserInfo().getMobile());
        assertEquals("微信用户", InternationalApp.getInstance().getUserInfo().getNickName());
        // After binding, the push alias is hbg followed by the member id.
        assertEquals("hbg" + InternationalApp.getInstance().getUserInfo().getId(), JPushInterface.lastAlias);

        // A WeChat account has no password yet: the app asks to set one; skipped, the settings ask.
        click(next(bind, SetPwdActivity.class), R.id.tv_jump);
        SettingActivity setting = settings(main);
        click(setting, R.id.rl_modify_pwd);
        // With no password yet, modify-password asks in a dialog, and its confirm button leads to
        // SetPwdActivity.
        dialogButton(setting.getString(R.string.determine)).performClick();
        SetPwdActivity set = next(setting, SetPwdActivity.class);
        type(set, R.id.et_new_pwd, PWD);
        // abc1234 differs from PWD by one character, so the pair is refused with toast_41.
        type(set, R.id.et_new_pwd_agin, "abc1234");
        click(set, R.id.btn_confirm);
        assertEquals(set.getString(R.string.toast_41), ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_new_pwd_agin, PWD);
        click(set, R.id.btn_confirm);
        toast(set.getString(R.string.toast_27));
        assertTrue(set.isFinishing());
        // The stored user info now records that a password exists.
        assertTrue(InternationalApp.getInstance().getUserInfo().isHasPwd());
        logIn(phone, PWD);
        // Logging in with the new password keeps the nickname from the sign-in.
        assertEquals("微信用户", InternationalApp.getInstance().getUserInfo().getNickName());
    }

    /** Opens the settings from the mine tab (logged in). */
    static SettingActivity settings(MainActivity main) {
        // btn_four opens the mine tab, whose settings icon starts SettingActivity.
        click(main, R.id.btn_four);
        click(main, R.id.iv_setting);
        return next(main, SettingActivity.class);
    }

    @Test
    public void changingPasswordChecksTheOldOneThenAsksToLogInAgain() {
        String phone = "13900001004";
        member(phone);
        MainActivity main = launchTo(MainActivity.class);
        logIn(phone, PWD);
        SettingActivity setting = settings(main);
        click(setting, R.id.rl_modify_pwd);
        ModifyPwdActivity modify = next(setting, ModifyPwdActivity.class);
        // New and confirm match, so only the old password can be at fault; the server refuses it.
        type(modify, R.id.et_old_pwd, "wrong1");
        type(modify, R.id.et_new_pwd, "newpass1");
        type(modify, R.id.et_new_pwd_agin, "newpass1");
        click(modify, R.id.btn_confirm);
        toast("原密码错误");
        type(modify, R.id.et_old_pwd, PWD);
        click(modify, R.id.btn_confirm);
        toast(modify.getString(R.string.toast_60));
        // A successful change clears the token and sends the user to LoginActivity.
        assertTrue(InternationalApp.getInstance().getToken().isEmpty());
        next(modify, LoginActivity.class);
        logIn(phone, "newpass1");
        assertEquals(phone, InternationalApp.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void logOutEndsTheSession() {
        String phone = "13900001005";
        // The seeded order is what makes tv_count_evaluation visible once logged in.
        member(phone).put("orders", JSON.parseArray("[{\"orderNo\": \"L1\", \"orderStatus\": 15}]"));
        MainActivity main = launchTo(MainActivity.class);
        logIn(phone, PWD);
        SettingActivity setting = settings(main);
        // Waiting for the count first makes the later hidden state a real change.
        waitUntil("the order counts", () -> main.findViewById(R.id.tv_count_evaluation).getVisibility() == View.VISIBLE);
        click(setting, R.id.btn_exit_login);
        dialogButton(setting.getString(R.string.determine)).performClick();
        waitUntil("the log-out", setting::isFinishing);
        // Log-out sets the push alias to hbg_nologin and clears token and user info.
        assertEquals("hbg_nologin", JPushInterface.lastAlias);
        assertTrue(InternationalApp.getInstance().getToken().isEmpty());
        assertNull(InternationalApp.getInstance().getUserInfo());
        // Leaving the mine tab and returning rebuilds it, which must now show the
        // register-or-login label and hide the count.
        click(main, R.id.btn_first);
        click(main, R.id.btn_four);
        assertEquals(main.getString(R.string.register_login), text(main, R.id.tv_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.tv_count_evaluation).getVisibility());
    }

    @Test
    public void expiredSessionOpensLogInOnce() {
        String phone = "13900001006";
        member(phone);
        MainActivity main = launchTo(MainActivity.class);
        logIn(phone, PWD);
        // A token the server rejects makes the session expire at once.
        InternationalApp.getInstance().setToken("expired");
        // The mine tab asks for the order counts as it is made and again as it resumes: both are
        // answered "log in again".
        click(main, R.id.btn_four);
        waitUntil("the log-in screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        toast("登录已失效，请重新登录");
        // Idling the main looper three seconds lets the second expiry reply run; the null below
        // proves only one LoginActivity was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(main, LoginActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(InternationalApp.getInstance().getToken().isEmpty());
    }
}
