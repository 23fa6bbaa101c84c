/*
 * Walks the member flows one screen at a time: ID sign-up through the terms, account, profile and
 * photo steps; ID and Kakao login; the Facebook button; account search; and help requests. Each
 * test drives real activities with AppTest helpers such as launch, follow, click, setText and
 * waitFor. It then checks the next started activity together with the backend store's member
 * record or the uid saved in SuperApplication. Some tests skip the earlier steps by calling
 * join.php directly and writing the temporary uid that the app itself would save.
 * TokenFromPlayServices answers the push-token request with "fcm-token", and the @Before clears
 * the Kakao test account so that only tests which set one can log in through Kakao.
 */
package com.lanteria.gumsabba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.user.UserApiClient;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.MemberFindAccountActivity;
import com.lanteria.gumsabba.activity.MemberJoinAccountActivity;
import com.lanteria.gumsabba.activity.MemberJoinActivity;
import com.lanteria.gumsabba.activity.MemberJoinDetailActivity;
import com.lanteria.gumsabba.activity.MemberJoinPhotoActivity;
import com.lanteria.gumsabba.activity.MemberLoginActivity;
import com.lanteria.gumsabba.activity.MemberMainActivity;
import com.lanteria.gumsabba.activity.QuestionActivity;
import com.lanteria.gumsabba.util.SuperApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Store;

/** Member jobs: sign-up, log in, Kakao/Facebook, find account, help, photo upload. */
public class MemberTest extends AppTest {

    /** Play services hand out the push token on a device; here the test does, for the screen that waits for it. */
    @Implements(FirebaseMessaging.class)
    public static class TokenFromPlayServices {
        @Implementation
        protected Task<String> getToken() {
            // Tasks.forResult returns a task that is already complete, so the account screen's
            // listener gets "fcm-token" without any wait.
            return Tasks.forResult("fcm-token");
        }
    }

    @Before
    public void noKakaoAccount() {
        // Runs before every test, so a Kakao login succeeds only where the test sets an account id
        // itself.
        UserApiClient.setTestAccount(null);
    }

    // ------------------------------------------------------------------ sign-up

    @Test
    @Config(shadows = TokenFromPlayServices.class)
    public void idSignUpReachesProfileStep() {
        MemberMainActivity main = launch(MemberMainActivity.class);
        click(main, R.id.btnJoin);
        // agreed ticks both checkboxes before the join tap, because without them the terms screen
        // only shows a toast (see signUpChecksStopBeforeSending).
        Activity terms = agreed(follow(main, MemberJoinActivity.class));
        click(terms, R.id.btnJoin);
        Activity account = follow(terms, MemberJoinAccountActivity.class);
        setText(account, R.id.edtUserId, "sora01");
        // Moving focus off the ID field sets off the server ID check, as
        // takenIdIsClearedWithServerMessage shows, so focus moves before the password is typed.
        account.findViewById(R.id.edtUserPw).requestFocus();
        setText(account, R.id.edtUserPw, "pass1");
        setText(account, R.id.edtUserPwConfirm, "pass1");
        click(account, R.id.btnSummit);
        // Submitting opens a confirm dialog, and the account is sent only after its yes button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmYes).performClick();
        waitFor("profile step", () -> startedNext(account, MemberJoinDetailActivity.class));
        // The lookup passes type "N" for an ID account; the Kakao tests look up with "K".
        Store.Member m = backend.store().byUserid("sora01", "N");
        assertEquals("pass1", m.passwd);
        // The stored token comes from the TokenFromPlayServices shadow, which proves the screen
        // waited for the token before it sent the join.
        assertEquals("fcm-token", m.token);
        assertEquals(m.uid, SuperApplication.getInstance().readMemberUid());
    }

    @Test
    public void takenIdIsClearedWithServerMessage() {
        joinMember("mina", "미나", "F");
        Activity account = launch(MemberJoinAccountActivity.class);
        setText(account, R.id.edtUserId, "mina");
        account.findViewById(R.id.edtUserPw).requestFocus();
        // A taken ID empties the field once the server answers, so the emptied field is the signal
        // to wait for before checking the toast.
        waitFor("id check", () -> text(account, R.id.edtUserId).isEmpty());
        assertTrue(ShadowToast.showedToast("이미 사용 중인 아이디입니다."));
    }

