/*
 * Lets a member submit a question together with its answer, and handles the server's reply in up
 * to two rounds. Both text fields feed one watcher that enables the submit button only when
 * neither field is empty. A click sends the pair with the alarm flag "Y" as request 50007. HTTP
 * results come in through onJsonResult_HTTP and are re-posted to a main-looper handler keyed by
 * that request code. A server message shown after the first reply can lead, through onClickYes, to
 * a second send with "N" as request 50008, whose reply or follow-up dialog can close the screen.
 */
package com.lanteria.gumsabba.activity;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONObject;

public class QnAWriteActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener{

    //System
	private HttpManager	httpManager = null;
	private SuperApplication myApplication = null;

	//UI
	private ImageButton btnBack	= null;

	private TextView txtWebNotice = null;
	
	private EditText edtQuestion = null;
	private EditText edtAnswer = null;

	private Button btnSummit = null;
			
	//Length Check
    private TextWatcher fieldCheckWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        	checkValues();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

	//Handler
	private android.os.Handler m_Handler = new android.os.Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case 50007: // question submit
			{
				String recv = msg.getData().getString("data");
				try {
					JSONObject js = new JSONObject(recv);
					String sResult = js.getString("return_code");

					// A heart value is stored whenever the reply carries one, before return_code
					// is checked and whatever its value.
					if(!js.isNull("heart")) {
						String sHeart =js.getString("heart");
						myApplication.writeMyHeart(sHeart);
					}
					// Only on "S000" is the message shown with this activity as listener and type
					// 4056, so a Yes there leads to the resubmit in onClickYes. Other codes show
					// the message with no listener.
					if( sResult.equals("S000")) {
						if( !js.isNull("msg") ) {
							JSONObject js_notify = js.getJSONObject("msg");
							MessageManager.getInstance().show(QnAWriteActivity.this, QnAWriteActivity.this, js_notify, 4056);
						}
					}
					else {
						if( !js.isNull("msg") ) {
							JSONObject js_notify = js.getJSONObject("msg");
							MessageManager.getInstance().show(QnAWriteActivity.this, null, js_notify, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(recv);
				}	
			}
			break;
			case 50008: // forced question submit
			{
				String recv = msg.getData().getString("data");
				try {
					JSONObject js = new JSONObject(recv);
					String sResult = js.getString("return_code");

					if(!js.isNull("heart")) {
						String sHeart =js.getString("heart");
						myApplication.writeMyHeart(sHeart);
					}
					// Unlike the first round, a successful reply without a message closes the
					// screen directly. With a message, type 4057 leaves closing to onClickOk or
					// onClickYes.
					if( sResult.equals("S000")) {
						if( !js.isNull("msg") ) {
							JSONObject js_notify = js.getJSONObject("msg");
							MessageManager.getInstance().show(QnAWriteActivity.this, QnAWriteActivity.this, js_notify, 4057);
						}
						else {
							finish();
							overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
						}
					}
					else {
						if( !js.isNull("msg") ) {
							JSONObject js_notify = js.getJSONObject("msg");
							MessageManager.getInstance().show(QnAWriteActivity.this, null, js_notify, 0);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna_write);

		myApplication = SuperApplication.getInstance();

        //UI
		btnBack	= (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txtWebNotice = (TextView)findViewById(R.id.txtWebNotice);
		txtWebNotice.setText(myApplication.readQnaWriteMemo());
	
		edtQuestion = (EditText)findViewById(R.id.edtQuestion);
		edtQuestion.addTextChangedListener(fieldCheckWatcher);

		edtAnswer = (EditText)findViewById(R.id.edtAnswer);
		edtAnswer.addTextChangedListener(fieldCheckWatcher);

		btnSummit = (Button)findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		// Starts disabled because the watcher only fires on edits, so fields that are empty on
		// entry never reach checkValues until the user types.
		btnSummit.setEnabled(false);

		//system
        httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		getWindow().setSoftInputMode( android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
	}
	
	/**
	 * Enables the button only when both fields hold at least one character. For example, question
	 * "a" with an empty answer returns early at the second check, leaving the button gray and
	 * disabled. Exceptions are only printed, and the button keeps its previous state.
	 */
	private void checkValues() {
		try {
			if( edtQuestion.length() == 0 ) {
				btnSummit.setBackgroundResource(R.drawable.btn_gray);
				btnSummit.setEnabled(false);
				return;
			}

			if( edtAnswer.length() == 0 ) {
				btnSummit.setBackgroundResource(R.drawable.btn_gray);
				btnSummit.setEnabled(false);
				return;
			}

			btnSummit.setBackgroundResource(R.drawable.btn_ok);
			btnSummit.setEnabled(true);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		case R.id.btnSummit:
		{
			// First round: the texts are read at click time and sent with alarm "Y" under request
			// code 50007, which the handler matches.
			String sQuestion = edtQuestion.getText().toString();
			String sAnswer = edtAnswer.getText().toString();
			String sAlarm = "Y";
			String sParams = WebDataObject.qnaWrite(myApplication.readMemberUid(), sQuestion, sAnswer, sAlarm);
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), sParams, 50007);
		}
		break;
		default:
		break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String result, int nCase) {
		// Relays the result into the handler rather than handling it here, so JSON parsing and
		// dialogs run on the main thread.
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
		case 4057:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		break;
		default:
		break;
		}
	}

	@Override
	public void onClickYes(int nMsgType) {
		switch (nMsgType) {
		case 4056: // confirmed: resubmit with "N"
		{
			// Re-reads the fields, so any edits made while the dialog was open are what gets sent.
			// The only changes from the first round are alarm "N" and request code 50008.
			String sQuestion = edtQuestion.getText().toString();
			String sAnswer = edtAnswer.getText().toString();
			String sAlarm = "N";
			String sParams = WebDataObject.qnaWrite(myApplication.readMemberUid(), sQuestion, sAnswer, sAlarm);
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), sParams, 50008);
		}
		break;
		case 4057:
		{
			// Closes only when MessageManager reports "4" as the next layer; any other value keeps
			// the screen open.
			String next = MessageManager.getInstance().getNextLayer();
			if( !next.equals("4") )
				return;
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
		break;		
		default:
		break;
		}
	}

	@Override
	public void onClickNo(int nMsgType) {
	}
}
