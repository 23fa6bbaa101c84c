/*
 * Lets the member write a question and its answer, then sends them to the server in two steps.
 * Both fields must be non-empty before the submit button is enabled. Pressing it posts the text
 * with flag "Y" under request code 50007. HttpManager's result is forwarded through m_Handler,
 * whose handleMessage parses the JSON, stores any "heart" value and shows the server's "msg"
 * through MessageManager. A yes on the 4056 dialog resends the same text with flag "N" under code
 * 50008. The screen closes when that reply is a success with no message, or when its 4057 dialog
 * is confirmed while the next layer is "4".
 */
package com.lanteria.gumsabba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class QnAWriteActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener
{	
	/**
	 * Wires the views and starts with submit disabled until checkValues sees both fields filled.
	 * It also creates the HttpManager whose results come back through onJsonResult_HTTP.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna_write);
		
		myApplication = SuperApplication.getInstance();
		
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("인연 Q&A 질문등록");		
		t.send(new HitBuilders.AppViewBuilder().build());		
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);		
		
		txtWebNotice = (TextView)findViewById(R.id.txtWebNotice);
		// The notice text is read from readQnaWriteMemo once at creation and is not refreshed
		// afterwards.
		txtWebNotice.setText(myApplication.readQnaWriteMemo());		
		
		edtQuestion = (EditText)findViewById(R.id.edtQuestion);
		edtQuestion.addTextChangedListener(fieldCheckWatcher);	
		
		edtAnswer = (EditText)findViewById(R.id.edtAnswer);
		edtAnswer.addTextChangedListener(fieldCheckWatcher);
		
		btnSummit = (Button)findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		btnSummit.setEnabled(false);		
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);		
		
		// Keeps the soft keyboard hidden on entry even though the form opens with edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	private HttpManager httpManager = null;
	
	private SuperApplication myApplication = null;
	private ImageButton btnBack = null;
	private TextView txtWebNotice = null;
	private EditText edtQuestion = null;
	private EditText edtAnswer = null;
	private Button btnSummit = null;
	
	/**
	 * Shared by both edit fields, so any edit in either one re-evaluates the submit button's
	 * state.
	 */
	private TextWatcher fieldCheckWatcher = new TextWatcher() 
	{
	    public void afterTextChanged(Editable s)
	    {
	    	checkValues();
	    }

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};
	
	/**
	 * Enables submit with the btn_ok background only when both the question and the answer are
	 * non-empty. A single space counts as non-empty, because length is checked without trimming.
	 */
	private void checkValues()
	{
		try
		{
			if (edtQuestion.length() == 0)
			{
				btnSummit.setBackgroundResource(R.drawable.btn_gray);
				btnSummit.setEnabled(false);
				return;
			}					
			
			if (edtAnswer.length() == 0)
			{
				btnSummit.setBackgroundResource(R.drawable.btn_gray);
				btnSummit.setEnabled(false);
				return;
			}
			
			btnSummit.setBackgroundResource(R.drawable.btn_ok);
			btnSummit.setEnabled(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			
			break;
			
		// The text is read at click time; onClickYes reads the same fields again, so edits made
		// between the two requests go into the second one.
		case R.id.btnSummit:		
			String q = edtQuestion.getText().toString();
			String a = edtAnswer.getText().toString();
			String param = WebDataObject.qnaWrite(myApplication.readMemberUid(), q, a, "Y");
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), param, 50007);
			
			break;
		}
	}
	
	/**
	 * Wraps the raw response string and its request code in a Message, so the JSON is handled by
	 * m_Handler on the thread that created it rather than inside the HTTP callback.
	 */
	@Override
	public void onJsonResult_HTTP(String callback, int what) 
	{
		Message m = m_Handler.obtainMessage();
		m.what = what;
		Bundle b = new Bundle();
		b.putString("data", callback);
		m.setData(b);
		m_Handler.sendMessage(m);
	}
	
	/**
	 * Both cases parse the reply the same way. return_code is required, and a missing key throws
	 * and sends the raw reply through sendErrorLog. heart is stored when present, and only S000
	 * counts as success.
	 */
	private Handler m_Handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			String jsonData = null;
			JSONObject jObject = null;
			
			switch (msg.what)
			{
			case 50007:
				jsonData = msg.getData().getString("data");
				
				try
				{					
					jObject = new JSONObject(jsonData);
					
					String returnCode = jObject.getString("return_code");
					
					if (!jObject.isNull("heart"))
					{
						String info = jObject.getString("heart");					
						myApplication.writeMyHeart(info);	
					}					
					
					if (returnCode.equals("S000"))  // 성공
					{
						if (!jObject.isNull("msg"))
						{
							JSONObject j_commonMessage = jObject.getJSONObject("msg");							
							// Passing this activity as listener with type 4056 is what routes a
							// yes to onClickYes, which issues the second request.
							MessageManager.getInstance().show(QnAWriteActivity.this, QnAWriteActivity.this, j_commonMessage, 4056);
						}					
					}
					else   // 실패
					{
						if (!jObject.isNull("msg"))
						{							
							JSONObject j_commonMessage = jObject.getJSONObject("msg");
							// Failure messages get no listener and type 0, so closing them leaves
							// the form open for another try.
							MessageManager.getInstance().show(QnAWriteActivity.this, null, j_commonMessage, 0);
						}					
					}					
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					myApplication.sendErrorLog(jsonData);
				}
				
				break;
				
			case 50008:
				jsonData = msg.getData().getString("data");
				
				try
				{					
					jObject = new JSONObject(jsonData);
					
					String returnCode = jObject.getString("return_code");
					
					if (!jObject.isNull("heart"))
					{
						String info = jObject.getString("heart");					
						myApplication.writeMyHeart(info);	
					}
					
					if (returnCode.equals("S000"))  // 성공
					{	
						if (!jObject.isNull("msg"))
						{	
							JSONObject j_commonMessage = jObject.getJSONObject("msg");							
							MessageManager.getInstance().show(QnAWriteActivity.this, QnAWriteActivity.this, j_commonMessage, 4057);
						}	
						else
						{
							// A successful second request without a message closes the screen
							// directly, with the same slide-out animation as the back button.
							finish();		
							overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
						}					
					}
					else   // 실패
					{
						if (!jObject.isNull("msg"))
						{							
							JSONObject j_commonMessage = jObject.getJSONObject("msg");
							MessageManager.getInstance().show(QnAWriteActivity.this, null, j_commonMessage, 0);
						}					
					}					
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					myApplication.sendErrorLog(jsonData);
				}
				
				break;
			}
		}
	};

	/**
	 * Plays the same right-slide exit transition used by the back button and by the success paths.
	 */
	@Override
	public void onBackPressed() 
	{
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}	

	@Override
	public void onClickOk(int type)
	{
		switch (type)
		{
		case 4057:
			// The 4057 dialog closes the screen only when MessageManager reports next layer "4";
			// otherwise the form stays open. onClickYes applies the same check.
			if (!MessageManager.getInstance().getNextLayer().equals("4")) return;
			
			finish();		
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			
			break;
		}
	}

	@Override
	public void onClickYes(int type)
	{
		switch (type)
		{
		case 4056:
			String q = edtQuestion.getText().toString();
			String a = edtAnswer.getText().toString();
			// Sends the same payload as the first submit, but with flag "N" and request code
			// 50008, so the reply takes the second branch of handleMessage.
			String param = WebDataObject.qnaWrite(myApplication.readMemberUid(), q, a, "N");
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), param, 50008);		
			
			break;
			
		case 4057:
			if (!MessageManager.getInstance().getNextLayer().equals("4")) return;
			
			finish();		
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);			
			
			break;		
		}
	}

	@Override
	public void onClickNo(int type) { }
}
