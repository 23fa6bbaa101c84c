/*
 * Runs the detailed step of member sign-up: a form of twelve profile fields, each filled through a
 * picker or editor dialog instead of being typed in directly. onCreate sends request 10005, whose
 * reply fills the option lists and, when it has them, restores earlier answers. Each dialog
 * reports back through a listener method keyed by the return type it was given; that method writes
 * the field, sets its check icon and reruns checkFieldValues to enable or disable the submit
 * button. Submitting turns the labels back into list positions and sends request 10006, and a
 * successful reply opens the photo step. All HTTP replies pass through onJsonResult_HTTP into a
 * main-looper Handler that switches on the request code.
 */
package com.lanteria.gumsabba.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.ICalendarDialogListener;
import com.lanteria.gumsabba.interfaces.IDropdownDialogListener;
import com.lanteria.gumsabba.interfaces.IEditorDialogListener;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INumberPickerDialogListener;
import com.lanteria.gumsabba.interfaces.ITiledDialogListener;
import com.lanteria.gumsabba.item.SuperCalendarDialog;
import com.lanteria.gumsabba.item.SuperDropdownDialog;
import com.lanteria.gumsabba.item.SuperEditorDialog;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.item.SuperNumberPickerDialog;
import com.lanteria.gumsabba.item.SuperTiledDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, HTTP callback and listener for five dialog kinds. The int return
 * type passed to a dialog is what tells the matching callback which field to fill.
 */
