/*
 * Shows a title-less, centered dialog that lists the permission groups (phone, storage, location)
 * the caller flagged and lets the user request them or open the app's system settings page. The
 * caller sets the three flags and an IPermission listener before showing it, and onStart shows or
 * hides each group's layout from those flags. The request button and a confirmed double back press
 * both notify the listener and dismiss the dialog, while a single back press only shows a toast.
 * HTTP replies go through m_Handler the way they do in other screens, though nothing in this class
 * sends a request.
 */
package com.lanteria.gumsabba;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class PermissionAllDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener, IHttpCallback {

	/**
	 * Request codes offered to callers for their permission requests; this class does not use them
	 * itself.
	 */
	public static final int PERMISSION_PHONE_STATE = 5050;
	public static final int PERMISSION_STORAGE = 5051;
	public static final int PERMISSION_LOCATION = 5052;
	
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private Context context = null;
	
	private ImageView imgPermission = null;
	private TextView txtPermission = null;
	private TextView txtSetting = null;
	private Button btnRequest = null;
	private LinearLayout layoutPhone = null;
	private LinearLayout layoutStorage = null;
	private LinearLayout layoutLocation = null;
	
	private IPermission listener = null;
	
	/**
	 * Read in onStart, so they must be set before show(); a later change shows up only at the next
	 * onStart.
	 */
	private boolean permissionPhone = false;
	private boolean permissionStorage = false;
	private boolean permissionLocation = false;
	
	/**
	 * Window in milliseconds within which a second back press counts as a confirmation.
	 */
	private final long FINSH_INTERVAL_TIME = 2000; // 뒤로가기 두번 종료 간격 2초
	/**
	 * Time of the last unconfirmed back press; it starts at 0, so the very first press always
	 * falls outside the window.
	 */
	private long backPressedTime = 0;           // 처음 눌린 뒤로가기 버튼 시간
	
	public PermissionAllDialog(Context context) {
		super(context);
		
		this.context = context;
		
		// Title Bar에 기본으로 표시되는 제목 없앤다
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Dialog Window 배경이 transparent 가 아니면 Dialog width 화면 꽉치도록 조절이 안됨
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Dialog Window 위치 잡아준다
		getWindow().setGravity(Gravity.CENTER);
		
		// setContentView comes after requestWindowFeature because window features must be
		// requested before content is added.
		setContentView(R.layout.dialog_permission_all);
		
		myApplication = SuperApplication.getInstance();
		httpManager = new HttpManager(context);
		httpManager.setOnHttpCallback(this);
		
		// typeface and scrollView are fields declared at the end of the class; the typeface is
		// also set directly on btnRequest below.
		typeface = MatrixUtil.changeFont(context);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		MatrixUtil.setGlobalFont(context, scrollView);
		
		imgPermission = (ImageView)findViewById(R.id.imgPermission);
		txtPermission = (TextView)findViewById(R.id.txtPermission);
		txtSetting = (TextView)findViewById(R.id.txtSetting);
		txtSetting.setOnClickListener(this);
		txtSetting.setPaintFlags(txtSetting.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		btnRequest = (Button)findViewById(R.id.btnRequest);
		btnRequest.setTypeface(typeface);
		btnRequest.setOnClickListener(this);
		
		layoutPhone = (LinearLayout)findViewById(R.id.layoutPhone);
		layoutStorage = (LinearLayout)findViewById(R.id.layoutStorage);
		layoutLocation = (LinearLayout)findViewById(R.id.layoutLocation);
		
		setOnKeyListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener is notified before dismiss, so it runs while the dialog is still showing.
		case R.id.btnRequest:
			if (listener != null) {
				listener.onPermissionRequestOk();
			}
			dismiss();
			break;
	
			case R.id.txtSetting :
				// Opens this app's details page in system settings, with FLAG_ACTIVITY_NEW_TASK
				// because context may not be an activity. If that launch throws, the general
				// application settings list is opened instead, and a failure there is not caught.
				try {
					  Intent intent = new Intent();
					  intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					  Uri uri = Uri.fromParts("package", context.getPackageName(), null);
					  intent.setData(uri);
					  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  context.startActivity(intent);
				} catch(Exception e) {
					e.printStackTrace();
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					Uri uri = Uri.fromParts("package", context.getPackageName(), null);
					intent.setData(uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			break;
		}
	}
	
	@Override
	public void onJsonResult_HTTP(String result, int requestCode) {
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
	
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}
	
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Bundle data = null;
			String strResult = "";
			
			switch (msg.what) {
			
			// Only request code 10000 is handled: the reply's msg object is shown whatever
			// return_code is, and other codes are ignored.
			case 10000 :
				
				data = msg.getData();
				strResult = data.getString("data");
				
				try {
					JSONObject _json = new JSONObject(strResult);
					
					String return_code = _json.getString("return_code");
					if (return_code.equals("S000")) {
						
					}
					
					// 메시지 실행하기.
					if (!_json.isNull("msg")) {
						JSONObject msgJson = _json.getJSONObject("msg");
						MessageManager.getInstance().show(context, null, msgJson, 0);
					}
					
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
	
	/**
	 * Runs each time the dialog is shown, so each group's visibility follows the flags current at
	 * that moment.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if (isPermissionPhone()) {
			layoutPhone.setVisibility(View.VISIBLE);
		} else {
			layoutPhone.setVisibility(View.GONE);
		}
		
		if (isPermissionStorage()) {
			layoutStorage.setVisibility(View.VISIBLE);
		} else {
			layoutStorage.setVisibility(View.GONE);
		}
		
		if (isPermissionLocation()) {
			layoutLocation.setVisibility(View.VISIBLE);
		} else {
			layoutLocation.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 리스너 설정
	 * @param listener
	 */
	public void setListener(IPermission listener) {
		this.listener = listener;
	}
	
	public boolean isPermissionPhone() {
		return permissionPhone;
	}

	public void setPermissionPhone(boolean permissionPhone) {
		this.permissionPhone = permissionPhone;
	}

	public boolean isPermissionStorage() {
		return permissionStorage;
	}

	public void setPermissionStorage(boolean permissionStorage) {
		this.permissionStorage = permissionStorage;
	}

	public boolean isPermissionLocation() {
		return permissionLocation;
	}

	public void setPermissionLocation(boolean permissionLocation) {
		this.permissionLocation = permissionLocation;
	}

	/**
	 * Consumes every key event by returning true, so default back handling never dismisses the
	 * dialog. A BACK press within 2000 ms of the last recorded one calls onPermissionBackKey and
	 * dismisses; otherwise the time is recorded and a toast is shown. Example: presses at t=10000
	 * and t=11500 differ by 1500 ms, so the second dismisses; a second press at t=13000 differs by
	 * 3000 ms and only restarts the timer.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				long tempTime = System.currentTimeMillis();
				long intervalTime = tempTime - backPressedTime;
				// The 0 <= check turns away a negative interval, such as after the system clock
				// moves back.
				if (0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime) {
					if (listener != null) {
						listener.onPermissionBackKey();
					}
					
					dialog.dismiss();
				} else {
					backPressedTime = tempTime;
					Toast.makeText(context, context.getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
				}
			}
		}
		return true;
	}
	
	/**
	 * Declared here but assigned in the constructor.
	 */
	private Typeface typeface = null;
	private ScrollView scrollView = null;

}
