/*
 * Shows a title-less dialog with one text field and No/Yes buttons, and forces the soft keyboard
 * open while it is being built. Callers set a return code, title, hint and button labels after
 * construction. Yes passes that code and the typed text to the IEditorDialogListener, and both
 * buttons hide the keyboard. setDelayShow takes effect only through onStart, which sleeps for that
 * delay before the dialog starts.
 */
package com.lanteria.gumsabba;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperEditorDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Return codes passed back unchanged as the first argument of onEditorClickYes, so one
	 * listener can tell which field was edited, e.g. 3000 for a nickname prompt.
	 */
	public static final int RETURN_NICKNAME 	 	= 3000;
	public static final int RETURN_JOB 	 			= 3001;
	
	private Context context 						= null;
	
	private TextView txtTitle						= null;

	private EditText edtInput						= null;
	
	private LinearLayout layoutOk					= null;
	
	private LinearLayout layoutConfirm				= null;
	private Button btnConfirmNo 					= null;
	private Button btnConfirmYes					= null;
	
	/**
	 * Set by setReturnType; it stays 0 if the caller never sets it.
	 */
	private int customType 							= 0;
	private long delayTime							= 0;
	private IEditorDialogListener listener			= null;
	
	public SuperEditorDialog(Context context) {
		super(context);
		this.context = context;
		
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_editor);
		
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(typeface);
		
		edtInput = (EditText) findViewById(R.id.edtInput);
		// Focus is requested so that the keyboard forced open below types into this field.
		edtInput.requestFocus();
		
		layoutOk = (LinearLayout) findViewById(R.id.layoutOk);
		
		layoutConfirm = (LinearLayout) findViewById(R.id.layoutConfirm);
		btnConfirmNo = (Button) findViewById(R.id.btnConfirmNo);
		btnConfirmNo.setTypeface(typeface);
		btnConfirmNo.setOnClickListener(this);
		
		btnConfirmYes = (Button) findViewById(R.id.btnConfirmYes);
		btnConfirmYes.setTypeface(typeface);
		btnConfirmYes.setOnClickListener(this);
		
		InputMethodManager imm = ( InputMethodManager ) context.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 1);
	}
	
	public void setReturnType(int type){
		customType = type;
	}
	
	public int getReturnType(){
		return customType;
	}

	public void setOnEditorListener(IEditorDialogListener listener){
		this.listener = listener;
	}
	
	public void setTxtTitle(String msg){
		txtTitle.setText(msg);
	}
	
	public void setDelayShow(long t){
		delayTime = t;
	}
	
	public void setConfirmYesText(String msg){
		btnConfirmYes.setText(msg);
	}
	
	public void setConfirmNoText(String msg){
		btnConfirmNo.setText(msg);
	}
	
	public void setHintText(String msg){
		if(edtInput != null){
			edtInput.setHint(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnConfirmNo:
			// Hides the keyboard before dismissing, since the constructor forced it open.
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
			this.dismiss();
			break;
		case R.id.btnConfirmYes:
			// The listener runs before the keyboard is hidden, and it may receive an empty string.
			// This branch does not dismiss the dialog.
			if(listener != null){
				listener.onEditorClickYes(customType, edtInput.getText().toString());
			}

			InputMethodManager imm2 = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
			break;
		}
	}
	
	@Override
	protected void onStart() {
		try {
			// Blocks the calling thread for delayTime milliseconds, so a value from setDelayShow
			// postpones the dialog's start; 0 returns at once.
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		super.onStart();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Returning false without calling super skips Dialog's own touch handling, which is where
    	// a touch outside the window would cancel the dialog.
    	return false;
	}
	
}
