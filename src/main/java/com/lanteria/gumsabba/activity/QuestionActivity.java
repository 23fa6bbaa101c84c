/*
 * Collects a contact email and an inquiry text and sends them as request 10014, along with the
 * member uid, the device id and a type taken from the launching intent. One watcher on both fields
 * enables the send button only for a valid email and a non-empty text, and the click handler
 * repeats those checks with toasts. The reply comes back through onJsonResult_HTTP to a
 * main-looper handler. Success opens a notice dialog whose OK, reported back as type 801, closes
 * the screen, while a failure shows the server message as a toast.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONObject;

public class QuestionActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener {

    /**
     * Intent extra key read in onCreate; the value stored under it becomes helpType.
     */
    public static String KEY_TYPE		= "KEY_TYPE";

    //System
	private HttpManager	httpManager = null;
	private SuperApplication myApplication = null;

	//UI
	private ImageButton btnBack	= null;

	private EditText edtEmail = null;
	private EditText edtHelp = null;
	private Button btnSend = null;
	
	/**
	 * Replaced in onCreate by the KEY_TYPE extra, which is null when the launching intent has
	 * none.
	 */
	private String helpType = "";
	
    /**
     * Attached to both fields, so editing either one re-checks both. An invalid email disables the
     * button at once, and a valid email still needs at least one character of inquiry text.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        public void afterTextChanged(Editable s) {
			
			String sEmail = edtEmail.getText().toString();
			if(!SuperApplication.isValidEmail(sEmail)) {
				btnSend.setEnabled(false);
				btnSend.setBackgroundResource(R.drawable.btn_gray);
				return;				
			}
			
			if( edtHelp.getText().length() == 0) {
				btnSend.setEnabled(false);
				btnSend.setBackgroundResource(R.drawable.btn_gray);
			}
			else {
				btnSend.setEnabled(true);
				btnSend.setBackgroundResource(R.drawable.btn_ok);
			}
        }
    };
	
	//Handler
	private android.os.Handler m_Handler = new android.os.Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case 10014: // 문의하기 버튼 클릭.
			{
				String recv = msg.getData().getString("data");
				try {
					JSONObject js = new JSONObject(recv);
					String sResult = js.getString("return_code");

					// On success the dialog message embeds the email as currently typed, and
					// return type 801 ties the dialog's OK to onClickOk.
					if( sResult.equals("S000")) {
						String sHtml = String.format("<font color=#d48d9f>%s</font><font color=#555555>으로 답변 드리도록 하겠습니다. 불편을 드려 죄송합니다.</font>", 
								edtEmail.getText().toString());

						SuperNoticeDialog noticeDialog = new SuperNoticeDialog(QuestionActivity.this);
						noticeDialog.setDialogType(1);
						noticeDialog.setReturnType(801);
						noticeDialog.setOnNoticeListener(QuestionActivity.this);
						noticeDialog.setTxtTitle("문의하기");
						noticeDialog.setMessage(Html.fromHtml(sHtml));
						noticeDialog.show();
					}
					else {
						if( !js.isNull("msg") ) {
							String result = js.getString("msg");
							Toast.makeText(QuestionActivity.this, result, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(recv);
				}	
			}
			break;
			default:
			break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		myApplication = SuperApplication.getInstance();

        //UI
		btnBack	= (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	
		edtEmail = (EditText)findViewById(R.id.edtEmail);
		edtEmail.addTextChangedListener(emailTextWatcher);

		edtHelp = (EditText)findViewById(R.id.edtHelp);
		edtHelp.addTextChangedListener(emailTextWatcher);
		
		// Its enabled state is not set here, and the watcher only runs after an edit; the checks
		// in onClick cover presses made before any edit.
		btnSend = (Button)findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		
		//system
        httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		getWindow().setSoftInputMode( android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		
		Intent intent = getIntent();
		helpType = intent.getStringExtra(KEY_TYPE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		case R.id.btnSend: // 문의하기버튼 클릭.
		{
			// Same two checks as the watcher, reported as toasts and ending the click early.
			String email = edtEmail.getText().toString();
			if(!SuperApplication.isValidEmail(email)) {
				Toast.makeText(this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
				return;				
			}
			String message = edtHelp.getText().toString();
			if( message.length() == 0 ) {
				Toast.makeText(this, "문의 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			// The device id is stored in the application first and then read back from there for
			// the request parameters.
			String sDeviceID = PhoneInfo.GetDeviceID(this);
			myApplication.writeDeviceId(sDeviceID);
			String sParams = WebDataObject.help(myApplication.readMemberUid(), myApplication.readDeviceId(), helpType, email, message);
			// Sent through sendJoinRequest to the join HTTPS URL under request code 10014, the
			// code the handler matches.
			httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(this), sParams, 10014);
		}
		break;
		default:
		break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String result, int nCase) {
		// Posts the result to the handler instead of handling it on the calling thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = nCase;
		Bundle bun = new Bundle();
		bun.putString("data", result);
		msg.setData(bun);
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int nMsgType) {
		switch (nMsgType) {
		// 801 is the return type set on the success dialog, so only that dialog's OK closes the
		// screen.
		case 801:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickNo(int nMsgType) {
	}

	@Override
	public void onClickYes(int nMsgType) {
	}
}
