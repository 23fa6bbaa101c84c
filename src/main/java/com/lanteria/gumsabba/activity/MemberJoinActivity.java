/*
 * Runs the sign-up screen: on start it asks for an FCM token, fetches the terms URLs and requests
 * phone-state permission, then gates every sign-up route behind two consent checkboxes. The plain
 * route moves on to an account screen, while the Kakao and Facebook routes read the provider's
 * user id and the device ID, Base64-encode both through MatrixConvertUtil, and send them with the
 * current token to the join URL under request code 10002. HttpManager replies arrive in
 * onJsonResult_HTTP, are wrapped into a Message with the JSON under key "data", and are dispatched
 * by m_Handler on the request code. Refusing the permission closes the screen.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixConvertUtil;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * 회원가입페이지
 */
public class MemberJoinActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback
{
    private String email = "";
	private SuperApplication myApplication = null;
	private Button btnKakaoSubLogin = null;
	private Button btnFacebook = null;
	private Button btnJoin = null;
	private ImageButton btnBack = null;
	private HttpManager httpManager = null;
	private TextView txtRoleContract = null;
	private TextView txtPersonalContract = null;
	CheckBox checkRoleContract;
	CheckBox checkPersonalContract;
	/**
	 * Filled asynchronously by the FCM task started in onCreate; each join request reads whatever
	 * this field holds at send time, so a join sent before that task succeeds carries the initial
	 * value.
	 */
	String token = "";										//FCM Token

	//페이스북 로그인 객체
	CallbackManager callbackManager;
	/**
	 * Created only when Facebook login succeeds with no current profile; kept in a field so
	 * onDestroy can stop it.
	 */
	ProfileTracker profileTracker;
	
	//가입 결과값 수신 핸들러
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
	    @Override
	    public void handleMessage(Message msg) {  
	    	Intent intent = null;
	    	switch (msg.what) {
	    		case 10002:		//회원가입 결과
	    			try{
	    				String strJson = msg.getData().getString("data");
	    				JSONObject object = new JSONObject(strJson);
	    				
	    				String return_code = object.getString("return_code");
	    				// tmp_uid is stored whenever present, before return_code is checked, so it
	    				// is saved even when the join does not succeed.
	    				if(!object.isNull("tmp_uid")){
	    					String tmp_uid = object.getString("tmp_uid");
	    					myApplication.writeMemberUid(tmp_uid);
	    				}
	    				// Only S000 moves on to the detail-entry screen; any other code shows the
	    				// server's msg object when there is one and returns to MemberMainActivity.
	    				if(return_code.equals("S000")){			//가입성공
	    					intent = new Intent(MemberJoinActivity.this, MemberJoinDetailActivity.class);			//회원가입 상세정보 입력페이지 이동
	    					startActivity(intent);
	    					overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	    					finish();	
	    				}else{
	    					if(!object.isNull("msg")){
	    						JSONObject obj = object.getJSONObject("msg");
	    						MessageManager.getInstance().show(MemberJoinActivity.this, null, obj, 0);
	    					}
	    					intent = new Intent(MemberJoinActivity.this, MemberMainActivity.class);
	    					startActivity(intent);
	    					overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
	    					finish();
	    				}
	    			}catch (Exception e){
	    				e.printStackTrace();
	    				myApplication.sendErrorLog(msg.getData().getString("data"));
	    			}
    				break;
    				
	    		// Until this response arrives with S000, both contract views have no tag. Tapping
	    		// them before then does nothing.
	    		case 10009:		//약관 URL 결과
					try{
						String strJson = msg.getData().getString("data");
						JSONObject object = new JSONObject(strJson);
						
						String return_code = object.getString("return_code");
						if(return_code.equals("S000")){
							// Both URLs are fetched before either tag is set, so if account_url is
							// missing the exception skips both setTag calls and neither link
							// works.
							String info_url = object.getString("info_url");
							String account_url = object.getString("account_url");
							
							txtRoleContract.setTag(info_url);
							txtPersonalContract.setTag(account_url);
						}
					}catch (Exception e){
						e.printStackTrace();
						myApplication.sendErrorLog(msg.getData().getString("data"));
					}
					break;
	    	}
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_join);
		myApplication = SuperApplication.getInstance();

