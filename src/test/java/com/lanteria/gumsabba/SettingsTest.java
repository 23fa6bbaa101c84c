/*
 * Tests the settings screen reached from the drawer, and the standalone change-password screen,
 * against the store's member record and the app's saved login. settings() writes the server
 * version name before opening the screen: "1.1" shows the new-version badge and "1.0" leaves it
 * INVISIBLE. passwords() fills the three-field password dialog and confirms it. pin() types four
 * digits, one per box. The tests cover the push toggle, the password checks made before and by the
 * server, logout, setting a PIN and being asked for it at the next start, and a withdrawal
 * followed by a refused login.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.lanteria.gumsabba.activity.ExitActivity;
import com.lanteria.gumsabba.activity.LogoActivity;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.MemberAccountOutActivity;
import com.lanteria.gumsabba.activity.MemberChangePasswordActivity;
import com.lanteria.gumsabba.activity.MemberLoginActivity;
import com.lanteria.gumsabba.activity.MySettingPinLockActivity;
import com.lanteria.gumsabba.activity.SettingActivity;
import com.lanteria.gumsabba.util.SuperApplication;

import org.junit.Test;

/** Settings, PIN lock, withdrawal and the change-password screen. */
public class SettingsTest extends MainScreenTest {

    private SettingActivity settings(String versionName) {
        // The version name is set before main() and the drawer run, so the settings screen reads
        // it when it loads.
        backend.store().content.getAsJsonObject("app").addProperty("ver_name", versionName);
        return drawer(main("mina", "미나", "F"), R.id.layoutMenuSetting, SettingActivity.class);
    }

    @Test
    public void settingsShowAndSaveTheMembersChoices() {
        SettingActivity s = settings("1.1");
        // The dating-time text appearing is taken as the sign that the member's setup has loaded.
        waitFor("setup", () -> text(s, R.id.txtDatingTime).equals("오후 12:00"));
        assertEquals(View.VISIBLE, s.findViewById(R.id.imgVersionNew).getVisibility());
        click(s, R.id.btnPush);
        // One click on the push button turns push off in the store's setup.
        waitFor("push off", () -> me.setup.get("push").getAsString().equals("N"));
        click(s, R.id.layoutChangePW);
        passwords(me.passwd, "newpw", "newpw");
        waitFor("password changed", () -> me.passwd.equals("newpw"));
        // The new password is also saved on the device through SuperApplication, not only on the
        // server.
        waitFor("stored", () -> SuperApplication.getInstance().readMemberPW().equals("newpw"));
    }

    @Test
    public void passwordDialogChecksBeforeSending() {
        SettingActivity s = settings("1.0");
        // A non-null tag on the change-password row is taken as the sign that setup has loaded.
        waitFor("setup", () -> s.findViewById(R.id.layoutChangePW).getTag() != null);
        assertEquals(View.INVISIBLE, s.findViewById(R.id.imgVersionNew).getVisibility());
        String old = me.passwd;
        click(s, R.id.layoutChangePW);
        // A wrong current password and, next, a mismatched confirmation are each refused with a
        // toast.
        passwords("wrong", "newpw", "newpw");
        assertEquals("현재 비밀번호가 틀렸습니다.", lastToast());
        passwords(old, "newpw", "other");
        assertEquals("새로 입력한 비밀번호가 일치하지 않습니다.", lastToast());
        // Pending work is settled before checking that no change reached the store.
        settle();
        assertEquals(old, me.passwd);
    }

    @Test
    public void logoutClearsTheMemberAndExits() {
        SettingActivity s = settings("1.0");
        click(s, R.id.layoutLogout);
        press(R.id.btnConfirmYes);
        // Confirming logout opens ExitActivity and empties the saved uid and id.
        open(s, ExitActivity.class);
        assertEquals("", SuperApplication.getInstance().readMemberUid());
        assertEquals("", SuperApplication.getInstance().readMemberID());
    }

    @Test
    public void pinSetInSettingsIsAskedAtTheNextStart() {
        SettingActivity s = settings("1.0");
        click(s, R.id.btnLockPassword);
        MySettingPinLockActivity pin = open(s, MySettingPinLockActivity.class);
        pin(pin, "1234");
        // The first four digits only ask for a repeat; nothing is saved yet.
        assertEquals("암호를 한번 더 입력하세요.", text(pin, R.id.txtHint));
        pin(pin, "1234");
        // A matching second entry closes the screen and saves "1234".
        assertTrue(pin.isFinishing());
        assertEquals("1234", SuperApplication.getInstance().loadPinPassword());
        LogoActivity logo = launch(LogoActivity.class);
        // With a PIN saved, the next launch routes to the PIN screen before MainActivity.
        waitFor("pin lock", () -> startedNext(logo, MySettingPinLockActivity.class));
        MySettingPinLockActivity lock = open(logo, MySettingPinLockActivity.class);
        pin(lock, "1111");
        // A wrong PIN keeps the lock screen with a hint; the right one continues to MainActivity.
        assertEquals("입력하신 암호와 틀립니다.", text(lock, R.id.txtHint));
        pin(lock, "1234");
        open(lock, MainActivity.class);
    }

