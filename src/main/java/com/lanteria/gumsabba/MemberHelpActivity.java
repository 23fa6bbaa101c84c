/*
 * Sends a help inquiry made of an email address and free text. onCreate stores the KEY_TYPE intent
 * extra in helpType, which is sent unchanged with the request. One shared TextWatcher on both
 * fields enables the send button only when the email is valid and the text is non-empty. onClick
 * re-checks both, stores the device ID and posts the request tagged 10014. The reply is re-posted
 * through onJsonResult_HTTP to m_Handler, which either shows a confirmation dialog whose OK closes
 * the screen or toasts the server's message.
 */
package com.lanteria.gumsabba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MemberHelpActivity extends BaseFontActivity implements OnClickListener, IHttpCallback, INoticeDialogListener {

	/**
	 * Extra key under which the launching intent passes the value read into helpType. It is public
	 * and static so the launching code can reference it.
	 */
	public static String KEY_TYPE = "KEY_TYPE";
	
	private HttpManager httpManager = null;
	
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private EditText edtEmail = null;
	private EditText edtHelp = null;
	private Button btnSend = null;
	
	/**
	 * Becomes null if the launching intent has no KEY_TYPE extra, since getStringExtra returns
	 * null for a missing key. It is passed to WebDataObject.help as-is.
	 */
	private String helpType = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_help);
		
		myApplication = SuperApplication.getInstance();
    	Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("문의하기");
        tracker.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtEmail.addTextChangedListener(emailTextWatcher);
		
		edtHelp = (EditText) findViewById(R.id.edtHelp);
		// The same watcher is attached to both fields, so editing either one re-evaluates the
		// pair. With a watcher on the email alone, typing the inquiry text would never enable the
		// button.
		edtHelp.addTextChangedListener(emailTextWatcher);
		
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		// Keeps the soft keyboard hidden when the screen opens, until a field is touched.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		helpType = getIntent().getStringExtra(KEY_TYPE);
	}
	
	private TextWatcher emailTextWatcher = new TextWatcher() {
		  @Override
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		  }
		  
		  @Override
		  public void onTextChanged(CharSequence s, int start, int before, int count) {
		  }
		  
		  @Override
		  public void afterTextChanged(Editable s) {

			  final String email = edtEmail.getText().toString();
			  
			  if(SuperApplication.isValidEmail(email)) {
				  // The button turns on only for a valid email plus at least one character of
				  // text. For example, a valid email with an empty text field stays gray and
				  // disabled.
				  if(edtHelp.getText().length() == 0) {
					  btnSend.setEnabled(false);
					  btnSend.setBackgroundResource(R.drawable.btn_gray);
				  } else {
					  btnSend.setEnabled(true);
					  btnSend.setBackgroundResource(R.drawable.btn_ok);
				  }
			  } else {
				  btnSend.setEnabled(false);
				  btnSend.setBackgroundResource(R.drawable.btn_gray);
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
			String email = edtEmail.getText().toString();
			boolean result = SuperApplication.isValidEmail(email);
			// Both checks are repeated at click time. Each failure shows a toast and returns
			// before any request is built.
			if(result == false) {
				Toast.makeText(MemberHelpActivity.this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String content = edtHelp.getText().toString();
			if(content.length() == 0) {
				Toast.makeText(MemberHelpActivity.this, "문의 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The fresh ID is written first and then read back through readDeviceId when the
			// request is built, so the request carries the stored value.
			String deviceId = PhoneInfo.GetDeviceID(this);
			myApplication.writeDeviceId(deviceId);
			
			String requestMsg = WebDataObject.help(myApplication.readMemberUid(), myApplication.readDeviceId(), helpType, email, content);
			
			// Sent with sendJoinRequest to the join HTTPS URL. The id 10014 must match the single
			// case in m_Handler.
			httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(this), requestMsg, 10014);
			
			break;
		}
	}
	
	private Handler m_Handler = new Handler()
	{
	   public void handleMessage(Message msg)
	   {
	       switch(msg.what)
	        {
	        	case 10014:
	        	{	

	                Bundle resBundle = msg.getData();
	                String strReturn = resBundle.getString("data"); 
	                try {
	                	JSONObject jObject = new JSONObject(strReturn);
	                	
	                	String return_code = jObject.getString("return_code");
	        			
	        			if(return_code.equals("S000")) {
	        				
	        				// Builds the success text as HTML with two colors. The email from the
	        				// field goes in #d48d9f and the following sentence in #555555, and
	        				// Html.fromHtml turns both font tags into spans.
	        				String email = edtEmail.getText().toString();

							String strColor = "#d48d9f";
							String strHtmlEmail = String.format("<font color=" + strColor + ">" + "%s" + "</font>", email);
							
							String strColor2 = "#555555";
							String strTemp = String.format("%s<font color=" + strColor2 + ">으로 답변 드리도록 하겠습니다. 불편을 드려 죄송합니다.</font>", strHtmlEmail);
							Spanned message = Html.fromHtml(strTemp);
	        				
	        				SuperNoticeDialog dialog = new SuperNoticeDialog(MemberHelpActivity.this);
	        				dialog.setDialogType(1);
	        				dialog.setReturnType(801);
	        				dialog.setOnNoticeListener(MemberHelpActivity.this);

	        				dialog.setTxtTitle("문의하기");
	        				dialog.setMessage(message);
	        				
	        				dialog.show();
	        				
	        			} else {
	        				// A failure is shown as a toast rather than a dialog, and only when
	        				// "msg" is present and non-null.
	        				if(!jObject.isNull("msg")) {
	        					String msg_data = jObject.getString("msg");
	        					Toast.makeText(MemberHelpActivity.this, msg_data, Toast.LENGTH_SHORT).show();
	        				}
	        			}
	                	
	                } catch (Exception e) {
						// Parse failures or missing keys are caught here, and the raw reply string
						// is sent to sendErrorLog.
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
		// Re-posts the reply with its request id onto m_Handler, so the dialog and toast code runs
		// on the handler's looper.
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
		// Only 801, set on the success dialog, finishes the activity with the slide-out animation.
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
