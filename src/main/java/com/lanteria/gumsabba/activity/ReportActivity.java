/*
 * Lets the user pick one report reason out of six rows, with a free-text box for the last row, and
 * send a report about the member whose uid arrives under KEY_TARGET. onCreate wires the rows and
 * requests report info with code 10019. Each row tap clears every row through initValues, marks
 * the tapped one, and then checkValues decides whether the send button is enabled. Sending first
 * opens a confirmation dialog; its yes callback (return type 802) builds the reason code and posts
 * request 10020. Responses come back through onJsonResult_HTTP and are handled on the main looper,
 * which shows server messages and closes the screen on code S000.
 */
package com.lanteria.gumsabba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONObject;

public class ReportActivity extends BaseFontActivity implements View.OnClickListener ,IHttpCallback ,INoticeDialogListener {
	
	/**
	 * Intent extra key whose value is the uid of the member being reported; it is read once in
	 * onCreate.
	 */
	public static final String KEY_TARGET 		= "KEY_TARGET";
	
	private SuperApplication myApplication		= null;
	private HttpManager httpManager				= null;
	
	private ImageButton btnBack					= null;
	
	/**
	 * Each reason row keeps its selection as a String tag, "0" or "1", on its LinearLayout, while
	 * the paired ImageView shows or clears the check mark; the tags are cast to String and
	 * compared with equals, so they must stay Strings.
	 */
	private LinearLayout layoutFace				= null;
	private ImageView imgCheckFace				= null;
	private LinearLayout layoutSexy				= null;
	private ImageView imgCheckSexy				= null;
	private LinearLayout layoutPhoto			= null;
	private ImageView imgCheckPhoto				= null;
	private LinearLayout layoutSpeak			= null;
	private ImageView imgCheckSpeak				= null;
	private LinearLayout layoutCouple			= null;
	private ImageView imgCheckCouple			= null;
	private LinearLayout layoutDirect			= null;
	private ImageView imgCheckDirect			= null;
	
	/**
	 * The edit area and its divider are visible only while the direct row is selected.
	 */
	private LinearLayout layoutDirectEdit		= null;
	private View viewLine8						= null;
	private EditText edtReport					= null;
	
	private Button btnReport					= null;
	
	/**
	 * Replaced in onCreate by the intent extra, which is null if the extra is absent, and later
	 * passed as the report target.
	 */
	private String targetUid					= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		this.myApplication	= SuperApplication.getInstance();
		
		this.httpManager	= new HttpManager(this);
		this.httpManager.setOnHttpCallback(this);
		
