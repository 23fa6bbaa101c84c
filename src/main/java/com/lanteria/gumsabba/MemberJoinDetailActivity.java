/*
 * Runs the detailed-profile step of sign-up: twelve fields, each filled through a picker or editor
 * dialog rather than typed freely, which are then posted to the join endpoint. On start it asks
 * the server for the option lists and any saved answers, and that response fills shared JSONArray
 * fields whose positions double as the numeric codes sent back on submit. Every dialog reports
 * through a listener method keyed by a return-type number; each writes its field and calls
 * checkFieldValues to enable or grey the submit button. All HTTP responses pass through
 * onJsonResult_HTTP to m_Handler, which dispatches on the request code: nickname check, option
 * load, and final submit leading to the photo step.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberJoinDetailActivity extends BaseFontActivity implements View.OnClickListener, ICalendarDialogListener, IDropdownDialogListener, IEditorDialogListener, IHttpCallback, INumberPickerDialogListener, ITiledDialogListener {
	/**
	 * Application singleton that supplies the analytics tracker, the stored member uid, gender
	 * storage and the error-log upload used by the response handler.
	 */
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private EditText edtGender = null;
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
	private Button btnSummit = null;
	
	private ImageView imgCheckGender = null;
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
	private TextView txtHelp = null;
	
	private HttpManager httpManager = null;
	
	/**
	 * Filled asynchronously by GoogleAdTask; stays "" if the lookup fails or if submit runs before
	 * the task has finished.
	 */
	private String googleAdId = "";
	/**
	 * Option lists from the join_desc response, each read from index 1 onward, so index 0 is never
	 * shown and an item's index is the code exchanged with the server. They stay null until that
	 * response succeeds, which is why several click handlers return early on null.
	 */
	private JSONArray styleArray = null;
	private JSONArray drinkArray = null;
	private JSONArray religionArray = null;
	private JSONArray addrArray = null;
	/**
	 * Holds "min", "max", "male" and "female" as strings; the height click handler parses them to
	 * set the picker range and default.
	 */
	private JSONObject heightObject = null;
	private JSONArray femaleArray = null;
	private JSONArray maleArray = null;

	/**
	 * Kept as fields so the result callbacks can close them; the nickname dialog closes only once
	 * the server accepts the name.
	 */
	private SuperEditorDialog nicknameEditorDialog = null;
	private SuperEditorDialog jobEditorDialog = null;
	
	/**
	 * Year bounds for the birthday calendar; these defaults are replaced when the join_desc
	 * response carries a "birth" object.
	 */
	private String minYear = "1972";
	private String maxYear = "1997";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_join_detail);
		
		myApplication = SuperApplication.getInstance();
		
		// Sends one screen-view hit to the app tracker each time the activity is created.
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("프로필 입력");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        // Every request's response comes back through onJsonResult_HTTP, told apart by the request
        // code passed to sendRequest.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtGender = (EditText) findViewById(R.id.edtGender);
		edtGender.setOnClickListener(this);
		edtNickName = (EditText) findViewById(R.id.edtNickName);
		edtNickName.setOnClickListener(this);
		edtJob = (EditText) findViewById(R.id.edtJob);
		edtJob.setOnClickListener(this);
		edtBirthday = (EditText) findViewById(R.id.edtBirthday);
		// TYPE_NULL stops the soft keyboard from typing into picker-backed fields, so their text
		// changes only through dialog callbacks; nickname and job keep their input type but also
		// open editor dialogs on click.
		edtBirthday.setInputType(InputType.TYPE_NULL);
		edtBirthday.setOnClickListener(this);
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
		btnSummit = (Button) findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		
		imgCheckGender = (ImageView) findViewById(R.id.imgCheckGender);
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
		
		txtHelp = (TextView) findViewById(R.id.txtHelp);
		txtHelp.setOnClickListener(this);
		
		// Fetches the advertising ID off the main thread; the result lands in googleAdId.
		new GoogleAdTask().execute();
		
		// Marshmallow 이상인경우
		if(MatrixUtil.isMarshmallow()) {
			// READ_PHONE_STATE is a runtime permission from Marshmallow on; request code 1001 is
			// matched in onRequestPermissionsResult, and submit later reads carrier and phone
			// number through PhoneInfo.
			if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {
						android.Manifest.permission.READ_PHONE_STATE
					}, 1001);
			}
		}
		
		// Loads option lists and any saved profile for the stored member uid, handled under code
		// 10005. Until it succeeds, region, religion, body and drinking taps do nothing, while
		// height and style taps fail inside their try blocks.
		String postData = WebDataObject.customParamsActAndTmpUid("join_desc", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getJoinUrl(this), postData, 10005);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only a denial of the phone-state request closes the screen; an empty result array, which
		// Android returns for an interrupted request, leaves it open.
		if(requestCode == 1001 && grantResults.length > 0) {
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
				this.finish();
				MemberJoinDetailActivity.this.overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			}
		}
	}
	
	/**
	 * getAdvertisingIdInfo blocks, so it runs in doInBackground; onPostExecute runs on the main
	 * thread, so googleAdId is only written there.
	 */
	private class GoogleAdTask extends AsyncTask<String, Integer, String> {
		// 백그라운드작업
		@Override
		protected String doInBackground(String... arg0) {
			String adId = "";

			// Any of the three caught failures, or a null info object, leaves adId as "", which is
			// then stored and sent as the advertising ID.
			AdvertisingIdClient.Info idInfo = null;
			try {
				idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				if (idInfo != null) {
					adId = idInfo.getId();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}

			return adId;
		}

		// 결과값 onPost
		@Override
		protected void onPostExecute(String adId) {
			invokeGoogleAdvertiseId(adId);
		}
	}
	
	/**
	 * Called from onPostExecute on the main thread to hand the fetched ID to the activity.
	 */
	public void invokeGoogleAdvertiseId(String adId) {
		googleAdId = adId;
	}

	/**
	 * Shared callback for all SuperDropdownDialog instances; the return type set when opening
	 * selects the field: 12299 gender, 12301 region, 12401 blood, 12402 religion, 12403 body,
	 * 12404 smoking, 12405 drinking. Each case sets the text and icon, then checkFieldValues
	 * re-evaluates every field in order.
	 */
	@Override
	public void onClickItem(int nReturnType, String selectedItem) {
		switch(nReturnType) {
		case 12299:
			edtGender.setText(selectedItem);
			if(selectedItem.length() > 0) {
				imgCheckGender.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckGender.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		case 12401:
			edtBlood.setText(selectedItem);
			if(selectedItem.length() > 0) {
				imgCheckBlood.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckBlood.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		case 12405:
			edtDrinking.setText(selectedItem);
			if(selectedItem.length() > 0) {
				imgCheckDrinking.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		case 12301:
			edtRegion.setText(selectedItem);
			if(selectedItem.length() > 0) {
				imgCheckRegion.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckRegion.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		case 12402:
			edtReligion.setText(selectedItem);
			if(selectedItem.length() > 0) {
				imgCheckReligion.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckReligion.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		case 12403:
			edtBody.setText(selectedItem);
			if(selectedItem.length() > 0) {
				imgCheckBody.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckBody.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		case 12404:
			edtSmoking.setText(selectedItem);
			if(selectedItem.length() > 0) {
				imgCheckSmoking.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		}
	}

	@Override
	public void onEditorClickYes(int returnType, String strValue) {
		// 3000 comes from the nickname editor, 3001 from the job editor.
		switch(returnType) {
		case 3000:
			// The name is shown in the field at once, but the dialog stays open and the icon is
			// decided only when the 10004 duplicate-check response arrives; on rejection that
			// handler clears the field again.
			String postData = WebDataObject.checkNickname(strValue);
			httpManager.sendRequest(WebProtocol.getJoinUrl(this), postData, 10004);
			edtNickName.setText(strValue);
			break;
		case 3001:
			// Only the job click creates an editor with return type 3001, so jobEditorDialog is
			// set here; after dismissing, the soft keyboard is toggled.
			if(jobEditorDialog.isShowing()) {
				jobEditorDialog.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
			edtJob.setText(strValue);
			if(strValue.length() > 0) {
				imgCheckJob.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckJob.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		}
	}
	
	@Override
	public void onCalendarClickYes(int action, String strDate) {
		// Only 4000, the birthday calendar, is handled; reopening the calendar splits this text on
		// "-" into year, month and day, so the date string must keep that order.
		switch(action) {
		case 4000:
			edtBirthday.setText(strDate);
			if(strDate.length() > 0) {
				imgCheckBirthday.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		}
	}
	
	@Override
	public void onNumberPickerClickYes(int returnType, String strValue) {
		// This 4000 is the height picker; it shares the number with the birthday calendar but
		// arrives through a separate listener interface, so the two never collide.
		switch(returnType) {
		case 4000:
			edtHeight.setText(strValue);
			
			if(edtHeight.length() > 0) {
				imgCheckHeight.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckHeight.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		}
	}
	
	@Override
	public void onTitledClickYes(int returnType, String strValue) {
		// 5000 is the style tile dialog; reopening the dialog and submit both split this text on
		// ",", so the names must stay comma-separated.
		switch(returnType) {
		case 5000:
			edtStyle.setText(strValue);
			
			if(edtStyle.length() > 0) {
				imgCheckStyle.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckStyle.setImageResource(R.drawable.ic_cancel);
			}
			checkFieldValues();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps by view id: fields open their dialogs, back and help navigate, and
		// submit validates and posts.
		switch(v.getId()) {
		case R.id.btnBack:
			// Back starts MemberJoinActivity explicitly rather than returning through the stack;
			// onBackPressed does the same.
			Intent intentBack = new Intent(MemberJoinDetailActivity.this, MemberJoinActivity.class);
			startActivity(intentBack);
			MemberJoinDetailActivity.this.overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			MemberJoinDetailActivity.this.finish();
			break;
		case R.id.edtGender:
			String[] genderArray = getResources().getStringArray(R.array.gender_array);
			SuperDropdownDialog genderDialog = new SuperDropdownDialog(this);
			genderDialog.setDialogListener(this);
			genderDialog.setReturnType(12299);
			genderDialog.setCustomTitle("성별");
			genderDialog.setItems(genderArray);
			// 성별 선택시 세팅
			if(edtGender.getText().toString().length() > 0) {
				genderDialog.setSelectedText(edtGender.getText().toString());
			}
			genderDialog.show();
			break;
		case R.id.edtNickName:
			// A fresh editor is built on each tap and kept in the field so the 10004 handler can
			// dismiss it.
			nicknameEditorDialog = new SuperEditorDialog(this);
			nicknameEditorDialog.setReturnType(3000);
			nicknameEditorDialog.setOnEditorListener(this);
			nicknameEditorDialog.setTxtTitle("닉네임");
			nicknameEditorDialog.setHintText("금사빠에서 사용하는 이름입니다.");
			nicknameEditorDialog.show();
			break;
		case R.id.edtJob:
			jobEditorDialog = new SuperEditorDialog(this);
			jobEditorDialog.setReturnType(3001);
			jobEditorDialog.setOnEditorListener(this);
			jobEditorDialog.setTxtTitle("직업");
			jobEditorDialog.setHintText("회사원, 교사, 학생, 무직");
			jobEditorDialog.show();
			break;
		case R.id.edtBirthday:
			try {
				Calendar minDate = Calendar.getInstance();
				// Calendar months are zero-based, 0 being January and 11 December, so the range
				// runs from Jan 1 of minYear to Dec 31 of maxYear.
				minDate.set(Integer.valueOf(minYear), 0, 1, 0, 0, 0);
				Calendar maxDate = Calendar.getInstance();
				maxDate.set(Integer.valueOf(maxYear), 11, 31, 0, 0, 0);
				
				// Default date is one year past the midpoint of the range: with 1972 and 1997 the
				// float sum halves to 1984.5, Math.round gives 1985, plus one is 1986, opened at
				// month index 4 (May), day 15.
				int year = (int) Math.round((Float.valueOf(minYear) + Float.valueOf(maxYear)) / 2) + 1;
				int month = 4;
				int day = 15;
				
				// A saved birthday is expected as year-month-day; the month drops by one for
				// Calendar, e.g. "1990-03-07" opens at 1990, month index 2, day 7. A malformed
				// value throws, is caught below, and no dialog opens.
				if(edtBirthday.length() > 0) {
					String strBirthday = edtBirthday.getText().toString();
					String strbirset[] = strBirthday.split("-");
					
					year = Integer.valueOf(strbirset[0]);
					month = Integer.valueOf(strbirset[1]) - 1;
					day = Integer.valueOf(strbirset[2]);
				}
				
				SuperCalendarDialog birthdayCalendar = new SuperCalendarDialog(this);
				birthdayCalendar.setReturnType(4000);
				birthdayCalendar.setOnCalendarListener(this);
				birthdayCalendar.setTxtTitle("생년월일");
				birthdayCalendar.setDate(minDate.getTimeInMillis(), maxDate.getTimeInMillis(), year, month, day);
				birthdayCalendar.show();
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.edtRegion:
			// Null until the join_desc response succeeds; the tap is then ignored.
			if(addrArray == null) {
				break;
			}
			// Index 0 is skipped, so zero-based list position p holds server code p + 1; submit
			// recovers the code by matching the chosen text back against addrArray.
			String[] regionArray = new String[addrArray.length() - 1];
			for(int i = 1; i < addrArray.length(); i++) {
				try {
					regionArray[i - 1] = addrArray.getString(i);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			
			SuperDropdownDialog regionDialog = new SuperDropdownDialog(this);
			regionDialog.setDialogListener(this);
			regionDialog.setReturnType(12301);
			regionDialog.setCustomTitle("지역");
			regionDialog.setItems(regionArray);
			// 지역 선택시 세팅
			if(edtRegion.getText().toString().length() > 0) {
				regionDialog.setSelectedText(edtRegion.getText().toString());
			}
			regionDialog.show();
			break;
		case R.id.edtBlood:
			String[] bloodArray = getResources().getStringArray(R.array.blood_array);
			SuperDropdownDialog bloodDialog = new SuperDropdownDialog(this);
			bloodDialog.setDialogListener(this);
			bloodDialog.setReturnType(12401);
			bloodDialog.setCustomTitle("혈액형");
			bloodDialog.setItems(bloodArray);
			// 혈액형 선택시 세팅
			if(edtBlood.getText().toString().length() > 0) {
				bloodDialog.setSelectedText(edtBlood.getText().toString());
			}
			bloodDialog.show();
			break;
		case R.id.edtHeight:
			try {
				// Height range and default depend on gender, so gender must be chosen first; the
				// notice returns without opening the picker.
				if(edtGender.getText().toString().length() == 0) {
					SuperNoticeDialog noticeDialog = new SuperNoticeDialog(this);
					noticeDialog.setDialogType(1);
					noticeDialog.setTxtTitle("");
					noticeDialog.setMessage("성별을 먼저 선택하세요.");
					noticeDialog.show();
					return;
				}

				// Values arrive as strings; if heightObject is still null or a value is not
				// numeric, the exception is caught below and no picker opens.
				int minHeight = Integer.valueOf(heightObject.getString("min"));
				int maxHeight = Integer.valueOf(heightObject.getString("max"));
				int midHeight = -1;
				// Only "남자" takes the male default; any other gender text uses the female one.
				if(edtGender.getText().toString().equals("남자")) {
					midHeight = Integer.valueOf(heightObject.getString("male"));
				} else {
					midHeight = Integer.valueOf(heightObject.getString("female"));
				}
				int selectedHeight = midHeight;
				// An existing height replaces the gender default as the starting value.
				if(edtHeight.length() > 0) {
					selectedHeight = Integer.valueOf(edtHeight.getText().toString());
				}

				SuperNumberPickerDialog HeightPicker = new SuperNumberPickerDialog(this);
				HeightPicker.setOnNumberPickerListener(this);
				HeightPicker.setReturnType(4000);
				HeightPicker.setTxtTitle("키");
				HeightPicker.setPickerValue(minHeight, maxHeight, selectedHeight);
				HeightPicker.show();
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.edtReligion:
			// Same scheme as region: null means not loaded, index 0 is skipped, and list position
			// + 1 is the religion code.
			if(religionArray == null) {
				break;
			}
			String[] religionArr = new String[religionArray.length() - 1];
			for(int i = 1; i < religionArray.length(); i++) {
				try {
					religionArr[i - 1] = religionArray.getString(i);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			
			SuperDropdownDialog religionDialog = new SuperDropdownDialog(this);
			religionDialog.setDialogListener(this);
			religionDialog.setReturnType(12402);
			religionDialog.setCustomTitle("종교");
			religionDialog.setItems(religionArr);
			// 종교 선택시 세팅
			if(edtReligion.getText().toString().length() > 0) {
				religionDialog.setSelectedText(edtReligion.getText().toString());
			}
			religionDialog.show();
			break;
		case R.id.edtBody:
			// Body options are gender-specific, so the list cannot be built before gender is
			// chosen.
			if(edtGender.getText().toString().length() == 0) {
				SuperNoticeDialog noticeDialog = new SuperNoticeDialog(this);
				noticeDialog.setDialogType(1);
				noticeDialog.setTxtTitle("");
				noticeDialog.setMessage("성별을 먼저 선택하세요.");
				noticeDialog.show();
				return;
			}

			// Both lists come from the same "body" object of the load response, so null means that
			// response has not succeeded.
			if(maleArray == null || femaleArray == null) {
				break;
			}
			String[] bodyArr = null;

			// Only "남자" selects the male list; every other value uses the female list, matching
			// the code lookup at submit.
			if(edtGender.getText().toString().equals("남자")) {
				bodyArr = new String[maleArray.length() - 1];
				for(int i = 1; i < maleArray.length(); i++) {
					try {
						bodyArr[i - 1] = maleArray.getString(i);
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				bodyArr = new String[femaleArray.length() - 1];
				for(int i = 1; i < femaleArray.length(); i++) {
					try {
						bodyArr[i - 1] = femaleArray.getString(i);
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			SuperDropdownDialog bodyDialog = new SuperDropdownDialog(this);
			bodyDialog.setDialogListener(this);
			bodyDialog.setReturnType(12403);
			bodyDialog.setCustomTitle("체형");
			bodyDialog.setItems(bodyArr);
			// 체형 선택시 세팅
			if(edtBody.getText().toString().length() > 0) {
				bodyDialog.setSelectedText(edtBody.getText().toString());
			}
			bodyDialog.show();
			break;
		case R.id.edtSmoking:
			// Smoking options come from a local string array, not the server; submit only tests
			// whether the text equals "흡연" to send "Y".
			String[] smokingArray = getResources().getStringArray(R.array.smoking_array);
			SuperDropdownDialog smokingDialog = new SuperDropdownDialog(this);
			smokingDialog.setDialogListener(this);
			smokingDialog.setReturnType(12404);
			smokingDialog.setCustomTitle("흡연");
			smokingDialog.setItems(smokingArray);
			// 흡연 선택시 세팅
			if(edtSmoking.getText().toString().length() > 0) {
				smokingDialog.setSelectedText(edtSmoking.getText().toString());
			}
			smokingDialog.show();
			break;
		case R.id.edtDrinking:
			// Server-provided list; ignored until loaded, then index 0 skipped as with region.
			if(drinkArray == null) {
				break;
			}
			String[] drinkArr = new String[drinkArray.length() - 1];
			for(int i = 1; i < drinkArray.length(); i++) {
				try {
					drinkArr[i - 1] = drinkArray.getString(i);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
			
			SuperDropdownDialog drinkDialog = new SuperDropdownDialog(this);
			drinkDialog.setDialogListener(this);
			drinkDialog.setReturnType(12405);
			drinkDialog.setCustomTitle("음주");
			drinkDialog.setItems(drinkArr);
			// 음주 선택시 세팅
			if(edtDrinking.getText().toString().length() > 0) {
				drinkDialog.setSelectedText(edtDrinking.getText().toString());
			}
			drinkDialog.show();
			break;
		case R.id.edtStyle:
			try {
				// The current style text is split on "," to preselect tiles; with an empty field,
				// checkedArray stays null and is passed as null.
				String[] as = null;
				List<String> checkedArray = null;
				if(edtStyle.length() > 0) {
					as = edtStyle.getText().toString().split(",");
				}

				if(as != null) {
					checkedArray = Arrays.asList(as);
				}

				// Before loading, styleArray is null and this throws; the catch below swallows it
				// and no dialog opens.
				String[] array = new String[styleArray.length() - 1];
				for(int i = 1; i < styleArray.length(); i++) {
					try {
						array[i - 1] = styleArray.getString(i);
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}

				SuperTiledDialog styleDialog = new SuperTiledDialog(this);
				styleDialog.setOnTiledListener(this);
				styleDialog.setReturnType(5000);
				styleDialog.setTxtTitle("스타일");
				// Style names in three columns, index 0 omitted as with the other server lists.
				styleDialog.setColumnCount(3, array);
				styleDialog.setSelectedItems(checkedArray);
				styleDialog.show();
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnSummit:
			// Fields are checked in a fixed order; the first empty one shows a toast and returns,
			// so each tap shows at most one message.
			String gender = edtGender.getText().toString();
			if(gender.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "성별을 입력해주세요", Toast.LENGTH_SHORT).show();
				return;
			}

			String nickName = edtNickName.getText().toString();
			if(nickName.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "닉네임을 입력해주세요", Toast.LENGTH_SHORT).show();
				return;
			}

			String birthday = edtBirthday.getText().toString();
			if(birthday.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "출생년도를 입력해주세요", Toast.LENGTH_SHORT).show();
				return;
			}

			String region = edtRegion.getText().toString();
			if(region.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "지역을 입력해주세요", Toast.LENGTH_SHORT).show();
				return;
			}

			String job = edtJob.getText().toString();
			if(job.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "직업을 입력해주세요", Toast.LENGTH_SHORT).show();
				return;
			}

			String height = edtHeight.getText().toString();
			if(height.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "키를 입력해주세요", Toast.LENGTH_SHORT).show();
				return;
			}

			// The "형" suffix added for display is stripped before sending, so "A형" is sent as "A";
			// the load handler adds it back.
			String blood = edtBlood.getText().toString().replace("형", "");
			if(blood.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "혈액형을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			String religion = edtReligion.getText().toString();
			if(religion.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "종교를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			String body = edtBody.getText().toString();
			if(body.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "체형을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			String drink = edtDrinking.getText().toString();
			if(drink.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "음주를 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			String smoking = edtSmoking.getText().toString();
			if(smoking.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "흠연을 입력해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			String gen = "";
			// Only "남자" maps to "M"; any other text becomes "F".
			if(gender.equals("남자")) {
				gen = "M";
			} else {
				gen = "F";
			}

			// Gender is saved to the application before the style check, so it is stored even when
			// submit then stops on an empty style.
			myApplication.writeMemberGender(gen);

			String style = "";
			String styleStr = edtStyle.getText().toString();
			if(styleStr.length() == 0) {
				Toast.makeText(MemberJoinDetailActivity.this, "스타일을 입력해주세요", Toast.LENGTH_SHORT).show();
				return;
			}

			// Re-splits the style text so membership can be tested by name against styleArray.
			String[] as = null;
			List<String> checkedArray = null;
			if(edtStyle.length() > 0) {
				as = edtStyle.getText().toString().split(",");
			}

			if(as != null) {
				checkedArray = Arrays.asList(as);
			}

			// Codes come out in styleArray order, not selection order, and a comma follows only
			// the first two codes appended: names at indexes 7, 2 and 5 give "2,5,7"; a single
			// pick at index 4 gives "4,".
			int ind = 0;
			for(int i = 1; i < styleArray.length(); i++) {
				try {
					// checkedArray is non-null here because an empty style already returned above.
					if(checkedArray.contains(styleArray.getString(i))) {
						style += String.valueOf(i);
						if(ind < 2) {
							style += ",";
							ind++;
						}
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			String regCode = "";
			// Reverse lookup: the first index from 1 whose text equals the chosen region; regCode
			// stays "" if nothing matches.
			for(int i = 1; i < addrArray.length(); i++) {
				try {
					if(region.equals(addrArray.getString(i))) {
						regCode = String.valueOf(i);
						break;
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			String rel = "";
			for(int i = 1; i < religionArray.length(); i++) {
				try {
					if(religion.equals(religionArray.getString(i))) {
							rel = String.valueOf(i);
							break;
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			String bodyCode = "";
			// Must search the same gender-specific list that built the dialog, or the index would
			// point into the other list.
			if(gender.equals("남자")) {
				for(int i = 1; i < maleArray.length(); i++) {
					try {
						if(body.equals(maleArray.getString(i))) {
							bodyCode = String.valueOf(i);
							break;
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				for(int i = 1; i < femaleArray.length(); i++) {
					try {
						if(body.equals(femaleArray.getString(i))) {
							bodyCode = String.valueOf(i);
							break;
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
			}

			String drinkCode = "";
			for(int i = 1; i < drinkArray.length(); i++) {
				try {
					if(drink.equals(drinkArray.getString(i))) {
						drinkCode = String.valueOf(i);
						break;
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			// Any text other than exactly "흡연" sends "N".
			String smokingCode = "N";
			if(smoking.equals("흡연")) {
				smokingCode = "Y";
			} else {
				smokingCode = "N";
			}

			// Carrier, phone number and app version come from PhoneInfo; googleAdId may still be
			// "" if the ad task has not finished. The response is handled under code 10006.
			String postData = WebDataObject.joinDetail(
					myApplication.readMemberUid(),
					PhoneInfo.GetSimOperatorName(this),
					PhoneInfo.GetPhoneNumber(this),
					PhoneInfo.getVersion(this),
					googleAdId,
					nickName,
					birthday,
					job,
					height,
					blood,
					gen,
					style,
					regCode,
					rel,
					bodyCode,
					drinkCode,
					smokingCode);

			httpManager.sendRequest(WebProtocol.getJoinUrl(this), postData, 10006);
			break;
		case R.id.txtHelp:
			Intent intentHelp = new Intent(MemberJoinDetailActivity.this, MemberHelpActivity.class);
			// "P" is passed through KEY_TYPE to pick the help content shown by MemberHelpActivity.
			intentHelp.putExtra(MemberHelpActivity.KEY_TYPE, "P");
			startActivity(intentHelp);
			MemberJoinDetailActivity.this.overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			break;
		}
	}
	
	/**
	 * Walks the twelve fields in a fixed order, giving each filled one a check icon; the first
	 * empty field gets a cancel icon and throws, jumping to the catch, which disables submit and
	 * greys it. Fields after the first empty one keep whatever icon they had. Only when all twelve
	 * are filled is the button enabled with btn_ok. Because the throw is control flow, a stack
	 * trace prints every time a field is empty.
	 */
	private void checkFieldValues() {
		try {
			if(edtGender.length() > 0) {
				imgCheckGender.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckGender.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtNickName.length() > 0) {
				imgCheckNickname.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckNickname.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtBirthday.length() > 0) {
				imgCheckBirthday.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtJob.length() > 0) {
				imgCheckJob.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckJob.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtRegion.length() > 0) {
				imgCheckRegion.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckRegion.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}

			if(edtBlood.length() > 0) {
				imgCheckBlood.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckBlood.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtHeight.length() > 0) {
				imgCheckHeight.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckHeight.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtReligion.length() > 0) {
				imgCheckReligion.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckReligion.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtBody.length() > 0) {
				imgCheckBody.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckBody.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtSmoking.length() > 0) {
				imgCheckSmoking.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtDrinking.length() > 0) {
				imgCheckDrinking.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			if(edtStyle.length() > 0) {
				imgCheckStyle.setImageResource(R.drawable.ic_check);
			} else {
				imgCheckStyle.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			
			btnSummit.setEnabled(true);
			btnSummit.setBackgroundResource(R.drawable.btn_ok);
		} catch(Exception e) {
			e.printStackTrace();
			btnSummit.setEnabled(false);
			btnSummit.setBackgroundResource(R.drawable.btn_gray);
		}
	}

	@Override
	public void onJsonResult_HTTP(String json, int what) {
		Message msg = m_Handler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("data", json);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Built during field initialisation with the no-argument constructor, so it binds to the
	 * looper of the thread constructing the activity, the main thread. In each case, any
	 * exception, including malformed JSON or missing keys, prints and uploads the raw body through
	 * sendErrorLog.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data;
			String strData;
			JSONObject json;
			
			switch(msg.what) {
			// 10004 is the nickname duplicate check sent from the 3000 editor callback.
			case 10004:
				data = msg.getData();
				strData = data.getString("data");

				try {
					json = new JSONObject(strData);

					String code = json.getString("return_code");
					
					// 상세프로필 등록에 따른 최종 사용자 입력항목 체크
					checkFieldValues();

					// "S000" is the success code tested by all three response cases.
					if(code.equals("S000")) {
						imgCheckNickname.setImageResource(R.drawable.ic_check);
						
						// Only the nickname editor sends this request, so nicknameEditorDialog is
						// set; it closes only when the name is accepted, and on rejection the
						// field is cleared so the user must enter another.
						if(nicknameEditorDialog.isShowing()) {
							nicknameEditorDialog.dismiss();
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						}
					} else {
						imgCheckNickname.setImageResource(R.drawable.ic_cancel);
						edtNickName.setText("");
					}
					
					
					// 메시지 처리
					if(!json.isNull("msg")) {
						JSONObject msgObject = json.getJSONObject("msg");
						MessageManager.getInstance().show(MemberJoinDetailActivity.this, null, msgObject, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(strData);
				}
				break;
			// 10005 carries the option lists and, when present, the saved profile.
			case 10005:
				data = msg.getData();
				strData = data.getString("data");
				
				try {
					json = new JSONObject(strData);
					String code = json.getString("return_code");
					

					if(code.equals("S000")) {
						// Assigned one after another; a missing key throws and leaves the later
						// fields null, so the click handlers that guard on null stay inert for
						// those.
						styleArray = json.getJSONArray("style");
						drinkArray = json.getJSONArray("drink");
						religionArray = json.getJSONArray("religion");
						addrArray = json.getJSONArray("addr");
						heightObject = json.getJSONObject("height");
						JSONObject bodyObject = json.getJSONObject("body");
						femaleArray = bodyObject.getJSONArray("female");
						maleArray = bodyObject.getJSONArray("male");
						
						// Replaces the calendar year bounds used by later birthday taps.
						if(!json.isNull("birth")) {
							JSONObject birthObject = json.getJSONObject("birth");
							maxYear = birthObject.getString("min");
							minYear = birthObject.getString("max");
						}
						
						JSONObject myInfoObject = null;
						// "myinfo" holds saved answers as codes that index the arrays just loaded,
						// the inverse of the submit lookups; any "sex" other than "M" is shown as
						// female.
						if(!json.isNull("myinfo")) {
							myInfoObject = json.getJSONObject("myinfo");
							
							String gender, nickname, birthday, jobStr, addr, blood, height, religion, body, smoking, drink, style;
							gender = myInfoObject.getString("sex");
							nickname = myInfoObject.getString("nickname");
							birthday = myInfoObject.getString("birthday");
							jobStr = myInfoObject.getString("job");
							addr = myInfoObject.getString("addr");
							blood = myInfoObject.getString("blood");
							height = myInfoObject.getString("height");
							religion = myInfoObject.getString("religion");
							body = myInfoObject.getString("body");
							smoking = myInfoObject.getString("smoking");
							drink = myInfoObject.getString("drink");
							style = myInfoObject.getString("style");
							
							if(gender != null && gender.equals("M")) {
								edtGender.setText("남자");
							} else {
								edtGender.setText("여자");
							}
							edtNickName.setText(nickname);
							edtBirthday.setText(birthday);
							edtJob.setText(jobStr);
							
							// For example, addr "3" shows addrArray element 3, the text the region
							// dropdown lists at zero-based position 2. An out-of-range or
							// non-numeric code throws and stops the prefill at that point.
							int addrIndex = Integer.valueOf(addr);
							edtRegion.setText(addrArray.getString(addrIndex));

							
							// Display adds "형" to the code; submit strips it again.
							edtBlood.setText(blood + "형");
							edtHeight.setText(height);
							
							int religionIndex = Integer.valueOf(religion);
							edtReligion.setText(religionArray.getString(religionIndex));
							
							
							int bodyIndex = Integer.valueOf(body);
							if(gender != null && gender.equals("M")) {
								edtBody.setText(maleArray.getString(bodyIndex));
							} else {
								edtBody.setText(femaleArray.getString(bodyIndex));
							}
							
							// Y or N
							if(smoking.equals("Y")) {
								edtSmoking.setText("흡연");
							} else {
								edtSmoking.setText("비흡연");
							}
							
							int drinkIndex = Integer.valueOf(drink);
							edtDrinking.setText(drinkArray.getString(drinkIndex));

							// Style codes are comma-separated indexes; empty pieces are skipped
							// and a comma follows the pieces at positions 0 and 1 only, so "2,5,7"
							// becomes three names joined by two commas.
							String[] xx = style.split(",");
							String text = "";
							for(int a = 0; a < xx.length; a++) {
								String tempData = xx[a];
								if(tempData != null && tempData.length() > 0) {
									int styleIndex = Integer.valueOf(tempData);
									text += styleArray.getString(styleIndex);
									if(a < 2) {
										text += ",";
									}
								}
							}
							
							edtStyle.setText(text);
							
							// 상세프로필 등록에 따른 최종 사용자 입력항목 체크
							checkFieldValues();
						}
					} else {
						// 메시지 처리
						if(!json.isNull("msg")) {
							JSONObject msgObject = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberJoinDetailActivity.this, null, msgObject, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(strData);
				}
				break;
			// 10006 is the final submit from the submit button.
			case 10006:
				data = msg.getData();
				strData = data.getString("data");
				
				try {
					json = new JSONObject(strData);
					String code = json.getString("return_code");

					// A returned tmp_uid is stored whenever present, even when the return code is
					// not success, so later requests use it.
					if(!json.isNull("tmp_uid")) {
						String tmp_uid = json.getString("tmp_uid");
						myApplication.writeMemberUid(tmp_uid);
					}
					

					if(code.equals("S000")) {
						String sex = "F";
						// Gender is re-read from the field and passed on as "M" or "F" for the
						// photo step.
						String gender = edtGender.getText().toString();
						if(gender.equals("남자")) {
							sex = "M";
						} else {
							sex = "F";
						}
						
						Intent intent = new Intent(MemberJoinDetailActivity.this, MemberJoinPhotoActivity.class);
						intent.putExtra(MemberJoinPhotoActivity.KEY_GENDER, sex);
						startActivity(intent);
						MemberJoinDetailActivity.this.overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						// Finishing takes this screen off the back stack once the photo step has
						// started.
						MemberJoinDetailActivity.this.finish();
					} else {
						// 메시지 처리
						if(!json.isNull("msg")) {
							JSONObject msgObject = json.getJSONObject("msg");
							MessageManager.getInstance().show(MemberJoinDetailActivity.this, null, msgObject, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					myApplication.sendErrorLog(strData);
				}
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Mirrors the back button: starts MemberJoinActivity and finishes, then lets the default
		// back handling run.
		Intent intentBack = new Intent(MemberJoinDetailActivity.this, MemberJoinActivity.class);
		startActivity(intentBack);
		MemberJoinDetailActivity.this.overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		MemberJoinDetailActivity.this.finish();
		super.onBackPressed();
	}
}
