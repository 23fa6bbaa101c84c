/*
 * Shows and edits the signed-in member's profile, one field at a time. onStart calls requestInfo,
 * and its response (code 80001) fills the option lists, the height range, the birth-year bounds
 * and every field, including a lock tag on the nickname, birthday and height fields. A click on a
 * field opens a matching dialog; the dialog's callback shows the chosen text, sends a single-field
 * update (code 10034) and refreshes the check icons through checkFieldValues. A locked field
 * instead goes through an unlock round trip (codes 10032, then 10033), which sets isUnlock so that
 * leaving the screen first asks for confirmation. Every HTTP reply is posted to m_Handler, which
 * picks the branch by its request code.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements each dialog listener itself, so each callback tells dialogs apart only by the integer
 * return type set when the dialog was opened.
 */
public class MyProfileActivity extends BaseFontActivity implements View.OnClickListener, ICalendarDialogListener, IDropdownDialogListener, IEditorDialogListener, 
																   IHttpCallback, INoticeDialogListener, INumberPickerDialogListener, ITiledDialogListener {
	
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private Button btnPhoto = null;
	
	private EditText edtNickName = null;
	private EditText edtBirthday = null;
	private EditText edtJob = null;
	private EditText edtRegion = null;
	private EditText edtBlood = null;
	private EditText edtHeight = null;
	private EditText edtReligion = null;
	private EditText edtBody = null;
	private EditText edtSmoking = null;
	private EditText edtDrinking = null;
	private EditText edtStyle = null;
	
	private ImageView imgCheckNickname = null;
	private ImageView imgCheckBirthday = null;
	private ImageView imgCheckJob = null;
	private ImageView imgCheckRegion = null;
	private ImageView imgCheckBlood = null;
	private ImageView imgCheckHeight = null;
	private ImageView imgCheckReligion = null;
	private ImageView imgCheckBody = null;
	private ImageView imgCheckSmoking = null;
	private ImageView imgCheckDrinking = null;
	private ImageView imgCheckStyle = null;
	
	/**
	 * Option lists from the profile response. Index 0 is never offered or matched, so the list
	 * position of a label, starting at 1, is the code sent to and read from the server. All stay
	 * null until the first 80001 reply arrives.
	 */
	private JSONArray styleArray = null;
	private JSONArray drinkArray = null;
	private JSONArray religionArray = null;
	private JSONArray addrArray = null;
	/**
	 * Holds "min", "max", "male" and "female" height strings, which the height picker reads as its
	 * range and default value.
	 */
	private JSONObject heightObject = null;
	private JSONArray bodyArray = null;
	
	private LinearLayout layoutNickname = null;
	private LinearLayout layoutBirthday = null;
	private LinearLayout layoutHeight = null;
	
	/**
	 * Kept in a field so the 10034 reply handler can dismiss it only after the server accepts the
	 * nickname.
	 */
	private SuperEditorDialog nicknameEditorDialog = null;
	/**
	 * Kept in a field because onEditorClickYes dismisses it on its own, before the update request
	 * is sent.
	 */
	private SuperEditorDialog jobEditorDialog = null;
	
	/**
	 * Set from myinfo "sex"; "M" picks the male default height, and the value is passed on to
	 * MyPhotoActivity.
	 */
	private String gender = "";
	/**
	 * Remembers which locked field ("nickname", "birthday" or "height") an unlock request is for,
	 * so the follow-up 10033 request and its reply act on the same field.
	 */
	private String modifyType = "";
	
	/**
	 * Becomes true once any field has been unlocked; from then on, back, the back button and the
	 * photo button show the exit confirmation instead of leaving.
	 */
	private boolean isUnlock = false;
	/**
	 * Year bounds for the birthday calendar. The defaults apply until a response with a "birth"
	 * object replaces them.
	 */
	private String minYear = "1972";
	private String maxYear = "1997";

	/**
	 * Wires every button and field to this activity's onClick and creates the HTTP manager. No
	 * data is requested here; onStart does that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		
	    myApplication = SuperApplication.getInstance();
	    Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
	    tracker.setScreenName("내 프로필");
	    tracker.send(new HitBuilders.AppViewBuilder().build());
		
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(this);
        
        edtNickName = (EditText) findViewById(R.id.edtNickName);
        edtNickName.setOnClickListener(this);
        
        edtBirthday = (EditText) findViewById(R.id.edtBirthday);
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
        // a dialog. The nickname and job fields are not set this way.
        edtBirthday.setInputType(InputType.TYPE_NULL);
        edtBirthday.setOnClickListener(this);
        
        edtJob = (EditText) findViewById(R.id.edtJob);
        edtJob.setOnClickListener(this);
        
        edtRegion = (EditText) findViewById(R.id.edtRegion);
        edtRegion.setInputType(InputType.TYPE_NULL);
        edtRegion.setOnClickListener(this);
        
        edtBlood = (EditText) findViewById(R.id.edtBlood);
        edtBlood.setInputType(InputType.TYPE_NULL);
        edtBlood.setOnClickListener(this);
        
        edtHeight = (EditText) findViewById(R.id.edtHeight);
        edtHeight.setInputType(InputType.TYPE_NULL);
        edtHeight.setOnClickListener(this);
        
        edtReligion = (EditText) findViewById(R.id.edtReligion);
        edtReligion.setInputType(InputType.TYPE_NULL);
        edtReligion.setOnClickListener(this);
        
        edtBody = (EditText) findViewById(R.id.edtBody);
        edtBody.setInputType(InputType.TYPE_NULL);
        edtBody.setOnClickListener(this);
        
        edtSmoking = (EditText) findViewById(R.id.edtSmoking);
        edtSmoking.setInputType(InputType.TYPE_NULL);
        edtSmoking.setOnClickListener(this);
        
        edtDrinking = (EditText) findViewById(R.id.edtDrinking);
        edtDrinking.setInputType(InputType.TYPE_NULL);
        edtDrinking.setOnClickListener(this);
        
        edtStyle = (EditText) findViewById(R.id.edtStyle);
        edtStyle.setInputType(InputType.TYPE_NULL);
        edtStyle.setOnClickListener(this);
        
        imgCheckNickname = (ImageView) findViewById(R.id.imgCheckNickname);
        imgCheckBirthday = (ImageView) findViewById(R.id.imgCheckBirthday);
        imgCheckJob = (ImageView) findViewById(R.id.imgCheckJob);
        imgCheckRegion = (ImageView) findViewById(R.id.imgCheckRegion);
        imgCheckBlood = (ImageView) findViewById(R.id.imgCheckBlood);
        imgCheckHeight = (ImageView) findViewById(R.id.imgCheckHeight);
        imgCheckReligion = (ImageView) findViewById(R.id.imgCheckReligion);
        imgCheckBody = (ImageView) findViewById(R.id.imgCheckBody);
        imgCheckSmoking = (ImageView) findViewById(R.id.imgCheckSmoking);
        imgCheckDrinking = (ImageView) findViewById(R.id.imgCheckDrinking);
        imgCheckStyle = (ImageView) findViewById(R.id.imgCheckStyle);
        
        layoutNickname = (LinearLayout) findViewById(R.id.layoutNickname);
        layoutBirthday = (LinearLayout) findViewById(R.id.layoutBirthday);
        layoutHeight = (LinearLayout) findViewById(R.id.layoutHeight);
        
        // The HTTP manager is created last, after all views exist, since its replies write into
        // those views.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
	}
	
	/**
	 * Asks for the whole profile with request code 80001. Because onStart calls it, the screen
	 * reloads each time it comes back to the front, for example after returning from
	 * MyPhotoActivity.
	 */
	protected void requestInfo() {
		String postData = WebDataObject.customParamsActAndUid("my_profile", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 80001);
	}
	
	/**
	 * Asks before leaving once a field has been unlocked. The return type carries the destination
	 * into onClickYes: 4059 finishes the activity, and 4060 opens the photo screen.
	 */
	protected void showExitMessage(boolean mainPage) {
		SuperNoticeDialog noticeDialog = new SuperNoticeDialog(this);
        noticeDialog.setDialogType(2);
        noticeDialog.setOnNoticeListener(this);
        if(mainPage) noticeDialog.setReturnType(4059);
        else noticeDialog.setReturnType(4060);
        noticeDialog.setTxtTitle("프로필 화면을 나가시겠습니까?");
        noticeDialog.setMessage(Html.fromHtml("<b>현재 입력된 프로필로 소개팅이 진행됩니다.</b>"));
        noticeDialog.setSubMessage("잠금 해제한 항목의 경우\n다시 잠금 처리됩니다.");
        noticeDialog.show();
	}

	/**
	 * Handles every dropdown result. Each branch shows the chosen label, turns it into the code
	 * the server expects, sends a 10034 update, sets that field's icon and rechecks all fields.
	 */
	@Override
	public void onClickItem(int returnType, String strRet) {
		// OnDropdownDialog 콜백
		if(returnType == 12301) {
			edtRegion.setText(strRet);
			// Looks up the chosen label's position in addrArray, starting at 1. For example, a
			// label found at index 3 sends "3"; a label that is not found leaves addr empty, and
			// the empty value is still sent.
			String addr = "";
			for(int i=1; i<addrArray.length(); i++) {
				try {
					if(strRet.equals(addrArray.getString(i))) {
						addr = String.valueOf(i);
						break;
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "addr", addr);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckRegion.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckRegion.setImageResource(R.drawable.ic_cancel);
			}
			// checkFieldValues stops at the first empty field, so the icons of the fields after it
			// stay as they were.
			checkFieldValues();
		}
		
		else if(returnType == 12401) {
			edtBlood.setText(strRet);
			// The server stores the blood type without the trailing suffix, for example "A형"
			// becomes "A"; the 80001 handler adds the suffix back when it displays the value.
			String blood = strRet.replace("형", "");
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "blood", blood);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckBlood.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckBlood.setImageResource(R.drawable.ic_cancel);
			}
			
			checkFieldValues();
		}
		
		else if(returnType == 12402) {
			edtReligion.setText(strRet);
			String religion = "";
			for(int i=1; i<religionArray.length(); i++) {
				try {
					if(strRet.equals(religionArray.getString(i))) {
						religion = String.valueOf(i);
						break;
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "religion", religion);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckReligion.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckReligion.setImageResource(R.drawable.ic_cancel);
			}
			
			checkFieldValues();
		}
		
		else if(returnType == 12403) {
			edtBody.setText(strRet);
			String body = "";
			for(int i=1; i<bodyArray.length(); i++) {
				try {
					if(strRet.equals(bodyArray.getString(i))) {
						body = String.valueOf(i);
						break;
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "body", body);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckBody.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckBody.setImageResource(R.drawable.ic_cancel);
			}
			
			checkFieldValues();
		}
		
		else if(returnType == 12404) {
			edtSmoking.setText(strRet);
			String smoking = "";
			// Only the exact smoking label maps to "Y"; any other text, including an empty string,
			// sends "N".
			if(strRet.equals("흡연")) smoking = "Y";
			else smoking = "N";
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "smoking", smoking);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckSmoking.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
			}
			
			checkFieldValues();
		}
		
		else if(returnType == 12405) {
			edtDrinking.setText(strRet);
			String drink = "";
			for(int i=1; i<drinkArray.length(); i++) {
				try {
					if(strRet.equals(drinkArray.getString(i))) {
						drink = String.valueOf(i);
						break;
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "drink", drink);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckDrinking.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
			}
			
			checkFieldValues();
		}
	}

	/**
	 * Only return type 4000 is handled; the height picker also uses 4000 but comes through a
	 * different listener method.
	 */
	@Override
	public void onCalendarClickYes(int returnType, String strRet) {
		if(returnType == 4000) {
			edtBirthday.setText(strRet);
			
			// Sends the date text exactly as the calendar dialog returned it, with no
			// reformatting.
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "birthday", strRet);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckBirthday.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
		}
	}

	/**
	 * Handles results from the nickname editor (3000) and the job editor (3001).
	 */
	@Override
	public void onEditorClickYes(int returnType, String strRet) {
		// OnEditorDialog 콜백
		if(returnType == 3000) {
			edtNickName.setText(strRet);
			
			// The nickname branch leaves its dialog open and sets no icon; the 10034 reply handler
			// dismisses the dialog and runs checkFieldValues only when the server returns S000.
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "nickname", strRet);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
		}
		
		else if(returnType == 3001) {
			// The job dialog closes here, before the server replies, so a job that is later
			// rejected is still shown in the field.
			if(jobEditorDialog.isShowing()) {
				jobEditorDialog.dismiss();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard to hide the one the editor dialog opened; this assumes
				// the keyboard is currently showing.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
			edtJob.setText(strRet);
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "job", strRet);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(strRet.length() > 0) {
				imgCheckJob.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckJob.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
		}
	}

	@Override
	public void onNumberPickerClickYes(int returnType, String strRet) {
		if(returnType == 4000) {
			edtHeight.setText(strRet);
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "height", strRet);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			// Checks the field after setText, so the icon reflects what is now displayed.
			if(edtHeight.length() > 0) {
				imgCheckHeight.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckHeight.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
		}
	}
	
	/**
	 * Receives the multi-select style choice as a comma-joined label string and turns it into
	 * comma-joined list indices.
	 */
	@Override
	public void onTitledClickYes(int returnType, String strRet) {
		if(returnType == 5000) {
			edtStyle.setText(strRet);
			
			String strStyle[] = null;
			// An empty selection leaves styleList null, so no index matches and an empty style
			// string is sent.
			if(edtStyle.length() > 0) {
				strStyle = edtStyle.getText().toString().split(",");
			}
			
			List<String> styleList = null;
			if(strStyle != null) styleList = Arrays.asList(strStyle);
			
			String style = "";
			int commaCount = 0;
			// Walks the style list in list order, not selection order. After each of the first two
			// matches a comma is added; with three matches at 2, 5 and 7 the result is "2,5,7".
			for(int i=1; i<styleArray.length(); i++) {
				try {
					if(styleList != null && styleList.contains(styleArray.getString(i))) {
						style += String.valueOf(i);
						if(commaCount < 2) {
							style += ",";
							commaCount++;
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			String postData = WebDataObject.modifyProfile(myApplication.readMemberUid(), "style", style);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10034);
			
			if(edtStyle.length() > 0) {
				imgCheckStyle.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckStyle.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
		}
	}

	/**
	 * Opens the dialog for the clicked field, or starts an unlock request when the field's lock
	 * tag is "Y".
	 */
	@Override
	public void onClick(View v) {
		// Dialog 열기
		switch (v.getId()) {
		case R.id.btnBack:
			// While a field is unlocked, leaving goes through showExitMessage, and its 4059 return
			// type finishes the activity from onClickYes.
			if(isUnlock) showExitMessage(true);
			else finish();
			break;
			
		case R.id.btnPhoto:
			if(isUnlock) showExitMessage(false);
			else {
				Intent goMyPhoto = new Intent(this, MyPhotoActivity.class);
				goMyPhoto.putExtra(MyPhotoActivity.KEY_GENDER, gender);
				startActivity(goMyPhoto);
			}
			break;
			
		case R.id.edtBirthday:
			try {
				// The lock tag is the "lock" value stored by the 80001 handler; it is null until
				// the profile has loaded.
				String isLock = (String) edtBirthday.getTag(R.string.key_lock);
				if(isLock != null && isLock.equals("Y")) {
					modifyType = "birthday";
					// Starts the unlock round trip: this 10032 reply shows a server message whose
					// confirmation comes back to onClickYes as 4058.
					String postData = WebDataObject.modifyProfileUnlock(myApplication.readMemberUid(), "Y", modifyType);
					httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10032);
				}
				else {
					Calendar calMin = Calendar.getInstance();
					// Months are zero-based in Calendar, so the range runs from January 1 of
					// minYear to December 31 (month 11) of maxYear.
					calMin.set(Integer.valueOf(minYear), 0, 1, 0, 0, 0);
					
					Calendar calMax = Calendar.getInstance();
					calMax.set(Integer.valueOf(maxYear), 11, 31, 0, 0, 0);
					
					Calendar now = Calendar.getInstance();
					
					// The default year is the midpoint of the bounds plus one: with 1972 and 1997,
					// (1972 + 1997) / 2 = 1984.5, which rounds to 1985, plus one gives 1986. The
					// default month 4 is May, because months are zero-based.
					int calYear = Math.round((Float.valueOf(minYear) + Float.valueOf(maxYear))/2) + 1;
					int monthOfYear = 4;
					int dayOfMonth = 15;
					
					// An existing birthday overrides the default. It must be year-month-day text
					// split on "-"; for example "1990-03-21" opens at 1990, month index 2, day 21.
					// Text in another form throws, and the catch below swallows the exception, so
					// no dialog opens.
					if(edtBirthday.length() > 0) {
						String strCalendar[] = edtBirthday.getText().toString().split("-");
						calYear = Integer.valueOf(strCalendar[0]);
						monthOfYear = Integer.valueOf(strCalendar[1]) - 1;
						dayOfMonth = Integer.valueOf(strCalendar[2]);
					}
					
					SuperCalendarDialog calendarDialog = new SuperCalendarDialog(this);
					calendarDialog.setReturnType(4000);
			        calendarDialog.setOnCalendarListener(this);
			        calendarDialog.setTxtTitle("생년월일");
					calendarDialog.setDate(calMin.getTimeInMillis(), calMax.getTimeInMillis(), calYear, monthOfYear, dayOfMonth);
			        calendarDialog.show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.edtJob:
			// A new job editor is created on every click, replacing the field that
			// onEditorClickYes checks with isShowing.
			jobEditorDialog = new SuperEditorDialog(this);
			jobEditorDialog.setReturnType(3001);
			jobEditorDialog.setOnEditorListener(this);
			jobEditorDialog.setTxtTitle("직업");
			jobEditorDialog.setHintText("회사원, 교사, 학생, 무직");
			jobEditorDialog.show();
			break;
			
		case R.id.edtRegion:
			// Does nothing until the profile response has filled addrArray.
			if(addrArray == null) break;
			// Skips index 0, so dropdown row k shows addrArray[k+1], and onClickItem maps the
			// label back by matching text, not by row number.
			String strAddr[] = new String[addrArray.length()-1];
			for(int i=1; i<addrArray.length(); i++) {
				try {
					strAddr[i-1] = addrArray.getString(i);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			SuperDropdownDialog dropdownDialogRegion = new SuperDropdownDialog(this);
			dropdownDialogRegion.setDialogListener(this);
			dropdownDialogRegion.setReturnType(12301);
			dropdownDialogRegion.setCustomTitle("지역");
			dropdownDialogRegion.setItems(strAddr);
			// Preselects the current label so the dropdown opens on the saved value.
			if(edtRegion.getText().toString().length() > 0) {
				dropdownDialogRegion.setSelectedText(edtRegion.getText().toString());
			}
			dropdownDialogRegion.show();
			break;
			
		case R.id.edtBlood:
			// Blood and smoking options come from app resources instead of the server, so these
			// two dropdowns work before the profile loads.
			String[] strBloodType = getResources().getStringArray(R.array.blood_array);
			SuperDropdownDialog dropdownDialogBlood = new SuperDropdownDialog(this);
			dropdownDialogBlood.setDialogListener(this);
			dropdownDialogBlood.setReturnType(12401);
			dropdownDialogBlood.setCustomTitle("혈액형");
			dropdownDialogBlood.setItems(strBloodType);
			if(edtBlood.getText().toString().length() > 0) {
				dropdownDialogBlood.setSelectedText(edtBlood.getText().toString());
			}
			dropdownDialogBlood.show();
			break;
			
		case R.id.edtHeight:
			try {
				String isLock = (String) edtHeight.getTag(R.string.key_lock);
				if(isLock != null && isLock.equals("Y")) {
					modifyType = "height";
					String postData = WebDataObject.modifyProfileUnlock(myApplication.readMemberUid(), "Y", modifyType);
					httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10032);
				}
				else {
					// If the profile has not loaded, heightObject is null; the exception that
					// follows is caught below and no picker opens.
					int heightMin = Integer.valueOf(heightObject.getString("min"));
					int heightMax = Integer.valueOf(heightObject.getString("max"));
					int heightValue;
					
					// Any gender other than "M", including the empty string before loading, uses
					// the female default height.
					if(gender.equals("M")) heightValue = Integer.valueOf(heightObject.getString("male"));
					else heightValue = Integer.valueOf(heightObject.getString("female"));
					
					// A saved height wins over the gender default; it must be a whole number,
					// otherwise the parse throws and the catch swallows it.
					if(edtHeight.length() > 0) heightValue = Integer.valueOf(edtHeight.getText().toString());
					
					SuperNumberPickerDialog numberPickerDialog = new SuperNumberPickerDialog(this);
					numberPickerDialog.setOnNumberPickerListener(this);
					numberPickerDialog.setReturnType(4000);
					numberPickerDialog.setTxtTitle("키");
					numberPickerDialog.setPickerValue(heightMin, heightMax, heightValue);
					numberPickerDialog.show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.edtReligion:
			if(religionArray == null) break;
			String[] strReligionType = new String[religionArray.length()-1];
			for(int i=1; i<religionArray.length(); i++) {
				try {
					strReligionType[i-1] = religionArray.getString(i);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			SuperDropdownDialog dropdownDialogReligion = new SuperDropdownDialog(this);
			dropdownDialogReligion.setDialogListener(this);
			dropdownDialogReligion.setReturnType(12402);
			dropdownDialogReligion.setCustomTitle("종교");
			dropdownDialogReligion.setItems(strReligionType);
			if(edtReligion.getText().toString().length() > 0) {
				dropdownDialogReligion.setSelectedText(edtReligion.getText().toString());
			}
			dropdownDialogReligion.show();
			break;
		
		case R.id.edtBody:
			if(bodyArray == null) break;
			String[] strBodyType = new String[bodyArray.length()-1];
			for(int i=1; i<bodyArray.length(); i++) {
				try {
					strBodyType[i-1] = bodyArray.getString(i);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			SuperDropdownDialog dropdownDialogBody = new SuperDropdownDialog(this);
			dropdownDialogBody.setDialogListener(this);
			dropdownDialogBody.setReturnType(12403);
			dropdownDialogBody.setCustomTitle("체형");
			dropdownDialogBody.setItems(strBodyType);
			if(edtBody.getText().toString().length() > 0) {
				dropdownDialogBody.setSelectedText(edtBody.getText().toString());
			}
			dropdownDialogBody.show();
			break;
			
		case R.id.edtSmoking:
			String smokingArray[] = getResources().getStringArray(R.array.smoking_array);
			SuperDropdownDialog smokingDialog = new SuperDropdownDialog(this);
			smokingDialog.setDialogListener(this);
			smokingDialog.setReturnType(12404);
			smokingDialog.setCustomTitle("흡연");
			smokingDialog.setItems(smokingArray);
			if(edtSmoking.getText().toString().length() > 0) {
				smokingDialog.setSelectedText(edtSmoking.getText().toString());
			}
			smokingDialog.show();
			break;
			
		case R.id.edtDrinking:
			if(drinkArray == null) break;
			String[] strDrink = new String[drinkArray.length()-1];
			for(int i=1; i<drinkArray.length(); i++) {
				try {
					strDrink[i-1] = drinkArray.getString(i);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			SuperDropdownDialog drinkDialog = new SuperDropdownDialog(this);
			drinkDialog.setDialogListener(this);
			drinkDialog.setReturnType(12405);
			drinkDialog.setCustomTitle("음주");
			drinkDialog.setItems(strDrink);
			if(edtDrinking.getText().toString().length() > 0) {
				drinkDialog.setSelectedText(edtDrinking.getText().toString());
			}
			drinkDialog.show();
			break;
			
		case R.id.edtNickName:
			// Unlike the birthday and height branches, this one has no try block around it.
			String isLock = (String) edtNickName.getTag(R.string.key_lock);
			if(isLock != null && isLock.equals("Y")) {
				modifyType = "nickname";
				String postData = WebDataObject.modifyProfileUnlock(myApplication.readMemberUid(), "Y", modifyType);
				httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10032);
			}
			else {
				nicknameEditorDialog = new SuperEditorDialog(this);
				nicknameEditorDialog.setReturnType(3000);
				nicknameEditorDialog.setOnEditorListener(this);
				nicknameEditorDialog.setTxtTitle("닉네임");
				// The hint text is shown in the nickname editor dialog.
				nicknameEditorDialog.setHintText("금사빠에서 사용하는 이름입니다.");
				nicknameEditorDialog.show();
			}
			break;
			
		case R.id.edtStyle:
			try {
				// Splits the current style text back into labels so the tiled dialog can preselect
				// them; an empty field passes a null selection.
				String strStyle[] = null;
				if(edtStyle.length() > 0) {
					strStyle = edtStyle.getText().toString().split(",");
				}
				List<String> styleList = null;
				if(strStyle != null) styleList = Arrays.asList(strStyle);
				
				// styleArray is null until the profile loads; the exception that causes is caught
				// below.
				String[] strStyleType = new String[styleArray.length()-1];
				for(int i=1; i<styleArray.length(); i++) {
					try {
						strStyleType[i-1] = styleArray.getString(i);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				SuperTiledDialog tiledDialog = new SuperTiledDialog(this);
				tiledDialog.setOnTiledListener(this);
				tiledDialog.setReturnType(5000);
				tiledDialog.setTxtTitle("스타일");
				// Lays the style labels out three per row.
				tiledDialog.setColumnCount(3, strStyleType);
				tiledDialog.setSelectedItems(styleList);
				tiledDialog.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Can be called off the main thread, so it only packs the reply text under "data" with the
	 * request code as msg.what and hands it to m_Handler, which updates the views.
	 */
	@Override
	public void onJsonResult_HTTP(String resultData, int resultCode) {
		Message msg = m_Handler.obtainMessage();
		msg.what = resultCode;
		Bundle bun = new Bundle();
		bun.putString("data", resultData);
		msg.setData(bun);
		m_Handler.sendMessage(msg);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		requestInfo();
	}
	
	@Override
	public void onBackPressed() {
		// Matches the back button: the exit confirmation with return type 4059 appears only after
		// an unlock.
		if(isUnlock) showExitMessage(true);
		else {
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public void onClickOk(int requestCode) {
		if(requestCode == 801) finish();
	}

	/**
	 * Handles confirmations from notice dialogs, told apart by return type.
	 */
	@Override
	public void onClickYes(int returnType) {
		// 4058 is the confirmation of the server message shown after the first unlock step
		// (10032). It sends the second unlock step, with "N" and the same modifyType, as request
		// 10033.
		if(returnType == 4058) {
			String postData = WebDataObject.modifyProfileUnlock(myApplication.readMemberUid(), "N", modifyType);
			httpManager.sendRequest(WebProtocol.getMemberUrl(this), postData, 10033);
		}
		
		else if(returnType == 4059) finish();
		
		else if(returnType == 4060) {
			Intent goMyPhoto = new Intent(this, MyPhotoActivity.class);
			goMyPhoto.putExtra(MyPhotoActivity.KEY_GENDER, gender);
			startActivity(goMyPhoto);
		}
	}

	@Override
	public void onClickNo(int requestCode) {}
	
	/**
	 * Refreshes the check, cancel or lock icons in a fixed order: nickname, birthday, job, region,
	 * blood, height, religion, body, smoking, drinking, style. The empty Exception thrown at the
	 * first empty field ends the pass, so the fields after it keep their old icons; the catch only
	 * prints the trace.
	 */
	private void checkFieldValues() {
		try {
			String isNickLock = (String) edtNickName.getTag(R.string.key_lock);
			// A locked field counts as complete: it gets the lock background and icon and is not
			// checked for text.
			if(isNickLock != null && isNickLock.equals("Y")) {
				layoutNickname.setBackgroundResource(R.drawable.bg_input_lock);
				imgCheckNickname.setImageResource(R.drawable.ic_lock);
			}
			else {
				// Resource id 0 removes the lock background once the field is unlocked.
				layoutNickname.setBackgroundResource(0);
				if(edtNickName.length() > 0) {
					imgCheckNickname.setImageResource(R.drawable.ic_check);
				}
				else {
					imgCheckNickname.setImageResource(R.drawable.ic_cancel);
					throw new Exception("");
				}
			}
			
			String isBirthLock = (String) edtBirthday.getTag(R.string.key_lock);
			if(isBirthLock != null && isBirthLock.equals("Y")) {
				layoutBirthday.setBackgroundResource(R.drawable.bg_input_lock);
				imgCheckBirthday.setImageResource(R.drawable.ic_lock);
			}
			else {
				layoutBirthday.setBackgroundResource(0);
				if(edtBirthday.length() > 0) {
					imgCheckBirthday.setImageResource(R.drawable.ic_check);
				}
				else {
					imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
					throw new Exception("");
				}
			}
			
			if(edtJob.length() > 0) {
				imgCheckJob.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckJob.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtRegion.length() > 0) {
				imgCheckRegion.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckRegion.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtBlood.length() > 0) {
				imgCheckBlood.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckBlood.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			String isHeightLock = (String) edtHeight.getTag(R.string.key_lock);
			if(isHeightLock != null && isHeightLock.equals("Y")) {
				layoutHeight.setBackgroundResource(R.drawable.bg_input_lock);
				imgCheckHeight.setImageResource(R.drawable.ic_lock);
			}
			else {
				layoutHeight.setBackgroundResource(0);
				if(edtHeight.length() > 0) {
					imgCheckHeight.setImageResource(R.drawable.ic_check);
				}
				else {
					imgCheckHeight.setImageResource(R.drawable.ic_cancel);
					throw new Exception("");
				}
			}
			
			if(edtReligion.length() > 0) {
				imgCheckReligion.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckReligion.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtBody.length() > 0) {
				imgCheckBody.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckBody.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtSmoking.length() > 0) {
				imgCheckSmoking.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtDrinking.length() > 0) {
				imgCheckDrinking.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtStyle.length() > 0) {
				imgCheckStyle.setImageResource(R.drawable.ic_check);
			}
			else {
				imgCheckStyle.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created as a field on the thread that builds the activity, so it runs its messages on that
	 * thread's looper. Each case reads the reply text from the "data" entry that onJsonResult_HTTP
	 * stored.
	 */
	private Handler m_Handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			
			// Reply to the first unlock step. On S000 it stores any returned heart balance and
			// shows the server message with this activity as listener and return type 4058, which
			// leads to the second step in onClickYes.
			case 10032:
				String temp_edit = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(temp_edit);
					String return_code = json.getString("return_code");
					if (return_code.equals("S000")) {
						
						if (!json.isNull("heart")) {
							String heart = json.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						
						if (!json.isNull("msg")) {
							JSONObject json_msg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MyProfileActivity.this, MyProfileActivity.this, json_msg, 4058);
						}
					}
					else {
						// On failure the message is shown with no listener, so nothing further
						// happens.
						if (!json.isNull("msg")) {
							JSONObject json_msg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MyProfileActivity.this, null, json_msg, 0);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					// Any parse or missing-key failure sends the raw reply text to the error log.
					myApplication.sendErrorLog(temp_edit);
				}
				
				break;
				
			// Reply to the second unlock step. On S000 it marks the screen unlocked and sets the
			// lock tag of the field named by modifyType to "N", so checkFieldValues drops the lock
			// styling and the next click opens the editor.
			case 10033:
				String temp_edit2 = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(temp_edit2);
					String return_code = json.getString("return_code");
					if (return_code.equals("S000")) {
						if (!json.isNull("heart")) {
							String heart = json.getString("heart");
							myApplication.writeMyHeart(heart);
						}
						isUnlock = true;
						if(modifyType.equals("nickname")) edtNickName.setTag(R.string.key_lock, "N");
						else if(modifyType.equals("birthday")) edtBirthday.setTag(R.string.key_lock, "N");
						if(modifyType.equals("height")) edtHeight.setTag(R.string.key_lock, "N");
						checkFieldValues();
					}
					else {
						if (!json.isNull("msg")) {
							JSONObject json_msg = json.getJSONObject("msg");
							MessageManager.getInstance().show(MyProfileActivity.this, null, json_msg, 0);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(temp_edit2);
				}
				break;
				
			// Reply to a single-field update. The nickname dialog is dismissed only here on S000,
			// so a rejected nickname leaves it open for another try; any server message is shown
			// whether or not the update succeeded.
			case 10034:
				String temp_edit3 = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(temp_edit3);
					String return_code = json.getString("return_code");
					if (return_code.equals("S000")) {
						if(nicknameEditorDialog != null && nicknameEditorDialog.isShowing()) {
							nicknameEditorDialog.dismiss();
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						}
						checkFieldValues();
					}
					
					if (!json.isNull("msg")) {
						JSONObject json_msg = json.getJSONObject("msg");
						MessageManager.getInstance().show(MyProfileActivity.this, null, json_msg, 0);
					}
				} catch(Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(temp_edit3);
				}
				break;
				
			// Reply to the full profile request. The option lists are stored first, because the
			// myinfo values below are indices into them.
			case 80001:
				String temp = msg.getData().getString("data");
				try {
					JSONObject json = new JSONObject(temp);
					String return_code = json.getString("return_code");
					if (return_code.equals("S000")) {
						
						styleArray = json.getJSONArray("style");
						drinkArray = json.getJSONArray("drink");
						religionArray = json.getJSONArray("religion");
						addrArray = json.getJSONArray("addr");
						heightObject = json.getJSONObject("height");
						bodyArray = json.getJSONArray("body");
						
						// The bounds are read from "birth" and stored as shown; they limit the
						// birthday calendar range and its default year.
						if(!json.isNull("birth")) {
							JSONObject birthObject = json.getJSONObject("birth");
							maxYear = birthObject.getString("min");
							minYear = birthObject.getString("max");
						}
						
						if(!json.isNull("myinfo")) {
							JSONObject myinfo = json.getJSONObject("myinfo");
							gender = myinfo.getString("sex");
							String job = myinfo.getString("job");
							String addr = myinfo.getString("addr");
							String blood = myinfo.getString("blood");
							String religion = myinfo.getString("religion");
							String body = myinfo.getString("body");
							String smoking = myinfo.getString("smoking");
							String drink = myinfo.getString("drink");
							String style = myinfo.getString("style");
							
							// Only nickname, birthday and height arrive as objects with a "lock"
							// flag, which is stored as the view's key_lock tag and read by onClick
							// and checkFieldValues.
							JSONObject nickname = myinfo.getJSONObject("nickname");
							String nicknameLock = nickname.getString("lock");
							String nicknameValue = nickname.getString("nickname");
							edtNickName.setTag(R.string.key_lock, nicknameLock);
							edtNickName.setText(nicknameValue);
							
							JSONObject birthday = myinfo.getJSONObject("birthday");
							String birthdayLock = birthday.getString("lock");
							String birthdayValue = birthday.getString("birthday");
							edtBirthday.setTag(R.string.key_lock, birthdayLock);
							edtBirthday.setText(birthdayValue);
							
							JSONObject height = myinfo.getJSONObject("height");
							String heightLock = height.getString("lock");
							String heightValue = height.getString("height");
							edtHeight.setTag(R.string.key_lock, heightLock);
							edtHeight.setText(heightValue);
							
							edtJob.setText(job);
							
							String myAddr = "";
							// addr is an index string; for example "3" shows addrArray[3]. A
							// non-numeric or out-of-range value throws, which skips the rest of
							// this block, including checkFieldValues, and sends the reply to the
							// error log.
							int intAddr = Integer.valueOf(addr);
							myAddr = addrArray.getString(intAddr);
							edtRegion.setText(myAddr);
							
							// Adds back the blood-type suffix that onClickItem strips before
							// sending.
							edtBlood.setText(blood + "형");
							
							String myReligion = "";
							int intReligion = Integer.valueOf(religion);
							myReligion = religionArray.getString(intReligion);
							edtReligion.setText(myReligion);
							
							String myBody = "";
							int intBody = Integer.valueOf(body);
							myBody = bodyArray.getString(intBody);
							edtBody.setText(myBody);
							
							String mySmoking = "";
							if(smoking.equals("Y")) mySmoking = "흡연";
							else mySmoking = "비흡연";
							edtSmoking.setText(mySmoking);
							
							String myDrink = "";
							int intDrink = Integer.valueOf(drink);
							myDrink = drinkArray.getString(intDrink);
							edtDrinking.setText(myDrink);
							
							// Turns stored style indices into labels, skipping empty pieces. A
							// comma follows each of the first three positions, so "2,5,7" shows
							// the labels at indices 2, 5 and 7 joined by commas.
							String[] styleTmp = style.split(",");
							String myStyle = "";
							for(int j=0; j<styleTmp.length; j++) {
								String thisTmp = styleTmp[j];
								if(thisTmp != null && thisTmp.length() > 0) {
									int intStyle = Integer.valueOf(thisTmp);
									myStyle += styleArray.getString(intStyle);
									if(j < 2) myStyle += ",";
								}
							}
							edtStyle.setText(myStyle);
							checkFieldValues();
						}
						else if(!json.isNull("msg")) {
							JSONObject msgObject = json.getJSONObject("msg");
							MessageManager.getInstance().show(MyProfileActivity.this, null, msgObject, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(temp);
				}

				break;
			}
		}
	};
}
