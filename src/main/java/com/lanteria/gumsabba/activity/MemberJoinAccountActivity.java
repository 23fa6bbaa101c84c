/*
 * Runs the first sign-up step, where the user picks an ID and a password, the server checks the
 * ID, and the join request is sent. Typing in any of the three fields runs a shared watcher, which
 * enables the submit button once the password and its confirmation are valid. Moving focus into
 * the password field sends the ID duplication check, with message ID 10003. Submit validates the
 * input locally and opens a confirmation dialog. Its yes callback stores the credentials, fetches
 * an FCM token and sends the join request with ID 10002. Both HTTP replies reach the main-thread
 * handler, which on code S000 moves on to the detail screen.
 */
package com.lanteria.gumsabba.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixConvertUtil;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

/**
 * 회원가입(1):계정 설정
 */
public class MemberJoinAccountActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

    /**
     * Application singleton that stores the membership data and the temporary uid, and sends error
     * logs when a reply cannot be parsed.
     */
    private SuperApplication myApplication = null;
    /**
     * One manager serves both requests; each reply comes back through onJsonResult_HTTP with the
     * message ID given when its request was sent.
     */
    private HttpManager httpManager = null;

    private ImageButton btnBack = null;
    private EditText edtUserId = null;
    private EditText edtUserPw = null;
    private EditText edtUserPwConfirm = null;
    private Button btnSummit = null;
    private ImageView imgCheckId = null;
    private ImageView imgCheckPw = null;
    private ImageView imgCheckPwAgain = null;

    // 같은 아이디로 중복 확인을 반복하지 않도록 마지막으로 확인한 아이디
    private String oldUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_join_account);

        myApplication = SuperApplication.getInstance();
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        edtUserId = findViewById(R.id.edtUserId);
        // Asks the keyboard to start in English mode, since submit rejects IDs that contain
        // Korean.
        edtUserId.setPrivateImeOptions("defaultInputmode=english;");
        edtUserId.addTextChangedListener(inputValueWatcher);

        edtUserPw = findViewById(R.id.edtUserPw);
        edtUserPw.setPrivateImeOptions("defaultInputmode=english;");
        // Only the password field has a focus listener, so moving into it is what starts the ID
        // duplication check.
        edtUserPw.setOnFocusChangeListener(pwFocusListener);
        edtUserPw.addTextChangedListener(inputValueWatcher);

        edtUserPwConfirm = findViewById(R.id.edtUserPwConfirm);
        edtUserPwConfirm.setPrivateImeOptions("defaultInputmode=english;");
        edtUserPwConfirm.addTextChangedListener(inputValueWatcher);


        imgCheckId = findViewById(R.id.imgCheckId);
        imgCheckPw = findViewById(R.id.imgCheckPw);
        imgCheckPwAgain = findViewById(R.id.imgCheckPwAgain);

        btnSummit = findViewById(R.id.btnSummit);
        btnSummit.setOnClickListener(this);
        // Starts disabled; only inputValueWatcher enables it, once the password has at least 4
        // characters and the confirmation matches.
        btnSummit.setEnabled(false);

        // 기기 ID 식별 퍼미션 요청
        if(MatrixUtil.isMarshmallow()) {
            // API 30 and above ask for READ_PHONE_NUMBERS, older versions for READ_PHONE_STATE;
            // both use request code 1001 so one result handler covers either.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_NUMBERS}, 1001);
                }
            } else {
                // 전화번호 접근 필요
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 1001)
        {
            // Only one permission is requested, so only the first result is checked; an empty
            // result array counts as a denial and closes the screen.
            if(!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                Toast.makeText(MemberJoinAccountActivity.this, "서비스 이용 시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == R.id.btnBack)
        {
            // Goes back by starting MemberJoinActivity explicitly and finishing this screen, the
            // same path onBackPressed takes.
            Intent mainIntent = new Intent(MemberJoinAccountActivity.this, MemberJoinActivity.class);
            startActivity(mainIntent);
            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
            finish();
        }
        else if(id == R.id.btnSummit)
        {
            String userId = edtUserId.getText().toString();
            // Checks run in order and the first failure shows a toast and stops; for example
            // "1234" passes length and the Hangul check but fails the letter check, while "ab12"
            // passes all three.
            if(userId.length() < 4)
            {
                Toast.makeText(this, "아이디를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            // matches needs the whole string to match, hence the leading and trailing .*; the
            // class covers Hangul consonants, vowels and syllables.
            if(userId.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*"))
            {
                Toast.makeText(this, "아이디는 한글이 불가능합니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            if(userId.matches(".*[A-Za-z]+.*") == false)
            {
                Toast.makeText(this, "아이디에 영문을 포함해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            String pw1 = edtUserPw.getText().toString();
            if(pw1.length() < 4)
            {
                Toast.makeText(this, "비밀번호를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }

            String pw2 = edtUserPwConfirm.getText().toString();
            if(pw1.equals(pw2) == false)
            {
                Toast.makeText(this, "비밀번호와 비밀번호 확인이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The ID is put into HTML and rendered with Html.fromHtml; return type 810 is the
            // value onClickYes checks before joining.
            String message = String.format("<font color=#b35f73>%s</font>로 가입하시겠습니까?", userId);
            SuperNoticeDialog dlg = new SuperNoticeDialog(this);
            dlg.setDialogType(2);
            dlg.setOnNoticeListener(this);
            dlg.setReturnType(810);
            dlg.setTxtTitle("회원가입");
            dlg.setMessage(Html.fromHtml(message));
            dlg.show();
        }
    }

    /**
     * One watcher serves all three fields and recomputes state from the current texts of every
     * field rather than from the edited Editable.
     */
    private TextWatcher inputValueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String id = edtUserId.getText().toString();
            // With an empty ID the method returns early, leaving icons and the button as they
            // were.
            if(id.length() == 0) return;

            String pw1 = edtUserPw.getText().toString();
            String pw2 = edtUserPwConfirm.getText().toString();
            // Uses the same 4-character minimum as submit; for example pw1 "abcd" with pw2 "abc"
            // shows the cancel icon and keeps the button gray and disabled.
            if(pw1.length() >= 4)
            {
                imgCheckPw.setImageResource(R.drawable.ic_check);

                if(pw2.equals(pw1))
                {
                    imgCheckPwAgain.setImageResource(R.drawable.ic_check);
                    btnSummit.setEnabled(true);
                    btnSummit.setBackgroundResource(R.drawable.btn_ok);
                }
                else
                {
                    imgCheckPwAgain.setImageResource(R.drawable.ic_cancel);
                    btnSummit.setEnabled(false);
                    btnSummit.setBackgroundResource(R.drawable.btn_gray);
                }
            }
            else
            {
                // Clears only the password icon; the confirmation icon keeps its last state.
                imgCheckPw.setImageResource(android.R.color.transparent);
                btnSummit.setEnabled(false);
                btnSummit.setBackgroundResource(R.drawable.btn_gray);
            }
        }
    };

    /**
     * Runs on both focus gain and loss, so the empty-ID toast can appear either way, but a request
     * is sent only on gain and only for an ID not already checked.
     */
    private View.OnFocusChangeListener pwFocusListener = (v, hasFocus) -> {

        String id = edtUserId.getText().toString();
        if(id.length() == 0)
        {
            Toast.makeText(this, "아이디를 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!id.equals(oldUserId) && hasFocus)
        {
            // Saved before the reply arrives, so focusing again with the same ID sends no request;
            // only a parse failure in the 10003 case resets it.
            oldUserId = id;

            String sqs = WebDataObject.joinIDCheck(id);
            httpManager.sendRequest(WebProtocol.getJoinUrl(this), sqs, 10003);
        }
    };

    @Override
    public void onJsonResult_HTTP(String result, int msgId) {

        // Passes the raw reply to m_Handler on the main looper so the views are updated on the UI
        // thread; msgId becomes msg.what and picks the case.
        Message msg = m_Handler.obtainMessage();
        msg.what = msgId;
        Bundle b = new Bundle();
        b.putString("data", result);
        msg.setData(b);
        m_Handler.sendMessage(msg);
    }

    private Handler m_Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {

                case 10002: {

                    String data = msg.getData().getString("data");
                    try {

                        JSONObject jsonRoot = new JSONObject(data);
                        String msgcode = jsonRoot.getString("return_code");

                        // The temporary uid is stored before the return code is checked, so it is
                        // kept even when the join fails.
                        if(!jsonRoot.isNull("tmp_uid"))
                        {
                            //회원가입과 동시에 생성된 임시 uid를 기억
                            String uid = jsonRoot.getString("tmp_uid");
                            myApplication.writeMemberUid(uid);
                        }

                        if(msgcode.equals("S000") == false)
                        {
                            // On any code other than S000 the server message is shown if present,
                            // and the user stays on this screen.
                            if(!jsonRoot.isNull("msg")) {

                                JSONObject jsonObj = jsonRoot.getJSONObject("msg");
                                MessageManager.getInstance().show(MemberJoinAccountActivity.this, null, jsonObj, 0);
                            }
                            return;
                        }

                        // Success opens the detail step with a left slide and finishes this
                        // screen.
                        Intent mainIntent = new Intent(MemberJoinAccountActivity.this, MemberJoinDetailActivity.class);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                        finish();

                    } catch (Exception e)
                    {
                        // Bad JSON or a missing return_code only logs the raw reply; the screen
                        // stays as it is.
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                }
                break;

                case 10003: {

                    String data = msg.getData().getString("data");
                    try {

                        JSONObject jsonRoot = new JSONObject(data);
                        String returnCode = jsonRoot.getString("return_code");

                        // The server message is shown for both accepted and rejected IDs.
                        if(!jsonRoot.isNull("msg"))
                        {
                            JSONObject msgobj = jsonRoot.getJSONObject("msg");
                            MessageManager.getInstance().show(MemberJoinAccountActivity.this, null, msgobj, 0);
                        }

                        if(returnCode.equals("S000") == false) {

                            // 사용 불가
                            edtUserId.setText("");
                            // Clearing the field runs the watcher, which returns at once on the
                            // empty ID, and refocusing moves the cursor back to the ID field.
                            edtUserId.requestFocus();
                            imgCheckId.setImageResource(R.drawable.ic_cancel);
                        }
                        else
                        {
                            // 사용 가능
                            imgCheckId.setImageResource(R.drawable.ic_check);
                        }
                    }
                    catch (Exception e)
                    {
                        // Reset so that the next focus on the password field checks the same ID
                        // again.
                        oldUserId = "";

                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Back press leads to MemberJoinActivity the same way the back button does, then finishes
        // before calling super.
        Intent mainIntent = new Intent(this, MemberJoinActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClickYes(int type) {

        // 810 is the return type given to the join confirmation dialog in onClick.
        if(type == 810)
        {
            String id = edtUserId.getText().toString();
            String pwd = edtUserPw.getText().toString();

            // Credentials are stored locally with "N" before the token is fetched, so they stay
            // stored even if the token fetch or the request fails.
            myApplication.writeMemberShip("N", id, pwd);

            // fcm 토큰 가져오기
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {

                        // A failed token fetch sends nothing and shows no message; the user has to
                        // confirm the dialog again to retry.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String fcmToken = task.getResult();

                        // The ID, the password and the device ID are Base64-encoded while the FCM
                        // token goes as is; the request goes through sendJoinRequest to the HTTPS
                        // join URL with ID 10002.
                        String req = WebDataObject.joinAccount(MatrixConvertUtil.getBase64encode(id), MatrixConvertUtil.getBase64encode(pwd), MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(MemberJoinAccountActivity.this)), fcmToken);
                        httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinAccountActivity.this), req, 10002);
                    });

        }
    }

    /**
     * The join dialog has no action for no.
     */
    @Override
    public void onClickNo(int type) {

    }

    /**
     * The join dialog has no action for ok.
     */
    @Override
    public void onClickOk(int type) {

    }
}
