/*
 * Signs a member in by one of three routes: an id and password typed on screen, a Kakao session,
 * or a Facebook login. Each route stores the credentials through writeMemberShip with a type
 * letter ("N", "K" or "F") and sends the same checkLogin request with request id 10001,
 * Base64-encoding the id. The server reply reaches onJsonResult_HTTP, which wraps it in a Message
 * so m_Handler parses it on the main thread. A "S000" reply opens MainActivity, "M001" opens
 * MemberJoinDetailActivity, and any other code marks both input fields as failed. The advertising
 * id is fetched in the background at creation, and a login sent before that fetch finishes carries
 * an empty googleAdId.
 */
package com.lanteria.gumsabba;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class MemberLoginActivity extends BaseFontActivity implements View.OnClickListener, View.OnTouchListener, IHttpCallback {

	private SuperApplication myApplication = null;

	private HttpManager httpManager = null;

	private ImageButton btnBack = null;

	private LoginButton btnKakaoLogin = null;
	private ImageButton btnKakaoSubLogin = null;
	private String email = "";

	private ImageButton btnFacebook = null;
	/**
	 * Receives Facebook login results once onActivityResult forwards them.
	 */
	CallbackManager callbackManager;
	/**
	 * Created only when a Facebook login succeeds before the profile has loaded, and stopped in
	 * onDestroy.
	 */
	ProfileTracker profileTracker;

	private KaKaoSessionCallback kakaoCallback = null;
	/**
	 * Set on the first Kakao user-info success and never reset, so later successes in this
	 * activity send nothing.
	 */
	private boolean isKaKaoOpen = false;

	private EditText edtUserId = null;
	private EditText edtUserPw = null;
	private ImageView imgCheckUserid = null;
	private ImageView imgCheckUserPw = null;
	private Button btnLogin = null;
	private TextView txtFindAccount = null;

	/**
	 * Stays empty until GoogleAdTask delivers a value, and stays empty for good if that lookup
	 * fails.
	 */
	private String googleAdId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_login);
		myApplication = SuperApplication.getInstance();
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("로그인 화면");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnKakaoLogin = (LoginButton)findViewById(R.id.btnKakaoLogin);
		btnKakaoSubLogin = (ImageButton)findViewById(R.id.btnKakaoSubLogin);
		btnKakaoSubLogin.setOnClickListener(this);
		btnFacebook = (ImageButton)findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(this);

		edtUserId = (EditText)findViewById(R.id.edtUserId);
		edtUserPw = (EditText)findViewById(R.id.edtUserPw);
		imgCheckUserid = (ImageView)findViewById(R.id.imgCheckUserid);
		imgCheckUserPw = (ImageView)findViewById(R.id.imgCheckUserPw);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		txtFindAccount = (TextView)findViewById(R.id.txtFindAccount);
		txtFindAccount.setOnClickListener(this);
		txtFindAccount.setPaintFlags(txtFindAccount.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		/* Kakao */
		kakaoCallback = new KaKaoSessionCallback();
		// The callback is registered before checkAndImplicitOpen so that an implicit open can
		// reach onSessionOpened.
		Session.getCurrentSession().addCallback(kakaoCallback);
		Session.getCurrentSession().checkAndImplicitOpen();
		if (Session.getCurrentSession() != null)
			Session.getCurrentSession().close();

		/* Facebook */
		callbackManager = CallbackManager.Factory.create();
		// onCancel and onError do nothing, so a cancelled or failed Facebook login leaves the
		// screen unchanged.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException e) {
			}

			@Override
			public void onSuccess(LoginResult result) {


				// With no profile loaded yet, the tracker waits and sends the request from its
				// change callback once the id is known.
				if (Profile.getCurrentProfile() == null) {
					profileTracker = new ProfileTracker() {
						@Override
						protected void onCurrentProfileChanged(
								Profile oldProfile,
								Profile currentProfile) {
							String id = currentProfile.getId();
							myApplication.writeMemberShip("F", id, "");

							// The password slot is empty for Facebook; the device id is
							// Base64-encoded like the user id.
							String httpData = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(id), "", "F", MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(MemberLoginActivity.this)), PhoneInfo.getVersion(MemberLoginActivity.this), PhoneInfo.getDeviceName(), googleAdId);
							httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(MemberLoginActivity.this), httpData, 10001);

						}
					};
				} else {
					String id = Profile.getCurrentProfile().getId();
					myApplication.writeMemberShip("F", id, "");

					String httpData = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(id), "", "F", MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(MemberLoginActivity.this)), PhoneInfo.getVersion(MemberLoginActivity.this), PhoneInfo.getDeviceName(), googleAdId);
					httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(MemberLoginActivity.this), httpData, 10001);
				}
			}
		});

		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Fills googleAdId asynchronously through onPostExecute and invokeGoogleAdvertiseId.
		GoogleAdTask googleTask = new GoogleAdTask();
		googleTask.execute();

		if( MatrixUtil.isMarshmallow() ) {
			if ( ContextCompat.checkSelfPermission( MemberLoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
				Toast.makeText(MemberLoginActivity.this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
				// Request code 1001 is the one onRequestPermissionsResult checks.
				ActivityCompat.requestPermissions( MemberLoginActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE}, 1001 );
			}
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch( requestCode ) {
			//퍼미션 코드
			case 1001: {
				// Any denied entry shows a toast and finishes the activity with the slide-out
				// animation.
				for( int i=0; i<grantResults.length; i++) {
					if( grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
						//퍼미션 획득 실패
						Toast.makeText(MemberLoginActivity.this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
						finish();
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
					}
				}
				break;
			}
		}
	}

	/**
	 * Runs on the main thread, because onPostExecute calls it.
	 */
	public void invokeGoogleAdvertiseId(String adId) {
		googleAdId = adId;
	}

	private class GoogleAdTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {
			// The id remains "" when adInfo is null or any of the three caught exceptions occurs,
			// and that empty value is still delivered.
			String id = "";
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				if(adInfo != null) {
					id = adInfo.getId();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}

			return id;
		}
		@Override
		protected void onPostExecute(String result) {
			invokeGoogleAdvertiseId(result);
		}
	}

	@Override
	public void onClick(View oView) {
		Intent oIntent = null;

		switch (oView.getId()) {
			case R.id.btnBack:
				// Returns to MemberMainActivity and finishes, the same steps onBackPressed takes.
				oIntent = new Intent(MemberLoginActivity.this, MemberMainActivity.class);
				startActivity(oIntent);
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
				finish();
				break;
			case R.id.txtFindAccount:
				oIntent = new Intent(MemberLoginActivity.this, MemberFindAccountActivity.class);
				startActivity(oIntent);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
				break;
			case R.id.btnKakaoSubLogin:
				// Delegates to the Kakao LoginButton, whose login ends in
				// KaKaoSessionCallback.onSessionOpened.
				btnKakaoLogin.performClick();
				break;
			case R.id.btnFacebook:
				// Facebook Login
				try {
					// Asks for public_profile and email; the result arrives through
					// onActivityResult and callbackManager.
					LoginManager.getInstance().logInWithReadPermissions( MemberLoginActivity.this, Arrays.asList("public_profile", "email"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnLogin:

				// The id is checked first, and an empty id returns before the password is checked,
				// so the password icon keeps its old state.
				String userid = edtUserId.getText().toString();
				if( userid.length() == 0 ) {
					imgCheckUserid.setImageResource(R.drawable.ic_cancel);
					Toast.makeText(MemberLoginActivity.this, "아이디를 입력하세요", Toast.LENGTH_SHORT).show();
					return;
				} else {
					imgCheckUserid.setImageResource(R.drawable.ic_check);
				}

				String userPw = edtUserPw.getText().toString();
				if( userPw.length() == 0 ) {
					imgCheckUserPw.setImageResource(R.drawable.ic_cancel);
					Toast.makeText(MemberLoginActivity.this, "비밀번호를 입력하세요", Toast.LENGTH_SHORT).show();
					return;
				} else {
					imgCheckUserPw.setImageResource(R.drawable.ic_check);
				}

				// Credentials are stored before the request is sent, whatever the server later
				// answers.
				myApplication.writeMemberShip("N", userid, userPw);
				// Both id and password are Base64-encoded here, unlike the social routes, which
				// send an empty password.
				String httpData = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(userid), MatrixConvertUtil.getBase64encode(userPw), "N", MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(MemberLoginActivity.this)), PhoneInfo.getVersion(MemberLoginActivity.this), PhoneInfo.getDeviceName(), googleAdId);
				httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(MemberLoginActivity.this), httpData, 10001);
				break;
		}
	}

	// 백그라운드 쓰레드가 처리한 결과를 전달받음 또한 작업쓰레드가 생성한 데이터/결과를 전달받음.
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 10001) {
				String sData = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(sData);
					String resMsg = json.getString("return_code");
					// The uid is stored whenever the reply carries one, even for failure codes.
					if(!json.isNull("uid")) {
						String uid = json.getString("uid");
						myApplication.writeMemberUid(uid);
					}
					if(resMsg.equals("S000")) {
						// On "S000" a missing regdate makes getString throw, which skips
						// navigation and lands in the catch below.
						String regdate = json.getString("regdate");
						myApplication.writeMemberRegdate(regdate);
						//Main페이지로 이동
						Intent oIntent = new Intent(MemberLoginActivity.this, MainActivity.class);
						startActivity(oIntent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						finish();
					} else if(resMsg.equals("M001")) {
						//회원가입 디테일 페이지로 이동
						Intent oIntent = new Intent(MemberLoginActivity.this, MemberJoinDetailActivity.class);
						startActivity(oIntent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						finish();
					} else {
						imgCheckUserid.setImageResource(R.drawable.ic_cancel);
						imgCheckUserPw.setImageResource(R.drawable.ic_cancel);
					}
					// Service Message Send
					if( !json.isNull("msg") ) {
						JSONObject oMsg = json.getJSONObject("msg");
						MessageManager.getInstance().show(MemberLoginActivity.this, null, oMsg, 0);
					}
				} catch (Exception e) {
					// Malformed or missing reply data is printed and its raw text is passed to
					// sendErrorLog.
					e.printStackTrace();
					myApplication.sendErrorLog(sData);
				}
			}
		}
	};

	// --------------------------------------------------------------------
	// Http 통신을 통한 결과값, 네트웍 통신/전송 오류일때.
	public void onJsonResult_HTTP(String sData, int nID) {
		// May be called off the main thread; the reply travels under the "data" key, with nID as
		// the message's what value.
		final Message msg = m_Handler.obtainMessage();
		msg.what = nID;

		Bundle b = new Bundle();
		b.putString("data", sData);
		msg.setData(b);

		m_Handler.sendMessage(msg);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to both the Facebook and the Kakao SDK, so whichever one started a
		// login receives its result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/* Kakao */
		if (kakaoCallback != null) {
			// Detaches the callback and closes the session; nulling the field keeps a second pass
			// from repeating this.
			Session.getCurrentSession().removeCallback(kakaoCallback);
			Session.getCurrentSession().close();
			kakaoCallback = null;
		}
		/* Facebook */
		if (profileTracker != null) {
			// Stops the tracker that Facebook success may have started, so it no longer delivers
			// profile changes to this finished activity.
			profileTracker.stopTracking();
		}
	}



	@Override
	public void onBackPressed() {
		// Opens MemberMainActivity and finishes before super.onBackPressed runs.
		Intent oIntent = new Intent(MemberLoginActivity.this, MemberMainActivity.class);
		startActivity(oIntent);
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		finish();

		super.onBackPressed();
	}

	// 카카오 세션 상태 콜백
	private class KaKaoSessionCallback implements ISessionCallback {

		@Override
		public void onSessionOpened() {
			// Once the session opens, fetches the Kakao user profile; only onSuccess sends a login
			// request.
			UserManagement.getInstance().me(new MeV2ResponseCallback() {
				@Override
				public void onSuccess(MeV2Response response) {

					// 로그인 요청은 한 번만 보낸다.
					if(isKaKaoOpen == false) {
						isKaKaoOpen = true;
						String userId = String.valueOf(response.getId());
						response.getNickname();

						myApplication.writeMemberShip("K", userId, "");
						// Sends the numeric Kakao id as text, Base64-encoded, with an empty
						// password and type "K".
						String httpData = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(userId), "", "K", MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(MemberLoginActivity.this)), PhoneInfo.getVersion(MemberLoginActivity.this), PhoneInfo.getDeviceName(), googleAdId);
						httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(MemberLoginActivity.this), httpData, 10001);
					}
				}

				@Override
				public void onSessionClosed(ErrorResult errorResult) {
				}

				@Override
				public void onFailure(ErrorResult errorResult) {
					String message = "failed to get user info. msg=" + errorResult;
				}
			});
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
		}
	}

	@Override
	public boolean onTouch(View oView, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(!oView.isSelected()) {
					oView.setSelected(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(oView.isSelected()) {
					oView.setSelected(false);
				}
				break;
		}

		return false;
	}
}
