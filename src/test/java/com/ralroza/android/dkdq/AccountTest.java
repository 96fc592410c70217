/*
 * Drives the account screens under Robolectric the way a user would, against the BackendServer
 * that AppRunner brings up on the base_url port before each test. Static helpers do the work. They
 * find a view under an activity's decor view or a fragment's root, type into it, and tap it only
 * once it is clickable, then idle the main looper. They also follow the next started intent, read
 * the newest SMS code from the backend log, and check toasts and what SpUtils keeps. Most tests
 * first sign up a fresh phone through signUp, so they start logged in, then walk one screen's
 * flow.
 */
package com.ralroza.android.dkdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.ChangeNameActivity;
import com.ralroza.android.dkdq.view.ChangePaswordActivity;
import com.ralroza.android.dkdq.view.ChangePhoneActivity;
import com.ralroza.android.dkdq.view.ForgetPwdActivity;
import com.ralroza.android.dkdq.view.InputCodeActivity;
import com.ralroza.android.dkdq.view.LoginActivity;
import com.ralroza.android.dkdq.view.MainActivity;
import com.ralroza.android.dkdq.view.MeFragment;
import com.ralroza.android.dkdq.view.PersonalCenterActivity;
import com.ralroza.android.dkdq.view.PhoneLoginFragment;
import com.ralroza.android.dkdq.view.ProblemFeedbackActivity;
import com.ralroza.android.dkdq.view.PwdLoginFragment;
import com.ralroza.android.dkdq.view.RegisterActivity;
import com.ralroza.android.dkdq.view.ResetPaswordActivity;
import com.ralroza.android.dkdq.view.SetPaswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Random;

