/*
 * Splash screen that gates startup in a fixed order: permission check, Google advertising id
 * lookup, server version check, then an update prompt or auto-login, and finally routing to the
 * next activity. The first onStart runs checkPermission, which starts GoogleAdTask. Its result
 * feeds invokeGoogleAdvertiseId, which sends request 9000, and that reply may trigger login
 * request 10001. Both HTTP replies arrive through onJsonResult_HTTP and are re-sent as Handler
 * messages keyed by request code. Their results set isMember and returnCodeStatus, which
 * delayRunnalbe reads to pick the destination, while NextActivity keeps the logo visible at least
 * LOGO_DELAY_TIME after onCreate.
 */
package com.lanteria.gumsabba;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.json.JSONObject;

public class LogoActivity extends BaseFontActivity implements IHttpCallback, INoticeDialogListener, IPermission {
	
	/**
	 * Minimum time in milliseconds the logo stays on screen, counted from the start of onCreate.
	 */
	private final long LOGO_DELAY_TIME = 2500;
	
	/**
	 * return_code from the login reply; it stays empty if that reply fails to parse, which sends a
	 * member to MemberMainActivity.
	 */
	private String returnCodeStatus = "";
	private long logoDelayTime = 0;
	private boolean isMember = false;
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	private String googleAdId = "";
	/**
	 * Makes sure the permission check, and the startup chain after it, begins once per activity
	 * instance rather than each time the screen returns to the foreground.
	 */
	private boolean isStarted = false;
	
	private TextView txtYesterday = null;
	private TextView txtTotal = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Taken before setContentView, so layout inflation also counts toward the minimum logo
		// time.
		logoDelayTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		
		myApplication = SuperApplication.getInstance();
		
		myApplication.setBadgeCount(0); // 뱃지 카운트 0 으로 초기화
		
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("로딩 화면");
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	    // KeyHash 얻기
        MatrixUtil.GetKeyHashFacebook(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback((IHttpCallback) this);
		
		txtYesterday = (TextView) findViewById(R.id.txtYesterday);
		txtTotal = (TextView) findViewById(R.id.txtTotal);
	}
	
	/**
	 * Called from GoogleAdTask.onPostExecute with an id that may be empty; it keeps the id for the
	 * later login request and sends the version check under code 9000, handled in case 9000 of
	 * m_Handler.
	 */
	public void invokeGoogleAdvertiseId(String googleAdId) {
		this.googleAdId = googleAdId;
		
		// 최신버전인지 버전 정보를 얻어 온다.
		String url = WebProtocol.getTitleUrl(LogoActivity.this);
        String strData = WebDataObject.checkAppVersion(getPackageName());
        httpManager.sendRequest(url, strData, 9000);
    }	
	
	@Override
	public void onClickOk(int returnType) {
		
		switch (returnType) {
		
			// -- 앱업데이트
		case 800:
			// Return type 800 is the one set on the update dialog, so OK opens the store listing
			// and closes this screen instead of continuing startup.
			myApplication.linkMarket();
			finish();
			break;
		}
		
		
	}
	
	@Override
	public void onClickNo(int returnType) {
	}
	
	@Override
	public void onClickYes(int returnType) {
	}
	
	/**
	 * The delay is what remains of LOGO_DELAY_TIME: 900 ms after onCreate gives 2500 - 900 = 1600
	 * ms, while after 3000 ms the difference is -500 and the delay is clamped to 0.
	 */
	public void NextActivity() {
		
		// 최소 2.5초간 로고가 표현 되게 한다.
		
		long minus = LOGO_DELAY_TIME - (System.currentTimeMillis() - logoDelayTime);
		long delay = 0L;
		if (minus > 0)
			delay = minus;
		
		m_Handler.postDelayed(new delayRunnalbe(), delay);
		
	}
	
	/**
	 * Non-members go to MemberMainActivity. Members with S000 go to the PIN lock with
	 * KEY_LOCK_TYPE 1 if a PIN is saved, otherwise to MainActivity. M001 goes to
	 * MemberJoinDetailActivity, and any other code, including the empty one, goes to
	 * MemberMainActivity. finish() then removes the splash from the back stack.
	 */
	private class delayRunnalbe implements Runnable{

