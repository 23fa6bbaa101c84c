/*
 * Keeps the latest Firebase registration token in the private "pref" preferences under "token"
 * whenever Firebase reports a new or changed token. The HTTP callback is implemented but empty.
 */
package com.lanteria.gumsabba;

import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.interfaces.IHttpCallback;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements IHttpCallback{
	
	private SuperApplication myApplication = null;
	
	private HttpManager httpManager = null;
	
	/**
	 * 토큰이 생성되거나 토큰이 바뀌었을 때 새 토큰을 환경설정에 저장한다.
	 */
	@Override
	public void onTokenRefresh() {
		String recentToken = FirebaseInstanceId.getInstance().getToken();
		
		sendRegistrationToServer(recentToken);
	}
	
	private void sendRegistrationToServer(String token) {
		
		// commit writes synchronously and overwrites any earlier token, so the stored value is the
		// last one received.
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.commit();
	}
	
	@Override
	public void onJsonResult_HTTP(String data, int handleType) {
	}
	
}
