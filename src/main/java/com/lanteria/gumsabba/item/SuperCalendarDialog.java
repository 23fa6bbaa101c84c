/*
 * Date-picking dialog: the caller sets a return type, a listener, a title and a date range, and on
 * confirm the picker's date is formatted as yyyy-MM-dd and passed to the listener together with
 * that type. Pressing No only dismisses the dialog. The picker's bounds and starting date come
 * only from setDate, so callers who need a range must call it before showing the dialog.
 */
package com.lanteria.gumsabba.item;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.ICalendarDialogListener;

public class SuperCalendarDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Context context = null;
    private TextView txtTitle = null;

    private DatePicker datePicker = null;
    private LinearLayout layoutOk = null, layoutConfirm = null;
    private Button btnConfirmNo = null, btnConfirmYes = null;

    /**
     * Public code callers can pass to setReturnType; the dialog echoes whatever type it is given
     * without interpreting it.
     */
    public static final int RETURN_BIRTHDAY = 4000;
    /**
     * The return type defaults to 0 and is passed back unchanged in onCalendarClickYes.
     */
    private int customType = 0;
    private long delayTime = 0;
    private ICalendarDialogListener listener = null;

    public SuperCalendarDialog(Context context) {
        super(context);

        this.context = context;

        try {
            Thread.sleep(0);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }

        // The window feature is requested before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_calendar);

        // The font is loaded from assets on every construction; createFromAsset throws at this
        // point if the asset is missing.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        datePicker = (DatePicker)findViewById(R.id.datePicker);
        layoutOk = (LinearLayout)findViewById(R.id.layoutOk);
        layoutConfirm = (LinearLayout)findViewById(R.id.layoutConfirm);
        btnConfirmNo = (Button)findViewById(R.id.btnConfirmNo);
        btnConfirmNo.setOnClickListener(this);
        btnConfirmYes= (Button)findViewById(R.id.btnConfirmYes);
        btnConfirmYes.setOnClickListener(this);
    }

    public void setReturnType(int value) {
        this.customType = value;
    }

    public int getReturnType() {
        return this.customType;
    }

    public void setOnCalendarListener(ICalendarDialogListener listener){
        this.listener = listener;
    }

    /**
     * The title and button-text setters use views found in the constructor, so they work any time
     * after construction.
     */
    public void setTxtTitle(String value) {
        this.txtTitle.setText(value);
    }
    public void setDelayShow(long delay) { this.delayTime = delay; }
    public void setConfirmYesText(String value){this.btnConfirmYes.setText(value);}
    public void setConfirmNoText(String value){this.btnConfirmNo.setText(value);}

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * minTime and maxTime are epoch milliseconds, and init takes a 0-based month with no change
     * listener; for example, init(1990, 4, 15) shows 15 May 1990.
     */
    public void setDate(long minTime, long maxTime, int year, int month, int day) {
        this.datePicker.setMinDate(minTime);
        this.datePicker.setMaxDate(maxTime);
        this.datePicker.init(year, month, day, null);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnConfirmYes:{
                final int year = datePicker.getYear();
                // DatePicker months are 0-based, so 1 is added for display; May is read as 4 and
                // becomes 5.
                final int month = datePicker.getMonth()+1;
                final int day = datePicker.getDayOfMonth();

                // Zero-padded formatting turns year 1990, month 5, day 15 into "1990-05-15".
                String value = String.format("%04d-%02d-%02d", year, month, day);
                // The listener is called before dismiss; with no listener set, the chosen date is
                // dropped and the dialog simply closes.
                if(listener != null) listener.onCalendarClickYes(customType, value);
                dismiss();
            }break;

            // Cancel only closes the dialog and does not call the listener at all.
            case R.id.btnConfirmNo:
                dismiss();
                break;
        }
    }
}