    @Test
    public void pinMismatchIsNotSaved() {
        SettingActivity s = settings("1.0");
        click(s, R.id.btnLockPassword);
        MySettingPinLockActivity pin = open(s, MySettingPinLockActivity.class);
        pin(pin, "1234");
        pin(pin, "4321");
        // A different second entry keeps the screen open, and backing out saves no PIN ("").
        assertEquals("이전 입력하신 암호와 틀립니다.", text(pin, R.id.txtHint));
        assertFalse(pin.isFinishing());
        click(pin, R.id.btnBack);
        assertEquals("", SuperApplication.getInstance().loadPinPassword());
    }

    @Test
    public void withdrawnMemberCannotLogInAgain() {
        SettingActivity s = settings("1.0");
        // The id and password are kept before withdrawing to try logging in with them afterwards.
        String userid = me.userid;
        String pw = me.passwd;
        click(s, R.id.layoutWithdraw);
        MemberAccountOutActivity out = open(s, MemberAccountOutActivity.class);
        click(out, R.id.btnSummit);
        press(R.id.btnConfirmYes);
        waitFor("withdrawn", () -> dialogText().equals("탈퇴 되었습니다."));
        press(R.id.btnOk);
        open(out, ExitActivity.class);
        assertTrue(me.withdrawn);
        assertEquals("", SuperApplication.getInstance().readMemberUid());
        MemberLoginActivity login = launch(MemberLoginActivity.class);
        setText(login, R.id.edtUserId, userid);
        setText(login, R.id.edtUserPw, pw);
        click(login, R.id.btnLogin);
        // a withdrawn account is refused: the login screen shows the message and stays
        waitFor("refusal", () -> "가입 정보가 없습니다. 회원가입을 진행해 주세요.".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SuperApplication.getInstance().readMemberUid());
    }

    @Test
    public void changePasswordScreenChangesIt() {
        // These tests skip main(), so `me` is set from the new member before logging in.
        loginAs(me = joinMember("mina", "미나", "F"));
        MemberChangePasswordActivity c = launch(MemberChangePasswordActivity.class);
        setText(c, R.id.edtCurrentPw, me.passwd);
        setText(c, R.id.edtUserPw, "newpw");
        setText(c, R.id.edtUserPwConfirm, "newpw");
        click(c, R.id.btnSummit);
        waitFor("changed", () -> dialogText().equals("변경 되었습니다."));
        assertEquals("newpw", me.passwd);
    }

    @Test
    public void wrongCurrentPasswordIsRefusedByModifyPasswd() {
        loginAs(me = joinMember("mina", "미나", "F"));
        String old = me.passwd;
        MemberChangePasswordActivity c = launch(MemberChangePasswordActivity.class);
        setText(c, R.id.edtCurrentPw, "wrong");
        setText(c, R.id.edtUserPw, "newpw");
        setText(c, R.id.edtUserPwConfirm, "newpw");
        click(c, R.id.btnSummit);
        waitFor("refusal", () -> dialogText().contains("현재 비밀번호가 틀렸습니다."));
        assertEquals(old, me.passwd);
        assertEquals(old, SuperApplication.getInstance().readMemberPW());
    }

    @Test
    public void changePasswordScreenChecksBeforeSending() {
        loginAs(me = joinMember("mina", "미나", "F"));
        MemberChangePasswordActivity c = launch(MemberChangePasswordActivity.class);
        // The checks run in order and stop at the first failure: empty current password, then a
        // new password shorter than 4 ("abc" has 3), then a confirmation that differs ("abcd" vs
        // "abce").
        click(c, R.id.btnSummit);
        assertEquals("현재 비밀번호를 입력해주세요.", lastToast());
        setText(c, R.id.edtCurrentPw, me.passwd);
        setText(c, R.id.edtUserPw, "abc");
        click(c, R.id.btnSummit);
        assertEquals("비밀번호를 4자리 이상 입력해주세요.", lastToast());
        setText(c, R.id.edtUserPw, "abcd");
        setText(c, R.id.edtUserPwConfirm, "abce");
        click(c, R.id.btnSummit);
        assertEquals("비밀번호와 비밀번호 확인이 일치하지 않습니다.", lastToast());
    }

    /**
     * Fills all three fields of the open dialog, then confirms with its Yes button.
     */
    private void passwords(String current, String neu, String confirm) {
        ((EditText) dialog().findViewById(R.id.edtCurrent)).setText(current);
        ((EditText) dialog().findViewById(R.id.edtNew)).setText(neu);
        ((EditText) dialog().findViewById(R.id.edtNewConfirm)).setText(confirm);
        press(R.id.btnConfirmYes);
    }

    private void pin(MySettingPinLockActivity a, String digits) {
        // Splits the first four characters of digits one per box; a string shorter than four makes
        // substring throw.
        int[] ids = {R.id.edtPinNum1, R.id.edtPinNum2, R.id.edtPinNum3, R.id.edtPinNum4};
        for (int i = 0; i < 4; i++) {
            setText(a, ids[i], digits.substring(i, i + 1));
        }
    }
}
