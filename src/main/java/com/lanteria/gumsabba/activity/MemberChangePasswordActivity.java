/*
 * Lets a member change their password. onCreate turns away Kakao ("K") and Facebook ("F") members
 * with a notice whose OK closes the screen, while other members fill three fields that onClick
 * checks before sending a change request tagged 10013. The reply reaches m_Handler on the main
 * thread through onJsonResult_HTTP. On S000 the handler stores the uid from the reply together
 * with the password kept in sRequestedPw; on any other code it shows the server's msg when one is
 * present.
 */
package com.lanteria.gumsabba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONObject;

public class MemberChangePasswordActivity  extends BaseFontActivity implements View.OnClickListener, IHttpCallback, 
																			INoticeDialogListener {
	private SuperApplication myApplication 	= null;
	private HttpManager httpManager 		= null;
	
	
	
	private ImageButton btnBack 			= null;
	private EditText edtCurrentPw	= null;
	private EditText edtUserPw		= null;
	private EditText edtUserPwConfirm	= null;
	private Button btnSummit				= null;
	/**
	 * New password from the last submit that passed validation; null until then, and read by the
	 * handler when the server reports success.
	 */
	private String sRequestedPw				= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_change_password);
		myApplication = SuperApplication.getInstance();
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtCurrentPw	= (EditText) findViewById(R.id.edtCurrentPw);
		edtCurrentPw.setPrivateImeOptions("defaultInputmode=english;");
		
		edtUserPw		= (EditText) findViewById(R.id.edtUserPw);
		edtUserPw.setPrivateImeOptions("defaultInputmode=english;");
		// Focus changes on the new-password field warn when the current password is still empty.
		edtUserPw.setOnFocusChangeListener(pwFocusListener);
		
		edtUserPwConfirm	= (EditText) findViewById(R.id.edtUserPwConfirm);
		edtUserPwConfirm.setPrivateImeOptions("defaultInputmode=english;");
		
		btnSummit = (Button) findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		
		
		// 소셜 계정은 설정된 비밀번호가 없으므로 안내 후 종료
		String sMemberType	= myApplication.readMemberType();
		if (sMemberType.equals("K")) // 카카오로 계정을 받은경우.
		{
			// Both social branches use return type 801 and cannot be dismissed by back or an
			// outside touch, so the only way out is the OK that onClickOk turns into finish().
			SuperNoticeDialog dialog 	= new SuperNoticeDialog(this);
			dialog.setDialogType(1);
			dialog.setOnNoticeListener(MemberChangePasswordActivity.this);
			dialog.setReturnType(801);
			dialog.setTxtTitle("비밀번호 변경");
			dialog.setMessage("카카오톡으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		else if (sMemberType.equals("F")) // 페이스북으로 계정을 받은경우.
		{
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(1);
			dialog.setOnNoticeListener(MemberChangePasswordActivity.this);
			dialog.setReturnType(801);
			dialog.setTxtTitle("비밀번호 변경");
			dialog.setMessage("페이스북으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	//  포커스 상태 처리.
	private View.OnFocusChangeListener pwFocusListener = new View.OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        checkCurrentPassword(v, hasFocus);

		}
	};
	
	/**
	 * Both parameters are ignored: the toast shows whenever the current-password field is empty,
	 * whether the new-password field is gaining focus or losing it.
	 */
	private void checkCurrentPassword(View view, boolean bHasFocus)
	{
		if (edtCurrentPw.getText().toString().length() == 0 )
			Toast.makeText(this, "현재 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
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
				
				// Checks run in order and the first failure toasts and returns without sending: an
				// empty current password, then a new password under 4 characters ("abc" fails,
				// "abcd" passes), then a confirmation that is not exactly equal under
				// String.equals.
				String sCurrentPw	= edtCurrentPw.getText().toString();
				if (sCurrentPw.length() == 0 )
				{
					Toast.makeText(this, "현재 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				String sUserPw		= edtUserPw.getText().toString();
				if (sUserPw.length() < 4 )
				{
					Toast.makeText(this, "비밀번호를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				String sUserPwCF	= edtUserPwConfirm.getText().toString();
				if (sUserPw.equals(sUserPwCF) == false )
				{
					Toast.makeText(this, "비밀번호와 비밀번호 확인이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				
				// The new password is kept here and written locally once the server accepts it.
				sRequestedPw = sUserPw;
				
				
				// 서버로 비밀번호 변경 요청 전송
				String sUid		= myApplication.readMemberUid();
				
				// The current password is sent along with the new one; the tag 10013 comes back as
				// msg.what and selects the handler branch.
				String sSendData = WebDataObject.changePassword(sUid, sCurrentPw, sUserPw);
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), sSendData, 10013);
				
				break;
				
			default:
				break;
		}
	}


	@Override
	public void onJsonResult_HTTP(String strJson, int nType) {
		// Reposts the reply to m_Handler with nType as what and the body under "data", the key
		// handleMessage reads, so dialogs are built on the main thread.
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
		// Reached only from the social-account notice, the one dialog here given return type 801
		// and a listener; the success and error dialogs set neither.
		if (_returnType == 801) // 소셜 계정 안내 확인
		{
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
		
	}
	
	
	@Override
	public void onClickYes(int _returnType) {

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
				case 10013: // 비빌번호 변경
				{
					sResult = msg.getData().getString("data");
				
				
					try {
						
						JSONObject joResult	= new JSONObject(sResult);
						String sReturn_code = joResult.getString("return_code");
						
						// uid is read before anything is written, so a reply without it throws
						// into the catch and leaves the stored uid and membership unchanged; on
						// success the membership is stored as "N" with the saved member ID and the
						// requested password.
						if (sReturn_code.equals("S000")) {
							
							String sUid = joResult.getString("uid");
							myApplication.writeMemberUid(sUid);
							myApplication.writeMemberShip("N", myApplication.readMemberID(), sRequestedPw);
							
							// With no listener set, the screen stays open after this notice.
							SuperNoticeDialog dialog = new SuperNoticeDialog(MemberChangePasswordActivity.this); // 변경 완료
							dialog.setDialogType(1);
							dialog.setTxtTitle("비밀번호 변경");
							dialog.setMessage("변경 되었습니다.");
							dialog.show();
						} else {
							// isNull is true both for a missing msg key and for a JSON null, and
							// in either case a failure code shows nothing.
							if (!joResult.isNull("msg")) {
								String sMessage = joResult.getString("msg");
								
								SuperNoticeDialog dialog = new SuperNoticeDialog(MemberChangePasswordActivity.this); // 서버 메시지 표시
								dialog.setDialogType(1);
								dialog.setTxtTitle("비밀번호 변경");
								dialog.setMessage(sMessage);
								dialog.show();
							}
						}
						
					} catch (Exception e) {
						
						// A reply that is not JSON or lacks return_code lands here and is passed
						// raw to sendErrorLog.
						e.printStackTrace();
						
						myApplication.sendErrorLog(sResult);
					}
				}
					break;
			}
		}
	};

}
