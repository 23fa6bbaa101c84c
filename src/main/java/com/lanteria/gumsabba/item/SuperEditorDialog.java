/*
 * A single-line text entry dialog. Yes passes the typed text, tagged with the caller's return
 * type, to the listener; No hides the keyboard and closes the dialog. The constructor builds the
 * views, focuses the input and forces the soft keyboard open. Callers then set the title, hint,
 * button labels, return type and listener. No check is done on the text here, so whatever was
 * typed, including an empty string, reaches the listener.
 */
package com.lanteria.gumsabba.item;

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

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IEditorDialogListener;

public class SuperEditorDialog extends Dialog implements View.OnClickListener {

    /**
     * Tags a caller can pass to setReturnType. They come back unchanged as the first argument of
     * onEditorClickYes.
     */
    public static final int RETURN_NICKNAME = 3000;
    public static final int RETURN_JOB      = 3001;

    private Context context;

    private TextView txtTitle;
    private EditText edtInput;

    private LinearLayout layoutOk;
    private LinearLayout layoutConfirm;

    private Button btnConfirmNo;
    private Button btnConfirmYes;

    private int customType;
    private long delayTime;

    private IEditorDialogListener listener;

    public SuperEditorDialog(Context context) {
        super(context);

        customType = 0;
        delayTime  = 0;
        listener   = null;
        this.context = context;

        try {
            Thread.sleep(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_editor);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");

        txtTitle        = (TextView)findViewById(R.id.txtTitle);

        txtTitle.setTypeface(font);

        // Focus is taken here so that the keyboard forced open below types into this field.
        edtInput        = (EditText)findViewById(R.id.edtInput);
        edtInput.requestFocus();

        layoutOk        = (LinearLayout)findViewById(R.id.layoutOk);
        layoutConfirm   = (LinearLayout)findViewById(R.id.layoutConfirm);

        btnConfirmNo    = (Button)findViewById(R.id.btnConfirmNo);
        btnConfirmNo.setTypeface(font);
        btnConfirmNo.setOnClickListener(this);

        btnConfirmYes   = (Button)findViewById(R.id.btnConfirmYes);
        btnConfirmYes.setTypeface(font);
        btnConfirmYes.setOnClickListener(this);

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void setReturnType(int value) {
        customType = value;
    }

    public int getReturnType() {
        return customType;
    }

    public void setOnEditorListener(IEditorDialogListener value) {
        listener = value;
    }

    public void setTxtTitle(String value) {
        txtTitle.setText(value);
    }

    public void setDelayShow(long value) {
        delayTime = value;
    }

    public void setConfirmYesText(String value) {
        btnConfirmYes.setText(value);
    }

    public void setConfirmNoText(String value) {
        btnConfirmNo.setText(value);
    }

    public void setHintText(String value) {
        if (edtInput != null) {
            edtInput.setHint(value);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirmNo:

                // The keyboard was opened with SHOW_FORCED, so it is hidden explicitly using the
                // field's window token before the dialog closes.
                InputMethodManager imm2 = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);

                dismiss();
                break;

            case R.id.btnConfirmYes:
                // The listener gets the text first, and then the keyboard is hidden. This path
                // does not call dismiss, so the dialog stays on screen after Yes unless something
                // else closes it.
                if (listener != null) {
                    listener.onEditorClickYes(customType, edtInput.getText().toString());
                }

                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);

                break;
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    /**
     * Returning false skips the Dialog default handling, which cancels the dialog on a touch
     * outside it. Touching outside therefore does not close the editor through this method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return false;
    }
}