		/*
		 * FCM 토큰 가져오기
		 * */
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							return;
						}
						String token1 = task.getResult();
						token = token1;
					}
		});

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnKakaoSubLogin = (Button) findViewById(R.id.btnKakaoSubLogin);
		btnKakaoSubLogin.setOnClickListener(this);
		btnFacebook = (Button) findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(this);
		btnJoin = (Button) findViewById(R.id.btnJoin);
		btnJoin.setOnClickListener(this);
		txtRoleContract = (TextView) findViewById(R.id.txtRoleContract);
		txtRoleContract.setOnClickListener(this);
		txtPersonalContract = (TextView) findViewById(R.id.txtPersonalContract);
		txtPersonalContract.setOnClickListener(this);
		checkRoleContract = (CheckBox) findViewById(R.id.checkRoleContract);
		checkPersonalContract = (CheckBox) findViewById(R.id.checkPersonalContract);

		// One HttpManager instance carries both the contract-URL request and the join requests,
		// and its results come back through onJsonResult_HTTP because this activity is the
		// registered callback.
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		callbackManager = CallbackManager.Factory.create();
		// This callback only fires because onActivityResult forwards results to callbackManager.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult){
						// With no profile yet, a ProfileTracker waits for one and sends the join
						// from onCurrentProfileChanged; otherwise the join goes out at once. Both
						// branches build the same request, always with an empty email.
						if(Profile.getCurrentProfile() == null){
							profileTracker = new ProfileTracker() {
								@Override
								protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
									String facebook_id = currentProfile.getId();				//페이스북 ID
									String facebook_email = "";

									//기기아이디
									String deviceId = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
									myApplication.writeDeviceId(deviceId);
									//회원가입
									String joinParams = WebDataObject.joinFacebook(
											MatrixConvertUtil.getBase64encode(facebook_id),
											MatrixConvertUtil.getBase64encode(deviceId), token);
									httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinActivity.this), joinParams, 10002);
									// Membership is recorded as type F regardless of the result
									// code m_Handler later receives.
									myApplication.writeMemberShip("F", facebook_id, facebook_email);
								}
							};
						}else{
							String facebook_id = Profile.getCurrentProfile().getId();				//페이스북 ID
							String facebook_email = "";

							//기기아이디
							String deviceId = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
							myApplication.writeDeviceId(deviceId);
							//회원가입
							String joinParams = WebDataObject.joinFacebook(
									MatrixConvertUtil.getBase64encode(facebook_id),
									MatrixConvertUtil.getBase64encode(deviceId), token);
							httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinActivity.this), joinParams, 10002);
							myApplication.writeMemberShip("F", facebook_id, facebook_email);
						}
					}
					// Cancel and error leave the screen unchanged and show nothing.
					@Override
					public void onCancel(){}
					@Override
					public void onError(FacebookException error){}
				}
		);

		//약관 가져오기
		String params = WebDataObject.getContractUrl();
		// The reply arrives as message 10009, which puts the two URLs on the contract views as
		// tags.
		httpManager.sendRequest(WebProtocol.getTitleUrl(this), params, 10009);


		// Only when MatrixUtil.isMarshmallow() is true: Android R and later asks for
		// READ_PHONE_NUMBERS, older versions for READ_PHONE_STATE, both under request code 1001,
		// which onRequestPermissionsResult checks.
		if(MatrixUtil.isMarshmallow()) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

				// 전화정보 접근 권한 체크
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 1001);
				}

			} else {

				// 전화정보 접근 권한 체크
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
				}

			}

		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result is checked, since each request asks for one permission; an empty
		// grantResults, as when the request is interrupted, leaves the screen open.
		if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

			Toast.makeText(this, "서비스 이용 시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();

			this.finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

		}

	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		// btnJoin, btnKakaoSubLogin and btnFacebook share one gate: the terms box is checked
		// first, then the privacy box, and only the first unchecked one is reported.
		switch (view.getId()) {
		case R.id.btnBack:				//이전
			intent = new Intent(MemberJoinActivity.this, MemberMainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			finish();
			break;
		case R.id.btnJoin:
			if(!checkRoleContract.isChecked()){
				Toast.makeText(this, getResources().getString(R.string.check_contract_1), Toast.LENGTH_SHORT).show();
			}else if(!checkPersonalContract.isChecked()){
				Toast.makeText(this, getResources().getString(R.string.check_contract_2), Toast.LENGTH_SHORT).show();
			}else{
				// The plain route contacts no server here; it just opens
				// MemberJoinAccountActivity.
				intent = new Intent(MemberJoinActivity.this, MemberJoinAccountActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
				finish();
			}
			break;
		case R.id.btnKakaoSubLogin:		//회원가입 -> 카카오톡 로그인
			if(!checkRoleContract.isChecked()){
				Toast.makeText(this, getResources().getString(R.string.check_contract_1), Toast.LENGTH_SHORT).show();
			}else if(!checkPersonalContract.isChecked()){
				Toast.makeText(this, getResources().getString(R.string.check_contract_2), Toast.LENGTH_SHORT).show();
			}else {
				// KakaoTalk app login is used when available, account login otherwise; both report
				// to kakaoCallback.
				if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(this)) {
					UserApiClient.getInstance().loginWithKakaoTalk(this, kakaoCallback);
				} else {
					UserApiClient.getInstance().loginWithKakaoAccount(this, kakaoCallback);
				}
			}
			break;
		case R.id.btnFacebook:			//회원가입 -> 페이스북 로그인
			if(!checkRoleContract.isChecked()){
				Toast.makeText(this, getResources().getString(R.string.check_contract_1), Toast.LENGTH_SHORT).show();
			}else if(!checkPersonalContract.isChecked()){
				Toast.makeText(this, getResources().getString(R.string.check_contract_2), Toast.LENGTH_SHORT).show();
			}else {
				try {
					// The login result comes back through onActivityResult into callbackManager
					// and then to the callback registered in onCreate.
					LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			break;
		case R.id.txtRoleContract:			//이용약관 클릭
			// Reads the info_url set by the 10009 handler and opens it in WebActivity under a
			// fixed title.
			String role_url = (String)txtRoleContract.getTag();
			if(role_url == null){
				break;
			}
			intent = new Intent(MemberJoinActivity.this, WebActivity.class);
			intent.putExtra(WebActivity.KEY_TITLE, "이용약관");
			intent.putExtra(WebActivity.KEY_URL, role_url);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			break;
		case R.id.txtPersonalContract:		//개인정보처리방침 클릭
			// Same as the terms link, but with the account_url tag.
			String personal_url = (String)txtPersonalContract.getTag();
			if(personal_url == null){
				break;
			}
			intent = new Intent(MemberJoinActivity.this, WebActivity.class);
			intent.putExtra(WebActivity.KEY_TITLE, "개인정보처리방침");
			intent.putExtra(WebActivity.KEY_URL, personal_url);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			break;
		}
	}

	/**
	 * 카카오 로그인 후 프로필 요청
	 * */
	Function2<OAuthToken, Throwable, Unit> kakaoCallback = (oAuthToken, error) -> {
		if(error != null){
			Log.d("KakaoSDK: Join", "Message : " +error.getLocalizedMessage());
		}
		getKaKaoProfile();
		return null;
	};

	private void getKaKaoProfile(){
		// With a user present, its numeric id is joined under type K to the same URL and request
		// code as the Facebook path, so m_Handler treats both alike; a null user sends nothing.
		UserApiClient.getInstance().me((user, error) -> {
			if(user != null){
				String facebook_id = String.valueOf(user.getId());
				String facebook_email = "";

				//기기아이디
				String deviceId = PhoneInfo.GetDeviceID(MemberJoinActivity.this);
				myApplication.writeDeviceId(deviceId);
				//회원가입
				String params = WebDataObject.joinKakao(
						MatrixConvertUtil.getBase64encode(facebook_id),
						MatrixConvertUtil.getBase64encode(deviceId), token);
				httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(MemberJoinActivity.this), params, 10002);
				myApplication.writeMemberShip("K", facebook_id, facebook_email);
			}
			if(error != null){
				Log.d("KakaoSDK: Join", "invoke: " + error.getLocalizedMessage());
			}
			return null;
		});
	}


	/**
	 * JSON 결과값 전송
	 */
	@Override
	public void onJsonResult_HTTP(String result, int msgType) {
		// msgType becomes msg.what and the body goes under "data", the key m_Handler reads back.
		Message m = m_Handler.obtainMessage();
		m.what = msgType;
		Bundle bun = new Bundle();
		bun.putString("data", result);
		m.setData(bun);
		m_Handler.sendMessage(m);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding here is what delivers Facebook login results to the callback registered in
		// onCreate.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onBackPressed() {
		// Back always returns to MemberMainActivity, matching btnBack.
		Intent intent = new Intent(MemberJoinActivity.this, MemberMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tracker exists only if Facebook login took the no-profile branch; stopping it keeps
		// it from calling back after this activity is destroyed.
		if(profileTracker != null){
			profileTracker.stopTracking();
		}
    }
}
