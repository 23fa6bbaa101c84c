/*
 * Android sign-up screen offering Kakao login, Facebook login, or a separate account form. The
 * Kakao session callback and the Facebook login callback each collect the social user id, the
 * device id and the Firebase token, Base64-encode the first two, and send a join request tagged
 * 10002; on creation the screen also requests the terms-page URLs, tagged 10009. HttpManager
 * delivers each response to onJsonResult_HTTP, which posts it to m_Handler, and the handler
 * branches on that tag. A successful join opens MemberJoinDetailActivity, and a rejected one
 * returns to MemberMainActivity. onActivityResult must forward results to both login SDKs, or
 * neither login flow can finish.
 */
package com.lanteria.gumsabba;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.util.Arrays;

import org.json.JSONObject;

public class MemberJoinActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback {

	/**
	 * Application singleton used for analytics, for storing the device id, temporary uid and
	 * membership type, and for sending error logs.
	 */
	private SuperApplication myApplication = null;
	
	/**
	 * Kakao SDK login button, clicked in code by the btnKakaoSubLogin handler; its login ends in
	 * KaKaoSessionCallback.
	 */
	private LoginButton btnKakaoLogin = null;

	private Button btnKakaoSubLogin = null;
	private Button btnFacebook = null;
	private Button btnJoin = null;
	private ImageButton btnBack = null;

	private HttpManager httpManager = null;
    private String email = "";
	
    /**
     * Registered with the current Kakao session in onCreate and removed in onDestroy; setting it
     * to null afterwards keeps a second onDestroy pass from removing it twice.
     */
    private KaKaoSessionCallback kakaoCallback = null;
    /**
     * Latch so that only the first successful Kakao profile lookup sends a join request; nothing
     * resets it, so later lookups in the same activity instance send nothing.
     */
    private boolean isKaKaoOpen = false;