public class MemberJoinDetailActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, IDropdownDialogListener,
																		  IEditorDialogListener, ICalendarDialogListener, INumberPickerDialogListener, ITiledDialogListener
{	
	// Instances =========================
	private SuperApplication myApplication = null;
		
	// UI Variables ======================
	private ImageButton btnBack = null;
	/**
	 * The field texts are the only record of the answers. The submit handler reads them back and
	 * maps labels to codes, so a label that matches no list entry is sent as an empty code.
	 */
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
	
	/**
	 * Each icon shows ic_check or ic_cancel for its field. The dialog callbacks set one icon at a
	 * time, and checkFieldValues sets them in form order.
	 */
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
			
	// Variables =========================
	private HttpManager httpManager = null;
	/**
	 * Filled on an I/O thread by the advertising ID fetch started in onCreate. It stays empty
	 * until that fetch succeeds, and the submit request sends whatever value it holds at that
	 * moment.
	 */
	private String googleAdId = "";
	
	/**
	 * These lists stay null until a successful 10005 response. The region, religion, drinking
	 * and body handlers do nothing while they are null; the style handler relies on its try block.
	 */
	private JSONArray styleArray = null;
	/**
	 * As with the other lists here, position 0 is never shown in a dialog. A label's position in
	 * its array is the code exchanged with the server, so the label at position 3 is sent as "3"
	 * and a stored "3" is shown as that label.
	 */
	private JSONArray drinkArray = null;
	private JSONArray religionArray = null;
	private JSONArray addrArray = null;
	/**
	 * Holds the strings "min", "max", "male" and "female", each parsed as an int when the height
	 * picker opens.
	 */
	private JSONObject heightObject = null;
	/**
	 * Body-type labels from the "body" object of the 10005 reply. The body dropdown and the submit
	 * lookup choose between the two lists by whether the gender text is exactly "남자".
	 */
	private JSONArray femaleArray = null;
	private JSONArray maleArray = null;
	
	/**
	 * Kept as fields so the result callbacks can dismiss them. The nickname dialog is closed only
	 * from the 10004 reply handler after the server accepts the name; the job dialog is closed
	 * directly in onEditorClickYes.
	 */
	private SuperEditorDialog nicknameEditorDialog = null;
	private SuperEditorDialog jobEditorDialog = null;

	/**
	 * Birth-year bounds for the calendar, kept as strings and parsed each time the birthday field
	 * is tapped. These defaults apply until a 10005 reply with a "birth" object replaces them.
	 */
	private String minYear = "1972";
	private String maxYear = "1997";
	
	/**
	 * Wires every form view to this activity, starts the advertising ID fetch and the permission
	 * request, and ends by sending request 10005, so the option lists and any saved answers arrive
	 * later through m_Handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_member_join_detail);

		// 인스턴스 생성
		myApplication = SuperApplication.getInstance();		

		// Http 설정
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// 버튼 설정
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		edtGender = (EditText)findViewById(R.id.edtGender);
		edtGender.setOnClickListener(this);
		edtNickName = (EditText)findViewById(R.id.edtNickName);
		edtNickName.setOnClickListener(this);
		edtJob = (EditText)findViewById(R.id.edtJob);
		edtJob.setOnClickListener(this);
		edtBirthday = (EditText)findViewById(R.id.edtBirthday);
		// TYPE_NULL keeps the soft keyboard from opening on these fields, so a tap only opens the
		// matching dialog. Gender, nickname and job keep the input type from their layout.
		edtBirthday.setInputType(InputType.TYPE_NULL);
		edtBirthday.setOnClickListener(this);
		edtRegion = (EditText)findViewById(R.id.edtRegion);
		edtRegion.setInputType(InputType.TYPE_NULL);
		edtRegion.setOnClickListener(this);
		edtBlood = (EditText)findViewById(R.id.edtBlood);
		edtBlood.setInputType(InputType.TYPE_NULL);
		edtBlood.setOnClickListener(this);
		edtHeight = (EditText)findViewById(R.id.edtHeight);
		edtHeight.setInputType(InputType.TYPE_NULL);
		edtHeight.setOnClickListener(this);
		edtReligion = (EditText)findViewById(R.id.edtReligion);
		edtReligion.setInputType(InputType.TYPE_NULL);
		edtReligion.setOnClickListener(this);
		edtBody = (EditText)findViewById(R.id.edtBody);
		edtBody.setInputType(InputType.TYPE_NULL);
		edtBody.setOnClickListener(this);
		edtSmoking = (EditText)findViewById(R.id.edtSmoking);
		edtSmoking.setInputType(InputType.TYPE_NULL);
		edtSmoking.setOnClickListener(this);
		edtDrinking = (EditText)findViewById(R.id.edtDrinking);
		edtDrinking.setInputType(InputType.TYPE_NULL);
		edtDrinking.setOnClickListener(this);
		edtStyle = (EditText)findViewById(R.id.edtStyle);
		edtStyle.setInputType(InputType.TYPE_NULL);
		edtStyle.setOnClickListener(this);
		btnSummit = (Button)findViewById(R.id.btnSummit);
		btnSummit.setOnClickListener(this);
		
		imgCheckGender = (ImageView)findViewById(R.id.imgCheckGender);
		imgCheckNickname = (ImageView)findViewById(R.id.imgCheckNickname);
		imgCheckBirthday = (ImageView)findViewById(R.id.imgCheckBirthday);
		imgCheckJob = (ImageView)findViewById(R.id.imgCheckJob);
		imgCheckRegion = (ImageView)findViewById(R.id.imgCheckRegion);
		imgCheckBlood = (ImageView)findViewById(R.id.imgCheckBlood);
		imgCheckHeight = (ImageView)findViewById(R.id.imgCheckHeight);
		imgCheckReligion = (ImageView)findViewById(R.id.imgCheckReligion);
		imgCheckBody = (ImageView)findViewById(R.id.imgCheckBody);		
		imgCheckSmoking = (ImageView)findViewById(R.id.imgCheckSmoking);
		imgCheckDrinking = (ImageView)findViewById(R.id.imgCheckDrinking);
		imgCheckStyle = (ImageView)findViewById(R.id.imgCheckStyle);
		
		txtHelp = (TextView)findViewById(R.id.txtHelp);
		txtHelp.setOnClickListener(this);

		// 구글 광고 아이디(GAID 가져오기)
		Observable<String> observable = Observable.fromCallable(() -> {
			googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
			return googleAdId;
		});
		// The callable writes googleAdId itself, so the success consumer can be empty. An error is
		// only printed, and the field keeps its empty default.
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
					.subscribe(s -> {}, Throwable::printStackTrace);

		// 마시멜로 버전부터 체크
    	if (MatrixUtil.isMarshmallow())
    	{    		
    		// API 30 and above asks for READ_PHONE_NUMBERS; older versions ask for
    		// READ_PHONE_STATE. Both branches use request code 1001, which
    		// onRequestPermissionsResult checks, and nothing is requested when the permission is
    		// already granted.
    		if (Build.VERSION.SDK_INT >= 30)
    		{
    			// Android 11 이상에서는 READ_PHONE_NUMBERS 권한을 요청한다.
    			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
    			{
    				// 권한 체크
        			String[] PERMISSIONS = {Manifest.permission.READ_PHONE_NUMBERS};
        			
        			// 권한 요청
        			ActivityCompat.requestPermissions(this, PERMISSIONS, 1001);
    			}
    		}
    		else
    		{
    			// Android 11 미만에서는 READ_PHONE_STATE 권한을 요청한다.
    			// 전화번호 권한
    			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
    			{
    				// 권한 체크
        			String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
        			
        			// 권한 요청
        			ActivityCompat.requestPermissions(this, PERMISSIONS, 1001);
    			}
    		}        		
    	}
    	
		// 가입 정보를 보내 정보를 가져오고(정보가 있을시) 없으면 디폴트 값을 가져온다.
		String params = WebDataObject.customParamsActAndTmpUid("join_desc", myApplication.readMemberUid());
		// The request carries the action "join_desc" and the member UID stored in the application.
		// Its reply is tagged 10005 and handled in m_Handler.
		httpManager.sendRequest(WebProtocol.getJoinUrl(this), params, 10005);
	}

	/**
	 * Only the first entry of grantResults is checked, matching the single permission requested in
	 * onCreate. An empty result array leaves the activity open.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 권한 요청 결과 처리
		if (requestCode == 1001)
		{
			// 권한을 하나라도 거부하면 서비스를 이용할 수 없다.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
				
				// Closes with the same right-slide animation as the back button, but without
				// opening MemberJoinActivity.
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			}
		}
	}
	
	/**
	 * Receives dropdown choices. Each case number matches the setReturnType value used in onClick
	 * for that field, so a new dropdown needs the same number in both places. An empty selection
	 * sets ic_cancel, and every case ends in checkFieldValues so the submit button follows the
	 * change.
	 */
	@Override
	public void onClickItem(int return_type, String selected_item)
	{
		switch (return_type)
		{
			// 성별
			case 12299:
				edtGender.setText(selected_item);
				
				if (selected_item.length() > 0)
					imgCheckGender.setImageResource(R.drawable.ic_check);
				else imgCheckGender.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
				
			// 지역
			case 12301:
				edtRegion.setText(selected_item);
				
				if (selected_item.length() > 0)
					imgCheckRegion.setImageResource(R.drawable.ic_check);
				else imgCheckRegion.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
				
			// 혈액형
			case 12401:
				edtBlood.setText(selected_item);
				
				if (selected_item.length() > 0)
					imgCheckBlood.setImageResource(R.drawable.ic_check);
				else imgCheckBlood.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
				
			// 종교
			case 12402:
				edtReligion.setText(selected_item);
				
				if (selected_item.length() > 0)
					imgCheckReligion.setImageResource(R.drawable.ic_check);
				else imgCheckReligion.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
				
			// 체형
			case 12403:
				edtBody.setText(selected_item);
				
				if (selected_item.length() > 0)
					imgCheckBody.setImageResource(R.drawable.ic_check);
				else imgCheckBody.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
				
			// 흡연
			case 12404:
				edtSmoking.setText(selected_item);
				
				if (selected_item.length() > 0)
					imgCheckSmoking.setImageResource(R.drawable.ic_check);
				else imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
				
			// 음주
			case 12405:
				edtDrinking.setText(selected_item);
				
				if (selected_item.length() > 0)
					imgCheckDrinking.setImageResource(R.drawable.ic_check);
				else imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
		}
	}

	/**
	 * 3000 comes from the nickname dialog and 3001 from the job dialog, as set in onClick.
	 */
	@Override
	public void onEditorClickYes(int return_type, String edited_text)
	{
		switch (return_type)
		{
			// 닉네임
			case 3000:
				// The nickname is shown at once, but its dialog stays open. The 10004 reply either
				// dismisses the dialog and keeps the name, or clears the field when the server
				// rejects it.
				String params = WebDataObject.checkNickname(edited_text);
    			httpManager.sendRequest(WebProtocol.getJoinUrl(this), params, 10004);
				edtNickName.setText(edited_text);
				break;
				
			// 직업
			case 3001:
				if (jobEditorDialog.isShowing())
				{
					// After dismissal the soft keyboard is toggled, the same step the 10004
					// handler takes for the nickname dialog.
					jobEditorDialog.dismiss();
					((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
				
				edtJob.setText(edited_text);
				
				if (edited_text.length() > 0)
					imgCheckJob.setImageResource(R.drawable.ic_check);
				else imgCheckJob.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
		}
	}

	/**
	 * Only return type 4000, set on the birthday calendar, is handled. The date string is stored
	 * as given and is split on "-" when the calendar is reopened.
	 */
	@Override
	public void onCalendarClickYes(int return_type, String selected_date)
	{
		switch (return_type)
		{
			case 4000:
				edtBirthday.setText(selected_date);
				
				if (selected_date.length() > 0)
					imgCheckBirthday.setImageResource(R.drawable.ic_check);
				else imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
		}
	}

	/**
	 * The height picker also uses return type 4000. It reports through this separate listener
	 * interface, so the calendar callback above never sees it.
	 */
	@Override
	public void onNumberPickerClickYes(int return_type, String picker_value)
	{
		switch (return_type)
		{
			case 4000:
				edtHeight.setText(picker_value);
				
				if (edtHeight.length() > 0)
					imgCheckHeight.setImageResource(R.drawable.ic_check);
				else imgCheckHeight.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();
				break;
		}
	}

	/**
	 * Receives the style tile selection under return type 5000. onClick and the submit code both
	 * split this text on commas to recover the chosen labels.
	 */
	@Override
	public void onTitledClickYes(int return_type, String selected_item)
	{
		switch (return_type)
		{
			case 5000:
				edtStyle.setText(selected_item);
				
				if (edtStyle.length() > 0)
					imgCheckStyle.setImageResource(R.drawable.ic_check);
				else imgCheckStyle.setImageResource(R.drawable.ic_cancel);
				
				checkFieldValues();				
				break;
		}
	}

	/**
	 * Dispatches every tap. Field taps open the matching dialog, seeded with the current text so
	 * the last choice is preselected; btnSummit validates and sends the form; btnBack and txtHelp
	 * navigate away.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// 뒤로가기
			case R.id.btnBack:
				// Going back reopens MemberJoinActivity explicitly instead of returning through
				// the back stack, the same as onBackPressed does.
				startActivity(new Intent(this, MemberJoinActivity.class));
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
				finish();
				break;
				
			// 닉네임
			case R.id.edtNickName:
				// A new dialog is created on each tap and stored in the field, so the 10004 reply
				// dismisses this particular instance.
				nicknameEditorDialog = new SuperEditorDialog(this);
				nicknameEditorDialog.setReturnType(3000);
				nicknameEditorDialog.setOnEditorListener(this);
				nicknameEditorDialog.setTxtTitle("닉네임");
				nicknameEditorDialog.setHintText("금사빠에서 사용하는 이름입니다.");
				nicknameEditorDialog.show();
				break;
				
			// 사는 지역
			case R.id.edtRegion:
				// Skipped until the 10005 reply has filled addrArray. The dropdown lists positions
				// 1 onward, so addrArr[0] holds position 1; an array of 18 entries shows 17
				// choices. The current label, if any, is preselected.
				if (addrArray == null) break;
				String[] addrArr = new String[addrArray.length() - 1];
            	for (int i = 1; i < addrArray.length(); i++)
            	{
            		try
            		{
            			addrArr[i - 1] = addrArray.getString(i);
            		}
            		catch (JSONException e)
            		{
            			e.printStackTrace();
            		}
            	}
            	
            	SuperDropdownDialog dropAddrDialog = new SuperDropdownDialog(this);
            	dropAddrDialog.setDialogListener(this);
            	dropAddrDialog.setReturnType(12301);
            	dropAddrDialog.setCustomTitle("지역");
            	dropAddrDialog.setItems(addrArr);
            	
            	if (edtRegion.getText().toString().length() > 0) dropAddrDialog.setSelectedText(edtRegion.getText().toString());
            	
            	dropAddrDialog.show();
				break;
				
			// 직업 수정
			case R.id.edtJob:
				jobEditorDialog = new SuperEditorDialog(this);
				jobEditorDialog.setReturnType(3001);
				jobEditorDialog.setOnEditorListener(this);
				jobEditorDialog.setTxtTitle("직업");
				jobEditorDialog.setHintText("회사원, 교사, 학생, 무직");
				jobEditorDialog.show();
				break;
				
			// 생년월일
			case R.id.edtBirthday:
				try
				{
					// Calendar months are zero-based, so the allowed range runs from midnight on 1
					// January of minYear to midnight on 31 December of maxYear.
					Calendar minCal = Calendar.getInstance();
					minCal.set(Integer.parseInt(minYear), 0, 1, 0, 0, 0);

					Calendar maxCal = Calendar.getInstance();
					maxCal.set(Integer.parseInt(maxYear), 11, 31, 0, 0, 0);

					// With the defaults 1972 and 1997, the midpoint 1984.5 rounds to 1985 and one
					// is added to give 1986. With month 4 (zero-based, as the restore path below
					// also subtracts one) and day 15, an empty field opens on 15 May 1986.
					int selectYear = Math.round((Float.parseFloat(minYear) + Float.parseFloat(maxYear)) / 2) + 1;
					int selectMonth = 4;
					int selectDay = 15;
					
					if (edtBirthday.length() > 0)
					{
						// A saved birthday such as "1990-03-21" gives year 1990, month 2 after
						// subtracting one, and day 21. Text with fewer than three parts or with
						// non-digits throws, is caught below, and no calendar opens.
						String[] birthArr = edtBirthday.getText().toString().split("-");
						
						selectYear = Integer.parseInt(birthArr[0]);
						selectMonth = Integer.parseInt(birthArr[1]) - 1;
						selectDay = Integer.parseInt(birthArr[2]);
					}

					SuperCalendarDialog calendarDialog = new SuperCalendarDialog(this);
					calendarDialog.setReturnType(4000);
					calendarDialog.setOnCalendarListener(this);
					calendarDialog.setTxtTitle("생년월일");
					calendarDialog.setDate(minCal.getTimeInMillis(), maxCal.getTimeInMillis(), selectYear, selectMonth, selectDay);
					calendarDialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}				
				break;
				
			// 키
			case R.id.edtHeight:
				try
				{
					// Height defaults differ by gender, so the picker will not open until a gender
					// is chosen. The return here leaves onClick just as the break would.
					if (edtGender.getText().toString().length() == 0)
					{
						SuperNoticeDialog dialog = new SuperNoticeDialog(this);
						dialog.setDialogType(1);
						dialog.setTxtTitle("");
						dialog.setMessage("성별을 먼저 선택하세요.");
						dialog.show();
						
						return;
					}
					
					// All four height values arrive as strings. If heightObject is still null or a
					// value is not numeric, the exception is caught below and no picker opens.
					int minHeight = Integer.parseInt(heightObject.getString("min"));
	            	int maxHeight = Integer.parseInt(heightObject.getString("max"));
	            	// Only the exact label "남자" picks the male default; any other gender text uses
	            	// the female one. An existing height entry overrides the default as the
	            	// starting value.
	            	int defaultHeight = (edtGender.getText().toString().equals("남자")) ? Integer.parseInt(heightObject.getString("male")) : Integer.parseInt(heightObject.getString("female"));
	            	int selectHeight = (edtHeight.length() > 0) ? Integer.parseInt(edtHeight.getText().toString()) : defaultHeight;
				
					SuperNumberPickerDialog numberPickerDialog = new SuperNumberPickerDialog(this);
					numberPickerDialog.setOnNumberPickerListener(this);
					numberPickerDialog.setReturnType(4000);
					numberPickerDialog.setTxtTitle("키");
					numberPickerDialog.setPickerValue(minHeight, maxHeight, selectHeight);
					numberPickerDialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}			
				break;
				
			// 혈액형
			case R.id.edtBlood:
				// Blood type, gender and smoking options come from local string resources, not
				// from the 10005 reply, so they are available before that reply arrives.
				String[] bloodArr = getResources().getStringArray(R.array.blood_array);
            	SuperDropdownDialog dropBloodDialog = new SuperDropdownDialog(this);
            	dropBloodDialog.setDialogListener(this);
            	dropBloodDialog.setReturnType(12401);
            	dropBloodDialog.setCustomTitle("혈액형");
            	dropBloodDialog.setItems(bloodArr);
            	
            	if (edtBlood.getText().toString().length() > 0) dropBloodDialog.setSelectedText(edtBlood.getText().toString());
            	
            	dropBloodDialog.show();
				break;
				
			// 성별
			case R.id.edtGender:
				String[] genderArr = getResources().getStringArray(R.array.gender_array);
            	SuperDropdownDialog dropGenderDialog = new SuperDropdownDialog(this);
            	dropGenderDialog.setDialogListener(this);
            	dropGenderDialog.setReturnType(12299);
            	dropGenderDialog.setCustomTitle("성별");
            	dropGenderDialog.setItems(genderArr);
            	
            	if (edtGender.getText().toString().length() > 0) dropGenderDialog.setSelectedText(edtGender.getText().toString());
            	
            	dropGenderDialog.show();
				break;
				
			// 체형
			case R.id.edtBody:
				// Body types come from separate male and female lists, so a gender must be chosen
				// first. As with the other server lists, position 0 is left out of the dialog.
				if (edtGender.getText().toString().length() == 0)
				{
					SuperNoticeDialog dialog = new SuperNoticeDialog(this);
					dialog.setDialogType(1);
					dialog.setTxtTitle("");
					dialog.setMessage("성별을 먼저 선택하세요.");
					dialog.show();
					
					return;
				}
				
				if (maleArray == null || femaleArray == null) break;
				String[] bodyArr;
            	if (edtGender.getText().toString().equals("남자"))
            	{
            		bodyArr = new String[maleArray.length() - 1];
            		for (int i = 1; i < maleArray.length(); i++)
                	{
                		try
                		{
                			bodyArr[i - 1] = maleArray.getString(i);
                		}
                		catch (JSONException e)
                		{
                			e.printStackTrace();
                		}
                	}
            	}
            	else
            	{
            		bodyArr = new String[femaleArray.length() - 1];
            		for (int i = 1; i < femaleArray.length(); i++)
                	{
                		try
                		{
                			bodyArr[i - 1] = femaleArray.getString(i);
                		}
                		catch (JSONException e)
                		{
                			e.printStackTrace();
                		}
                	}
            	}
            	
            	SuperDropdownDialog dropBodyDialog = new SuperDropdownDialog(this);
            	dropBodyDialog.setDialogListener(this);
            	dropBodyDialog.setReturnType(12403);
            	dropBodyDialog.setCustomTitle("체형");
            	dropBodyDialog.setItems(bodyArr);
            	
            	if (edtBody.getText().toString().length() > 0) dropBodyDialog.setSelectedText(edtBody.getText().toString());
            	
            	dropBodyDialog.show();
				break;
				
			// 종교
			case R.id.edtReligion:
				// Uses the same copy from position 1 onward as the region list. The chosen label
				// is turned back into its position by the submit code.
				if (religionArray == null) break;
				String[] religionArr = new String[religionArray.length() - 1];
            	for (int i = 1; i < religionArray.length(); i++)
            	{
            		try
            		{
            			religionArr[i - 1] = religionArray.getString(i);
            		}
            		catch (JSONException e)
            		{
            			e.printStackTrace();
            		}
            	}
            	SuperDropdownDialog dropReligionDialog = new SuperDropdownDialog(this);
            	dropReligionDialog.setDialogListener(this);
            	dropReligionDialog.setReturnType(12402);
            	dropReligionDialog.setCustomTitle("종교");
            	dropReligionDialog.setItems(religionArr);
            	
            	if (edtReligion.getText().toString().length() > 0) dropReligionDialog.setSelectedText(edtReligion.getText().toString());
            	
            	dropReligionDialog.show();
				break;
				
			// 흡연
			case R.id.edtSmoking:
				String[] smokingArr = getResources().getStringArray(R.array.smoking_array);
            	SuperDropdownDialog dropSmokingDialog = new SuperDropdownDialog(this);
            	dropSmokingDialog.setDialogListener(this);
            	dropSmokingDialog.setReturnType(12404);
            	dropSmokingDialog.setCustomTitle("흡연");
            	dropSmokingDialog.setItems(smokingArr);
            	
            	if (edtSmoking.getText().toString().length() > 0) dropSmokingDialog.setSelectedText(edtSmoking.getText().toString());
            	
            	dropSmokingDialog.show();
				break;
				
			// 음주
			case R.id.edtDrinking:
				// Drinking labels are copied the same way from position 1 onward. Their positions
				// become the drink code on submit.
				if (drinkArray == null) break;
				String[] drinkArr = new String[drinkArray.length() - 1];
            	for (int i = 1; i < drinkArray.length(); i++)
            	{
            		try
            		{
            			drinkArr[i - 1] = drinkArray.getString(i);
            		}
            		catch (JSONException e)
            		{
            			e.printStackTrace();
            		}
            	}
            	SuperDropdownDialog dropDrinkingDialog = new SuperDropdownDialog(this);
            	dropDrinkingDialog.setDialogListener(this);
            	dropDrinkingDialog.setReturnType(12405);
            	dropDrinkingDialog.setCustomTitle("음주");
            	dropDrinkingDialog.setItems(drinkArr);
            	
            	if (edtDrinking.getText().toString().length() > 0) dropDrinkingDialog.setSelectedText(edtDrinking.getText().toString());
            	
            	dropDrinkingDialog.show();
				break;
				
			// 스타일
			case R.id.edtStyle:
				try
				{
					// Splits the current text on commas so the tile dialog can mark the labels
					// chosen earlier. An empty field passes a null list.
					String[] savedArray = (edtStyle.length() > 0) ? edtStyle.getText().toString().split(",") : null;
					List<String> savedList = (savedArray != null) ? Arrays.asList(savedArray) : null;
					
	            	// The tiles are the style labels from position 1 onward, laid out in three
	            	// columns by setColumnCount.
	            	String[] styleArr = new String[styleArray.length() - 1];
	            	for (int i = 1; i < styleArray.length(); i++)
	            	{
	            		try
	            		{
	            			styleArr[i - 1] = styleArray.getString(i);
	            		}
	            		catch (JSONException e)
	            		{
	            			e.printStackTrace();
	            		}
	            	}
	            	
	            	SuperTiledDialog tiledDialog = new SuperTiledDialog(this);
	            	tiledDialog.setOnTiledListener(this);
	            	tiledDialog.setReturnType(5000);
	            	tiledDialog.setTxtTitle("스타일");
	            	tiledDialog.setColumnCount(3, styleArr);
	            	tiledDialog.setSelectedItems(savedList);
	            	tiledDialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			// 다음단계
			case R.id.btnSummit:
				// 성별
            	String sex = edtGender.getText().toString();
            	// Fields are checked in a fixed order, and the first empty one shows a toast and
            	// stops the submit. This order is not the same as in checkFieldValues, which
            	// follows the form layout.
            	if (sex.length() == 0)
            	{
            		Toast.makeText(this, "성별을 입력해주세요", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 닉네임
            	String nickname = edtNickName.getText().toString();
            	if (nickname.length() == 0)
            	{
            		Toast.makeText(this, "닉네임을 입력해주세요", Toast.LENGTH_SHORT).show();
            		return;
            	}          	
            	// 생년월일
            	String birthday = edtBirthday.getText().toString();
            	if (birthday.length() == 0)
            	{
            		Toast.makeText(this, "출생년도를 입력해주세요", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 사는지역
            	String addr = edtRegion.getText().toString();
            	if (addr.length() == 0)
            	{
            		Toast.makeText(this, "지역을 입력해주세요", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 직업
            	String job = edtJob.getText().toString();
            	if (job.length() == 0)
            	{
            		Toast.makeText(this, "직업을 입력해주세요", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 키
            	String height = edtHeight.getText().toString();
            	if (height.length() == 0)
            	{
            		Toast.makeText(this, "키를 입력해주세요", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 혈액형
            	String blood = edtBlood.getText().toString().replace("형", "");
            	// The blood label has just had the "형" suffix, which the 10005 restore appends,
            	// removed, so the server receives the label without it.
            	if (blood.length() == 0)
            	{
            		Toast.makeText(this, "혈액형을 입력해주세요.", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 종교
            	String rel = edtReligion.getText().toString();
            	if (rel.length() == 0)
            	{
            		Toast.makeText(this, "종교를 입력해주세요.", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 체형
            	String body = edtBody.getText().toString();
            	if (body.length() == 0)
            	{
            		Toast.makeText(this, "체형을 입력해주세요.", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 음주
            	String drink = edtDrinking.getText().toString();
            	if (drink.length() == 0)
            	{
            		Toast.makeText(this, "음주를 입력해주세요.", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 흡연
            	String smk = edtSmoking.getText().toString();
            	if (smk.length() == 0)
            	{
            		Toast.makeText(this, "흠연을 입력해주세요.", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// Any gender label other than "남자" is sent as "F".
            	String gender = "";
            	if (sex.equals("남자")) gender = "M";
            	else gender = "F";
            	
            	// Gender is stored in the application before the style check, so a submit stopped
            	// by an empty style has still written it.
            	myApplication.writeMemberGender(gender);
            	
            	String style = "";
            	// 스타일
            	String textStyle = edtStyle.getText().toString();
            	if (textStyle.length() == 0)
            	{
            		Toast.makeText(this, "스타일을 입력해주세요", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	// 스타일
            	String[] arrStyle = null;
            	if (edtStyle.length() > 0)
            		arrStyle = edtStyle.getText().toString().split(",");
            	List<String> arrStyleList = null;
            	if (arrStyle != null)
            		arrStyleList = Arrays.asList(arrStyle);
            	
            	// Walks the style list from position 1 and appends the position of each selected
            	// label, with a comma after the first two matches only; choosing the labels at
            	// positions 2, 5 and 7 yields "2,5,7". Positions come out in list order, not in
            	// the order the labels appear in the field.
            	int index = 0;
            	for (int i = 1; i < styleArray.length(); i++)
            	{
            		try
            		{
            			if (arrStyleList.contains(styleArray.getString(i)))
            			{
            				style += String.valueOf(i);
                    		if (index < 2)
                    		{
                    			style += ",";
                    			index++;
                    		}
            			}
            		}
            		catch (JSONException e)
            		{
            			e.printStackTrace();
            		}
            	}
            	// 지역
            	String region = "";
            	// Each label is turned back into the position of its first match from position 1
            	// on. A label found in no list leaves its code empty, and it is sent that way.
            	for (int i = 1; i < addrArray.length(); i++)
            	{
            		try
            		{
            			if (addr.equals(addrArray.getString(i)))
            			{
            				region = String.valueOf(i);
            				break;
            			}
            		}
            		catch (JSONException e)
            		{
            			e.printStackTrace();
            		}
            	}
            	// 종교
            	String religion = "";
            	for (int i = 1; i < religionArray.length(); i++)
            	{
            		try
            		{
            			if (rel.equals(religionArray.getString(i)))
            			{
            				religion = String.valueOf(i);
            				break;
            			}
            		}
            		catch (JSONException e)
            		{
            			e.printStackTrace();
            		}
            	}
            	// 체형
            	String bodyType = "";
            	// The same gender test as the body dropdown decides which body list supplies the
            	// position.
            	if (sex.equals("남자"))
            	{
            		for (int i = 1; i < maleArray.length(); i++)
                	{
                		try
                		{
                			if (body.equals(maleArray.getString(i)))
                			{
                				bodyType = String.valueOf(i);
                				break;
                			}
                		}
                		catch (JSONException e)
                		{
                			e.printStackTrace();
                		}
                	}
            	}
            	else
            	{
            		for (int i = 1; i < femaleArray.length(); i++)
                	{
                		try
                		{
                			if (body.equals(femaleArray.getString(i)))
                			{
                				bodyType = String.valueOf(i);
                				break;
                			}
                		}
                		catch (JSONException e)
                		{
                			e.printStackTrace();
                		}
                	}
            	}
            	
            	// 음주
            	String drinking = "";
            	for (int i = 1; i < drinkArray.length(); i++)
            	{
            		try
            		{
            			if (drink.equals(drinkArray.getString(i)))
            			{
            				drinking = String.valueOf(i);
            				break;
            			}
            		}
            		catch (JSONException e)
            		{
            			e.printStackTrace();
            		}
            	}
            	
            	String smoke = "";
            	// Only the exact label "흡연" is sent as "Y"; any other smoking label becomes "N".
            	if (smk.equals("흡연")) smoke = "Y";
            	else smoke = "N";
            	
            	// 최종 전송 데이터			
				String sendInfo = WebDataObject.joinDetail(myApplication.readMemberUid(), "", "", PhoneInfo.getVersion(this), googleAdId,
						nickname, birthday, job, height, blood, gender, style, region, religion, bodyType, drinking, smoke);
	            		
				// Sends the stored member UID, the app version from PhoneInfo, the advertising ID
				// and every code built above. The reply is handled under 10006.
				httpManager.sendRequest(WebProtocol.getJoinUrl(this), sendInfo, 10006);
				break;
				
			case R.id.txtHelp :
				// Opens QuestionActivity with KEY_TYPE "P". Unlike the back path, this activity
				// stays open beneath it.
				Intent i = new Intent(this, QuestionActivity.class);
				i.putExtra(QuestionActivity.KEY_TYPE, "P");
				startActivity(i);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
				break;
		}	
	}
	
	// 값 입력 확인
	private void checkFieldValues()
	{
		// Walks the fields in form order and marks each filled one with ic_check. The first empty
		// field gets ic_cancel and throws, which jumps to the catch that disables the submit
		// button; icons for later fields keep whatever they showed before. Only when all twelve
		// fields have text is the button enabled with the btn_ok background.
		try
		{
			// 성별
			if (edtGender.length() <= 0)
			{
				imgCheckGender.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckGender.setImageResource(R.drawable.ic_check);
			
			// 닉네임
			if (edtNickName.length() <= 0)
			{
				imgCheckNickname.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckNickname.setImageResource(R.drawable.ic_check);
			
			// 생년월일
			if (edtBirthday.length() <= 0)
			{
				imgCheckBirthday.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckBirthday.setImageResource(R.drawable.ic_check);
			
			// 직업
			if (edtJob.length() <= 0)
			{
				imgCheckJob.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckJob.setImageResource(R.drawable.ic_check);
			
			// 사는 지역
			if (edtRegion.length() <= 0)
			{
				imgCheckRegion.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckRegion.setImageResource(R.drawable.ic_check);
			
			// 혈액형
			if (edtBlood.length() <= 0)
			{
				imgCheckBlood.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckBlood.setImageResource(R.drawable.ic_check);
			
			// 키
			if (edtHeight.length() <= 0)
			{
				imgCheckHeight.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckHeight.setImageResource(R.drawable.ic_check);
			
			// 종교
			if (edtReligion.length() <= 0)
			{
				imgCheckReligion.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckReligion.setImageResource(R.drawable.ic_check);
			
			// 체형
			if (edtBody.length() <= 0)
			{
				imgCheckBody.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckBody.setImageResource(R.drawable.ic_check);
			
			// 흡연
			if (edtSmoking.length() <= 0)
			{
				imgCheckSmoking.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckSmoking.setImageResource(R.drawable.ic_check);
			
			// 음주
			if (edtDrinking.length() <= 0)
			{
				imgCheckDrinking.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckDrinking.setImageResource(R.drawable.ic_check);
			
			// 스타일
			if (edtStyle.length() <= 0)
			{
				imgCheckStyle.setImageResource(R.drawable.ic_cancel);
				throw new Exception("");
			}
			imgCheckStyle.setImageResource(R.drawable.ic_check);
			
			// 사진다음 버튼 활성화			
			btnSummit.setEnabled(true);
			btnSummit.setBackgroundResource(R.drawable.btn_ok);
		}
		catch (Exception e)
		{
			// The thrown exception carries no message; reaching this block only means some field
			// is empty.
			e.printStackTrace();
			
			// 사진다음 버튼 비활성화
			btnSummit.setEnabled(false);
			btnSummit.setBackgroundResource(R.drawable.btn_gray);
		}
	}
	
	/**
	 * Created on the main looper, so HTTP replies are parsed and applied to the views on the UI
	 * thread whatever thread delivers them. msg.what is the request code that was passed to
	 * sendRequest.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			String strMsg = "";
			
			switch (msg.what)
			{
				// 닉네임 중복 체크
	            case 10004 :
	            	strMsg = msg.getData().getString("data");
	            	
	            	try
	            	{
	            		JSONObject result = new JSONObject(strMsg);
	            		String retCode = result.getString("return_code");
	            		
	            		// 입력값 체크
	            		checkFieldValues();
	            		
	            		// 닉네임 체크
	            		if (retCode.equals("S000"))
	            		{
	            			// Acceptance only changes the icon and closes the dialog;
	            			// onEditorClickYes already put the name in the field.
	            			imgCheckNickname.setImageResource(R.drawable.ic_check);
	            			
	            			if (nicknameEditorDialog.isShowing())
	            			{
	            				nicknameEditorDialog.dismiss();
	            				((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	            			}
	            		}
	            		else
	            		{
	            			// Rejection clears the field, so the next checkFieldValues call marks
	            			// the nickname as missing.
	            			imgCheckNickname.setImageResource(R.drawable.ic_cancel);
	            			
	            			// 사용 불가능한 닉네임일 경우 지우고 재입력하도록 유도한다.
	            			edtNickName.setText("");
	            		}
	            		
	            		// 메시지 출력
	            		if (!result.isNull("msg"))
	            		{
	            			// Any "msg" object is shown through MessageManager, whether the name
	            			// was accepted or not.
	            			JSONObject msg_obj = result.getJSONObject("msg");
	            			MessageManager.getInstance().show(MemberJoinDetailActivity.this, null, msg_obj, 0);
	            		}
	            	}
	            	catch (Exception e)
	            	{
	            		// A reply that is not valid JSON, or that lacks return_code, ends here,
	            		// and the raw reply text is passed to sendErrorLog. The 10005 and 10006
	            		// cases handle failures the same way.
	            		e.printStackTrace();
	            		
	            		// 프로그램 에러 로그 전송하기
	    				myApplication.sendErrorLog(strMsg);
	            	}
	            	break;
	            	
            	// 가입자 정보
	            case 10005 :
	            	strMsg = msg.getData().getString("data");
	            	
	            	try
	            	{
	            		JSONObject result = new JSONObject(strMsg);
	            		String retCode = result.getString("return_code");
	            		
	            		// 가입자 상세 정보를 가져오는데 실패하였을 경우
	            		if (!retCode.equals("S000"))
	            		{
	            			// 메시지 출력
	                		if (!result.isNull("msg"))
	                		{
	                			JSONObject msg_obj = result.getJSONObject("msg");
	                			MessageManager.getInstance().show(MemberJoinDetailActivity.this, null, msg_obj, 0);
	                		}
	                		
	                		// On failure none of the lists are set, so the dropdowns backed by
	                		// server lists stay closed.
	                		return;
	            		}
	            		
	            		// 스타일이나 기타 정보
	                	styleArray = result.getJSONArray("style");
	                	drinkArray = result.getJSONArray("drink");
	                	religionArray = result.getJSONArray("religion");
	                	addrArray = result.getJSONArray("addr");
	                	heightObject = result.getJSONObject("height");
	                	JSONObject bodyObject = result.getJSONObject("body");
	                	femaleArray = bodyObject.getJSONArray("female");
	                	maleArray = bodyObject.getJSONArray("male");
	                	
	                	// 나이를 계산하여 년도가 설정되있다면 가져온다. 해당 값은 생년월일을 설정할 때 사용한다.
	                	if (!result.isNull("birth"))
	            		{
	            			JSONObject birthObject = result.getJSONObject("birth");
	            			
	            			// 최소 나이와 최대 나이를 서버에서 받아오기 때문에 최대 최소를 교환 조립해야 한다.
	            			maxYear = birthObject.getString("min");
	            			minYear = birthObject.getString("max");
	            		}	                	
	            		
	            		// 가입자 정보가 있다면 가져와서 표시한다
	                	if (!result.isNull("myinfo"))
	                	{
	                		JSONObject myInfo = result.getJSONObject("myinfo");
	                		
	                		// myinfo holds codes, not labels: sex is compared with "M", and addr,
	                		// religion, body and drink are positions in the lists just stored, so
	                		// those lists must be read before this block.
	                		String sex = myInfo.getString("sex");
	                		String nickName = myInfo.getString("nickname");
	            			String birthday = myInfo.getString("birthday");
	                		String job = myInfo.getString("job");
	            			String addr = myInfo.getString("addr");
	            			String blood = myInfo.getString("blood");
	            			String height = myInfo.getString("height");
	            			String religion = myInfo.getString("religion");
	            			String bodyType = myInfo.getString("body");
	            			String smoke = myInfo.getString("smoking");
	            			String drinking = myInfo.getString("drink");
	            			String lifeStyle = myInfo.getString("style");
	                		
	            			// 성별
	            			if (sex.equals("M")) edtGender.setText("남자");
	            			else edtGender.setText("여자");
	            			
	                		// 닉네임
	            			edtNickName.setText(nickName);
	            			
	            			// 생일
	            			edtBirthday.setText(birthday);
	            			
	                		// 직업
	            			edtJob.setText(job);
	            			
	            			// 지역
	            			int addrIndex = Integer.parseInt(addr);
	            			// A stored addr of "3" shows addrArray position 3, the same position
	            			// the submit code sends back for that label.
	            			String userArea = addrArray.getString(addrIndex);
	            			edtRegion.setText(userArea);
	            			
	            			// 혈액형
	            			edtBlood.setText(blood + "형");
	            			
	            			// 키
	            			edtHeight.setText(height);
	            			
	            			// 종교
	            			int religionIndex = Integer.parseInt(religion);
	            			String userReligion = religionArray.getString(religionIndex);
	            			edtReligion.setText(userReligion);
	            			
	            			// 체형
	            			int bodyIndex = Integer.parseInt(bodyType);
	            			if (sex.equals("M"))
	            			{
	            				// The body code is read from the male list only for "M", matching
	            				// the "남자" label written above.
	            				String userBody = maleArray.getString(bodyIndex);
	            				edtBody.setText(userBody);
	            			}
	            			else
	            			{
	            				String userBody = femaleArray.getString(bodyIndex);
	            				edtBody.setText(userBody);
	            			}
	            			
	                		// 흡연
	            			if (smoke.equals("Y")) edtSmoking.setText("흡연");
		            		else edtSmoking.setText("비흡연");
		            		
		            		// 음주
	            			int drinkIndex = Integer.parseInt(drinking);
	            			String userDrinking = drinkArray.getString(drinkIndex);
	            			edtDrinking.setText(userDrinking);
	            			
	            			// 스타일
	            			String styleName = "";
	    					// This local array shadows the styleArray field, which is why the
	    					// lookup below reaches the field through
	    					// MemberJoinDetailActivity.this.
	    					String[] styleArray = lifeStyle.split(",");
	    					for (int i = 0; i < styleArray.length; i++)
	    					{
	    						String currentStyle = styleArray[i];
	    						// Empty pieces, such as one after a trailing comma, are skipped. A
	    						// comma follows the label of a non-empty piece at index 0 or 1, so
	    						// "3,8,11" becomes the labels at positions 3, 8 and 11 joined by
	    						// commas.
	    						if (currentStyle == null || currentStyle.length() <= 0)
	    							continue;
	    						
	    						int userStyleIndex = Integer.parseInt(currentStyle);
	    						String userStyle = MemberJoinDetailActivity.this.styleArray.getString(userStyleIndex);
	    						
	    						styleName += userStyle;
	    						
	    						if (i < 2) styleName += ",";
	    					}
	    					edtStyle.setText(styleName);
	                		
	                		// 입력값 체크
	                		checkFieldValues();
	                	}
	            	}
	            	catch (Exception e)
	            	{
	            		e.printStackTrace();
	            		
	            		// 프로그램 에러 로그 전송하기
	    				myApplication.sendErrorLog(strMsg);
	            	}
	            	break;
	            	
             // 정보 전송
	            case 10006 :
	            	strMsg = msg.getData().getString("data");
	            	
	            	try
	            	{
	            		JSONObject result = new JSONObject(strMsg);
	            		String retCode = result.getString("return_code");
	            		
	            		// tmp_uid를 저장한다.
	            		if (!result.isNull("tmp_uid"))
	            		{
	            			// The returned tmp_uid is saved before the return code is checked, so
	            			// it is kept even when the reply reports a failure.
	            			String tmp_uid = result.getString("tmp_uid");
	            			myApplication.writeMemberUid(tmp_uid);
	            		}
	            		
	            		// 상세정보를 확인하였으면 사진등록 화면으로 진입한다.
	            		if (retCode.equals("S000"))
	            		{
	            			// The gender extra is rebuilt from the field text with the same "남자"
	            			// test as the submit code.
	            			String sex = edtGender.getText().toString();
	                    	String gender = (sex.equals("남자")) ? "M" : "F";
	                    	
	                		Intent intent = new Intent(MemberJoinDetailActivity.this, MemberJoinPhotoActivity.class);
	                		intent.putExtra(MemberJoinPhotoActivity.KEY_GENDER, gender);
	                		startActivity(intent);
	                		overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
	                		
	                		finish();
	            		}
	            		else
	            		{
	            			// 메시지 출력
	                		if (!result.isNull("msg"))
	                		{
	                			JSONObject msg_obj = result.getJSONObject("msg");
	                			MessageManager.getInstance().show(MemberJoinDetailActivity.this, null, msg_obj, 0);
	                		}
	            		}
	            	}
	            	catch (Exception e)
	            	{
	            		e.printStackTrace();
	            		
	            		// 프로그램 에러 로그 전송하기
	    				myApplication.sendErrorLog(strMsg);
	            	}
	            	break;
	            	
				default:
					break;
			}
		}
	};
	
	/**
	 * Wraps the reply text in a Bundle under "data" and posts it to m_Handler with the request
	 * code as msg.what, so all parsing happens in the handler.
	 */
	@Override
	public void onJsonResult_HTTP(String result, int requsetCode)
	{
		Message msg = m_Handler.obtainMessage();
        msg.what = requsetCode;

        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
	}
	
	/**
	 * Does the same as btnBack: reopens MemberJoinActivity with the right-slide animation and
	 * finishes, then lets the base class handle the press.
	 */
	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, MemberJoinActivity.class));
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		finish();
		
		super.onBackPressed();
	}
}
