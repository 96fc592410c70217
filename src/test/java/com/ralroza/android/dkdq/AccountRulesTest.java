/*
 * Robolectric tests that drive real account screens against the AppRunner backend and check what
 * must not happen: buttons left enabled for bad input, requests sent without a token, a wrong code
 * accepted, or a password changed after a mismatch or a wrong old password. Several checks count
 * backend POST lines before and after an action, so they hold whatever earlier requests the log
 * already contains.
 */
package com.ralroza.android.dkdq;

import static com.ralroza.android.dkdq.AccountTest.clickable;
import static com.ralroza.android.dkdq.AccountTest.fragment;
import static com.ralroza.android.dkdq.AccountTest.kept;
import static com.ralroza.android.dkdq.AccountTest.loginScreen;
import static com.ralroza.android.dkdq.AccountTest.me;
import static com.ralroza.android.dkdq.AccountTest.newPhone;
import static com.ralroza.android.dkdq.AccountTest.opens;
import static com.ralroza.android.dkdq.AccountTest.pwdLogin;
import static com.ralroza.android.dkdq.AccountTest.signUp;
import static com.ralroza.android.dkdq.AccountTest.sms;
import static com.ralroza.android.dkdq.AccountTest.tap;
import static com.ralroza.android.dkdq.AccountTest.text;
import static com.ralroza.android.dkdq.AccountTest.toastSays;
import static com.ralroza.android.dkdq.AccountTest.type;
import static com.ralroza.android.dkdq.AccountTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.ChangeNameActivity;
import com.ralroza.android.dkdq.view.ChangePaswordActivity;
import com.ralroza.android.dkdq.view.InputCodeActivity;
import com.ralroza.android.dkdq.view.LoginActivity;
import com.ralroza.android.dkdq.view.MeFragment;
import com.ralroza.android.dkdq.view.PersonalCenterActivity;
import com.ralroza.android.dkdq.view.PhoneLoginFragment;
import com.ralroza.android.dkdq.view.PwdLoginFragment;
import com.ralroza.android.dkdq.view.RegisterActivity;
import com.ralroza.android.dkdq.view.ResetPaswordActivity;
import com.ralroza.android.dkdq.view.SetPaswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Runs AppRunner.backend() before every test; the counts taken inside each test are compared
     * as differences, not against zero.
     */
    @Before
    public void backend() {
        AppRunner.backend();
    }

    private static long requests(String path) {
        // Matches "POST /" plus the path plus a space, so "user/info" counts only that exact path
        // and not a longer one sharing its prefix.
        return AppRunner.backend().log().stream().filter(l -> l.startsWith("POST /" + path + " ")).count();
    }

    @Test
    public void phoneAndPasswordRulesGateTheButtons() throws Exception {
        PwdLoginFragment f = fragment(loginScreen(), PwdLoginFragment.class);
        type(f, R.id.EtPwd, "abc123");
        // Each phone breaks one part of the rule that 19912345678 meets: ten digits, twelve
        // digits, a second digit of 2, a trailing letter, and empty. For each one the button stays
        // disabled and TvPhone stays visible.
        for (String phone : new String[]{"1381234567", "138123456789", "12812345678", "2381234567a", ""}) {
            type(f, R.id.EtPhone, phone);
            assertFalse(phone, clickable(f, R.id.TvLogin));
            assertEquals(View.VISIBLE, view(f, R.id.TvPhone).getVisibility());
        }
        type(f, R.id.EtPhone, "19912345678");
        assertTrue(clickable(f, R.id.TvLogin));
        // The rejected passwords have five characters, seventeen characters, a space, a symbol,
        // and non-Latin characters; the accepted one is sixteen mixed-case letters and digits, the
        // upper bound.
        for (String pwd : new String[]{"abc12", "abcdefgh123456789", "abc 123", "abc12!", "密码密码密码"}) {
            type(f, R.id.EtPwd, pwd);
            assertFalse(pwd, clickable(f, R.id.TvLogin));
        }
        type(f, R.id.EtPwd, "ABCdef1234567890");
        assertTrue(clickable(f, R.id.TvLogin));

        // The same rules gate other screens: a ten-digit phone on register, a three-character
        // password on set password, and a three-character second field on reset.
        Activity register = AppRunner.start(new Intent(AppRunner.app(), RegisterActivity.class));
        type(register, R.id.EtPhone, "1381234567");
        assertFalse(clickable(register, R.id.TvGetCode));
        Activity set = AppRunner.start(new Intent(AppRunner.app(), SetPaswordActivity.class).putExtra("phone", newPhone()));
        type(set, R.id.EtPwd, "abc");
        assertFalse(clickable(set, R.id.TvRegist));
        Activity reset = AppRunner.start(new Intent(AppRunner.app(), ResetPaswordActivity.class).putExtra("phone", newPhone()));
        type(reset, R.id.EtPwd, "abc123");
        type(reset, R.id.EtPwd1, "abc");
        assertFalse(clickable(reset, R.id.TvSubmit));
    }

    @Test
    public void tokenMissingOrUnknownKeepsTheUserOut() throws Exception {
        // With no token stored, both the feedback row and the icon on the Me screen lead to the
        // login screen.
        MeFragment me = me();
        tap(me, R.id.LayFeedback);
        opens(LoginActivity.class);
        tap(me, R.id.IvIcon);
        opens(LoginActivity.class);
        // no token: the centre asks nothing and a name change sends nothing
        long asked = requests("user/info") + requests("user/nick_name");
        Activity centre = AppRunner.start(new Intent(AppRunner.app(), PersonalCenterActivity.class));
        Activity change = AppRunner.start(new Intent(AppRunner.app(), ChangeNameActivity.class));
        type(change, R.id.EtContent, "小红");
        tap(change, R.id.tvTitleRight);
        // Gives any background request time to reach the backend log before the counts are
        // compared.
        Thread.sleep(300);
        assertEquals(asked, requests("user/info") + requests("user/nick_name"));
        // The name field stays empty because no user info was loaded.
        assertEquals("", text(centre, R.id.TvName));

        // a token the server does not know: its answer is shown, nothing is kept
        SpUtils.putString(AppRunner.app(), "token", "unknown");
        AppRunner.start(new Intent(AppRunner.app(), PersonalCenterActivity.class));
        // The server's refusal message is toasted both when the centre loads and when a name is
        // saved.
        assertTrue(toastSays("请先登录"));
        change = AppRunner.start(new Intent(AppRunner.app(), ChangeNameActivity.class));
        type(change, R.id.EtContent, "小红");
        tap(change, R.id.tvTitleRight);
        assertTrue(toastSays("请先登录"));
        // A refused name change keeps the screen open.
        assertFalse(change.isFinishing());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String phone = newPhone();
        Activity login = loginScreen();
        tap(login, R.id.TvPhoneLogin);
        PhoneLoginFragment f = fragment(login, PhoneLoginFragment.class);
        type(f, R.id.EtPhone, phone);
        tap(f, R.id.TvGetMsgCode);
        String code = sms(phone, "3");
        // Picks a code that surely differs from the one sent: if the SMS holds 0000 it types 1111,
        // otherwise it types 0000.
        type(f, R.id.EtCode, code.equals("0000") ? "1111" : "0000");
        tap(f, R.id.TvLogin);
        assertTrue(toastSays("验证码错误"));
        assertFalse(login.isFinishing());
        // The refused login stored no token.
        assertFalse(EncryptUtil.isLoggedIn());

        // InputCode: a wrong code does not go on to the password
        Activity register = AppRunner.start(new Intent(AppRunner.app(), RegisterActivity.class));
        type(register, R.id.EtPhone, phone);
        tap(register, R.id.TvGetCode);
        Activity input = opens(InputCodeActivity.class);
        code = sms(phone, "1");
        type(input, R.id.EtCode, code.equals("0000") ? "1111" : "0000");
        tap(input, R.id.IvNext);
        assertTrue(toastSays("验证码错误"));
        // Nothing is queued to start after the refusal, so the flow does not reach the password
        // step.
        assertNull(org.robolectric.Shadows.shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    @Test
    public void mismatchedOrWrongPasswordsChangeNothing() throws Exception {
        String phone = newPhone();
        // The test needs signUp to leave the account logged in, because the wrong-old-password
        // case below expects that session to survive.
        signUp(phone, "old123");
        Activity reset = AppRunner.start(new Intent(AppRunner.app(), ResetPaswordActivity.class).putExtra("phone", phone));
        long resets = requests("auth/reset_password");
        type(reset, R.id.EtPwd, "new456");
        type(reset, R.id.EtPwd1, "new457");
        tap(reset, R.id.TvSubmit);
        assertTrue(toastSays("两次输入的密码不一致"));
        // An unchanged count shows the mismatch is caught before any reset request is sent.
        assertEquals(resets, requests("auth/reset_password"));

        Activity change = AppRunner.start(new Intent(AppRunner.app(), ChangePaswordActivity.class));
        type(change, R.id.EtOld, "bad123");
        type(change, R.id.EtNew, "new456");
        type(change, R.id.EtNew1, "new456");
        tap(change, R.id.TvSure);
        assertTrue(toastSays("原密码错误"));
        assertTrue(EncryptUtil.isLoggedIn());
        // The session and the stored account both survive the refused change.
        assertEquals(phone, kept("account"));

        EncryptUtil.clearUser(AppRunner.app());
        // After logging out, the original password still works, which shows that neither the reset
        // nor the change took effect.
        assertTrue(pwdLogin(loginScreen(), phone, "old123"));
    }
}