	/**
	 * Both text views carry their page URL as a view tag, filled by the 10009 response; until then
	 * getTag returns null.
	 */
	private TextView txtRoleContract = null;
	private TextView txtPersonalContract = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_join);

		myApplication = SuperApplication.getInstance();

		// GA
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("회원가입 화면");
		t.send(new HitBuilders.AppViewBuilder().build());

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnKakaoLogin = (LoginButton)findViewById(R.id.btnKakaoLogin);
		btnKakaoSubLogin = (Button)findViewById(R.id.btnKakaoSubLogin);
		btnKakaoSubLogin.setOnClickListener(this);

		btnFacebook = (Button)findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(this);
		btnJoin = (Button)findViewById(R.id.btnJoin);
		btnJoin.setOnClickListener(this);

		txtRoleContract = (TextView)findViewById(R.id.txtRoleContract);
		txtRoleContract.setOnClickListener(this);
		txtRoleContract.setPaintFlags(txtRoleContract.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		txtPersonalContract = (TextView)findViewById(R.id.txtPersonalContract);
		txtPersonalContract.setOnClickListener(this);
		txtPersonalContract.setPaintFlags(txtPersonalContract.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

		// Http Manager
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// 카카오 로그인
		kakaoCallback = new KaKaoSessionCallback();
		// The callback is added before checkAndImplicitOpen, so a session opened by that check can
		// still reach onSessionOpened.
		Session.getCurrentSession().addCallback(kakaoCallback);
		Session.getCurrentSession().checkAndImplicitOpen();

		if(Session.getCurrentSession()!=null) {
			Session.getCurrentSession().close();
		}


		// 페이스북 초기화
		callbackManager = CallbackManager.Factory.create();

		// On success the join needs the Facebook profile id. If the SDK has not loaded the profile
		// yet, a ProfileTracker waits for it. Cancel and error are ignored and leave the user on
		// this screen.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						if(Profile.getCurrentProfile() == null) {

							// Kept in a field so onDestroy can stop it; it keeps tracking until
							// then, so each later profile change runs this body again.
							profileTracker = new ProfileTracker() {
								@Override
								protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
									String userId = currentProfile.getId();
									String deviceId = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
									myApplication.writeDeviceId(deviceId);

									String token = FirebaseInstanceId.getInstance().getToken();

									// Payload holds the Base64 user id, the Base64 device id and
									// the raw Firebase token; tag 10002 routes the reply to the
									// join branch of m_Handler.
									String data = WebDataObject.joinFacebook(MatrixConvertUtil.getBase64encode(userId), MatrixConvertUtil.getBase64encode(deviceId), token);

									httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinActivity.this), data, 10002);

									// Membership type "F" and the user id are stored as soon as
									// the request is sent, before the server replies; the Kakao
									// path stores "K" instead.
									myApplication.writeMemberShip("F", userId, "");
								}
							};


						} else {

							String userId = Profile.getCurrentProfile().getId();
							String deviceId = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
							myApplication.writeDeviceId(deviceId);
							String token = FirebaseInstanceId.getInstance().getToken();

							String data = WebDataObject.joinFacebook(MatrixConvertUtil.getBase64encode(userId), MatrixConvertUtil.getBase64encode(deviceId), token);

							httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinActivity.this), data, 10002);

							myApplication.writeMemberShip("F", userId, "");
						}

					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException exception) {
					}
				});

		// 서비스 약관
		String data = WebDataObject.getContractUrl();
		// Fetches the terms and privacy URLs; the 10009 branch of m_Handler stores them as tags on
		// the two contract text views.
		httpManager.sendRequest(WebProtocol.getTitleUrl(this), data, 10009);


		// Request code 1001 is matched again in onRequestPermissionsResult, which closes the
		// screen if READ_PHONE_STATE is not granted.
		if(MatrixUtil.isMarshmallow()){
			int permissionCheckCONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
			if(permissionCheckCONTACTS != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this,
						new String[]{
								Manifest.permission.READ_PHONE_STATE
						}, 1001
				);
			}
		}
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],	int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 1001) {
			// An empty result array, as from an interrupted request, or any non-zero entry
			// (PERMISSION_GRANTED is 0) counts as denial.
			if(grantResults.length <= 0 || grantResults[0] != 0) {
				Toast.makeText(MemberJoinActivity.this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack:
		{
			Intent intent = new Intent(MemberJoinActivity.this, MemberMainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

			finish();

		}
		break;
		case R.id.btnKakaoSubLogin:
		{
			// Forwards the click to the Kakao SDK button, whose login flow reaches
			// onSessionOpened.
			btnKakaoLogin.performClick();
		}
		break;
		case R.id.txtRoleContract:
		{
			// Null if the 10009 response has not arrived or was not S000; WebActivity then
			// receives a null URL extra.
			String url = (String)txtRoleContract.getTag();

			Intent intent = new Intent(MemberJoinActivity.this, WebActivity.class);
			intent.putExtra(WebActivity.KEY_TITLE, "이용약관");
			intent.putExtra(WebActivity.KEY_URL, url);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
		}
		break;
		case R.id.txtPersonalContract:
		{
			String url = (String)txtPersonalContract.getTag();

			Intent intent = new Intent(MemberJoinActivity.this, WebActivity.class);
			intent.putExtra(WebActivity.KEY_TITLE, "개인정보 취급방침");
			intent.putExtra(WebActivity.KEY_URL, url);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
		}
		break;
		case R.id.btnFacebook:
		{
			try {

				// The login result comes back through onActivityResult into callbackManager, then
				// to the callback registered in onCreate.
				LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		break;
		case R.id.btnJoin:
		{
			// Leaves the social-login screen for the account form; finish keeps this screen off
			// the back stack.
			Intent intent = new Intent(MemberJoinActivity.this, MemberJoinAccountActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);

			finish();
		}
		break;
		}

	}

	@Override
	public void onJsonResult_HTTP(String result, int requestCode) {
		// The request code becomes msg.what and the raw body travels in the bundle under "data",
		// so handling happens in m_Handler instead of the HTTP callback.
		Message msg = m_Handler.obtainMessage();

		msg.what = requestCode;

		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);

		m_Handler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result is passed to both the Facebook callback manager and the Kakao session, so
		// whichever flow started the login can complete.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Branches on the request tag given when the request was sent: 10002 for both join
			// paths, 10009 for contract URLs.
			switch (msg.what)
			{
			case 10002:
			{
				String jsonList = msg.getData().getString("data");
				JSONObject jObject;
				
				try {
					jObject = new JSONObject(jsonList);

					String return_code = jObject.getString("return_code");

					// The temporary uid is saved whenever the server sends one, even with a
					// failing return code.
					if(!jObject.isNull("tmp_uid")) {
						String tmpUid = jObject.getString("tmp_uid");
						myApplication.writeMemberUid(tmpUid);
					}

					// S000 is the success code; the user moves on to the detail step and this
					// screen is finished.
					if(return_code.equals("S000")) {

						Intent intent = new Intent(MemberJoinActivity.this, MemberJoinDetailActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);

						finish();
					} else {
						// A server message object, if present, is shown through MessageManager
						// before going back to the main screen.
						if (!jObject.isNull("msg")) {
							JSONObject tmp = jObject.getJSONObject("msg");
							MessageManager.getInstance().show(MemberJoinActivity.this, null, tmp, 0);
						}

						Intent intent = new Intent(MemberJoinActivity.this, MemberMainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
						finish();
					}

				} catch (Exception e) {

					e.printStackTrace();

					myApplication.sendErrorLog(jsonList);
				}			
			}
			break;
			case 10009:
			{
				String jsonList = msg.getData().getString("data");
				JSONObject jObject;
				
				try {
					jObject = new JSONObject(jsonList);
						
					String return_code = jObject.getString("return_code");
						
					// Only on S000 are the tags set; otherwise the contract links keep null URLs.
					if (return_code.equals("S000")) {

						String url1 = jObject.getString("info_url");
						String url2 = jObject.getString("account_url");
						
						txtRoleContract.setTag(url1);
						txtPersonalContract.setTag(url2);

					}
				} catch (Exception e) {
					e.printStackTrace();

					myApplication.sendErrorLog(jsonList);
				}
			}
			break;
			}
		}	
	};




	// ----------------------------------------------------------------------------------------------------------------------
	// 페이스북  코드
	CallbackManager callbackManager;
	ProfileTracker profileTracker;
	// ----------------------------------------------------------------------------------------------------------------------




	@Override
	public void onBackPressed() {
		// Back goes explicitly to MemberMainActivity, the same as btnBack, then finishes before
		// the default back handling runs.
		Intent intent = new Intent(MemberJoinActivity.this, MemberMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

		finish();
		
		super.onBackPressed();
	}

	@Override
	public void onPause() {

		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Leaving the screen detaches the Kakao callback and closes the session.
		if(kakaoCallback != null) {
			Session.getCurrentSession().removeCallback(kakaoCallback);
			Session.getCurrentSession().close();
			kakaoCallback = null;
		}

		if(profileTracker != null) {
			profileTracker.stopTracking();
		}
	}
	
	
	private class KaKaoSessionCallback implements ISessionCallback {

		@Override
		public void onSessionOpened() {
			// Looks up the Kakao user after login; failure and session closure leave the screen
			// unchanged, and no join request is sent.
			UserManagement.getInstance().me(new MeV2ResponseCallback() {

				@Override
				public void onFailure(ErrorResult errorResult) {

						String error = "failed to get user info. msg=" + errorResult;
				}

				@Override
				public void onSessionClosed(ErrorResult errorResult) {

				}

				@Override
				public void onSuccess(MeV2Response response) {
					if(!isKaKaoOpen) {
						isKaKaoOpen = true;

						// The numeric Kakao id is turned into a string so it can be Base64-encoded
						// like the Facebook id.
						String userId = String.valueOf(response.getId());
						response.getNickname();

						String deviceId = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
						myApplication.writeDeviceId(deviceId);

						String token = FirebaseInstanceId.getInstance().getToken();

						String data = WebDataObject.joinKakao(MatrixConvertUtil.getBase64encode(userId), MatrixConvertUtil.getBase64encode(deviceId), token);

						httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinActivity.this), data, 10002);
	
						myApplication.writeMemberShip("K", userId, "");						
					}
				}
			});
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
		}
		
	}
}
