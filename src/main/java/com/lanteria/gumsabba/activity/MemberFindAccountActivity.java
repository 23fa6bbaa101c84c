/*
 * Lets a user ask for their ID and password to be sent to an email address. onCreate may request a
 * phone permission used for the device ID, and the screen closes if it is refused; a TextWatcher
 * enables the send button only while the field holds a valid address. Send stores the device ID,
 * remembers the address in sentEmail and posts a find-account request tagged 10007. The reply is
 * moved to the main thread through m_Handler, which maps the return code to a dialog or toast, and
 * OK on the success dialog closes the screen.
 */
package com.lanteria.gumsabba.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PhoneInfo;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONObject;

public class MemberFindAccountActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener {
	private final long LOGO_DELAY_TIME		= 1000;
	
	private String userIdx	= "";
	private long logoDelayTime		= 0;
	/**
	 * Address captured when Send passed validation; the success message uses this rather than the
	 * field, so later edits do not change what is shown.
	 */
	private String sentEmail	= "";
    
    private HttpManager httpManager 		= null;
    private SuperApplication myApplication 	= null;

    private ImageButton btnBack		= null;
    private EditText edtEmail		= null;
	private ImageView imgCheckEmail	= null;
    private Button btnSend			= null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		logoDelayTime = System.currentTimeMillis();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_account);
		myApplication = SuperApplication.getInstance();

		// back btn
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);		
		
		edtEmail		= (EditText) findViewById(R.id.edtEmail);
		edtEmail.addTextChangedListener(emailWatcher);

		imgCheckEmail		= (ImageView) findViewById(R.id.imgCheckEmail);
		
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		// 기기 ID 식별용 권한 요청
		if (MatrixUtil.isMarshmallow())
		{
			if (Build.VERSION.SDK_INT >= 30) // R
			{
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
					
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 1001);
				}
			}
			else
			{
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "기기 ID를 식별하기 위한 필수 권한입니다.", Toast.LENGTH_SHORT).show();
					
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
				}
			}
		}

	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1001: // 기기 코드
            {
                // An empty result array, as when the request is interrupted, counts as a refusal,
                // so the screen toasts and finishes; a grant keeps it open with nothing more to
                // do.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                }
                else
                {
                    Toast.makeText(this, "서비스 이용 시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                    
                    finish();
					overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right); // 종료시 animation		
                }
            }
            break;
        }
    }	
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
		{	

			case R.id.btnBack:
			{
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right); // 종료시 animation		
			}
			break;
			
			case R.id.btnSend:
			{
				String sEmail = edtEmail.getText().toString();
				// Checked again here because the watcher only acts after an edit, so before any
				// typing the button's enabled state is whatever the layout declares.
				if (SuperApplication.isValidEmail(sEmail) == false ) // 이메일 양식 체크. 
				{
					imgCheckEmail.setImageResource(R.drawable.ic_cancel);
					Toast.makeText(this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				imgCheckEmail.setImageResource(R.drawable.ic_check);
				
				// The ID is stored locally before sending, so it is kept even if the request later
				// fails.
				String sDeviceId = PhoneInfo.GetDeviceID(this);
				myApplication.writeDeviceId(sDeviceId);
				
				String sSendData = WebDataObject.findAccount(sEmail, sDeviceId);
				sentEmail = sEmail;
				// Goes through sendJoinRequest to the join HTTPS URL rather than the member URL;
				// the tag 10007 selects the handler branch.
				httpManager.sendJoinRequest(WebProtocol.getJoinHttpsUrl(this), sSendData, 10007);
			}
			break;
			
		default:
			break;
		}
	}		

	@Override
	public void onJsonResult_HTTP(String strJson, int nType) {
		// Reposts the reply to m_Handler with nType as what and the body under "data", the key
		// handleMessage reads, so toasts and dialogs are made on the main thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = nType;
		
		Bundle bundle = new Bundle();
		bundle.putString("data", strJson);
		msg.setData(bundle);
		
		m_Handler.sendMessage(msg);
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right); // 종료시 animation		
		
		super.onBackPressed();
	}

	private TextWatcher emailWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Rechecks the whole text after every edit: an invalid address shows the cancel icon and a
		// gray, disabled button; a valid one shows the check icon and enables the button again.
		public void afterTextChanged(Editable s) {
			if (SuperApplication.isValidEmail(edtEmail.getText().toString()) == false) {
				imgCheckEmail.setImageResource(R.drawable.ic_cancel);
				btnSend.setBackgroundResource(R.drawable.btn_gray);
				btnSend.setEnabled(false);
			} else {
				imgCheckEmail.setImageResource(R.drawable.ic_check);
				btnSend.setBackgroundResource(R.drawable.btn_ok);
				btnSend.setEnabled(true);
			}
		}
	};

	@Override
	public void onClickOk(int _returnType) {
		// Only the success dialog sets 801 and this listener, so its OK is what closes the screen.
		if (_returnType == 801) { // 찾기 요청 완료 확인
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}
	
	@Override
	public void onClickYes(int _returnType) {}

	@Override
	public void onClickNo(int _returnType) {}
	
    private Handler m_Handler		= new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) 
		{
			String sResult	= "";
			switch (msg.what)
			{
				case 10007: // 아이디/비밀번호 찾기
						{
							sResult = msg.getData().getString("data");
							
							try {
								
								JSONObject joResult	= new JSONObject(sResult);
								String sReturn_code = joResult.getString("return_code");
								
								// Return codes are first mapped to an index: S000 to 0, M007 to 1,
								// M008 to 2; any other code keeps -1, matches no case below and
								// shows nothing. For example, M008 gives 2 and the toast asking
								// for an address.
								int resultCode = -1;
								switch (sReturn_code)
								{
									case "S000": resultCode = 0; break; // 정상
									case "M007": resultCode = 1; break; // 이메일 양식 오류
									case "M008": resultCode = 2; break; // 이메일이 없는경우
									default: break;
								}
								
								switch (resultCode)
								{
									case 0: // 정상 
										{
											
											// The address is the one saved when Send was pressed
											// and is set in colour through Html.fromHtml.
											String sHtml = String.format("<font color=#b35f73>%s</font> 으로 빠른 시간 내에 답변 드리도록 하겠습니다.", sentEmail);
											
											SuperNoticeDialog dialog = new SuperNoticeDialog(MemberFindAccountActivity.this);
											dialog.setDialogType(1);
											dialog.setReturnType(801);
											dialog.setOnNoticeListener(MemberFindAccountActivity.this);
											dialog.setTxtTitle("아이디/비밀번호 찾기");
											dialog.setMessage(Html.fromHtml(sHtml));
											dialog.show();
										}
										break;
										
									case 1: // 이메일 양식 오류.
										Toast.makeText(MemberFindAccountActivity.this, "이메일 형식이 틀립니다.", Toast.LENGTH_SHORT).show();
										break;
										
									case 2: // 이메일 주소 없음.
										Toast.makeText(MemberFindAccountActivity.this, "답변 받을 이메일 주소를 입력해주세요.", Toast.LENGTH_SHORT).show();
										break;
										
								}
								
							} catch (Exception e) {
								// A reply that is not JSON or lacks return_code lands here and is
								// passed raw to sendErrorLog; the screen stays as it was.
								e.printStackTrace();
								
								myApplication.sendErrorLog(sResult);
							}
							
						}
						break;
			}
		}
	};

}