/** The account screens as a user runs them against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Suffix for the next phone number. It starts at a random value from 10000000 to 89999999, so
     * separate runs are unlikely to pick the same numbers, and each newPhone call takes it and
     * adds one.
     */
    private static int next = 10000000 + new Random().nextInt(80000000);

    @Before
    public void backend() {
        // Obtains the backend on the base_url port before any screen is started; the returned
        // server is not needed here.
        AppRunner.backend();
    }

    // ---- helpers shared with AccountRulesTest ----

    static String newPhone() {
        // Eleven digits: 137 followed by the eight-digit counter. For example, next = 12345678
        // gives 13712345678, and the post-increment leaves 12345679 for the next call.
        return "137" + next++;
    }

    static <T extends View> T view(Object screen, int id) {
        // A support Fragment is searched from its own root view, and anything else is cast to
        // Activity and searched from its decor view. Any other object fails with
        // ClassCastException, and a fragment with no view yet makes findViewById throw
        // NullPointerException.
        View root = screen instanceof Fragment ? ((Fragment) screen).getView() : ((Activity) screen).getWindow().getDecorView();
        return root.findViewById(id);
    }

    /**
     * setText runs any TextWatcher on the field at once, before the caller's next assertion; a
     * view that is not an EditText fails the cast.
     */
    static void type(Object screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    static String text(Object screen, int id) {
        // Also reads EditText fields, since EditText is a TextView.
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** A tap as the user makes it: only a clickable view reacts. */
    static void tap(Object screen, int id) {
        View v = view(screen, id);
        // performClick would run the click listener even on a view that is not clickable, so
        // clickability is asserted first. The message carries the view's resource entry name, e.g.
        // clickable: TvLogin.
        assertTrue("clickable: " + v.getResources().getResourceEntryName(id), v.isClickable());
        v.performClick();
        // Runs what the click posted to the main looper; replies from worker threads arrive later
        // and need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean clickable(Object screen, int id) {
        // For negative checks, where tap would fail its assertion.
        return view(screen, id).isClickable();
    }

    /** The next screen the app opens, which must be of the class given. */
    static Activity opens(Class<? extends Activity> type) throws Exception {
        // The class is compared before the activity is created, so a wrong route fails showing
        // both class names; if nothing is started in time, the null intent makes getComponent
        // throw.
        Intent intent = AppRunner.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppRunner.start(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity host, Class<T> type) {
        // Returns the first fragment of the given class held by the host's support fragment
        // manager; a host that is not a FragmentActivity fails the cast.
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        throw new AssertionError(type.getSimpleName());
    }

    /** The last SMS code the backend sent to phone for type, waited for. */
    static String sms(String phone, String type) throws Exception {
        // The code is whatever follows this head on a log line. The tests pass type 1 after
        // register, 2 after forgotten password and 3 for code login.
        String head = "sms phone=" + phone + " type=" + type + " code=";
        // One-slot array, because the lambda can only capture effectively final locals yet must
        // hand the code out.
        String[] code = new String[1];
        assertTrue(AppRunner.waitFor(() -> {
            // The whole log is rescanned on every poll and later matches overwrite earlier ones,
            // so after a resend the newest code is returned.
            for (String line : AppRunner.backend().log())
                if (line.startsWith(head))
                    code[0] = line.substring(head.length());
            return code[0] != null;
        }));
        return code[0];
    }

    static boolean toastSays(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast followed by any other toast no
        // longer counts.
        return AppRunner.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String kept(String key) {
        // Reads the app's kept values through SpUtils, such as the token and account keys a login
        // sets.
        return SpUtils.getString(AppRunner.app(), key);
    }

    /** Registers phone with pwd on SetPasword (the screen a verified code leads to); logged in after. */
    static void signUp(String phone, String pwd) throws Exception {
        // Starts the password screen directly with the phone extra, skipping the code steps that
        // the register test walks.
        Activity set = AppRunner.start(new Intent(AppRunner.app(), SetPaswordActivity.class).putExtra("phone", phone));
        type(set, R.id.EtPwd, pwd);
        tap(set, R.id.TvRegist);
        // Main is only requested, not created. Taking the intent off the queue lets a later opens
        // call see the next one.
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    /** Main with its Me tab shown. */
    static MeFragment me() throws Exception {
        Activity main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        // The Me tab is tapped before MeFragment is looked up among Main's fragments.
        tap(main, R.id.LayMe);
        return fragment(main, MeFragment.class);
    }

    /** Password login on a LoginActivity; true when it closed (logged in). */
    static boolean pwdLogin(Activity login, String phone, String pwd) throws Exception {
        PwdLoginFragment f = fragment(login, PwdLoginFragment.class);
        type(f, R.id.EtPhone, phone);
        type(f, R.id.EtPwd, pwd);
        tap(f, R.id.TvLogin);
        // True once the login screen finishes; false when it is still open after waitFor's 250
        // rounds of at least 20 ms each.
        return AppRunner.waitFor(login::isFinishing);
    }

    static Activity loginScreen() throws Exception {
        return AppRunner.start(new Intent(AppRunner.app(), LoginActivity.class));
    }

    // ---- one test a screen ----

    @Test
    public void passwordLogin() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123");
        // Logs out what signUp logged in, so Me shows its logged-out name.
        EncryptUtil.clearUser(AppRunner.app());
        MeFragment me = me();
        assertEquals("登录即可领钱", text(me, R.id.TvName));
        tap(me, R.id.TvLogin);
        Activity login = opens(LoginActivity.class);
        PwdLoginFragment f = fragment(login, PwdLoginFragment.class);

        type(f, R.id.EtPhone, phone);
        type(f, R.id.EtPwd, "abc12");
        // A five-character password keeps login unclickable, while a six-character one such as
        // wrong1 makes it tappable below.
        assertFalse(clickable(f, R.id.TvLogin));
        type(f, R.id.EtPwd, "wrong1");
        // The eye icon switches the field between plain text and password input; a second tap
        // brings the password type back.
        tap(f, R.id.IvEyes);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) view(f, R.id.EtPwd)).getInputType());
        tap(f, R.id.IvEyes);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) view(f, R.id.EtPwd)).getInputType());
        tap(f, R.id.TvLogin);
        assertTrue(toastSays("账号或密码错误"));
        // A wrong password keeps the same login screen open, so it is reused for the right
        // password.
        assertFalse(login.isFinishing());

        assertTrue(pwdLogin(login, phone, "abc123"));
        assertNotEquals("", kept("token"));
        assertEquals(phone, kept("account"));
        // The default nickname masks the middle four digits, e.g. 13712345678 becomes 137****5678.
        String nick = phone.substring(0, 3) + "****" + phone.substring(7);
        assertEquals(nick, SpUtils.getJson(AppRunner.app(), "userinfo").getString("nick_name"));
        // The MeFragment created before login shows the new name without being created again.
        assertEquals(nick, text(me, R.id.TvName));
    }

    @Test
    public void codeLogin() throws Exception {
        String phone = newPhone();
        Activity login = loginScreen();
        // Switches to the code-login fragment; get code stays unclickable until a phone is typed.
        tap(login, R.id.TvPhoneLogin);
        PhoneLoginFragment f = fragment(login, PhoneLoginFragment.class);
        assertTrue(f.isVisible());
        assertFalse(clickable(f, R.id.TvGetMsgCode));
        type(f, R.id.EtPhone, phone);
        tap(f, R.id.TvGetMsgCode);
        String code = sms(phone, "3");
        // During the countdown the button shows the seconds left before s 后重新获取 and cannot be
        // tapped.
        assertTrue(AppRunner.waitFor(() -> text(f, R.id.TvGetMsgCode).endsWith("s 后重新获取")));
        assertFalse(clickable(f, R.id.TvGetMsgCode));
        // Moves the looper clock 61 seconds on, so the countdown runs out without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(f, R.id.TvGetMsgCode));
        assertTrue(clickable(f, R.id.TvGetMsgCode));

        // Only the first three digits of the code keep login unclickable.
        type(f, R.id.EtCode, code.substring(0, 3));
        assertFalse(clickable(f, R.id.TvLogin));
        type(f, R.id.EtCode, code);
        tap(f, R.id.TvLogin);
        assertTrue(AppRunner.waitFor(login::isFinishing));
        assertNotEquals("", kept("token"));
        assertEquals(phone, kept("account"));
    }

    @Test
    public void register() throws Exception {
        String phone = newPhone();
        tap(loginScreen(), R.id.TvRigester);
        Activity register = opens(RegisterActivity.class);
        type(register, R.id.EtPhone, phone);
        // IvAgree toggles the agreement: the first tap clears it and disables get code, and the
        // second tap restores it.
        tap(register, R.id.IvAgree);
        assertFalse(clickable(register, R.id.TvGetCode));
        tap(register, R.id.IvAgree);
        tap(register, R.id.TvGetCode);
        // Each step must open the expected next screen: code input, then password setting, then
        // Main.
        Activity input = opens(InputCodeActivity.class);
        type(input, R.id.EtCode, sms(phone, "1"));
        tap(input, R.id.IvNext);
        Activity set = opens(SetPaswordActivity.class);
        type(set, R.id.EtPwd, "pass1234");
        tap(set, R.id.TvRegist);
        opens(MainActivity.class);
        assertNotEquals("", kept("token"));
        assertEquals(phone, kept("account"));
        // The server's user info, including a user_id, is kept as the userinfo JSON.
        assertTrue(SpUtils.getJson(AppRunner.app(), "userinfo").has("user_id"));

        // the same phone again is refused
        set = AppRunner.start(new Intent(AppRunner.app(), SetPaswordActivity.class).putExtra("phone", phone));
        type(set, R.id.EtPwd, "other123");
        tap(set, R.id.TvRegist);
        assertTrue(toastSays("该账号已注册"));
    }

    @Test
    public void forgottenPassword() throws Exception {
        String phone = newPhone();
        signUp(phone, "old123");
        // Signed out again, so the forgotten-password link is reached from a fresh login screen.
        EncryptUtil.clearUser(AppRunner.app());
        tap(fragment(loginScreen(), PwdLoginFragment.class), R.id.TvForget);
        Activity forget = opens(ForgetPwdActivity.class);
        type(forget, R.id.EtPhone, phone);
        tap(forget, R.id.TvGetCode);
        Activity input = opens(InputCodeActivity.class);
        type(input, R.id.EtCode, sms(phone, "2"));
        tap(input, R.id.IvNext);
        Activity reset = opens(ResetPaswordActivity.class);
        type(reset, R.id.EtPwd, "new456");
        type(reset, R.id.EtPwd1, "new456");
        tap(reset, R.id.TvSubmit);
        // A successful reset leads to a new login screen.
        Activity login = opens(LoginActivity.class);

        // The old password no longer works and the failure toast shows, on the same screen where
        // the new password then succeeds.
        assertFalse(pwdLogin(login, phone, "old123"));
        assertTrue(toastSays("账号或密码错误"));
        assertTrue(pwdLogin(login, phone, "new456"));
    }

    @Test
    public void inputCode() throws Exception {
        String phone = newPhone();
        Activity register = AppRunner.start(new Intent(AppRunner.app(), RegisterActivity.class));
        type(register, R.id.EtPhone, phone);
        tap(register, R.id.TvGetCode);
        Activity input = opens(InputCodeActivity.class);
        // Waits until the first code is logged, so the count below sees exactly the original and
        // the resend.
        sms(phone, "1");
        type(input, R.id.EtCode, "123");
        // During the countdown neither a short code nor the resend label can be tapped.
        assertFalse(clickable(input, R.id.IvNext));
        assertFalse(clickable(input, R.id.TvTime));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(input, R.id.TvTime));
        tap(input, R.id.TvTime);
        // a second code is sent and the countdown starts again
        assertTrue(AppRunner.waitFor(() -> text(input, R.id.TvTime).endsWith("s 后重新获取")));
        // Exactly two SMS lines for this phone. The space after the number keeps a longer number
        // with the same leading digits from matching.
        assertEquals(2, AppRunner.backend().log().stream().filter(l -> l.startsWith("sms phone=" + phone + " ")).count());
        assertFalse(clickable(input, R.id.TvTime));
        // sms returns the newest logged code, which is the resent one.
        type(input, R.id.EtCode, sms(phone, "1"));
        tap(input, R.id.IvNext);
        opens(SetPaswordActivity.class);
    }

    @Test
    public void personalCentreAndLogout() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123");
        MeFragment me = me();
        tap(me, R.id.IvIcon);
        Activity centre = opens(PersonalCenterActivity.class);
        // The centre fills in the phone number only after loading, so the test waits for it.
        assertTrue(AppRunner.waitFor(() -> phone.equals(text(centre, R.id.TvPhoneNumber))));
        assertEquals(text(me, R.id.TvName), text(centre, R.id.TvName));
        assertEquals(SpUtils.getJson(AppRunner.app(), "userinfo").getString("user_id"), text(centre, R.id.TvID));

        tap(centre, R.id.TvLoginOut);
        // Logout closes the centre immediately and clears the login state.
        assertTrue(centre.isFinishing());
        assertFalse(EncryptUtil.isLoggedIn());
        // The still-open MeFragment returns to its logged-out texts.
        assertEquals("登录即可领钱", text(me, R.id.TvName));
        assertEquals("登录", text(me, R.id.TvLogin));
    }

    @Test
    public void nickname() throws Exception {
        signUp(newPhone(), "abc123");
        MeFragment me = me();
        tap(me, R.id.IvIcon);
        Activity centre = opens(PersonalCenterActivity.class);
        tap(centre, R.id.LayName);
        Activity change = opens(ChangeNameActivity.class);
        // Saving an empty name only shows a toast.
        tap(change, R.id.tvTitleRight);
        assertTrue(toastSays("请输入昵称"));
        type(change, R.id.EtContent, "小明");
        tap(change, R.id.tvTitleRight);
        assertTrue(AppRunner.waitFor(change::isFinishing));
        // The new name reaches userinfo and both screens still open, centre and Me.
        assertEquals("小明", SpUtils.getJson(AppRunner.app(), "userinfo").getString("nick_name"));
        assertEquals("小明", text(centre, R.id.TvName));
        assertEquals("小明", text(me, R.id.TvName));
        // the server keeps it: a centre opened anew shows it
        Activity again = AppRunner.start(new Intent(AppRunner.app(), PersonalCenterActivity.class));
        assertTrue(AppRunner.waitFor(() -> "小明".equals(text(again, R.id.TvName))));
    }

    @Test
    public void phone() throws Exception {
        signUp(newPhone(), "abc123");
        Activity centre = AppRunner.start(new Intent(AppRunner.app(), PersonalCenterActivity.class));
        tap(centre, R.id.LayPhoneNumber);
        Activity change = opens(ChangePhoneActivity.class);
        // Empty input is answered with a toast and the editor stays.
        tap(change, R.id.tvTitleRight);
        assertTrue(toastSays("请输入手机号"));
        String phone = newPhone();
        type(change, R.id.EtContent, phone);
        tap(change, R.id.tvTitleRight);
        assertTrue(AppRunner.waitFor(change::isFinishing));
        // The open centre shows the new number once the editor closes.
        assertEquals(phone, text(centre, R.id.TvPhoneNumber));
        Activity again = AppRunner.start(new Intent(AppRunner.app(), PersonalCenterActivity.class));
        assertTrue(AppRunner.waitFor(() -> phone.equals(text(again, R.id.TvPhoneNumber))));
    }

    @Test
    public void passwordChange() throws Exception {
        String phone = newPhone();
        signUp(phone, "old123");
        Activity centre = AppRunner.start(new Intent(AppRunner.app(), PersonalCenterActivity.class));
        tap(centre, R.id.LayChangePwd);
        Activity change = opens(ChangePaswordActivity.class);
        type(change, R.id.EtOld, "old123");
        // A five-character new password fails the format check before the two new fields are
        // compared.
        type(change, R.id.EtNew, "new12");
        type(change, R.id.EtNew1, "new12");
        tap(change, R.id.TvSure);
        assertTrue(toastSays("密码格式不正确"));
        // Six characters pass the format check, but EtNew1 still holds new12, so the mismatch
        // toast follows.
        type(change, R.id.EtNew, "new789");
        tap(change, R.id.TvSure);
        assertTrue(toastSays("两次输入的密码不一致"));
        type(change, R.id.EtNew1, "new789");
        tap(change, R.id.TvSure);
        // A successful change opens Main and leaves the user logged out.
        opens(MainActivity.class);
        assertFalse(EncryptUtil.isLoggedIn());

        Activity login = loginScreen();
        assertFalse(pwdLogin(login, phone, "old123"));
        assertTrue(pwdLogin(login, phone, "new789"));
    }

    @Test
    public void feedback() throws Exception {
        signUp(newPhone(), "abc123");
        tap(me(), R.id.LayFeedback);
        Activity feedback = opens(ProblemFeedbackActivity.class);
        // The fields are checked in order: contact way first, then content.
        tap(feedback, R.id.TvSubmit);
        assertTrue(toastSays("请填写联系方式"));
        type(feedback, R.id.EtNumber, "qq 12345");
        tap(feedback, R.id.TvSubmit);
        assertTrue(toastSays("请填写反馈内容"));
        type(feedback, R.id.EtContent, "列表加载太慢");
        tap(feedback, R.id.TvSubmit);
        assertTrue(toastSays("反馈信息已提交"));
        assertTrue(feedback.isFinishing());
        // The newest entry in the backend's feedback list is the one just sent, keyed by the form
        // fields.
        Map<String, String> kept = AppRunner.backend().feedback.get(AppRunner.backend().feedback.size() - 1);
        assertEquals("qq 12345", kept.get("contact_way"));
        assertEquals("列表加载太慢", kept.get("problem_detail"));
        // The feedback carries the account kept for the logged-in user.
        assertEquals(kept("account"), kept.get("account"));
    }
}
