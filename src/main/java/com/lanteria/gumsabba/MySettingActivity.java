/*
 * Shows and edits the member's settings. onCreate wires every control, shows a badge when the
 * member's version name is newer than the installed one, reflects the stored PIN, and posts a
 * setup request under code 10039. The reply to that request sets the three toggles with their Y/N
 * tags, the password-row flag and the dating-time label. Clicks flip a toggle's tag and image and
 * post the new value under code 10000, while the time dropdown and password dialog answer through
 * onClickItem and onEditorClickYes. Replies pass from onJsonResult_HTTP to m_Handler, which
 * handles only codes 10039 and 10040.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class MySettingActivity extends BaseFontActivity implements View.OnClickListener, IDropdownDialogListener, IEditorDialogListener, IHttpCallback, INoticeDialogListener {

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
	
	/**
	 * Holds the password typed into the change dialog until the 10040 reply arrives, so it is
	 * written locally only after that reply.
	 */
	private String newPassword = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_setting);

		myApplication = SuperApplication.getInstance();
		
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("설정");
        t.send(new HitBuilders.AppViewBuilder().build());
        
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
		
		httpManager = new HttpManager(MySettingActivity.this);
		httpManager.setOnHttpCallback(this);
		
		try {
			// Both version names are parsed by Version. If the member version is greater than the
			// installed one, the new-version badge is shown; if either fails to parse, the badge
			// keeps the visibility the layout gave it.
			Version currentMemberVersion = new Version(myApplication.readMemberVersionName());
			Version localVersion = new Version(myApplication.readLocalVersionName());
			
			if(currentMemberVersion.compareTo(localVersion) > 0) {
				imgVersionNew.setVisibility(View.VISIBLE);
			}else {
				imgVersionNew.setVisibility(View.INVISIBLE);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// An empty stored PIN means the lock is off.
		if(myApplication.loadPinPassword().length() > 0) {
			btnLockPassword.setImageResource(R.drawable.btn_select_on);
		}else {
			btnLockPassword.setImageResource(R.drawable.btn_select_off);
		}
		
		String postParam = WebDataObject.customParamsActAndUid("setup", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), postParam, 10039);
	}
	
	@Override
	public void onResume() {
		
		// The PIN is re-read on every resume because the lock button is switched on before the PIN
		// screen opens. If no PIN is stored when the user comes back, this turns the button off
		// again.
		if(myApplication.loadPinPassword().length() > 0) {
			btnLockPassword.setImageResource(R.drawable.btn_select_on);
		}else {
			btnLockPassword.setImageResource(R.drawable.btn_select_off);
		}
		
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnAlarmToday: 
			{
				// The tag holds the current Y/N value set from the 10039 reply. Any value other
				// than Y is treated as off and becomes Y.
				String tag = (String)btnAlarmToday.getTag();
				
				if(tag.equals("Y")) {
					tag = "N";
					btnAlarmToday.setImageResource(R.drawable.btn_select_off);
				}else {
					tag = "Y";
					btnAlarmToday.setImageResource(R.drawable.btn_select_on);
				}
				
				btnAlarmToday.setTag(tag);
				
				// Toggle changes use request code 10000, which m_Handler has no case for, so their
				// replies are not processed.
				String postParam = WebDataObject.changePush(myApplication.readMemberUid(), "dating", tag);
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), postParam, 10000);
			}				
			break;
			
		case R.id.btnPush: 
			{
				String tag = (String)btnPush.getTag();
				
				if(tag.equals("Y")) {
					tag = "N";
					btnPush.setImageResource(R.drawable.btn_select_off);
				}else {
					tag = "Y";
					btnPush.setImageResource(R.drawable.btn_select_on);
				}
				
				btnPush.setTag(tag);
				
				String postParam = WebDataObject.changePush(myApplication.readMemberUid(), "push", tag);
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), postParam, 10000);
			}								
			break; 
			
		case R.id.btnAlarmChat: 
			{
				String tag = (String)btnAlarmChat.getTag();
				
				if(tag.equals("Y")) {
					tag = "N";
					btnAlarmChat.setImageResource(R.drawable.btn_select_off);
				}else {
					tag = "Y";
					btnAlarmChat.setImageResource(R.drawable.btn_select_on);
				}
				
				btnAlarmChat.setTag(tag);
				
				String postParam = WebDataObject.changePush(myApplication.readMemberUid(), "chat", tag);
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), postParam, 10000);
			}												
			break; 
			
		case R.id.layoutDatingTime:
			// Return type 12406 lets onClickItem recognise this dropdown's pick, and the current
			// label is preselected when it is non-empty.
			String[] arrays = getResources().getStringArray(R.array.datingtime_array);
			SuperDropdownDialog dropdownDialog = new SuperDropdownDialog(this);
			dropdownDialog.setDialogListener(this);
			dropdownDialog.setReturnType(12406);
			dropdownDialog.setCustomTitle("소개팅 시간 설정");
			dropdownDialog.setCustomSubTitle("변경 후 다음날부터 적용됩니다.");
			dropdownDialog.setItems(arrays);
			if(txtDatingTime.getText().toString().length() > 0) {
				dropdownDialog.setSelectedText(txtDatingTime.getText().toString());
			}
			dropdownDialog.show();
			break;
			
		case R.id.btnLockPassword:
			{
				// A stored PIN is cleared at once. With no PIN, the button is shown as on and the
				// PIN setup screen opens with lock type 0, and onResume corrects the image if no
				// PIN gets saved.
				if(myApplication.loadPinPassword().length() > 0) {
					myApplication.savePinPassword("");
					btnLockPassword.setImageResource(R.drawable.btn_select_off);
				}else {
					btnLockPassword.setImageResource(R.drawable.btn_select_on);
					
					Intent intent = new Intent(this, MySettingPinLockActivity.class);
					intent.putExtra("KEY_LOCK_TYPE", 0);
					startActivity(intent);
				}
			}		
			break;
			
		case R.id.layoutChangePW:
			{
				// 비밀번호가 없는 소셜 계정은 변경 불가
				String pwFlag = (String)layoutChangePW.getTag();
				// The tag comes from passwd_flag in the 10039 reply. N stops here: each of the
				// three known member types gets its own toast, and any other type gets none.
				if(pwFlag.equals("N")) {
					String memberType = myApplication.readMemberType();
					if(memberType.equals("K")) {
						Toast.makeText(this, "카카오톡 계정으로 가입하신 상태입니다.", Toast.LENGTH_SHORT).show();
					}else if(memberType.equals("F")) {
						Toast.makeText(this, "페이스북 계정으로 가입하신 상태입니다.", Toast.LENGTH_SHORT).show();
					}else if(memberType.equals("V")) {
						Toast.makeText(this, "네이버 계정으로 가입하신 상태입니다.", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				
				// The typed password comes back through onEditorClickYes with return type 12345.
				SuperChangePasswordDialog changePWDialog = new SuperChangePasswordDialog(this);
				changePWDialog.setOnEditorListener(this);
				changePWDialog.setReturnType(12345);
				changePWDialog.show();
			}							
			break; 
			
		case R.id.layoutLogout:	
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			// This confirmation dialog uses return type 802, and onClickYes performs the logout
			// when that answer arrives.
			dialog.setDialogType(2);
			dialog.setOnNoticeListener(this);
			dialog.setReturnType(802);
			dialog.setTxtTitle("");
			dialog.setMessage("로그아웃 하시겠습니까?");
			dialog.show();
			break;
		
		case R.id.layoutVersion:
			myApplication.linkMarket();
			break;
			
		case R.id.layoutWithdraw:
			startActivity(new Intent(this, MemberAccountOutActivity.class));
			break;
		}	
	}
	
	private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {

        	switch(msg.what)
        	{
	            case 10039:
	            {	        		
	            	String json = msg.getData().getString("data");
	        		try {    		        				
	        			JSONObject jsonObject = new JSONObject(json);
	        			// Each of dating, push and chat sets one toggle's image and is stored as
	        			// that button's tag, which the click handlers later read and flip.
	        			if(jsonObject.getString("return_code").equals("S000")) {
	        				String dating = jsonObject.getString("dating");
	        				String push = jsonObject.getString("push");
	        				String chat = jsonObject.getString("chat");
	        				String datingTime = jsonObject.getString("dating_time");
	        				String pwFlag = jsonObject.getString("passwd_flag");
	        				
	        				if(dating.equals("Y")) {
	        					btnAlarmToday.setImageResource(R.drawable.btn_select_on);
	        				}else {
	        					btnAlarmToday.setImageResource(R.drawable.btn_select_off);
	        				}
	        				
	        				btnAlarmToday.setTag(dating);
	        				
	        				if(push.equals("Y")) {
	        					btnPush.setImageResource(R.drawable.btn_select_on);
	        				}else {
	        					btnPush.setImageResource(R.drawable.btn_select_off);
	        				}
	        				
	        				btnPush.setTag(push);
	        				
	        				if(chat.equals("Y")) {
	        					btnAlarmChat.setImageResource(R.drawable.btn_select_on);
	        				}else {
	        					btnAlarmChat.setImageResource(R.drawable.btn_select_off);
	        				}
	        				
	        				btnAlarmChat.setTag(chat);
	        				
	        				layoutChangePW.setTag(pwFlag);

	        				// 24시간제 시각을 오전/오후 표기로 변환
	        				int time = Integer.valueOf(datingTime.split(":")[0]);
	        		    	String resultTime;
	        		    	if(time / 12 < 1) {
	        		    		resultTime = String.format("오전 %02d:00", time);
	        		    	}else {
	        		    		if(time % 12 == 0)
	        		    			resultTime = String.format("오후 12:00");
	        		    		else
	        		    			resultTime = String.format("오후 %02d:00", time % 12);
	        		    	}
	        				
	        				txtDatingTime.setText(resultTime);
	        			}else {
		        			if(!jsonObject.isNull("msg")) {
								JSONObject jsonMsg = jsonObject.getJSONObject("msg");
								MessageManager.getInstance().show(MySettingActivity.this, null, jsonMsg, 0);			
							}
	        			}
	        		}catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(json);
		    		}	        		
	        	}
	        	break;
	        	
            case 10040:
	        	{
            		String json = msg.getData().getString("data");
	        		try {      
	        			JSONObject jsonObject = new JSONObject(json);
	        			// The new password is saved locally only on S000, while the server's msg,
	        			// if present, is shown whatever the return code.
	        			if(jsonObject.getString("return_code").equals("S000")) {	
	        				myApplication.writeMemberPW(newPassword);
	        			}
	        			
	        			if(!jsonObject.isNull("msg")) {
							JSONObject jsonMsg = jsonObject.getJSONObject("msg");
			    			MessageManager.getInstance().show(MySettingActivity.this, null, jsonMsg, 0);
						}
	        		}catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(json);
		    		}
	        	}
	        	break;
        	}          	
        }
    };
    
	@Override
	public void onJsonResult_HTTP(String jsonString, int requestCode) {
		// Forwards every reply to m_Handler with the request code as msg.what and the JSON under
		// data, so view changes in handleMessage run on the thread that created the activity.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
		Bundle bundle = new Bundle();
		bundle.putString("data", jsonString);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClickOk(int returnType) {
		// Only return type 801 closes the screen, with the slide animation.
		if(returnType == 801) {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}
	
	@Override
	public void onClickYes(int returnType) {
		// Logout clears the stored PIN, the member uid and the membership fields, then starts
		// ExitActivity in a new, cleared task without animation and finishes this screen.
		if(returnType == 802) {
			myApplication.savePinPassword("");
			myApplication.writeMemberUid("");
			myApplication.writeMemberShip("", "", "");
		
			Intent intent = new Intent(this, ExitActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onClickNo(int returnType) {
		
	}
	
	@Override
	public void onClickItem(int returnType, String text) {
		if(returnType == 12406) {
			try {				
				// The label is set before parsing, so it shows the pick even if the conversion
				// below throws and nothing is sent.
				txtDatingTime.setText(text);
				
				String[] split = text.split(" ");
				// Turns the label back into a 24-hour time: 오전 09:00 is sent as 09:00, 오후 12:00 as
				// 12:00, and 오후 01:00 as 13:00 (1 + 12). A label without a space makes split[1]
				// throw, and the catch only prints it.
				if(split[0].equals("오전")) {
					String postParam = WebDataObject.changePush(myApplication.readMemberUid(), "dating_time", split[1]);
					httpManager.sendRequest(WebProtocol.getMemberUrl(MySettingActivity.this), postParam, 10000);
				}else {
					String datingTimeSplit = "";
					if(split[1].equals("12:00"))
						datingTimeSplit = "12:00";
					else {
						int time = Integer.valueOf(split[1].split(":")[0]) + 12;
						datingTimeSplit = String.format("%02d:00", time);
					}	
					
					String postParam = WebDataObject.changePush(myApplication.readMemberUid(), "dating_time", datingTimeSplit);
					httpManager.sendRequest(WebProtocol.getMemberUrl(MySettingActivity.this), postParam, 10000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onEditorClickYes(int returnType, String text) {
		if(returnType == 12345) {
			newPassword = text;
			// Sends the locally stored current password together with the new one, and m_Handler
			// handles the reply under code 10040.
			String postParam = WebDataObject.changePassword(myApplication.readMemberUid(), myApplication.readMemberPW(), newPassword);
			httpManager.sendRequest(WebProtocol.getMemberUrl(MySettingActivity.this), postParam, 10040);
		}
	}

}
