/*
 * Shows a title-less dialog with a NumberPicker and No/Yes buttons. The caller sets the range and
 * start value with setPickerValue. When Yes is pressed, the caller receives the chosen number as a
 * decimal string together with its return code. Both buttons dismiss the dialog, and setDelayShow
 * delays only onStart.
 */
package com.lanteria.gumsabba;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public class SuperNumberPickerDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Return codes passed back as the listener's first argument, e.g. RETURN_HEIGHT to mark the
	 * result of a height picker.
	 */
	public static final int RETURN_HEIGHT 	 	= 4000;
	public static final int RETURN_AGE 	 	= 4001;
	
	private Context context 						= null;
	
	private TextView txtTitle						= null;
	private NumberPicker numberPicker				= null;

	private LinearLayout layoutOk					= null;
	
	private LinearLayout layoutConfirm				= null;
	private Button btnConfirmNo 					= null;
	private Button btnConfirmYes					= null;
	
	/**
	 * Set by setReturnType and reported unchanged with the picked value; it defaults to 0.
	 */
	private int customType 							= 0;
	private long delayTime							= 0;
	private INumberPickerDialogListener listener	= null;
	
	public SuperNumberPickerDialog(Context context) {
		super(context);
		this.context = context;
		
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_numpicker);
		
		Typeface typeface = MatrixUtil.changeFont(context);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(typeface);
		
		numberPicker = (NumberPicker)findViewById(R.id.numberPicker);
		
		layoutOk = (LinearLayout) findViewById(R.id.layoutOk);
		
		layoutConfirm = (LinearLayout) findViewById(R.id.layoutConfirm);
		btnConfirmNo = (Button) findViewById(R.id.btnConfirmNo);
		btnConfirmNo.setTypeface(typeface);
		btnConfirmNo.setOnClickListener(this);
		
		btnConfirmYes = (Button) findViewById(R.id.btnConfirmYes);
		btnConfirmYes.setTypeface(typeface);
		btnConfirmYes.setOnClickListener(this);
		
	}
	
	public void setReturnType(int type){
		customType = type;
	}
	
	public int getReturnType(){
		return customType;
	}

	public void setOnNumberPickerListener(INumberPickerDialogListener listener){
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
	
	/**
	 * Sets min, then max, then the value, so val should lie within [min, max]. Wrapping is turned
	 * off last, so scrolling past the maximum stops at the end rather than jumping to the minimum.
	 * NumberPicker rejects negative bounds with an IllegalArgumentException.
	 */
	public void setPickerValue(int min, int max, int val){
		numberPicker.setMinValue(min);
		numberPicker.setMaxValue(max);
		numberPicker.setValue(val);
		numberPicker.setWrapSelectorWheel(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnConfirmNo:
			// No closes the dialog without notifying the listener.
			this.dismiss();
			break;
		case R.id.btnConfirmYes:
			// "%d" formats the picked int as plain digits, e.g. 170 becomes "170".
			String strSelectedValue = String.format("%d", numberPicker.getValue());
			if(listener != null){
				listener.onNumberPickerClickYes(customType, strSelectedValue);
			}
			this.dismiss();
			
			break;
		}
	}
	
	@Override
	protected void onStart() {

		try {
			// Blocks the calling thread for the delay from setDelayShow before the dialog starts;
			// 0 returns at once.
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	
}
