/*
 * Shows a solar-calendar date picker in a transparent, title-less dialog and reports the chosen
 * date as a zero-padded year-month-day string. Callers set the title, button texts, allowed range
 * and initial date after construction, then show it. Confirming calls the ICalendarDialogListener
 * with the caller's return type, while the other button only dismisses.
 */
package com.lanteria.gumsabba;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 양력 달력을 표시해 줄수 있는 클래스
 */
public class SuperCalendarDialog extends Dialog implements View.OnClickListener
{	
	public static final int RETURN_BIRTHDAY = 4000;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public SuperCalendarDialog(Context context)
	{		
		super(context);		
		
		this.context = context;
		
		try
		{
			// setDelayShow can only run after construction, so this sleep uses the field's initial
			// value. A delay set by the caller takes effect only in onStart, so it must be set
			// before show().
			Thread.sleep(delayTime);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
    	requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 없애기
    	
    	getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));// 다이얼로그를 투명으로 설정
    	
    	setContentView(R.layout.dialog_calendar);    	
    	
    	// The font is loaded from assets on each construction and is applied only to the title.
    	Typeface commonFont = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
    	
    	txtTitle = (TextView)findViewById(R.id.txtTitle);
    	txtTitle.setTypeface(commonFont);
    	
    	datePicker = (DatePicker)findViewById(R.id.datePicker);
    	
    	layoutOk = (LinearLayout)findViewById(R.id.layoutOk);
    	
    	layoutConfirm = (LinearLayout)findViewById(R.id.layoutConfirm);
    	
    	btnConfirmNo = (Button)findViewById(R.id.btnConfirmNo);
    	btnConfirmNo.setOnClickListener(this);
    	
    	btnConfirmYes = (Button)findViewById(R.id.btnConfirmYes);
    	btnConfirmYes.setOnClickListener(this);
	}	
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Data
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private Context context = null;
	
	// UI...
	private TextView txtTitle = null;
	private DatePicker datePicker = null;
	private LinearLayout layoutOk = null;
	private LinearLayout layoutConfirm = null;
	private Button btnConfirmNo = null;
	private Button btnConfirmYes = null;
	
	// data...
	private int customType = 0;
	private long delayTime = 0;
	
	private ICalendarDialogListener listener = null;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void setReturnType(int customType)
	{
		this.customType = customType;
	}
	
	public int getReturnType() { return this.customType; }
	
	public void setOnCalendarListener(ICalendarDialogListener listener) { this.listener = listener; }
	
	public void setTxtTitle(String text) { txtTitle.setText(text); }
	
	public void setDelayShow(long delay) { delayTime = delay; }
	
	public void setConfirmYesText(String text) { btnConfirmYes.setText(text); }

	public void setConfirmNoText(String text) { btnConfirmNo.setText(text); }
	
	/**
	 * minDate and maxDate are milliseconds since the epoch, as DatePicker expects, and monthOfYear
	 * is zero-based. The range is applied before the initial date, and the null listener means
	 * changes are only read when the user confirms.
	 */
	public void setDate(long minDate, long maxDate, int year, int monthOfYear, int dayOfMonth)
	{		
		datePicker.setMinDate(minDate);
		datePicker.setMaxDate(maxDate);		
		
		datePicker.init(year, monthOfYear, dayOfMonth, null);
	}	
	
	@Override
	protected void onStart()
	{		
		// Blocks the thread calling show() for delayTime milliseconds before the dialog starts. An
		// interrupt ends the wait early and is only logged.
		try
		{
			Thread.sleep(delayTime);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		super.onStart();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnConfirmNo:
			dismiss();			
			
			break;
			
		case R.id.btnConfirmYes:
			// Each part is zero-padded. Month index 2 with day 5 becomes "-03-05", and the year is
			// padded to four digits.
			String date = String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()); // 달은 0부터 시작하므로 +1 해줌
			
			if (listener != null)
				listener.onCalendarClickYes(customType, date);
			
			dismiss();			
			
			break;
		}
	}
}
