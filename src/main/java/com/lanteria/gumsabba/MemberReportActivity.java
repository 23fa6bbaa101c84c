/*
 * Shows a screen where the user reports another member, named by the KEY_TARGET intent extra, by
 * choosing one of six reasons. Each reason row keeps its selected state as a "0"/"1" string tag,
 * and a check image mirrors that tag. initValues clears every row before one is set, so at most
 * one is selected, and checkValues enables the send button from those tags plus the free-text
 * field. Pressing send asks for confirmation, and onClickYes posts the report under request key
 * 10020; a success reply closes the screen. HTTP replies reach onJsonResult_HTTP and are relayed
 * to m_Handler, which parses them and shows any server message through MessageManager.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MemberReportActivity extends BaseFontActivity implements OnClickListener,IHttpCallback, INoticeDialogListener {
/**
 * Intent extra key under which the caller passes the uid of the member being reported; onCreate
 * reads it into targetUid.
 */
public static final String KEY_TARGET = "KEY_TARGET";

	
	private SuperApplication myApplication=null;
	
	
	private HttpManager httpManager=null;
	
	
	
	private ImageButton btnBack=null;
	
	private LinearLayout layoutFace=null;
	private ImageView imgCheckFace=null;
	
	private LinearLayout layoutSexy=null;
	private ImageView imgCheckSexy=null;
	
	private LinearLayout layoutPhoto=null;
	private ImageView imgCheckPhoto=null;
	
	private LinearLayout layoutSpeak=null;
	private ImageView imgCheckSpeak=null;
	
	private LinearLayout layoutCouple=null;
	private ImageView imgCheckCouple=null;
	
	private LinearLayout layoutDirect=null;
	private ImageView imgCheckDirect=null;
	
	private LinearLayout layoutDirectEdit=null;
	private View viewLine8=null;
	private EditText edtReport=null;
	
	private Button btnReport=null;
	
	/**
	 * Uid of the reported member, replaced in onCreate by the KEY_TARGET extra (null if the extra
	 * is absent) and sent as the report target in onClickYes.
	 */
	private String targetUid="";
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_report);
        
    	myApplication=SuperApplication.getInstance();
	    
	    // Get tracker.
	    Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);

	    // Set screen name.
	    t.setScreenName("회원 - 신고하기");

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
        

		
		// Replies come back through onJsonResult_HTTP, so the callback must be registered before
		// the first sendRequest at the end of onCreate.
		httpManager=new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		layoutFace=(LinearLayout)findViewById(R.id.layoutFace);
		layoutFace.setOnClickListener(this);
		// Tag "0" means unselected and "1" selected; onClick, checkValues and onClickYes all cast
		// the tag to String, so each of the six rows needs a tag set here before any click.
		layoutFace.setTag("0");
		
		layoutSexy=(LinearLayout)findViewById(R.id.layoutSexy);
		layoutSexy.setOnClickListener(this);
		layoutSexy.setTag("0");
		
		layoutPhoto=(LinearLayout)findViewById(R.id.layoutPhoto);
		layoutPhoto.setOnClickListener(this);
		layoutPhoto.setTag("0");
		
		layoutSpeak=(LinearLayout)findViewById(R.id.layoutSpeak);
		layoutSpeak.setOnClickListener(this);
		layoutSpeak.setTag("0");
		
		layoutCouple=(LinearLayout)findViewById(R.id.layoutCouple);
		layoutCouple.setOnClickListener(this);
		layoutCouple.setTag("0");
		
		layoutDirect=(LinearLayout)findViewById(R.id.layoutDirect);
		layoutDirect.setOnClickListener(this);
		layoutDirect.setTag("0");
		
		
		imgCheckFace=(ImageView)findViewById(R.id.imgCheckFace);
		imgCheckSexy=(ImageView)findViewById(R.id.imgCheckSexy);
		imgCheckPhoto=(ImageView)findViewById(R.id.imgCheckPhoto);
		imgCheckSpeak=(ImageView)findViewById(R.id.imgCheckSpeak);
		imgCheckCouple=(ImageView)findViewById(R.id.imgCheckCouple);
		imgCheckDirect=(ImageView)findViewById(R.id.imgCheckDirect);
		
		
		layoutDirectEdit=(LinearLayout)findViewById(R.id.layoutDirectEdit);
		viewLine8=findViewById(R.id.viewLine8);
		edtReport=(EditText)findViewById(R.id.edtReport);
		// The free-text field stays disabled until the direct row is chosen; the watcher
		// re-evaluates the send button on every edit.
		edtReport.setEnabled(false);
		edtReport.addTextChangedListener(this.directWatcher);
		
		btnReport=(Button)findViewById(R.id.btnReport);
		btnReport.setOnClickListener(this);
		// No reason is selected yet, so sending starts disabled with the gray background, which is
		// the same state checkValues would produce.
		btnReport.setEnabled(false);
		btnReport.setBackgroundResource(R.drawable.btn_gray);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Intent intent=getIntent();
		targetUid=intent.getStringExtra(KEY_TARGET);
		
		
		
		// Requests report_info for the signed-in member under key 10019; in m_Handler that reply
		// only leads to showing a server message, if it carries one.
		String rawData = WebDataObject.customParamsActAndUid("report_info", myApplication.readMemberUid());
		this.httpManager.sendRequest(WebProtocol.getMemberUrl(this), rawData, 10019);
	}
	
	
	/**
	 * Only afterTextChanged does work, keeping the send button in step with whether the direct
	 * text is empty.
	 */
	private TextWatcher directWatcher=new TextWatcher() {
		
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			checkValues();
		}
	};




	/**
	 * Each reason row first clears all rows through initValues and then marks itself, so selection
	 * behaves like a radio group. Because the tag was just reset to "0", the test always passes,
	 * and tapping an already chosen row leaves it chosen. checkValues runs after every click,
	 * including back and send.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;

		case R.id.layoutFace:
			this.initValues();
			if(((String)layoutFace.getTag()).equals("0")) {
				layoutFace.setTag("1");
				imgCheckFace.setImageResource(R.drawable.ic_check);
			}
			break;
			
		case R.id.layoutSexy:
			this.initValues();
			if(((String)layoutSexy.getTag()).equals("0")) {
				layoutSexy.setTag("1");
				imgCheckSexy.setImageResource(R.drawable.ic_check);
			}
			break;
			
		case R.id.layoutPhoto:
			this.initValues();
			if(((String)layoutPhoto.getTag()).equals("0")) {
				layoutPhoto.setTag("1");
				imgCheckPhoto.setImageResource(R.drawable.ic_check);
			}
			break;
			
		case R.id.layoutSpeak:
			this.initValues();
			if(((String)layoutSpeak.getTag()).equals("0")) {
				layoutSpeak.setTag("1");
				imgCheckSpeak.setImageResource(R.drawable.ic_check);
			}
			break;
			
		case R.id.layoutCouple:
			this.initValues();
			if(((String)layoutCouple.getTag()).equals("0")) {
				layoutCouple.setTag("1");
				imgCheckCouple.setImageResource(R.drawable.ic_check);
			}
			break;
			
		case R.id.layoutDirect:
			this.initValues();
			if(((String)layoutDirect.getTag()).equals("0")) {
				layoutDirect.setTag("1");
				imgCheckDirect.setImageResource(R.drawable.ic_check);
				// Only the direct reason shows the text box and separator and allows typing;
				// initValues hides them again when another row is picked.
				layoutDirectEdit.setVisibility(View.VISIBLE);
				viewLine8.setVisibility(View.VISIBLE);
				edtReport.setEnabled(true);
			}
			break;
			
		case R.id.btnReport:
			
			// Confirmation dialog with return type 802; the report is sent from onClickYes only
			// when the callback comes back with that value.
			SuperNoticeDialog noticeDialog=new SuperNoticeDialog(this);
			noticeDialog.setDialogType(2);
			noticeDialog.setOnNoticeListener(this);
			noticeDialog.setReturnType(802);
			noticeDialog.setTxtTitle("");
			noticeDialog.setMessage("신고하겠습니까?");
			noticeDialog.show();
			
			break;
			
			
		default:
			break;
		}
		this.checkValues();
	}
	
	
	/**
	 * Resets all six rows to tag "0", removes their check images by passing resource 0, and
	 * collapses the direct-text area; text already typed stays in the field but can no longer be
	 * edited.
	 */
	protected void initValues() {
		
		layoutFace.setTag("0");
		imgCheckFace.setImageResource(0);
		
		layoutSexy.setTag("0");
		imgCheckSexy.setImageResource(0);
		
		layoutPhoto.setTag("0");
		imgCheckPhoto.setImageResource(0);
		
		layoutSpeak.setTag("0");
		imgCheckSpeak.setImageResource(0);
		
		layoutCouple.setTag("0");
		imgCheckCouple.setImageResource(0);
		
		layoutDirect.setTag("0");
		imgCheckDirect.setImageResource(0);
		
		layoutDirectEdit.setVisibility(View.GONE);
		viewLine8.setVisibility(View.GONE);
		edtReport.setEnabled(false);
	}
	

	
	/**
	 * Disables sending first, then enables it for the first selected row found. Any of the first
	 * five reasons is enough on its own, but the direct reason also needs text. With direct chosen
	 * and an empty box the button stays gray, and typing one character switches it to btn_ok
	 * through directWatcher.
	 */
	protected void checkValues() {
		
		
		btnReport.setEnabled(false);
		btnReport.setBackgroundResource(R.drawable.btn_gray);
		
		if(((String)layoutFace.getTag()).equals("1")) {
			btnReport.setEnabled(true);
			btnReport.setBackgroundResource(R.drawable.btn_ok);
			return;
		}
		else if(((String)layoutSexy.getTag()).equals("1")) {
			btnReport.setEnabled(true);
			btnReport.setBackgroundResource(R.drawable.btn_ok);
			return;
		}
		else if(((String)layoutPhoto.getTag()).equals("1")) {
			btnReport.setEnabled(true);
			btnReport.setBackgroundResource(R.drawable.btn_ok);
			return;
		}
		else if(((String)layoutSpeak.getTag()).equals("1")) {
			btnReport.setEnabled(true);
			btnReport.setBackgroundResource(R.drawable.btn_ok);
			return;
		}
		else if(((String)layoutCouple.getTag()).equals("1")) {
			btnReport.setEnabled(true);
			btnReport.setBackgroundResource(R.drawable.btn_ok);
			return;
		}
		else if(((String)layoutDirect.getTag()).equals("1")) {
			// a direct report needs some text before it can be sent
			if(edtReport.getText().length()>0) {
				btnReport.setEnabled(true);
				btnReport.setBackgroundResource(R.drawable.btn_ok);
			}
			return;
		}
	}

	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity, and all parsing below runs there. msg.what carries the request key
	 * that was given to sendRequest.
	 */
	private Handler m_Handler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String rawData = msg.getData().getString("data");
			switch (msg.what) {
			case 10019:
				
				try {
					JSONObject rootObject = new JSONObject(rawData);
					
					if(rootObject.getString("return_code").equals("S000"))
					{
						
					}
						
					
						if(!rootObject.isNull("msg")) {
							JSONObject msgObject = rootObject.getJSONObject("msg");
							MessageManager.getInstance().show(MemberReportActivity.this, null, msgObject, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(rawData);
				}
				
				break;
				
			case 10020:
				
				try {
					JSONObject rootObject = new JSONObject(rawData);
					
					// Return code S000 means the report went through and closes the screen; any
					// msg object is still shown afterwards.
					if(rootObject.getString("return_code").equals("S000"))
					{
						finish();
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
					}
						
					
						if(!rootObject.isNull("msg")) {
							JSONObject msgObject = rootObject.getJSONObject("msg");
							MessageManager.getInstance().show(MemberReportActivity.this, null, msgObject, 0);
						}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(rawData);
				}
				
				break;

			
	
			}
			
		
		}
		
	};
	

	@Override
	public void onJsonResult_HTTP(String result, int requestKey) {
		// Copies the request key into what and the reply body into a Bundle under "data", the key
		// handleMessage reads back.
		Message m = m_Handler.obtainMessage();
		m.what = requestKey;
		Bundle b = new Bundle();
		b.putString("data", result);
		m.setData(b);
		m_Handler.sendMessage(m);

	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}


	/**
	 * Tags are checked in order, and a later match would overwrite reportType. onClick leaves at
	 * most one row selected, so, for example, a chosen couple row yields "5". Only type "6" sends
	 * the typed text; every other type sends an empty string.
	 */
	@Override
	public void onClickYes(int returnType) {
		if(returnType==802) {
			
			String reportType="";
			if(((String)layoutFace.getTag()).equals("1")) {
				reportType="1";
			}
			
			if(((String)layoutSexy.getTag()).equals("1")) {
				reportType="2";
			}
			
			if(((String)layoutPhoto.getTag()).equals("1")) {
				reportType="3";
			}
			
			if(((String)layoutSpeak.getTag()).equals("1")) {
				reportType="4";
			}
			
			if(((String)layoutCouple.getTag()).equals("1")) {
				reportType="5";
			}
			
			if(((String)layoutDirect.getTag()).equals("1")) {
				reportType="6";
			}
			
			String reportText="";
			if(reportType.equals("6")) {
				reportText=edtReport.getText().toString();
			}
			
			
			String rawData = WebDataObject.report(myApplication.readMemberUid(),targetUid,reportType, reportText);
			this.httpManager.sendRequest(WebProtocol.getMemberUrl(this), rawData, 10020);
		}
		
	}


	/**
	 * Declining the confirmation does nothing, and the current selection stays as it was.
	 */
	@Override
	public void onClickNo(int returnType) {
		
	}


	@Override
	public void onClickOk(int returnType) {
		
	}
	
}