		@Override
		public void run() {
			
			try {
				Intent intent = null;
				if (!isMember){
					//-- 비회원 일때
					intent = new Intent(LogoActivity.this, MemberMainActivity.class);
				}else{
					if (returnCodeStatus.equals("S000")){
						//-- 회원의 경우
						
						// 비밀번호 존재 여부 체크
				        String passwd = myApplication.loadPinPassword();
				        if (passwd.length() > 0){
				        	intent = new Intent(LogoActivity.this, MySettingPinLockActivity.class);
				        	intent.putExtra("KEY_LOCK_TYPE", 1);		
				        }else{
				        	intent = new Intent(LogoActivity.this, MainActivity.class);
				        }
						
					}else if (returnCodeStatus.equals("M001")){
						// 가입중인 회원임
						intent = new Intent(LogoActivity.this, MemberJoinDetailActivity.class);
					}else{
						intent = new Intent(LogoActivity.this, MemberMainActivity.class);
					}
				}
				
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread where the text animations and the dialog must be driven.
	 */
	private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {

        	String data = "";
            switch (msg.what) {
            	
            	// Only return_code S000 runs the version check. A reply that cannot be read goes to
            	// the error log and the app moves on to the next screen.
            	case 9000:
            		data = msg.getData().getString("data");
            		try {
    					
    					JSONObject json = new JSONObject(data);
    					String return_code = json.getString("return_code");
    					
    					if (return_code.equals("S000")){
    						
    						String verCode = json.getString("ver_code");
    						String verName = json.getString("ver_name");
    						String marketUrl = json.getString("market_url");
    						
							if (!json.isNull("photo_api")){
								String photoApi = json.getString("photo_api");
								myApplication.setphotoApi(photoApi);
							}

	    					// Absent or null counts fall back to "0" so Integer.valueOf below
	    					// always has a number string to parse.
	    					String yesterday = json.isNull("date_couple") ? "0" : json.getString("date_couple");
	    					String total = json.isNull("total_couple") ? "0" : json.getString("total_couple");
    						
    						myApplication.setMarketUrl(marketUrl);
    						myApplication.writeMemberVersion(verCode, verName);
    						myApplication.writeLocalVersion(PhoneInfo.getVersionName(LogoActivity.this));
    						
    						MatrixUtil.animateTextView(0, Integer.valueOf(yesterday), txtYesterday);
    						MatrixUtil.animateTextView(0, Integer.valueOf(total), txtTotal);

    						// When this is true the cache is cleared and the update dialog with
    						// return type 800 is shown, and the login branch is not reached.
    						if (myApplication.checkAppVersion()){
    							// 새로운 버전이 업데이트 되었음 - 구버전 삭제하고 재 다운로드 받아라
    	                		myApplication.clearCache();
    	                		
    	                		SuperNoticeDialog dialog = new SuperNoticeDialog(LogoActivity.this);
    	                		dialog.setDialogType(1);
    	                		dialog.setOnNoticeListener(LogoActivity.this);
    	                		dialog.setReturnType(800);
    	                		dialog.setMessage(getString(R.string.app_update));
    	                		dialog.show();
    							
    						}else{
    							// -- 최신 버전임
    							// 다음화면으로 넘어가는 부분
    							
    							String tuid = myApplication.readMemberType();
								String uid = myApplication.readMemberID();
								String pw = myApplication.readMemberPW();
								
								// No saved uid means no auto-login, so routing starts at once as a
								// non-member.
								if (uid.equals("")){
									isMember = false;
									NextActivity();
								}else{
									// 자동로그인 처리
									isMember = true;
									// uid, password and device id are Base64-encoded before
									// sending and the advertising id is included; the reply comes
									// back under request code 10001.
									String data1 = WebDataObject.checkLogin(MatrixConvertUtil.getBase64encode(uid),  
											MatrixConvertUtil.getBase64encode(pw), tuid, 
											MatrixConvertUtil.getBase64encode(PhoneInfo.GetDeviceID(LogoActivity.this)), 
											PhoneInfo.getVersion(LogoActivity.this), PhoneInfo.getDeviceName(), googleAdId);
									httpManager.sendMemberRequest(WebProtocol.getMemberHttpsUrl(LogoActivity.this), data1, 10001);
								}
							
    						}
    					}
    					
    				} catch (Exception e) {
    					e.printStackTrace();
    					myApplication.sendErrorLog(data);
    					NextActivity();
    				}
            		break;

            	case 10001:
					data = msg.getData().getString("data");
					try {
						
						JSONObject json = new JSONObject(data);
						String return_code = json.getString("return_code"); // -- 성공여부
						String uid = json.getString("uid"); // -- 고유번호
						String regdate = json.getString("regdate"); // -- 가입 날짜
						
						// Kept for delayRunnalbe, which reads it later when NextActivity's delay
						// runs out.
						returnCodeStatus = return_code;
						myApplication.writeMemberUid(uid);
						myApplication.writeMemberRegdate(regdate);

					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(data);
					}finally{
						NextActivity();
					}
					break;

            }

        }
    };
    

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	@Override
	public void onJsonResult_HTTP(String jsonReceiveData, int httpCode) {
		
		// The HTTP reply is wrapped in a Message whose what is the request code, so m_Handler's
		// switch can dispatch it to case 9000 or 10001 on its own thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = httpCode;
        Bundle bundle = new Bundle();
        bundle.putString("data", jsonReceiveData);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();

		// 권한 체크 
		if (!isStarted){
			isStarted = true;
			checkPermission();
		}
	}
	
	
	/*++
     * @ desc
     *
     * 단말의 액세스권한의 허용을 받기 위해서 마쉬멜로부터 권한 허용을 받아야 하기 때문에
     * 권한 체크를 위해 실행하는 함수..
     *
     * 단말정보(Phone) 권한의 허용을 받아야 함.
     --*/
	protected void checkPermission(){
		
		
		// Before Marshmallow these permissions are granted at install time, so the runtime check
		// is skipped and the ad id task starts directly.
		if (MatrixUtil.isMarshmallow()){
			String permissions[] = {Manifest.permission.READ_PHONE_STATE, 
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
            		Manifest.permission.READ_EXTERNAL_STORAGE};
			// chkPhone is set when phone state is not granted, and chkStorage when either storage
			// permission is not; the dialog is told which groups are missing, and location is
			// passed as false.
			boolean chkPhone = false, chkStorage = false;

			for (int i = 0; i < permissions.length; i++)
			{
				String permission = permissions[i];
				int result = ContextCompat.checkSelfPermission(LogoActivity.this, permission);
				if (result != PackageManager.PERMISSION_GRANTED){
					if (permission.equals(Manifest.permission.READ_PHONE_STATE))
						chkPhone = true;
					
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) 
							|| permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
						chkStorage = true;
				}
			}
			
			if (chkPhone || chkStorage){
				PermissionAllDialog dlg = new PermissionAllDialog(LogoActivity.this);
				dlg.setPermissionPhone(chkPhone);
				dlg.setPermissionStorage(chkStorage);
				dlg.setPermissionLocation(false);
				dlg.setListener((IPermission) LogoActivity.this);
				// The dialog cannot be dismissed by back or an outside touch, so the user answers
				// through the IPermission callbacks.
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}else{
				GoogleAdTask adTask = new GoogleAdTask();
		        adTask.execute();
			}
		}else{
			GoogleAdTask adTask = new GoogleAdTask();
	        adTask.execute();
		}
	}


