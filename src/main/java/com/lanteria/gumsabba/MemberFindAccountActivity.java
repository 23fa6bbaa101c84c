/*
 * Sends an account-recovery request for an email address. onCreate builds the form, and where
 * MatrixUtil.isMarshmallow() is true it asks for READ_PHONE_STATE, closing the screen if the user
 * refuses. emailWatcher keeps the send button enabled only while the field holds a valid email.
 * onClick reads the device ID, stores it in SuperApplication and posts the request tagged 10007.
 * The reply flows through onJsonResult_HTTP into m_Handler; on success the handler shows a dialog
 * quoting the email in color, and that dialog's OK closes the screen via returnType 801.
 */
package com.lanteria.gumsabba;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MemberFindAccountActivity extends BaseFontActivity implements OnClickListener, IHttpCallback, INoticeDialogListener {

	private final long LOGO_DELAY_TIME = 1000;
	
	private String userIdx = "";
	private long logoDelayTime = 0;

	/*
	 * 웹통신 클래스
	 */
	private HttpManager httpManager = null;
	
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private EditText edtEmail = null;
	private ImageView imgCheckEmail = null;
	private Button btnSend = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logoDelayTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_account);
		
		myApplication = SuperApplication.getInstance();
    	Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("아이디/비밀번호 찾기");
        tracker.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtEmail.addTextChangedListener(emailWatcher);
		
		imgCheckEmail = (ImageView) findViewById(R.id.imgCheckEmail);
		
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		// The permission matters because onClick reads the device ID through
		// PhoneInfo.GetDeviceID. When isMarshmallow() is false, no runtime request is made here.
		if (MatrixUtil.isMarshmallow())
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
            	Toast.makeText(MemberFindAccountActivity.this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
                // 1001 is the request code that onRequestPermissionsResult matches. The toast
                // above explains the request before the system prompt appears.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 1001);
            }
        }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001)
        {
            // An empty grantResults array, which the platform delivers when the request is
            // interrupted, counts as a refusal: the activity shows a toast and closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
            }
            else
            {
                Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
            }
        }
    }
	
	private TextWatcher emailWatcher = new TextWatcher() {
		  @Override
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		  }
		  
		  @Override
		  public void onTextChanged(CharSequence s, int start, int before, int count) {
		  }
		  
		  @Override
		  public void afterTextChanged(Editable s) {

			  // Runs after every edit and re-validates the whole field, so typing, deleting and
			  // pasting all update the check icon and the button together. An empty field leaves
			  // the button gray and disabled.
			  final String input = edtEmail.getText().toString();
			  if(SuperApplication.isValidEmail(input)){
				  imgCheckEmail.setImageResource(R.drawable.ic_check);
				  	btnSend.setBackgroundResource(R.drawable.btn_ok);
					btnSend.setEnabled(true);
			  }else{
				  imgCheckEmail.setImageResource(R.drawable.ic_cancel);
				  	btnSend.setBackgroundResource(R.drawable.btn_gray);
					btnSend.setEnabled(false);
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
		case R.id.btnSend:
			// The address is checked again at click time. An invalid one only swaps the icon and
			// shows a toast, and no request is sent.
			final String input = edtEmail.getText().toString();
			if(SuperApplication.isValidEmail(input)){
				imgCheckEmail.setImageResource(R.drawable.ic_check);
				
				// The device ID is written to SuperApplication and also sent with the email in the
				// request.
				String deviceId = PhoneInfo.GetDeviceID(this);
				myApplication.writeDeviceId(deviceId);
				
				String requestMsg = WebDataObject.findAccount(input, deviceId);
				
				// Uses sendJoinRequest with the join HTTPS URL rather than the member URL. 10007
				// must match the case in m_Handler, or the reply is ignored.
				httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(this), requestMsg, 10007);
				
			}else{
				imgCheckEmail.setImageResource(R.drawable.ic_cancel);
				Toast.makeText(MemberFindAccountActivity.this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private Handler m_Handler = new Handler()
	{
	   public void handleMessage(Message msg)
	   {
	       switch(msg.what)
	        {
	        	case 10007:
	        	{	

	                Bundle resBundle = msg.getData();
	                String strReturn = resBundle.getString("data"); 
	                try {
	                	JSONObject jObject = new JSONObject(strReturn);
	                	
	                	String return_code = jObject.getString("return_code");
	        			
	        			if(return_code.equals("S000")) {
	        				
	        				String email = edtEmail.getText().toString();

							String strColor = "#b35f73";
							String strHtmlEmail = String.format("<font color=" + strColor + ">" + "%s" + "</font>", email);
							
							String strTemp = String.format("%s 으로 빠른 시간 내에 답변 드리도록 하겠습니다.", strHtmlEmail);
							Spanned message = Html.fromHtml(strTemp);
	        				
	        				SuperNoticeDialog dialog = new SuperNoticeDialog(MemberFindAccountActivity.this);
	        				dialog.setDialogType(1);
	        				dialog.setReturnType(801);
	        				dialog.setOnNoticeListener(MemberFindAccountActivity.this);

	        				dialog.setTxtTitle("아이디/비밀번호 찾기");
	        				dialog.setMessage(message);

	        				dialog.show();
	        				
	        			} else if(return_code.equals("M007")) {
	        				Toast.makeText(MemberFindAccountActivity.this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
	        			} else if(return_code.equals("M008")) {
	        				Toast.makeText(MemberFindAccountActivity.this, "답변 받을 이메일 주소를 입력해주세요.", Toast.LENGTH_SHORT).show();
	        			}
	                	
	                } catch (Exception e) {
						// JSON parse failures and missing keys land here, and the raw reply is
						// passed to sendErrorLog.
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
		// Re-posts the reply with its request id as msg.what, so m_Handler handles it on the
		// looper it was built on rather than on HttpManager's calling thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = nReqID;
		Bundle bundle = new Bundle();
		bundle.putString("data",strData);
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
	
	@Override
	public void onClickOk(int returnType) {
		// Only 801, the return type of the success dialog, finishes the activity. Other values do
		// nothing.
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
