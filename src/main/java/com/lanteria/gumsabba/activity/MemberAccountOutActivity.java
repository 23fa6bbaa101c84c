/*
 * Lets a signed-in member withdraw their account: the submit button opens a confirmation dialog, a
 * yes answer sends the withdraw request, and the reply reaches a main-looper handler through
 * onJsonResult_HTTP. On S000 the handler shows a completion notice, and its OK clears the stored
 * member data and replaces the whole task with the exit screen. Dialogs and the request are told
 * apart by integer tags: 801 for both dialogs and 10011 for the request, which comes back as the
 * message's what value.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.user.UserApiClient;

import org.json.JSONObject;

public class MemberAccountOutActivity  extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {
	private SuperApplication myApplication 	= null;
	private HttpManager httpManager 		= null;
	private ImageButton btnBack 			= null;
	private Button btnSummit				= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_out);
		myApplication = SuperApplication.getInstance();
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnSummit = (Button) findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			case R.id.btnBack:
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right); // 종료시 animation
				break;
				
			case R.id.btnSummit:
			{
				// A yes answer reaches onClickYes with 801, which sends the request; onClickNo
				// ignores its answer, so declining sends nothing.
				SuperNoticeDialog dialog = new SuperNoticeDialog(this); // 탈퇴 확인
				dialog.setDialogType(2);
				dialog.setOnNoticeListener(this);
				dialog.setReturnType(801);
				dialog.setTxtTitle("");
				dialog.setMessage("탈퇴 하시겠습니까?");
				dialog.show();
			}
				break;
				
			default:
				break;
		}
	}


	@Override
	public void onJsonResult_HTTP(String strJson, int nType) {
		// The raw reply is reposted to m_Handler with the request tag as what and the body under
		// the "data" key that handleMessage reads back, so dialogs are built on the main thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = nType;
		
		Bundle bundle = new Bundle();
		bundle.putString("data", strJson);
		msg.setData(bundle);
		
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right); // 종료시 animation		
		
		super.onBackPressed();
	}
	
	@Override
	public void onClickOk(int _returnType) {
		// The completion dialog in m_Handler uses 801, so this clearing follows a server answer of
		// S000.
		if (_returnType == 801) // 회원 탈퇴
		{
			// 카카오 회원 탈퇴시 로그아웃함
			if (myApplication.readMemberType().equals("K") && AuthApiClient.getInstance().hasToken())
			{
				// Only for Kakao members holding a token; the callback ignores any error, and the
				// local clearing below goes ahead without waiting for it.
				UserApiClient.getInstance().logout(error -> {
					return null;
				});
			}

			// Marks the member as withdrawn and resets uid, registration date, nickname,
			// membership, app-init flag and heart count to blank, false or "0".
			myApplication.writeMemberOut(true);
            myApplication.writeMemberUid("");
			myApplication.writeMemberRegdate("");
			myApplication.writeAppInit(false);
			myApplication.writeMemberNickname("");
			myApplication.writeMemberShip("", "", "");
			myApplication.writeMyHeart("0");
			
			myApplication.hideAlwaysNotification();
			
			// 종료 화면으로 이동.
			Intent intent = new Intent(MemberAccountOutActivity.this, ExitActivity.class);
			// NEW_TASK with CLEAR_TASK removes every activity in the current task so ExitActivity
			// starts alone, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		
	}
	
	
	@Override
	public void onClickYes(int _returnType) {
		if (_returnType == 801) 
		{
			String strUid = myApplication.readMemberUid();
			String strSendData = WebDataObject.customParamsActAndUid("member_withdraw", strUid);
			
			
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), strSendData, 10011);
		}
		
	}

	@Override
	public void onClickNo(int _returnType) 
	{
	}
	
	private Handler m_Handler		= new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) 
		{	
			String sResult	= "";
			switch (msg.what)
			{
				// Only S000 produces a dialog; any other code is ignored, and a reply that fails
				// to parse or lacks return_code is passed raw to sendErrorLog.
				case 10011: // 탈퇴 
					sResult = msg.getData().getString("data");
					
					try {
						JSONObject joResult	= new JSONObject(sResult);
						String sReturn_code = joResult.getString("return_code");
						
						if (sReturn_code.equals("S000")) {
							SuperNoticeDialog dialog = new SuperNoticeDialog(MemberAccountOutActivity.this); // 탈퇴 완료
							dialog.setDialogType(1);
							dialog.setOnNoticeListener(MemberAccountOutActivity.this);
							dialog.setReturnType(801);
							dialog.setTxtTitle("");
							dialog.setMessage("탈퇴 되었습니다.");
							dialog.show();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						
						myApplication.sendErrorLog(sResult);
					}
					
					break;
			}
		}
	};

}