	@Override
	public void onPermissionRequestOk() {

		// All three permissions are requested together under code 1004, even when only some are
		// missing.
		ActivityCompat.requestPermissions(LogoActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE, 
    			Manifest.permission.WRITE_EXTERNAL_STORAGE, 
    			Manifest.permission.READ_EXTERNAL_STORAGE}, 
    			1004);
	}
	
	@Override
	public void onPermissionBackKey() {

		finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
	    switch (requestCode) {
	        case 1004: {
	       	
	        	// The grant results are not read: checkPermission runs again, so startup continues
	        	// only once all three permissions are granted, and any denial brings the dialog
	        	// back.
	        	checkPermission();
	        }
	    }
	}

	/**
	 * Runs getAdvertisingIdInfo off the main thread. A null info or any of the caught exceptions
	 * leaves the id as an empty string, and onPostExecute continues startup with that value on the
	 * UI thread.
	 */
	private class GoogleAdTask extends AsyncTask<String, Integer, String> {
		 @Override
		    protected String doInBackground(String... params) {
		        String adId = "";
		        try {
		            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
		            if (info != null) {
		                adId = info.getId();
		            }
		        } catch (IOException e) {
		            e.printStackTrace();
		            // Unrecoverable error connecting to Google Play services (e.g.,
		            // the old version of the service doesn't support getting AdvertisingId).
		        } catch (GooglePlayServicesNotAvailableException e) {
		            e.printStackTrace();
		            // Google Play services is not available entirely.
		        } catch (GooglePlayServicesRepairableException e) {
		            e.printStackTrace();
		        }
		        return adId;
		    }

		    @Override
		    protected void onPostExecute(String adId) {
		        invokeGoogleAdvertiseId(adId);
		    }
	};
}
