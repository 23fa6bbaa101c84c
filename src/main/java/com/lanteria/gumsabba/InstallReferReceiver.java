/*
 * Handles the Play Store install-referrer broadcast by taking the second '='-separated piece of
 * the referrer extra, decoding it and storing it through SuperApplication.writeAppRefer. Any
 * exception inside the try, such as a missing extra or a referrer with no '=', is printed and
 * nothing is stored.
 */
package com.lanteria.gumsabba;

import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.SuperApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferReceiver extends BroadcastReceiver {

	private SuperApplication myApplication = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 실제 설치시 추촐자 아이디 받는 부분
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
	         
	         try {
				myApplication = SuperApplication.getInstance();
				String installRefer = "";
				
				String referrer = intent.getExtras().getString("referrer");
				// "nickname" is tested before "nick" because it contains it; only the nickname
				// form is URL-decoded before Base64 decoding, and if neither appears an empty
				// string is stored.
				if (referrer.lastIndexOf("nickname") >= 0){
					installRefer = MatrixUtil.urlDecode(referrer.split("=")[1]);
					installRefer = MatrixUtil.decodeBase64(installRefer);
				}else if (referrer.lastIndexOf("nick") >= 0){
					installRefer = referrer.split("=")[1];
					installRefer = MatrixUtil.decodeBase64(installRefer);
				}
	            
	            myApplication.writeAppRefer(installRefer);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
}
