/*
 * Lets a signed-in member change their password. onCreate wires the three password fields, and for
 * member types "K" and "F" it immediately shows a non-cancelable dialog saying no password is set;
 * that dialog's OK closes the screen through onClickOk. onClick validates the input, remembers the
 * new password in pendingPw and sends a change request tagged 10013 through HttpManager. The reply
 * reaches onJsonResult_HTTP and is re-posted to m_Handler. On success the handler stores the
 * returned uid and the remembered password in SuperApplication, so pendingPw must be set before
 * the request goes out.
 */
package com.lanteria.gumsabba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MemberChangePasswordActivity extends BaseFontActivity implements OnClickListener, IHttpCallback, INoticeDialogListener {
	
	private SuperApplication myApplication = null;

	private HttpManager httpManager = null;
	
	private ImageButton btnBack = null;
	private EditText edtCurrentPw = null;
	private EditText edtUserPw = null;
	private EditText edtUserPwConfirm = null;
	private Button btnSummit = null;
	/**
	 * Holds the new password between the submit click and the server reply, because the handler
	 * saves it only after the server accepts the change. Each new submit overwrites it.
	 */
	private String pendingPw = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_change_password);
		
		myApplication = SuperApplication.getInstance();
    	Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("비밀번호 변경");
        tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtCurrentPw = (EditText) findViewById(R.id.edtCurrentPw);
		edtCurrentPw.setPrivateImeOptions("defaultInputmode=english;");
		
		edtUserPw = (EditText) findViewById(R.id.edtUserPw);
		edtUserPw.setPrivateImeOptions("defaultInputmode=english;");
		edtUserPw.setOnFocusChangeListener(pwFocusListener);
		
		edtUserPwConfirm = (EditText) findViewById(R.id.edtUserPwConfirm);
		edtUserPwConfirm.setPrivateImeOptions("defaultInputmode=english;");
		
		btnSummit = (Button) findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		
		// The member type is dereferenced directly, so it must not be null. Any type other than
		// "K" or "F" leaves the form usable with no dialog.
		String MemberType = myApplication.readMemberType();
		
		// Both types get the same dialog with returnType 801. Back presses and outside taps do not
		// dismiss it, and its OK reaches onClickOk with 801, which finishes the screen.
		if(MemberType.equals("K")) {
			
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(1);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(801);

			dialog.setTxtTitle("비밀번호 변경");
			dialog.setMessage("카카오톡으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
			
		} else if(MemberType.equals("F")) {
			
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(1);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(801);

			dialog.setTxtTitle("비밀번호 변경");
			dialog.setMessage("페이스북으로 가입되었습니다.\n설정된 비밀번호가 없습니다.");

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
		}
	}
	
	/*
	 * 비밀번호 포커스 체크
	 */
	private OnFocusChangeListener pwFocusListener = new OnFocusChangeListener() {
        
      // Fires both when the new-password field gains focus and when it loses it. The reminder
      // toast appears on each such change while the current-password field is empty, but typing is
      // not blocked.
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
    	  if(edtCurrentPw.getText().toString().length() == 0) {
    		  Toast.makeText(MemberChangePasswordActivity.this, "현재 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
    	  }
      }
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		case R.id.btnSummit:
			// Checks run in order and stop at the first failure: an empty current password, then a
			// new password shorter than 4 characters ("abc" is rejected, "abcd" passes), then a
			// mismatch with the confirmation field. A request is sent only when all three pass.
			String curpw = edtCurrentPw.getText().toString();
			if(curpw.length() == 0) {
				Toast.makeText(MemberChangePasswordActivity.this, "현재 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			String newpw = edtUserPw.getText().toString();
			if(newpw.length() < 4) {
				Toast.makeText(MemberChangePasswordActivity.this, "비밀번호를 4자리 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			String newpwconfirm = edtUserPwConfirm.getText().toString();
			if(!newpw.equals(newpwconfirm)) {
				Toast.makeText(MemberChangePasswordActivity.this, "비밀번호와 비밀번호확인이 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Saved before sending so the handler can persist exactly the password the server just
			// accepted.
			pendingPw = newpw;
			
			String reqMsg = "";
			reqMsg = WebDataObject.changePassword(myApplication.readMemberUid(), curpw, newpw);
			
			// 10013 comes back from onJsonResult_HTTP as msg.what, and the handler acts on no
			// other value, so the two must stay equal.
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), reqMsg, 10013);
			
			break;
		}
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * that thread's looper and the dialog work below runs there.
	 */
	private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10013:
            	{
	                Bundle resBundle = msg.getData();
	                String strReturn = resBundle.getString("data"); 
	                try {
	                	JSONObject jObject = new JSONObject(strReturn);
	                	
	                	String return_code = jObject.getString("return_code");
	                	// "S000" is the success code. The reply must also carry "uid", or
	                	// getString throws and the catch below logs the raw reply instead of
	                	// updating the stored credentials.
	                	if(return_code.equals("S000")) {
	                		// 성공 (비밀번호 변경완료)
	                		String uid = jObject.getString("uid");
	                		myApplication.writeMemberUid(uid);
	                		// Stores the member as type "N" with the existing ID and the new
	                		// password taken from pendingPw.
	                		myApplication.writeMemberShip("N", myApplication.readMemberID(), pendingPw);
	                		
	                		SuperNoticeDialog dialog = new SuperNoticeDialog(MemberChangePasswordActivity.this);
					        dialog.setDialogType(1);
					        dialog.setTxtTitle("비밀번호 변경");
					        dialog.setMessage("변경 되었습니다.");
					        dialog.show();
	                	} else {
	                		// A failure reply without a non-null "msg" shows nothing to the user.
	                		if(!jObject.isNull("msg")) {
	        					String msg_data = jObject.getString("msg");
	        					SuperNoticeDialog dialog = new SuperNoticeDialog(MemberChangePasswordActivity.this);
						        dialog.setDialogType(1);
						        dialog.setTxtTitle("비밀번호 변경");
						        dialog.setMessage(msg_data);
						        dialog.show();
	        				}
	                	}
	                	
	                } catch (Exception e) {
						// Any parse failure ends up here, including a non-JSON body or a missing
						// "return_code", and the raw reply string is forwarded to sendErrorLog.
						e.printStackTrace();
						myApplication.sendErrorLog(strReturn);
					}
            	}
                break;
            }
        }
    };

	@Override
	public void onJsonResult_HTTP(String strData, int nReqID) {
		// Wraps the raw reply and its request id in a Message so that m_Handler processes it on
		// its own looper, whatever thread HttpManager calls back on.
		Message msg = m_Handler.obtainMessage();
		msg.what = nReqID;
		Bundle bundle = new Bundle();
		bundle.putString("data", strData);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickYes(int returnType) {
	}
	
	/**
	 * Only returnType 801, which the member-type dialogs set, closes the screen with the slide-out
	 * animation. Other values are ignored.
	 */
	@Override
	public void onClickOk(int returnType) {
		switch(returnType) {
		case 801:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClickNo(int returnType) {
	}
}