    @Test
    public void signUpChecksStopBeforeSending() {
        Activity terms = launch(MemberJoinActivity.class);
        click(terms, R.id.btnJoin);
        // With neither agreement ticked, the join tap shows the first contract warning and starts
        // no screen.
        assertEquals(terms.getString(R.string.check_contract_1), lastToast());
        assertNull(shadowOf(terms).getNextStartedActivity());
        Activity account = launch(MemberJoinAccountActivity.class);
        // "1234" has no letters, so the local check rejects it before the confirm dialog opens.
        setText(account, R.id.edtUserId, "1234");
        setText(account, R.id.edtUserPw, "pass1");
        setText(account, R.id.edtUserPwConfirm, "pass1");
        click(account, R.id.btnSummit);
        assertEquals("아이디에 영문을 포함해주세요.", lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        // settle() lets any pending request finish, so an empty member list shows that nothing was
        // sent.
        settle();
        assertTrue(backend.store().members.isEmpty());
    }

    @Test
    public void profileDetailsGoToPhotoStep() {
        // Joining mina first makes the nickname typed next a taken one.
        joinMember("mina", "미나", "F");
        Store.Member m = signedUp("yuna77");
        Activity detail = launch(MemberJoinDetailActivity.class);
        // Row 0 of the gender list becomes "M" in the photo step's KEY_GENDER extra.
        choose(detail, R.id.edtGender, 0);
        click(detail, R.id.edtNickName);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((TextView) editor.findViewById(R.id.edtInput)).setText("미나");
        editor.findViewById(R.id.btnConfirmYes).performClick();
        waitFor("taken nickname", () -> "이미 사용 중인 닉네임입니다.".equals(lastToast()));
        // A taken nickname clears the field but leaves the editor dialog open, and the next
        // attempt reuses that same dialog.
        assertEquals("", text(detail, R.id.edtNickName));
        ((TextView) editor.findViewById(R.id.edtInput)).setText("유나");
        editor.findViewById(R.id.btnConfirmYes).performClick();
        waitFor("nickname accepted", () -> !editor.isShowing());
        setText(detail, R.id.edtBirthday, "1995-03-02");
        setText(detail, R.id.edtJob, "교사");
        setText(detail, R.id.edtBlood, "A형");
        setText(detail, R.id.edtHeight, "180");
        setText(detail, R.id.edtReligion, "무교");
        setText(detail, R.id.edtBody, "보통");
        setText(detail, R.id.edtSmoking, "비흡연");
        setText(detail, R.id.edtDrinking, "가끔 마심");
        setText(detail, R.id.edtStyle, "자상한,유머있는,차분한");
        // Region row 1 is stored as addr "2", one more than the row index.
        choose(detail, R.id.edtRegion, 1);
        assertTrue(detail.findViewById(R.id.btnSummit).isEnabled());
        click(detail, R.id.btnSummit);
        waitFor("photo step", () -> startedNext(detail, MemberJoinPhotoActivity.class));
        assertEquals("M", shadowOf(detail).peekNextStartedActivity().getStringExtra(MemberJoinPhotoActivity.KEY_GENDER));
        assertEquals("유나", m.get("nickname"));
        assertEquals("2", m.get("addr"));
        // The three style words are stored as the codes "1,2,3", not as the text.
        assertEquals("1,2,3", m.get("style"));
    }

    @Test
    public void pickedPhotoIsCroppedAndUploaded() throws IOException {
        Store.Member m = signedUp("yuna77");
        Activity photo = photoStep();
        View slot1 = photo.findViewById(R.id.imgPhoto1);
        click(photo, R.id.imgPhoto1);
        byte[] cropped = pickAndCrop(photo);
        // A slot's image_idx tag reads "0" while the slot is empty, and it changes once the upload
        // returns the photo's idx.
        waitFor("photo in slot 1", () -> !"0".equals(slot1.getTag(R.string.image_idx)));
        Store.Photo p = m.photos.get(0);
        assertEquals(String.valueOf(p.idx), slot1.getTag(R.string.image_idx));
        // The stored hash equals the MD5 of the cropper's output, so the uploaded bytes are the
        // cropped ones and not the original pick.
        assertEquals(Store.md5(cropped), p.hash);
        assertTrue(photo.findViewById(R.id.btnSummit).isEnabled());
    }

    @Test
    public void photoStepSetsMainPhotoAndFinishesJoin() {
        Store.Member m = signedUp("yuna77");
        for (String s : new String[] {"first", "second"}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            // Uploads two photos straight into the store, so the photo step opens with slots
            // already filled; `second` is the idx of the later one.
            backend.store().upload(true, m.uid, "0", Store.md5(b), b);
        }
        String second = String.valueOf(m.photos.get(1).idx);
        Activity photo = photoStep();
        waitFor("photo list", () -> second.equals(photo.findViewById(R.id.imgPhoto2).getTag(R.string.image_idx)));
        click(photo, R.id.imgPhoto2);
        // Item 2 of the slot's menu makes that photo the main one, which moves it into slot 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor("new main photo", () -> second.equals(photo.findViewById(R.id.imgPhoto1).getTag(R.string.image_idx)));
        click(photo, R.id.btnSummit);
        waitFor("main screen", () -> startedNext(photo, MainActivity.class));
        // Finishing the photo step marks the member as joined and saves the welcome text that
        // readJoinOk returns.
        assertTrue(m.joined);
        assertEquals(m.uid, SuperApplication.getInstance().readMemberUid());
        assertTrue(SuperApplication.getInstance().readJoinOk().contains("가입을 환영합니다"));
    }

    @Test
    public void helpRequestFromPhotoStepIsStored() {
        Store.Member m = signedUp("yuna77");
        Activity photo = photoStep();
        click(photo, R.id.txtHelp);
        Activity ask = follow(photo, QuestionActivity.class);
        setText(ask, R.id.edtEmail, "yuna@example.com");
        setText(ask, R.id.edtHelp, "사진이 올라가지 않아요");
        click(ask, R.id.btnSend);
        waitFor("answer notice", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString()
                .startsWith("yuna@example.com으로 답변"));
        // The email typed in the help form is saved on the member's record.
        assertEquals("yuna@example.com", m.email);
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void idLoginReachesMain() {
        Store.Member m = joinMember("mina", "미나", "F");
        MemberMainActivity main = launch(MemberMainActivity.class);
        click(main, R.id.btnLogin);
        Activity login = follow(main, MemberLoginActivity.class);
        setText(login, R.id.edtUserId, "mina");
        // "pwmina" is the password that joinMember gave mina.
        setText(login, R.id.edtUserPw, "pwmina");
        click(login, R.id.btnLogin);
        waitFor("main screen", () -> startedNext(login, MainActivity.class));
        assertEquals(m.uid, SuperApplication.getInstance().readMemberUid());
        // A login saves both the member's uid and regdate in the app.
        assertEquals(m.regdate, SuperApplication.getInstance().readMemberRegdate());
    }

    @Test
    public void wrongPasswordIsRefused() {
        joinMember("mina", "미나", "F");
        Activity login = launch(MemberLoginActivity.class);
        setText(login, R.id.edtUserId, "mina");
        setText(login, R.id.edtUserPw, "guess");
        click(login, R.id.btnLogin);
        waitFor("refusal", () -> "비밀번호가 틀렸습니다.".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty saved uid means a refused login leaves no member in the app.
        assertEquals("", SuperApplication.getInstance().readMemberUid());
    }

    @Test
    public void loginWithoutPasswordSendsNothing() {
        Activity login = launch(MemberLoginActivity.class);
        setText(login, R.id.edtUserId, "mina");
        // With the password left blank, the check fails on the device and nothing reaches the
        // server.
        click(login, R.id.btnLogin);
        assertEquals("비밀번호를 입력하세요.", lastToast());
        settle();
        assertEquals("", SuperApplication.getInstance().readMemberID());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void kakaoSignUpReachesProfileStep() {
        // The Kakao account id 5151 becomes the stored userid "5151" with member type "K".
        UserApiClient.setTestAccount(5151L);
        Activity terms = agreed(launch(MemberJoinActivity.class));
        click(terms, R.id.btnKakaoSubLogin);
        waitFor("profile step", () -> startedNext(terms, MemberJoinDetailActivity.class));
        Store.Member m = backend.store().byUserid("5151", "K");
        assertEquals(m.uid, SuperApplication.getInstance().readMemberUid());
        assertEquals("K", SuperApplication.getInstance().readMemberType());
    }

    @Test
    public void kakaoLoginReachesMain() {
        // Registers Kakao user 4242 through join.php, sending the userid and device id as base64
        // the way the app sends them, and keeps the temporary uid.
        String tmp = call("join.php", "{\"act\":\"kakao_join_s\",\"userid\":\"" + b64("4242") + "\",\"deviceid\":\""
                + b64("dev") + "\",\"token\":\"\",\"siteidx\":\"3\"}").get("tmp_uid").getAsString();
        byte[] b = "kakao photo".getBytes(StandardCharsets.UTF_8);
        // Gives the temporary member a photo and then calls join_ok, so 4242 exists as a finished
        // member before the login screen starts.
        backend.store().upload(true, tmp, "0", Store.md5(b), b);
        call("join.php", "{\"act\":\"join_ok\",\"tmp_uid\":\"" + tmp + "\",\"siteidx\":\"3\"}");
        UserApiClient.setTestAccount(4242L);
        Activity login = launch(MemberLoginActivity.class);
        click(login, R.id.btnKakaoSubLogin);
        waitFor("main screen", () -> startedNext(login, MainActivity.class));
        // After the join, the temporary uid remains the member's uid, and a Kakao login saves it.
        assertEquals(tmp, SuperApplication.getInstance().readMemberUid());
    }

    @Test
    public void facebookButtonOpensFacebookLogin() {
        Activity login = launch(MemberLoginActivity.class);
        click(login, R.id.btnFacebook);
        // The Facebook button starts FacebookActivity for a result, so the test reads the
        // started-for-result queue.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void findAccountByEmailShowsNotice() {
        // The userid is an email address, so the account search has something to find.
        joinMember("mina@example.com", "미나", "F");
        Activity login = launch(MemberLoginActivity.class);
        click(login, R.id.txtFindAccount);
        Activity find = follow(login, MemberFindAccountActivity.class);
        setText(find, R.id.edtEmail, "mina@example.com");
        click(find, R.id.btnSend);
        waitFor("notice", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString()
                .startsWith("mina@example.com 으로"));
    }

    // ------------------------------------------------------------------ helpers

    /** Ticks both agreements on the sign-up screen. */
    private Activity agreed(Activity terms) {
        ((CheckBox) terms.findViewById(R.id.checkRoleContract)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.checkPersonalContract)).setChecked(true);
        // Returns the screen so that the call can wrap launch or follow.
        return terms;
    }

    /** A member past the account step (normal_join_s through the stand-in); the app holds its temporary uid. */
    private Store.Member signedUp(String userid) {
        // Sends the account step's normal_join_s with base64 fields and siteidx 3, and reads the
        // tmp_uid it returns.
        String tmp = call("join.php", "{\"act\":\"normal_join_s\",\"userid\":\"" + b64(userid) + "\",\"passwd\":\"" + b64("pw")
                + "\",\"deviceid\":\"" + b64("dev") + "\",\"token\":\"\",\"siteidx\":\"3\"}").get("tmp_uid").getAsString();
        // Saves that temporary uid as the app does after the account step, so later screens act
        // for this member.
        SuperApplication.getInstance().writeMemberUid(tmp);
        return backend.store().anyMember(tmp);
    }

    private Activity photoStep() {
        // Opens the photo step with KEY_GENDER "F", as the profile step would pass it.
        return launch(MemberJoinPhotoActivity.class,
                new Intent(app, MemberJoinPhotoActivity.class).putExtra(MemberJoinPhotoActivity.KEY_GENDER, "F"));
    }

    /** Opens a field's dropdown (once the options have come) and picks the row. */
    private void choose(Activity a, int field, int row) {
        // Clicking the field throws NullPointerException until its options have arrived, so
        // waitFor keeps trying until a click goes through.
        waitFor("options", () -> {
            try {
                click(a, field);
                return true;
            } catch (NullPointerException notYet) {
                return false;
            }
        });
        // The click opens a dialog whose dropList holds the options, and the given row is picked
        // from it.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dropList);
        shadowOf(list).performItemClick(row);
    }

    /** Picks a new JPEG in the open picture dialog's album entry and runs the cropper on it; returns the cropped bytes. */
    private byte[] pickAndCrop(Activity screen) throws IOException {
        // Item 0 of the picture dialog is the album entry, which starts a gallery activity for a
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // Builds a 64×48 magenta bitmap and saves it as a JPEG at quality 90 in the cache, so the
        // gallery can return a real file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the file as the gallery's result makes the screen start the cropper, and the
        // next assertion checks the cropper's request code.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // Runs CropImageActivity through setup() and reads its result intent, which holds the URI
        // of the cropped file.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent result = shadowOf(cropper).getResultIntent();
        Uri out = result.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
        // Reads the cropped bytes before handing the result back, so the caller can compare their
        // MD5 with the stored hash.
        byte[] bytes = Files.readAllBytes(new File(out.getPath()).toPath());
        // Passing the cropper's result code and intent back to the screen is what starts the
        // upload.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        return bytes;
    }
}
