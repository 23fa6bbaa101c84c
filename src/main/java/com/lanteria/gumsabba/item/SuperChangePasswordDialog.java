/*
 * Collects the current password, a new password and a confirmation of it, and passes the new
 * password to the registered listener only when all three pass their checks. Three text watchers
 * set a check or cancel icon beside each field as the user types. The current entry is compared
 * with the value read from the application singleton, and the new entries are checked for length
 * and equality. The Yes button repeats the same checks in order, so the icons are only hints and
 * onClick is what decides. Callers set the return type and listener before showing the dialog.
 */
package com.lanteria.gumsabba.item;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IEditorDialogListener;
import com.lanteria.gumsabba.util.SuperApplication;

public class SuperChangePasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * A tag a caller can pass to setReturnType. It comes back unchanged as the first argument of
     * onEditorClickYes.
     */
    public static final int RETURN_PASSWORD = 12345;

    /**
     * Supplies the stored member password. Every current-password check in this class compares
     * against readMemberPW() from this object.
     */
    private SuperApplication myApplication;
    private Context context;

    private TextView txtTitle;
    private EditText edtCurrent;
    private EditText edtNew;
    private EditText edtNewConfirm;
    private ImageView imgCheckCurrent;
    private ImageView imgCheckNew;
    private ImageView imgCheckNewConfirm;

    private LinearLayout layoutOk;
    private LinearLayout layoutConfirm;

    private Button btnConfirmNo;
    private Button btnConfirmYes;

    /**
     * Passed back to the listener so that one listener can tell which dialog answered. It stays 0
     * until setReturnType is called.
     */
    private int customType;

    private IEditorDialogListener listener;

    private TextWatcher currentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after every edit. The whole current field is compared with readMemberPW() by exact
        // string equality, so typing "1234" against a stored "1234" shows the check icon, while
        // "123" or "12345" shows the cancel icon.
        @Override
        public void afterTextChanged(Editable s) {
            String curPW = edtCurrent.getText().toString();
            String hashedPassword = myApplication.readMemberPW();
            if (curPW.equals(hashedPassword)) {
                imgCheckCurrent.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckCurrent.setImageResource(R.drawable.ic_cancel);
            }
        }
    };

    private TextWatcher newPasswordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Before the new password is judged, the current field is checked again. If it does not
        // match, a toast is shown and the new-field icon is left as it was. Each keystroke in the
        // new field shows another toast while the current field is wrong.
        @Override
        public void afterTextChanged(Editable s) {
            String curPW = edtCurrent.getText().toString();
            String hashedPassword = myApplication.readMemberPW();
            if (!curPW.equals(hashedPassword)) {
                Toast.makeText(context, "현재 비밀번호가 틀렸습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            int newPWLength = edtNew.getText().toString().length();
            // The minimum length is 4 characters. "abc" (3) gets the cancel icon and "abcd" (4)
            // gets the check icon. onClick enforces the same limit.
            if (newPWLength < 4) {
                imgCheckNew.setImageResource(R.drawable.ic_cancel);
            } else {
                imgCheckNew.setImageResource(R.drawable.ic_check);
            }
        }
    };

    private TextWatcher newConfirmWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // This watcher is attached only to the confirm field. If the new field is edited after the
        // confirm field, this icon keeps showing the earlier comparison until the confirm field
        // changes again.
        @Override
        public void afterTextChanged(Editable s) {
            if (edtNew.getText().toString().equals(edtNewConfirm.getText().toString())) {
                imgCheckNewConfirm.setImageResource(R.drawable.ic_check);
            } else {
                imgCheckNewConfirm.setImageResource(R.drawable.ic_cancel);
            }
        }
    };


    public SuperChangePasswordDialog(Context context) {
        super(context);

        // Fetched before any view is built, because the watchers read it on the first text change.
        myApplication = SuperApplication.getInstance();

        customType = 0;
        listener = null;
        this.context = context;

        // Android only accepts a window feature request made before setContentView, so this order
        // is required. The transparent background lets the layout draw its own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_chage_password_editor);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");

        txtTitle        = (TextView)findViewById(R.id.txtTitle);

        txtTitle.setTypeface(font);

        edtCurrent      = (EditText)findViewById(R.id.edtCurrent);
        // This watcher refers to imgCheckCurrent, which is only assigned further down. That works
        // because no text is entered while the constructor is running.
        edtCurrent.addTextChangedListener(currentWatcher);
        edtCurrent.requestFocus();

        edtNew          = (EditText)findViewById(R.id.edtNew);
        edtNew.addTextChangedListener(newPasswordWatcher);

        edtNewConfirm   = (EditText)findViewById(R.id.edtNewConfirm);
        edtNewConfirm.addTextChangedListener(newConfirmWatcher);

        imgCheckCurrent     = (ImageView)findViewById(R.id.imgCheckCurrent);
        imgCheckNew         = (ImageView)findViewById(R.id.imgCheckNew);
        imgCheckNewConfirm  = (ImageView)findViewById(R.id.imgCheckNewConfirm);

        layoutOk        = (LinearLayout)findViewById(R.id.layoutOk);
        layoutConfirm   = (LinearLayout)findViewById(R.id.layoutConfirm);

        btnConfirmNo    = (Button)findViewById(R.id.btnConfirmNo);
        btnConfirmNo.setOnClickListener(this);

        btnConfirmYes    = (Button)findViewById(R.id.btnConfirmYes);
        btnConfirmYes.setOnClickListener(this);

        // Forces the soft keyboard open, so the user can type straight into the focused
        // current-password field.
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

    public void setConfirmYesText(String value) {
        btnConfirmYes.setText(value);
    }

    public void setConfirmNoText(String value) {
        btnConfirmNo.setText(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirmNo:
                dismiss();
                break;

            case R.id.btnConfirmYes:
                // The checks run in a fixed order: current password, then length, then match. The
                // first failure shows its toast and returns without dismissing. For example, a
                // correct current password with "abc" as the new one stops at the length toast,
                // and the fields stay editable.
                String curPW = edtCurrent.getText().toString();
                String hashedPassword = myApplication.readMemberPW();
                if (!curPW.equals(hashedPassword)) {
                    Toast.makeText(context, "현재 비밀번호가 틀렸습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edtNew.getText().toString().length() < 4) {
                    Toast.makeText(context, "새 비밀번호는 4자 이상이어야 합니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!edtNew.getText().toString().equals(edtNewConfirm.getText().toString())) {
                    Toast.makeText(context, "새로 입력한 비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the dialog closes whether or not a listener is set. Without one, the
                // new password is not passed anywhere.
                if (listener != null) {
                    listener.onEditorClickYes(customType, edtNew.getText().toString());
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

    }
}