		this.btnBack		= (ImageButton) findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this);
		
		this.layoutFace		= (LinearLayout) findViewById(R.id.layoutFace);
		this.layoutFace.setOnClickListener(this);
		// Tags must be set before any click, because onClick, checkValues and onClickYes cast
		// getTag() to String and call equals on it, which would throw on a null tag.
		this.layoutFace.setTag("0");
		this.layoutSexy		= (LinearLayout) findViewById(R.id.layoutSexy);
		this.layoutSexy.setOnClickListener(this);
		this.layoutSexy.setTag("0");
		this.layoutPhoto	= (LinearLayout) findViewById(R.id.layoutPhoto);
		this.layoutPhoto.setOnClickListener(this);
		this.layoutPhoto.setTag("0");
		this.layoutSpeak	= (LinearLayout) findViewById(R.id.layoutSpeak);
		this.layoutSpeak.setOnClickListener(this);
		this.layoutSpeak.setTag("0");
		this.layoutCouple	= (LinearLayout) findViewById(R.id.layoutCouple);
		this.layoutCouple.setOnClickListener(this);
		this.layoutCouple.setTag("0");
		this.layoutDirect	= (LinearLayout) findViewById(R.id.layoutDirect);
		this.layoutDirect.setOnClickListener(this);
		this.layoutDirect.setTag("0");
		
		this.imgCheckFace	= (ImageView) findViewById(R.id.imgCheckFace);
		this.imgCheckSexy	= (ImageView) findViewById(R.id.imgCheckSexy);
		this.imgCheckPhoto	= (ImageView) findViewById(R.id.imgCheckPhoto);
		this.imgCheckSpeak	= (ImageView) findViewById(R.id.imgCheckSpeak);
		this.imgCheckCouple	= (ImageView) findViewById(R.id.imgCheckCouple);
		this.imgCheckDirect	= (ImageView) findViewById(R.id.imgCheckDirect);
		
		this.layoutDirectEdit	= (LinearLayout) findViewById(R.id.layoutDirectEdit);
		this.viewLine8			= (View) findViewById(R.id.viewLine8);
		this.edtReport			= (EditText) findViewById(R.id.edtReport);
		// The text box stays disabled until the direct row is chosen.
		this.edtReport.setEnabled(false);
		// Re-runs checkValues on every edit so the send button follows whether the free text is
		// empty.
		this.edtReport.addTextChangedListener(directWatcher);
		
		this.btnReport			= (Button) findViewById(R.id.btnReport);
		this.btnReport.setOnClickListener(this);
		// The button starts grey and disabled because no reason is chosen yet.
		this.btnReport.setEnabled(false);
		this.btnReport.setBackgroundResource(R.drawable.btn_gray);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		this.targetUid	= getIntent().getStringExtra(KEY_TARGET);
		
		String url		= WebProtocol.getMemberUrl(this);
		String params	= WebDataObject.customParamsActAndUid("report_info", this.myApplication.readMemberUid());
		// Request code 10019 routes the reply to the handler case that only shows a server
		// message.
		this.httpManager.sendRequest(url, params, 10019);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutFace:
			initValues();
			// initValues has just reset this tag to "0", so this test always passes; tapping an
			// already selected row keeps it selected rather than turning it off.
			if(((String) this.layoutFace.getTag()).equals("0")) {
				this.layoutFace.setTag("1");
				this.imgCheckFace.setImageResource(R.drawable.ic_check);
			}
			break;
		case R.id.layoutSexy:
			initValues();
			if(((String) this.layoutSexy.getTag()).equals("0")) {
				this.layoutSexy.setTag("1");
				this.imgCheckSexy.setImageResource(R.drawable.ic_check);
			}
			break;
		case R.id.layoutPhoto:
			initValues();
			if(((String) this.layoutPhoto.getTag()).equals("0")) {
				this.layoutPhoto.setTag("1");
				this.imgCheckPhoto.setImageResource(R.drawable.ic_check);
			}
			break;
		case R.id.layoutSpeak:
			initValues();
			if(((String) this.layoutSpeak.getTag()).equals("0")) {
				this.layoutSpeak.setTag("1");
				this.imgCheckSpeak.setImageResource(R.drawable.ic_check);
			}
			break;
		case R.id.layoutCouple:
			initValues();
			if(((String) this.layoutCouple.getTag()).equals("0")) {
				this.layoutCouple.setTag("1");
				this.imgCheckCouple.setImageResource(R.drawable.ic_check);
			}
			break;
		case R.id.layoutDirect:
			initValues();
			if(((String) this.layoutDirect.getTag()).equals("0")) {
				this.layoutDirect.setTag("1");
				this.imgCheckDirect.setImageResource(R.drawable.ic_check);
				this.layoutDirectEdit.setVisibility(View.VISIBLE);
				this.viewLine8.setVisibility(View.VISIBLE);
				this.edtReport.setEnabled(true);
			}
			break;
		// Reached only when checkValues enabled the button; the actual request waits for the
		// dialog's yes callback with return type 802.
		case R.id.btnReport: {
			SuperNoticeDialog dialog	= new SuperNoticeDialog(this);
			dialog.setDialogType(2);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(802);
			dialog.setTxtTitle("");
			dialog.setMessage("신고하겠습니까?");
			dialog.show();
		} break;
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		}
		
		// Runs after every click, including back, so the button always reflects the current
		// selection.
		checkValues();
	}

	/**
	 * Clears all six selections and hides and disables the free-text area, but leaves any text
	 * already typed in edtReport, so it reappears if direct is chosen again.
	 */
	protected void initValues() {
		this.layoutFace.setTag("0");
		this.imgCheckFace.setImageResource(0);
		this.layoutSexy.setTag("0");
		this.imgCheckSexy.setImageResource(0);
		this.layoutPhoto.setTag("0");
		this.imgCheckPhoto.setImageResource(0);
		this.layoutSpeak.setTag("0");
		this.imgCheckSpeak.setImageResource(0);
		this.layoutCouple.setTag("0");
		this.imgCheckCouple.setImageResource(0);
		this.layoutDirect.setTag("0");
		this.imgCheckDirect.setImageResource(0);
		this.layoutDirectEdit.setVisibility(View.GONE);
		this.viewLine8.setVisibility(View.GONE);
		this.edtReport.setEnabled(false);
	}

	/**
	 * Starts from disabled grey and enables on the first selected row found. The direct row also
	 * needs non-empty text: with direct selected and an empty box the button stays grey, and
	 * typing "a" makes the watcher run this again with length 1, which enables it.
	 */
	protected void checkValues() {
		this.btnReport.setEnabled(false);
		this.btnReport.setBackgroundResource(R.drawable.btn_gray);
		
		if(((String) this.layoutFace.getTag()).equals("1")) {
			this.btnReport.setEnabled(true);
			this.btnReport.setBackgroundResource(R.drawable.btn_ok);
		} else if(((String) this.layoutSexy.getTag()).equals("1")) {
			this.btnReport.setEnabled(true);
			this.btnReport.setBackgroundResource(R.drawable.btn_ok);
		} else if(((String) this.layoutPhoto.getTag()).equals("1")) {
			this.btnReport.setEnabled(true);
			this.btnReport.setBackgroundResource(R.drawable.btn_ok);
		} else if(((String) this.layoutSpeak.getTag()).equals("1")) {
			this.btnReport.setEnabled(true);
			this.btnReport.setBackgroundResource(R.drawable.btn_ok);
		} else if(((String) this.layoutCouple.getTag()).equals("1")) {
			this.btnReport.setEnabled(true);
			this.btnReport.setBackgroundResource(R.drawable.btn_ok);
		} else if(((String) this.layoutDirect.getTag()).equals("1")) {
			if(this.edtReport.getText().length() > 0) {
				this.btnReport.setEnabled(true);
				this.btnReport.setBackgroundResource(R.drawable.btn_ok);
			}
		}
	}
	
	private TextWatcher directWatcher	= new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			checkValues();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	public void onJsonResult_HTTP(String json, int what) {
		// The JSON and request code are repackaged into a Message for a main-looper Handler, so
		// the view, dialog and finish calls below run on the main thread whichever thread delivers
		// this result.
		Message msg	= this.m_Handler.obtainMessage();
		msg.what	= what;
		
		Bundle bundle	= new Bundle();
		bundle.putString("data", json);
		msg.setData(bundle);
		
		this.m_Handler.sendMessage(msg);
	}
	
	/**
	 * The what values match the request codes passed to sendRequest: 10019 for report info and
	 * 10020 for the report itself.
	 */
	private Handler m_Handler	= new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			int what	= msg.what;
			switch(what) {
			case 10019: {
				String json		= msg.getData().getString("data");

				try {
					JSONObject root	= new JSONObject(json);
					// getString throws if return_code is missing, so such a reply goes to the
					// catch block and its message is not shown.
					root.getString("return_code");
					
					// isNull is true both when the key is absent and when it holds JSON null, so
					// only an actual message object is shown.
					if(!root.isNull("msg")) {
						JSONObject message	= root.getJSONObject("msg");
						MessageManager.getInstance().show(ReportActivity.this, null, message, 0);
					}
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(json);
				}
			} break;
			case 10020: {
				String json		= msg.getData().getString("data");

				try {
					JSONObject root	= new JSONObject(json);
					String code		= root.getString("return_code");
					
					// Only S000 closes the screen; any other code keeps it open so the user can
					// try again, and the server message below is shown in both cases.
					if(code.equals("S000")) {
						finish();
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
					}
					
					if(!root.isNull("msg")) {
						JSONObject message	= root.getJSONObject("msg");
						MessageManager.getInstance().show(ReportActivity.this, null, message, 0);
					}
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(json);
				}
			} break;
			}
		}
	};
	
	/**
	 * Runs the same slide-out transition as the back button before the default handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickYes(int returnType) {
		switch(returnType) {
		case 802: {
			// Reasons map in order: face 1, sexy 2, photo 3, speak 4, couple 5, direct 6. Later
			// checks overwrite earlier ones, but initValues keeps at most one tag at "1", so for
			// example a selected couple row gives type "5" with empty content.
			String type	= "";
			if(((String) this.layoutFace.getTag()).equals("1")) {
				type	= "1";
			}
			if(((String) this.layoutSexy.getTag()).equals("1")) {
				type	= "2";
			}
			if(((String) this.layoutPhoto.getTag()).equals("1")) {
				type	= "3";
			}
			if(((String) this.layoutSpeak.getTag()).equals("1")) {
				type	= "4";
			}
			if(((String) this.layoutCouple.getTag()).equals("1")) {
				type	= "5";
			}
			if(((String) this.layoutDirect.getTag()).equals("1")) {
				type	= "6";
			}
			String content	= "";
			// Only the free-text reason sends the typed content; every other reason sends an empty
			// string.
			if(type.equals("6")) {
				content	= this.edtReport.getText().toString();
			}
			
			String url		= WebProtocol.getMemberUrl(this);
			String params	= WebDataObject.report(this.myApplication.readMemberUid(), this.targetUid, type, content);
			this.httpManager.sendRequest(url, params, 10020);
		} break;
		}
	}

	/**
	 * Declining the confirmation does nothing, so the current selection and text stay as they are.
	 */
	@Override
	public void onClickNo(int returnType) {
		
	}

	@Override
	public void onClickOk(int returnType) {
		
	}

}
