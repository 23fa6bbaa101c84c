/*
 * Runs the account step of member sign-up: it collects an id, a password and a password
 * confirmation, and sends the account to the server once the user confirms. A shared TextWatcher
 * re-checks the password fields on every edit and enables the submit button only when they pass.
 * When the password field gains focus, an id duplicate check is sent over HTTP. The submit button
 * runs stricter id checks, then opens a confirm dialog whose yes answer sends the join request.
 * Both HTTP replies come back through onJsonResult_HTTP into m_Handler, keyed by request code, and
 * a successful join opens the detail step.
 */
package com.lanteria.gumsabba;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberJoinAccountActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;

	private ImageButton btnBack = null;
	private EditText edtUserId = null;
	private EditText edtUserPw = null;
	private EditText edtUserPwConfirm = null;
	private Button btnSummit = null;

	private ImageView imgCheckId = null;
	private ImageView imgCheckPw = null;
	private ImageView imgCheckPwAgain = null;

	/**
	 * Last id sent for a duplicate check, so focusing the password field again does not resend the
	 * same id; it is reset to empty when a check reply cannot be parsed.
	 */
	private String oldUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_join_account);

		myApplication = SuperApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("회원가입 - 계정입력");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// Registering this activity as the callback routes every reply from httpManager to
		// onJsonResult_HTTP.
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// 아이디 입력
		edtUserId = (EditText)findViewById(R.id.edtUserId);
		// A hint asking the keyboard to start in English input; keyboards that ignore private IME
		// options are unaffected.
		edtUserId.setPrivateImeOptions("defaultInputmode=english;");
		edtUserId.addTextChangedListener(inputValueWatcher);

		// 비밀번호 입력
		edtUserPw = (EditText)findViewById(R.id.edtUserPw);
		edtUserPw.setPrivateImeOptions("defaultInputmode=english;");
		// Gaining focus on the password field is what triggers the id duplicate check.
		edtUserPw.setOnFocusChangeListener(pwFocusListener);
		edtUserPw.addTextChangedListener(inputValueWatcher);

		// 비밀번호확인 입력
		edtUserPwConfirm = (EditText)findViewById(R.id.edtUserPwConfirm);
		edtUserPwConfirm.setPrivateImeOptions("defaultInputmode=english;");
		edtUserPwConfirm.addTextChangedListener(inputValueWatcher);

		imgCheckId = (ImageView)findViewById(R.id.imgCheckId);
		imgCheckPw = (ImageView)findViewById(R.id.imgCheckPw);
		imgCheckPwAgain = (ImageView)findViewById(R.id.imgCheckPwAgain);

		btnSummit = (Button)findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		// Stays disabled until inputValueWatcher sees a password of at least 4 characters with a
		// matching confirmation.
		btnSummit.setEnabled(false);

		// On Marshmallow and later the phone state permission is requested at runtime, and the
		// reply arrives in onRequestPermissionsResult under code 1001; the device id read in
		// onClickYes is sent with the join request.
		if(MatrixUtil.isMarshmallow()) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 1001){
			// An empty result array, as from a cancelled request, counts as a denial, and the
			// screen closes.
			if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
				Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();

		switch(vId) {
			case R.id.btnBack:
				// Back goes to MemberJoinActivity explicitly instead of relying on the back stack.
				Intent intent = new Intent(this, MemberJoinActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
				finish();
				break;

			case R.id.btnSummit:
				String strUserId = edtUserId.getText().toString();
				// Checks run in order and the first failure shows a toast and returns, so the
				// dialog opens only when all of them pass. For example, "abc" fails on length,
				// "1234" fails the letter check, and "ab12" passes.
				if(strUserId.length() < 4) {
					Toast.makeText(this, "아이디를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				// 한글처리
				Matcher m = Pattern.compile(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*").matcher(strUserId);
				if(m.matches()) {
					Toast.makeText(this, "아이디는 한글이 불가능합니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				m = Pattern.compile(".*[A-Za-z]+.*").matcher(strUserId);
				if(!m.matches()) {
					Toast.makeText(this, "아이디에 영문을 포함해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				String strUserPw = edtUserPw.getText().toString();
				if(strUserPw.length() < 4) {
					Toast.makeText(this, "비밀번호를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}

				String strUserPwConfirm = edtUserPwConfirm.getText().toString();
				if(!strUserPw.equals(strUserPwConfirm)) {
					Toast.makeText(this, "비밀번호와 비밀번호확인이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
					return;
				}

				String strMessage = String.format("<font color=#b35f73>%s</font>로 가입하시겠습니까?", strUserId);
				SuperNoticeDialog dlgNoticeComplete = new SuperNoticeDialog(this);
				dlgNoticeComplete.setDialogType(2);
				dlgNoticeComplete.setOnNoticeListener(this);
				// Return type 810 is passed back to onClickYes, which acts only on that code.
				dlgNoticeComplete.setReturnType(810);
				dlgNoticeComplete.setTxtTitle("회원가입");
				dlgNoticeComplete.setMessage(Html.fromHtml(strMessage));
				dlgNoticeComplete.show();
				break;
		}
	}

	/**
	 * Shared by all three fields, it re-reads every field on each edit, so the result does not
	 * depend on which field changed; it does not apply the id rules that onClick enforces.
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
			String strUserId = edtUserId.getText().toString();
			// With an empty id the icons and button are left in their previous state.
			if(strUserId.length() == 0)
				return;

			String strUserPw = edtUserPw.getText().toString();
			String strUserPwConfirm = edtUserPwConfirm.getText().toString();

			// For example, a password of "abcd" with confirmation "abcd" shows both checks and
			// enables submit, while a confirmation of "abc" shows the cancel icon and disables it.
			if(strUserPw.length() >= 4) {
				imgCheckPw.setImageResource(R.drawable.ic_check);

				if(strUserPwConfirm.equals(strUserPw)) {
					imgCheckPwAgain.setImageResource(R.drawable.ic_check);
					btnSummit.setEnabled(true);
					btnSummit.setBackgroundResource(R.drawable.btn_ok);
				} else {
					imgCheckPwAgain.setImageResource(R.drawable.ic_cancel);
					btnSummit.setEnabled(false);
					btnSummit.setBackgroundResource(R.drawable.btn_gray);
				}
			} else {
				// The confirmation icon is not touched here, so it keeps its last image.
				imgCheckPw.setImageResource(android.R.color.transparent);
				btnSummit.setEnabled(false);
				btnSummit.setBackgroundResource(R.drawable.btn_gray);
			}
		}
	};

	/**
	 * Runs on both focus gain and focus loss, so the empty-id toast can appear on either.
	 */
	private View.OnFocusChangeListener pwFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String strUserId = edtUserId.getText().toString();
			// 입력값이 없을때
			if(strUserId.length() == 0) {
				Toast.makeText(MemberJoinAccountActivity.this, "아이디를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			// 아이디중복체크
			if(!strUserId.equals(oldUserId)) {
				if(hasFocus) {
					oldUserId = strUserId;
					String joinIdCheckData = WebDataObject.joinIDCheck(strUserId);
					httpManager.sendRequest(WebProtocol.getJoinUrl(MemberJoinAccountActivity.this), joinIdCheckData, 10003);
				}
			}
		}
	};

	@Override
	public void onJsonResult_HTTP(String data, int requestKey) {
		// Hands the raw reply to m_Handler, with the request key as what, so parsing and view
		// updates happen in handleMessage.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestKey;

		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			String return_code = "";
			String tmp_uid = "";

			switch(msg.what) {
				case 10002:	// HTTPS
					String joinData = msg.getData().getString("data");
					try {
						jsonObject = new JSONObject(joinData);
						return_code = jsonObject.getString("return_code");

						// tmp_uid is stored whenever present, even when return_code is not S000.
						if(!jsonObject.isNull("tmp_uid")) {
							tmp_uid = jsonObject.getString("tmp_uid");
							myApplication.writeMemberUid(tmp_uid);
						}

						if(return_code.equals("S000")) {
							Intent i = new Intent(MemberJoinAccountActivity.this, MemberJoinDetailActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
							finish();
						} else {
							if(!jsonObject.isNull("msg")) {
								JSONObject jsonMsg = jsonObject.getJSONObject("msg");
								MessageManager.getInstance().show(MemberJoinAccountActivity.this, null, jsonMsg, 0);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(joinData);
					}
					break;

				case 10003:	// HTTP
					String checkData = msg.getData().getString("data");
					try {
						jsonObject = new JSONObject(checkData);
						return_code = jsonObject.getString("return_code");

						// The server message is shown for any return code, success included.
						if(!jsonObject.isNull("msg")) {
							JSONObject jsonMsg = jsonObject.getJSONObject("msg");
							MessageManager.getInstance().show(MemberJoinAccountActivity.this, null, jsonMsg, 0);
						}

						if(return_code.equals("S000"))
							imgCheckId.setImageResource(R.drawable.ic_check);
						else {
							// Clearing the id fires the watcher, which returns early on an empty
							// id; the cancel icon then marks the rejected id.
							edtUserId.setText("");
							edtUserId.requestFocus();
							imgCheckId.setImageResource(R.drawable.ic_cancel);
						}
					} catch(Exception e) {
						// Resetting lets the same id be checked again on the next focus gain.
						oldUserId = "";
						e.printStackTrace();
						myApplication.sendErrorLog(checkData);
					}
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Mirrors btnBack so the system back key also lands on MemberJoinActivity.
		Intent i = new Intent(this, MemberJoinActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClickYes(int rc) {
		if(rc == 810) {
			String strId = edtUserId.getText().toString();
			String strPw = edtUserPw.getText().toString();
			// The id and password are written locally before the request is sent, whatever the
			// server answers.
			myApplication.writeMemberShip("N", strId, strPw);

			// 푸시토큰 받기
			String strToken = FirebaseInstanceId.getInstance().getToken();
			// The id, password and device id are Base64-encoded, the token is not, and the request
			// goes to the HTTPS join URL under key 10002.
			String userDetailData = WebDataObject.joinAccount(MatrixConvertUtil.getBase64encode(strId), MatrixConvertUtil.getBase64encode(strPw),
					MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(this)), strToken);
			httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinAccountActivity.this), userDetailData, 10002);
		}
	}

	/**
	 * The dialog's no and ok answers need no action here.
	 */
	@Override
	public void onClickNo(int rc) { }

	@Override
	public void onClickOk(int rc) { }
}
