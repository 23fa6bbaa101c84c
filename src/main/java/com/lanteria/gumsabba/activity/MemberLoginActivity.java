/*
 * Signs a member in by one of three routes (typed ID and password, Facebook, or Kakao) and turns
 * each into the same checkLogin request, sent to the member server with message type 10001. Every
 * route first stores its type code and ID through writeMemberShip. It then builds the request from
 * the device ID, app version, device name and the advertising ID fetched in the background during
 * onCreate. The HTTP callback posts the raw JSON to a main-looper handler, which saves any
 * returned uid and then either moves to MainActivity or MemberJoinDetailActivity by return code,
 * or marks both fields with a cancel icon. onCreate must run first, since it wires the views, the
 * HttpManager and the Facebook callback manager that later calls rely on.
 */
package com.lanteria.gumsabba.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class MemberLoginActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, View.OnTouchListener {
    private SuperApplication myApplication		= null;
    private HttpManager httpManager 			= null;
    private ImageButton btnBack 				= null;
    private String email						= "";

    private ImageButton btnKakaoSubLogin 		= null;
    private ImageButton btnFacebook				= null;

    private EditText edtUserId					= null;
    private EditText edtUserPw					= null;
    private ImageView imgCheckUserid			= null;
    private ImageView imgCheckUserPw			= null;
    private Button btnLogin 					= null;
    private TextView txtFindAccount 			= null;

    /**
     * Filled on an IO thread by the lookup in onCreate; login requests built before that lookup
     * completes carry this initial value.
     */
    private String googleAdId                   = "";

    /**
     * Runs on the main looper, so the view updates and navigation below happen on the UI thread;
     * onJsonResult_HTTP feeds it, and only message type 10001 is handled.
     */
    private Handler m_Handler 					= new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 10001:
                    String data = msg.getData().getString("data");
                    try {
                        JSONObject json 	= new JSONObject(data);
                        String returnCode 	= json.getString("return_code"); // 결과값

                        // The uid is saved whenever the response carries a non-null one, before
                        // the return code is examined, so it is stored on every outcome that
                        // parses.
                        if(!json.isNull("uid")==true) {
                            String uid = json.getString("uid");
                            myApplication.writeMemberUid(uid);
                        }

                        // S000 also needs a regdate field; if it is absent getString throws, the
                        // catch below logs the raw response, and neither the navigation nor the
                        // message display happens.
                        if(returnCode.equals("S000")==true) {
                            String regdate = json.getString("regdate");
                            myApplication.writeMemberRegdate(regdate);

                            Intent intent = new Intent(MemberLoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                            finish();
                        }
                        else if(returnCode.equals("M001")==true) {
                            Intent intent = new Intent(MemberLoginActivity.this, MemberJoinDetailActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                            finish();
                        }
                        else {
                            // Any other return code marks both inputs with the cancel icon and
                            // stays on this screen.
                            imgCheckUserid.setImageResource(R.drawable.ic_cancel);
                            imgCheckUserPw.setImageResource(R.drawable.ic_cancel);
                        }

                        // Runs after the branches above, so a server message is still shown after
                        // finish() was called, because finish() does not end this method.
                        if(!json.isNull("msg")==true) {
                            JSONObject msgObject = json.getJSONObject("msg");
                            MessageManager.getInstance().show(MemberLoginActivity.this, null, msgObject, 0);
                        }

                    } catch (Exception e) {
                        // Malformed JSON or a missing return_code lands here; the raw response
                        // string goes to sendErrorLog.
                        e.printStackTrace();
                        myApplication.sendErrorLog(data);
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_login);

        myApplication 		= SuperApplication.getInstance();

        btnBack 			= (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnKakaoSubLogin 	= (ImageButton) findViewById(R.id.btnKakaoSubLogin);
        btnKakaoSubLogin.setOnClickListener(this);
        btnFacebook 		= (ImageButton) findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(this);
        edtUserId			= (EditText) findViewById(R.id.edtUserId);
        edtUserPw			= (EditText) findViewById(R.id.edtUserPw);
        imgCheckUserid		= (ImageView) findViewById(R.id.imgCheckUserid);
        imgCheckUserPw		= (ImageView) findViewById(R.id.imgCheckUserPw);
        btnLogin			= (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        txtFindAccount		= (TextView) findViewById(R.id.txtFindAccount);
        txtFindAccount.setOnClickListener(this);
        // OR-ing in the underline flag keeps the paint's existing flags while underlining the
        // text.
        txtFindAccount.setPaintFlags(txtFindAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The callback is this activity, so responses arrive in onJsonResult_HTTP with the type
        // passed to sendMemberRequest.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        // Fetches the advertising ID off the main thread; the callable writes the field itself,
        // which is why the success consumer is empty, and a failed lookup is only printed.
        Observable<String> observable = Observable.fromCallable(() -> googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(this).getId());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                }, Throwable::printStackTrace);

        // Must be created before registerCallback and before onActivityResult forwards results to
        // it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // 프로필 정보를 갖고 올 때까지 기다린다
                        if(Profile.getCurrentProfile() == null) {
                            profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    String id = currentProfile.getId();
                                    // Facebook logins store type code F with an empty password,
                                    // matching the empty password sent in the request.
                                    myApplication.writeMemberShip("F", id, "");

                                    String loginRequest = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(id),
                                            "",
                                            "F",
                                            MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(MemberLoginActivity.this)),
                                            PhoneInfo.getVersion(MemberLoginActivity.this),
                                            PhoneInfo.getDeviceName(),
                                            googleAdId);

                                    httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(MemberLoginActivity.this), loginRequest, 10001);
                                }
                            };
                        }
                        else {
                            // Same request as the tracker branch, sent at once because the profile
                            // is already available.
                            String id = Profile.getCurrentProfile().getId();
                            myApplication.writeMemberShip("F", id, "");

                            String loginRequest = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(id),
                                    "",
                                    "F",
                                    MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(MemberLoginActivity.this)),
                                    PhoneInfo.getVersion(MemberLoginActivity.this),
                                    PhoneInfo.getDeviceName(),
                                    googleAdId);

                            httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(MemberLoginActivity.this), loginRequest, 10001);
                        }
                    }

                    // Cancellation and errors are ignored, so the user stays on this screen with
                    // no message.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });

        // Keeps the soft keyboard hidden when the screen opens, even though it contains text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The device-ID permission is requested only on API 23 and above: READ_PHONE_NUMBERS from
        // API 30, READ_PHONE_STATE below that; request code 1001 is matched in
        // onRequestPermissionsResult.
        if (MatrixUtil.isMarshmallow()) { // API 레벨 23 이상
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API 레벨 30 이상
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_NUMBERS }, 1001);
                }
            } else {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE }, 1001);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any grant result other than 0 (PERMISSION_GRANTED) shows a toast and closes the screen;
        // for example results {-1} finish the activity, while {0} leaves it open.
        if (requestCode == 1001) {
            for(int i : grantResults){
                if( i != 0){
                    Toast.makeText(this, "서비스 이용 시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Back returns to MemberMainActivity and finishes this screen, the same path as
            // onBackPressed.
            case R.id.btnBack:
                Intent intent = new Intent(MemberLoginActivity.this, MemberMainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
                finish();
                break;

            case R.id.btnKakaoSubLogin:
                // Uses the KakaoTalk app when it can log in, otherwise Kakao account login; both
                // report to kakaoCallback.
                if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(this)) {
                    UserApiClient.getInstance().loginWithKakaoTalk(this, kakaoCallback);
                } else {
                    UserApiClient.getInstance().loginWithKakaoAccount(this, kakaoCallback);
                }
                break;

            case R.id.btnFacebook:
                try {
                    // Asks for public_profile and email; the result reaches the callback
                    // registered in onCreate through onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile","email"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnLogin: {
                String userId = edtUserId.getText().toString();
                // The ID is checked before the password, so an empty ID returns early without
                // touching the password icon.
                if(userId.length() == 0) {
                    imgCheckUserid.setImageResource(R.drawable.ic_cancel);
                    Toast.makeText(MemberLoginActivity.this, "아이디를 입력하세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                imgCheckUserid.setImageResource(R.drawable.ic_check);

                String userPw = edtUserPw.getText().toString();
                if(userPw.length() == 0) {
                    imgCheckUserPw.setImageResource(R.drawable.ic_cancel);
                    Toast.makeText(MemberLoginActivity.this, "비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                imgCheckUserPw.setImageResource(R.drawable.ic_check);

                // Type code N stores the typed ID and password as entered, before any encoding.
                myApplication.writeMemberShip("N", userId, userPw);

                // ID, password and device ID pass through MatrixConvertUtil.getBase64encode;
                // version, device name and advertising ID are sent unchanged.
                String loginRequest = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(userId),
                        MatrixConvertUtil.getBase64encode(userPw),
                        "N",
                        MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(this)),
                        PhoneInfo.getVersion(this),
                        PhoneInfo.getDeviceName(),
                        googleAdId);

                httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(this), loginRequest, 10001);
                break;
            }

            // Unlike the other navigation here, this does not call finish(), so the login screen
            // stays in the back stack.
            case R.id.txtFindAccount:
                intent = new Intent(MemberLoginActivity.this, MemberFindAccountActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
        }
    }

    /**
     * Shared by both Kakao login paths; an error is only logged, and getKaKaoProfile runs in
     * either case, sending a request only if a user comes back.
     */
    Function2<OAuthToken, Throwable, Unit> kakaoCallback = (oAuthToken, throwable) -> {
        if(throwable != null) {
            Log.d("KakaoSDK: Login", "Message : " + throwable.getLocalizedMessage());
        }
        getKaKaoProfile();
        return null;
    };

    private void getKaKaoProfile() {
        // The numeric Kakao user ID is turned into a string and stored with type code K and an
        // empty password; with no user, nothing is sent.
        UserApiClient.getInstance().me((user, throwable) -> {

            if(user != null) {
                String userId = String.valueOf(user.getId());
                myApplication.writeMemberShip("K", userId, "");

                String loginRequest = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(userId),
                        "",
                        "K",
                        MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(this)),
                        PhoneInfo.getVersion(this),
                        PhoneInfo.getDeviceName(),
                        googleAdId);

                httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(this), loginRequest, 10001);
            }

            if(throwable != null) {
                Log.d("KakaoSDK: Login", "invoke: " + throwable.getLocalizedMessage());
            }

            return null;
        });
    }

    /**
     * callbackManager is set in onCreate; profileTracker is set only when a Facebook login
     * finishes before its profile is loaded, so it can still be null in onDestroy.
     */
    CallbackManager callbackManager;
    ProfileTracker profileTracker;

    @Override
    public void onJsonResult_HTTP(String result, int type) {
        // Hands the result to the main-looper handler instead of touching views here, with what
        // set to the request type so handleMessage can branch on 10001.
        Message message 	= m_Handler.obtainMessage();
        message.what 		= type;
        Bundle bundle		= new Bundle();
        bundle.putString("data", result);
        message.setData(bundle);
        m_Handler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to the callback manager is what delivers the Facebook login result to the
        // registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when no tracker was created; stopping it keeps it from firing after the activity is
        // gone.
        if(profileTracker!=null)
            profileTracker.stopTracking();
    }

    /**
     * Goes to MemberMainActivity explicitly and finishes before the default back handling runs.
     */
    public void onBackPressed() {
        Intent intent = new Intent(MemberLoginActivity.this, MemberMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Marks the view selected on press and clears it on release; returning false lets the
        // touch continue to the view's own handling.
        int evt = event.getAction();
        switch(evt) {
            case MotionEvent.ACTION_DOWN:
                if(!v.isSelected())
                    v.setSelected(true);
                break;

            case MotionEvent.ACTION_UP:
                if(v.isSelected())
                    v.setSelected(false);
                break;
        }
        return false;
    }
}
