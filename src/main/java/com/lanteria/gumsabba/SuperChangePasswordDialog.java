/*
 * Collects the current password and a new one typed twice, and checks them locally against the
 * stored member password. It hands the accepted new password to an IEditorDialogListener and does
 * not save it itself. Three TextWatchers switch a check or cancel icon beside their fields as the
 * user types. The confirm button repeats the checks in order and shows a toast for the first one
 * that fails. Every current-password check calls readMemberPW afresh, on each edit and on confirm.
 */
package com.lanteria.gumsabba;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 비밀번호 변경에 사용하는 다이얼로그 클래스, 3개의 EditText 가 있다. DB 관련한 작업을 하지 않는다. 콜백 함수로 결과를 받아서 처리 할수 있다.
 */
public class SuperChangePasswordDialog extends Dialog implements View.OnClickListener
{	
	public static final int RETURN_PASSWORD = 12345;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public SuperChangePasswordDialog(Context context)
	{		
		super(context);		
		
		this.context = context;
		
		myApplication = SuperApplication.getInstance();		
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 없애기    	
    	
    	getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));// 다이얼로그를 투명으로 설정
    	
    	setContentView(R.layout.dialog_chage_password_editor);    	
    	
    	Typeface commonFont = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
    	
    	txtTitle = (TextView)findViewById(R.id.txtTitle);
    	txtTitle.setTypeface(commonFont);
    	
    	edtCurrent = (EditText)findViewById(R.id.edtCurrent);
    	edtCurrent.addTextChangedListener(currentWatcher);
    	edtCurrent.requestFocus();    	
    	
    	edtNew = (EditText)findViewById(R.id.edtNew);
    	edtNew.addTextChangedListener(newPasswordWatcher);
    	
    	edtNewConfirm = (EditText)findViewById(R.id.edtNewConfirm);
    	edtNewConfirm.addTextChangedListener(newConfirmWatcher);    
    	
    	imgCheckCurrent = (ImageView)findViewById(R.id.imgCheckCurrent);    	
    	imgCheckNew = (ImageView)findViewById(R.id.imgCheckNew);
    	imgCheckNewConfirm = (ImageView)findViewById(R.id.imgCheckNewConfirm);
    	
    	layoutOk = (LinearLayout)findViewById(R.id.layoutOk);
    	
    	layoutConfirm = (LinearLayout)findViewById(R.id.layoutConfirm);
    	
    	btnConfirmNo = (Button)findViewById(R.id.btnConfirmNo);
    	btnConfirmNo.setOnClickListener(this);
    	
    	btnConfirmYes = (Button)findViewById(R.id.btnConfirmYes);
    	btnConfirmYes.setOnClickListener(this);
    	
    	// Forces the soft keyboard open so the focused current-password field is ready for typing.
    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);   
	}	
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Data
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private SuperApplication myApplication = null;
	
	private Context context = null;
	
	// UI...
	private TextView txtTitle = null;
	private EditText edtCurrent = null;
	private EditText edtNew = null;
	private EditText edtNewConfirm = null;		
	private ImageView imgCheckCurrent = null;
	private ImageView imgCheckNew = null;
	private ImageView imgCheckNewConfirm = null;
	private LinearLayout layoutOk = null;
	private LinearLayout layoutConfirm = null;
	private Button btnConfirmNo = null;
	private Button btnConfirmYes = null;
	
	// data...
	private int customType = 0;
	
	private IEditorDialogListener listener = null;   // callback 설정
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void setReturnType(int customType)
	{
		this.customType = customType;
	}
	
	public int getReturnType() { return this.customType; }
	
	public void setOnEditorListener(IEditorDialogListener listener) { this.listener = listener; }
	
	public void setTxtTitle(String text) { txtTitle.setText(text); }
	
	public void setConfirmYesText(String text) { btnConfirmYes.setText(text); }
	
	public void setConfirmNoText(String text) { btnConfirmNo.setText(text); }
	
	@Override
	public void onClick(View v)
	{
		// Confirm runs its checks in a fixed order and stops at the first failure: wrong current
		// password, then a new password shorter than 4 characters, then a mismatch with the
		// confirmation. After any failure the dialog stays open.
		switch (v.getId())
		{
		case R.id.btnConfirmNo:
			dismiss();			
			
			break;
			
		case R.id.btnConfirmYes:
			if(!edtCurrent.getText().toString().equals(myApplication.readMemberPW()))
			{
				Toast.makeText(context, "현재 비밀번호가 틀렸습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Length counts the raw characters without trimming, so "abc" is rejected and "abcd"
			// passes.
			if(edtNew.getText().toString().length() < 4)
			{
				Toast.makeText(context, "새 비밀번호는 4자 이상이어야 합니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(edtNew.getText().toString().equals(edtNewConfirm.getText().toString()))
			{
				// The listener receives the return type from setReturnType, or 0 if it was never
				// set, together with the new password.
				if (listener != null)
					listener.onEditorClickYes(customType, edtNew.getText().toString());
				
				dismiss();
			}
			else
			{
				Toast.makeText(context, "새로 입력한 비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
			}						
			
			break;
		}
	}	
	
	@Override
	protected void onStart()
	{		
		super.onStart();
	}	
	
	/**
	 * Compares the whole field with the stored password after every edit, so the icon shows cancel
	 * until the last matching character is typed.
	 */
	private TextWatcher currentWatcher = new TextWatcher() 
	{
	    public void afterTextChanged(Editable s)
	    {
	    	if(edtCurrent.getText().toString().equals(myApplication.readMemberPW()))
			{
				imgCheckCurrent.setImageResource(R.drawable.ic_check);
			}
			else
			{
				imgCheckCurrent.setImageResource(R.drawable.ic_cancel);
			}
	    }

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};	
	
	private TextWatcher newPasswordWatcher = new TextWatcher() 
	{
	    public void afterTextChanged(Editable s)
	    {
	    	// The new-password icon is only updated while the current password matches. Otherwise
	    	// each edit of the new field shows a toast and leaves the icon as it was.
	    	if(edtCurrent.getText().toString().equals(myApplication.readMemberPW()))
			{
	    		// 4 is the same minimum length that onClick enforces on confirm.
	    		if(edtNew.getText().toString().length() >= 4)
	    		{
	    			imgCheckNew.setImageResource(R.drawable.ic_check);
	    		}
	    		else
	    		{
	    			imgCheckNew.setImageResource(R.drawable.ic_cancel);
	    		}
			}
	    	else
	    	{
	    		Toast.makeText(context, "현재 비밀번호가 틀렸습니다.", Toast.LENGTH_SHORT).show();
	    	}
	    }

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};
	
	/**
	 * Runs only when the confirm field changes, and compares the text of both fields at that
	 * moment.
	 */
	private TextWatcher newConfirmWatcher = new TextWatcher() 
	{
	    public void afterTextChanged(Editable s)
	    {
	    	if(edtNew.getText().toString().equals(edtNewConfirm.getText().toString()))
			{
				imgCheckNewConfirm.setImageResource(R.drawable.ic_check);
			}
			else
			{
				imgCheckNewConfirm.setImageResource(R.drawable.ic_cancel);
			}
	    }

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	};
}
