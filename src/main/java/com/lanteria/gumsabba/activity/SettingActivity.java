/*
 * Shows a settings screen whose state is loaded from and written back to the member server through
 * HttpManager. onCreate binds the views, sends two requests (contract page URLs and current
 * settings), and compares the server's member version with the local one to show a new-version
 * badge. Server replies come into onJsonResult_HTTP and are passed to m_Handler, which fills in
 * the views; the view tags ("Y"/"N" flags and URLs) hold the state that later clicks read. Clicks
 * either send change requests, open dialogs whose callbacks (onClickItem, onEditorClickYes,
 * onClickYes) finish the work, or start other activities.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IDropdownDialogListener;
import com.lanteria.gumsabba.interfaces.IEditorDialogListener;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperChangePasswordDialog;
import com.lanteria.gumsabba.item.SuperDropdownDialog;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.Version;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONObject;

public class SettingActivity extends BaseFontActivity implements IHttpCallback, OnClickListener, INoticeDialogListener,
		IDropdownDialogListener, IEditorDialogListener {
	/**
	 * Created in onCreate with this activity as its callback, so every reply comes back through
	 * onJsonResult_HTTP with its request code.
	 */
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	
	private ImageButton btnAlarmToday = null;	
	private ImageButton btnPush = null;
	private ImageButton btnAlarmChat = null;
	
	private RelativeLayout layoutDatingTime = null;
	private TextView txtDatingTime = null;
	
	private ImageButton btnLockPassword = null;
	
	private RelativeLayout layoutChangePW = null;
	private RelativeLayout layoutLogout = null;
	private RelativeLayout layoutVersion = null;
	private TextView txtVersion = null;
	private ImageView imgVersionNew = null;
	
	private RelativeLayout layoutWithdraw = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);		
		
		myApplication = SuperApplication.getInstance();
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnAlarmToday = (ImageButton)findViewById(R.id.btnAlarmToday);
		btnAlarmToday.setOnClickListener(this);

		btnPush = (ImageButton)findViewById(R.id.btnPush);
		btnPush.setOnClickListener(this);

		btnAlarmChat = (ImageButton)findViewById(R.id.btnAlarmChat);
		btnAlarmChat.setOnClickListener(this);
		
		layoutDatingTime = (RelativeLayout)findViewById(R.id.layoutDatingTime);
		layoutDatingTime.setOnClickListener(this);
		
		txtDatingTime = (TextView)findViewById(R.id.txtDatingTime);
		
		btnLockPassword = (ImageButton)findViewById(R.id.btnLockPassword);
		btnLockPassword.setOnClickListener(this);
		
		layoutChangePW = (RelativeLayout)findViewById(R.id.layoutChangePW);
		layoutChangePW.setOnClickListener(this);
		
		layoutLogout = (RelativeLayout)findViewById(R.id.layoutLogout);
		layoutLogout.setOnClickListener(this);
		
		layoutVersion = (RelativeLayout)findViewById(R.id.layoutVersion);
		layoutVersion.setOnClickListener(this);		
		txtVersion = (TextView)findViewById(R.id.txtVersion);
		txtVersion.setText(myApplication.readLocalVersionName());		
		imgVersionNew = (ImageView)findViewById(R.id.imgVersionNew);
		
		layoutWithdraw = (RelativeLayout)findViewById(R.id.layoutWithdraw);
		layoutWithdraw.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		try {
			// The member version read from storage is treated as the newest one; the badge shows
			// only when it compares strictly greater than the installed version, and any parse
			// failure leaves the badge as laid out.
			Version newVer = new Version(myApplication.readMemberVersionName());
			Version oldVer = new Version(myApplication.readLocalVersionName());
			if (newVer.compareTo(oldVer)>0) {
				imgVersionNew.setVisibility(View.VISIBLE);
			} else {			
				imgVersionNew.setVisibility(View.INVISIBLE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
		// A non-empty stored PIN means the screen lock is on; onResume repeats this so the switch
		// reflects a PIN set or cleared in another screen.
		String pinPassword = myApplication.loadPinPassword();
		if (pinPassword.length() > 0) {
			btnLockPassword.setImageResource(R.drawable.btn_select_on);
		} else {
			btnLockPassword.setImageResource(R.drawable.btn_select_off);
		}

		
		// Their tags stay null until the 10009 reply stores the two page URLs, so a tap before
		// that passes a null URL on to WebActivity.
		layoutRole = (RelativeLayout)findViewById(R.id.layoutRole);
		layoutPersonal = (RelativeLayout)findViewById(R.id.layoutPersonal);
		
		layoutRole.setOnClickListener(this);
		layoutPersonal.setOnClickListener(this);
		
		
		// Request 10009 fetches the contract page URLs, and 10039 fetches the member's current
		// switches, dating time and password flag; m_Handler picks each reply by these codes.
		String urlUW = WebDataObject.getContractUrl();
		httpManager.sendRequest(WebProtocol.getTitleUrl(this), urlUW, 10009);		

		String url = WebDataObject.customParamsActAndUid("setup", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), url, 10039);		
	}
	
	@Override
	public void onResume() {
		
		String pinPassword = myApplication.loadPinPassword();
		if (pinPassword.length() > 0) {
			btnLockPassword.setImageResource(R.drawable.btn_select_on);
		} else {
			btnLockPassword.setImageResource(R.drawable.btn_select_off);
		}		
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		
		Intent i;
		String url = "";		
		
		switch(v.getId()) {
		
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnLockPassword:
			// Turning the lock off just clears the PIN. Turning it on shows the switch as on and
			// opens the PIN screen; onResume then sets the switch from whatever PIN was actually
			// stored.
			String password = myApplication.loadPinPassword();
			if (password.length() > 0) {
				myApplication.savePinPassword("");
				btnLockPassword.setImageResource(R.drawable.btn_select_off);
				
			} else {
				btnLockPassword.setImageResource(R.drawable.btn_select_on);
				
				i = new Intent(this, MySettingPinLockActivity.class);
				i.putExtra("KEY_LOCK_TYPE", 0);
				startActivity(i);
			}			
			break;
			
		case R.id.btnAlarmToday:
			{
				String onOff = "";
				// The tag holds the last known "Y"/"N" state. It is null until the 10039 reply, so
				// a tap before then counts as off and sends "Y". The three alarm cases differ only
				// in the button and the key sent.
				if ("Y".equals(btnAlarmToday.getTag())) {
					btnAlarmToday.setImageResource(R.drawable.btn_select_off);
					onOff = "N";
				} else {
					btnAlarmToday.setImageResource(R.drawable.btn_select_on);
					onOff = "Y";
				}
				btnAlarmToday.setTag(onOff);
				
				url = WebDataObject.changePush(myApplication.readMemberUid(), "dating", onOff);
				// Code 10000 has no case in m_Handler, so the reply to a change is not acted upon;
				// the switch has already been flipped locally.
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), url, 10000);		
			}
			break;
			
		case R.id.btnPush:			
			{
				String onOff = "";
				if ("Y".equals(btnPush.getTag())) {
					btnPush.setImageResource(R.drawable.btn_select_off);
					onOff = "N";
				} else {
					btnPush.setImageResource(R.drawable.btn_select_on);
					onOff = "Y";
				}
				btnPush.setTag(onOff);
				
				url = WebDataObject.changePush(myApplication.readMemberUid(), "push", onOff);
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), url, 10000);		
			}
			break;
			
		case R.id.btnAlarmChat:
			{
				String onOff = "";
				if ("Y".equals(btnAlarmChat.getTag())) {
					btnAlarmChat.setImageResource(R.drawable.btn_select_off);
					onOff = "N";
				} else {
					btnAlarmChat.setImageResource(R.drawable.btn_select_on);
					onOff = "Y";
				}
				btnAlarmChat.setTag(onOff);
				
				url = WebDataObject.changePush(myApplication.readMemberUid(), "chat", onOff);
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), url, 10000);		
			}
			break;
			
		case R.id.layoutDatingTime:
			{
				String[] arrDatingTime = getResources().getStringArray(R.array.datingtime_array);
				
				SuperDropdownDialog dialog = new SuperDropdownDialog(this);
				dialog.setDialogListener(this);
				// 12406 is the code that onClickItem checks to know the pick came from this
				// dialog.
				dialog.setReturnType(12406);
				dialog.setCustomTitle("소개팅 시간 설정");
				dialog.setCustomSubTitle("변경 후 다음날부터 적용됩니다.");				
				dialog.setItems(arrDatingTime);
				
				// Pre-selects the current time only once the 10039 reply has filled the label.
				if (txtDatingTime.getText().toString().length() > 0) {
					dialog.setSelectedText(txtDatingTime.getText().toString());
				}
				
				dialog.show();			
			}
			break;
			
		case R.id.layoutChangePW:
			
			// The tag comes from the server's passwd_flag; "N" blocks the password dialog and
			// shows a toast for member types K, F or V, and no message for any other type. A null
			// tag, before the reply, lets the dialog open.
			if ("N".equals(layoutChangePW.getTag())) {
				String cType = myApplication.readMemberType();
				if (cType.equals("K")) {
					Toast.makeText(this, "카카오톡 계정으로 가입하신 상태입니다.", Toast.LENGTH_SHORT).show();
					
				} else if (cType.equals("F")) {
					Toast.makeText(this, "페이스북 계정으로 가입하신 상태입니다.", Toast.LENGTH_SHORT).show();
					
				} else if (cType.equals("V")) {
					Toast.makeText(this, "네이버 계정으로 가입하신 상태입니다.", Toast.LENGTH_SHORT).show();					
				}
				return;
			}			
			
			SuperChangePasswordDialog dialog = new SuperChangePasswordDialog(this);
			dialog.setOnEditorListener(this);
			// 12345 is matched in onEditorClickYes.
			dialog.setReturnType(12345);
			dialog.show();
			
			break;
			
		case R.id.layoutLogout:
			SuperNoticeDialog noticeDialog = new SuperNoticeDialog(this);
			// The dialog's answer comes back to onClickYes with 802 when the user confirms.
			noticeDialog.setDialogType(2);
			noticeDialog.setOnNoticeListener(this);
			noticeDialog.setReturnType(802);
			noticeDialog.setTxtTitle("");
			noticeDialog.setMessage("로그아웃 하시겠습니까?");
			noticeDialog.show();	
			break;
			
		case R.id.layoutVersion:
			myApplication.linkMarket();			
			break;
			
		case R.id.layoutWithdraw:
			i = new Intent(this, MemberAccountOutActivity.class);
			startActivity(i);
			break;
			
		case R.id.layoutRole:
			// The URL was stored in the tag by the 10009 reply.
			url = (String)layoutRole.getTag();
			i = new Intent(this, WebActivity.class);
			i.putExtra(WebActivity.KEY_TITLE, getResources().getString(R.string.underline_contract_1));
			i.putExtra(WebActivity.KEY_URL, url);
			startActivity(i);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			break;
			
		case R.id.layoutPersonal:
			url = (String)layoutPersonal.getTag();
			i = new Intent(this, WebActivity.class);
			i.putExtra(WebActivity.KEY_TITLE, getResources().getString(R.string.underline_contract_2));
			i.putExtra(WebActivity.KEY_URL, url);
			startActivity(i);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			break;
		}
	}
	
	/**
	 * Kept between onEditorClickYes, which sends it, and the 10040 reply, which saves it locally
	 * only on success.
	 */
	private String newPassword = "";
	
	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// The HTTP callback may arrive off the UI thread; the reply is passed as a Message whose
		// what is the request code and whose "data" entry is the raw JSON, so views are touched
		// only on the main looper.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;		
		Bundle b = new Bundle();		
		b.putString("data", result);		
		msg.setData(b);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Each case parses the JSON reply; a parse failure or missing key is printed and the raw text
	 * is sent to sendErrorLog, and the views keep their previous state.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {		
		@Override
		public void handleMessage(Message msg) {

			String result = "";			
			String returnCode = "";
			JSONObject jsonResult = null;
			
			switch(msg.what) {
			
			case 10009:
				result = msg.getData().getString("data");					
				try {
					jsonResult = new JSONObject(result);
					
					returnCode = jsonResult.getString("return_code");
					// Only return code S000 stores the terms (info_url) and privacy (account_url)
					// URLs in the two layouts' tags.
					if (returnCode.equals("S000")) {
						String URL1 = jsonResult.getString("info_url");
						String URL2 = jsonResult.getString("account_url");
						
						layoutRole.setTag(URL1);
						layoutPersonal.setTag(URL2);												
					}
					
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(result);
				}		
				break;
				
			case 10039:
				result = msg.getData().getString("data");				
				try {
					jsonResult = new JSONObject(result);
					
					returnCode = jsonResult.getString("return_code");
					if (returnCode.equals("S000")) {
					
						// All five keys must exist; a missing one throws before any view is
						// updated.
						String datingFlag = jsonResult.getString("dating");
						String pushFlag = jsonResult.getString("push");
						String chatFlag = jsonResult.getString("chat");
						String datingTime = jsonResult.getString("dating_time");
						String passwordFlag = jsonResult.getString("passwd_flag");
						
						if (datingFlag.equals("Y")) {
							btnAlarmToday.setImageResource(R.drawable.btn_select_on);
						} else {
							btnAlarmToday.setImageResource(R.drawable.btn_select_off);
						}
						// Each flag is kept as the button tag so onClick can toggle from the
						// server's value.
						btnAlarmToday.setTag(datingFlag);
						
						if (pushFlag.equals("Y")) {
							btnPush.setImageResource(R.drawable.btn_select_on);
						} else {
							btnPush.setImageResource(R.drawable.btn_select_off);
						}						
						btnPush.setTag(pushFlag);								
						
						if (chatFlag.equals("Y")) {
							btnAlarmChat.setImageResource(R.drawable.btn_select_on);
						} else {
							btnAlarmChat.setImageResource(R.drawable.btn_select_off);
						}						
						btnAlarmChat.setTag(chatFlag);
						
						layoutChangePW.setTag(passwordFlag);											
						
						// Converts the server's 24-hour "HH:mm" to the dialog's label format,
						// keeping only the hour and always showing minutes as 00. For "09:00",
						// 9/12 is 0, giving "오전 09:00"; for "15:00", 15%12 is 3, giving "오후
						// 03:00"; for "12:00", 12%12 is 0, giving "오후 12:00".
						String[] arrTime = datingTime.split(":");
						int hour = Integer.parseInt(arrTime[0]);
						String timeStr = "";
						if (hour/12 < 1) {
							timeStr = String.format("오전 %02d:%s", hour, "00");
						} else {
							if (hour % 12 == 0)
								timeStr = String.format("오후 %02d:00", 12);
							else
								timeStr = String.format("오후 %02d:00", hour % 12);
						}
						txtDatingTime.setText(timeStr);
						
					} else {
						// On any other return code the server's optional "msg" object is shown
						// through MessageManager.
						if (!jsonResult.isNull("msg")) {
							JSONObject obj = jsonResult.getJSONObject("msg");
							MessageManager.getInstance().show(SettingActivity.this, null, obj, 0);
						}
					}
					
					
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(result);
				}
				break;			
			
			case 10040:
				result = msg.getData().getString("data");
				
				try {
					jsonResult = new JSONObject(result);
					returnCode = jsonResult.getString("return_code");
					
					// The new password replaces the stored one only when the change succeeded,
					// while a server message is shown on success or failure.
					if (returnCode.equals("S000")) {
						myApplication.writeMemberPW(newPassword);
					}
					
					if (!jsonResult.isNull("msg")) {
						JSONObject obj = jsonResult.getJSONObject("msg");
						MessageManager.getInstance().show(SettingActivity.this, null, obj, 0);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(result);
				}			
				break;
			}		
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		// Ends this screen before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int type) {		
		// Reacts only to type 801; the logout dialog uses 802 and is handled in onClickYes.
		if (type == 801) {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}

	@Override
	public void onClickYes(int type) {		
		if (type == 802) {
			// Logout clears the stored PIN, member uid and membership data, then starts
			// ExitActivity with CLEAR_TASK and NEW_TASK so every activity in the current task is
			// removed.
			myApplication.savePinPassword("");
			myApplication.writeMemberUid("");
			myApplication.writeMemberShip("", "", "");
			
			Intent i = new Intent(this, ExitActivity.class);
			i.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TASK |
					Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
					Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Declining the logout dialog leaves everything unchanged.
	 */
	@Override
	public void onClickNo(int type) {
		
	}

	@Override
	public void onClickItem(int type, String code) {		
		if (type == 12406) {			
			try {
				// The label shows the picked text at once. The text is split on a space into a
				// prefix and "HH:mm", and the hour is sent as 24-hour time. "오전 09:00" is sent as
				// "09:00"; "오후 03:00" becomes 3+12 = "15:00"; "오후 12:00" stays "12:00". A pick
				// without a space throws, is only printed, and sends nothing, though the label has
				// already changed.
				txtDatingTime.setText(code);
				String[] arrCode = code.split(" ");
				if (arrCode[0].equals("오전")) {
					String url = WebDataObject.changePush(myApplication.readMemberUid(), "dating_time", arrCode[1]);
					httpManager.sendRequest(WebProtocol.getMemberUrl(this), url, 10000);
				} else {
					String timeStr = "12:00";
					if (!arrCode[1].equals(timeStr)) {
						String[] arrTime = arrCode[1].split(":");					
						int hour = Integer.parseInt(arrTime[0]) + 12;
						
						timeStr = String.format("%02d:%s", hour, "00");
					}					
					String url = WebDataObject.changePush(myApplication.readMemberUid(), "dating_time", timeStr);
					httpManager.sendRequest(WebProtocol.getMemberUrl(this), url, 10000);
				}				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Their tags hold the URLs from the 10009 reply, which the layoutRole and layoutPersonal
	 * clicks read.
	 */
	RelativeLayout layoutRole;
	RelativeLayout layoutPersonal;

	@Override
	public void onEditorClickYes(int type, String s) {
		if (type == 12345) {
			newPassword = s;			
			// Sends the stored current password together with the new one. The result comes back
			// as 10040, where newPassword is saved.
			String urlUW = WebDataObject.changePassword(myApplication.readMemberUid(), myApplication.readMemberPW(), newPassword);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), urlUW, 10040);			
		}
	}
}
