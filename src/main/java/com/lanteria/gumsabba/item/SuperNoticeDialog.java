/*
 * A message dialog with a title, an optional icon, up to three message lines, and either a single
 * OK button or a Yes/No pair. Callers set the dialog type, the texts, the return type and the
 * listener after construction. onStart then chooses which button row is visible and hides every
 * text view that is still empty. Each button forwards the return type to its matching listener
 * method and then closes the dialog, so one listener can route answers from many notices by that
 * tag.
 */
package com.lanteria.gumsabba.item;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.util.MatrixUtil;

public class SuperNoticeDialog extends Dialog implements View.OnClickListener {

    /**
     * Tags a caller can pass to setReturnType. The dialog only hands them back through the
     * listener and never branches on them itself.
     */
    public static final int RETURN_MESSAGE_OK       = 801;
    public static final int RETURN_MESSAGE_YES      = 802;
    public static final int RETURN_GOOGLE_REVIEW    = 803;
    public static final int RETURN_ATTEND           = 804;
    public static final int RETURN_MEMBER_ID        = 810;
    public static final int RETURN_BILL             = 3003;
    public static final int RETURN_CHAT_OPEN        = 3011;

    public static final int RETURN_CHAT_EXIT        = 1001;
    public static final int RETURN_CHAT_REQ_OPEN    = 1002;

    public static final int RETURN_DELETE_LIKE_YOU  = 4018;
    public static final int RETURN_DELETE_LIKE_ME   = 4019;
    public static final int RETURN_DELETE_HIGH_YOU  = 4020;
    public static final int RETURN_DELETE_HIGH_ME   = 4021;
    public static final int RETURN_DELETE_VISITOR   = 4022;


    public static final int RETURN_PAY_10_CHECK     = 4001;
    public static final int RETURN_PAY_20_CHECK     = 4002;
    public static final int RETURN_PAY_30_CHECK     = 4003;
    public static final int RETURN_PAY_AGE_CHECK    = 4004;
    public static final int RETURN_PAY_RELIGION_CHECK = 4005;
    public static final int RETURN_PAY_AGAIN_CHECK  = 4006;

    public static final int RETURN_PAY_10_PAID        = 4007;
    public static final int RETURN_PAY_20_PAID        = 4008;
    public static final int RETURN_PAY_30_PAID        = 4009;
    public static final int RETURN_PAY_AGE_PAID       = 4010;
    public static final int RETURN_PAY_RELIGION_PAID  = 4011;
    public static final int RETURN_PAY_AGAIN_PAID     = 4012;
    public static final int RETURN_PROFILE_OPEN       = 4013;

    public static final int RETURN_SEND_HEART_CHECK   = 4014;
    public static final int RETURN_SEND_HEART_PAID    = 4015;

    public static final int RETURN_PHOTO_PAY_CHECK    = 4016;
    public static final int RETURN_PHOTO_PAY_PAID     = 4017;
    public static final int RETURN_OPEN_HIGH_ME       = 4051;  //내가 받은 호감에 대한 오픈 결제
    public static final int RETURN_SEND_RATING        = 4052;


    public static final int RETURN_QNA_HINT_CHECK     = 4053;
    public static final int RETURN_QNA_ANSWER_CHECK   = 4054;
    public static final int RETURN_QNA_ANSWER_PAID    = 4055;

    public static final int RETURN_QNA_WRITE_CHECK    = 4056;  //질문 등록 확인 창
    public static final int RETURN_QNA_WRITE_PAID     = 4057;  //질문 등록 후 선물 창

    public static final int RETURN_PROFILE_UNLOCK     = 4058;


    public static final int RETURN_BACK_LAYER         = 4059;
    public static final int RETURN_NEXT_LAYER         = 4060;
    public static final int RETURN_EVENT              = 4061;


    /**
     * Values for setDialogType. TYPE_OK shows only the OK row, and TYPE_CONFIRM shows only the
     * Yes/No row.
     */
    public static final int TYPE_OK         = 1;
    public static final int TYPE_CONFIRM    = 2;

    public static final int RETURN_APP_UPDATE = 800;

    private Context context;

    private ImageView imgIcon;
    private TextView txtTitle;
    private TextView txtMessage;
    private TextView txtSubMessage;
    private TextView txtSubMessage2;

    private RelativeLayout layoutMid;
    private View viewLine1;

    private LinearLayout layoutOk;
    private LinearLayout layoutConfirm;

    private Button btnOk;
    private Button btnConfirmNo;
    private Button btnConfirmYes;

    /**
     * Starts as TYPE_OK. Any value other than the two TYPE constants leaves both button rows at
     * their layout visibility when onStart runs.
     */
    private int noticeType;
    private int customType;
    private long delayTime;

    private INoticeDialogListener listener;

    public SuperNoticeDialog(Context context) {
        super(context);

        noticeType   = TYPE_OK;

        customType   = 0;
        delayTime    = 0;
        listener     = null;
        this.context = context;

        try {
            Thread.sleep(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_notice);

        Typeface font = MatrixUtil.changeFont(context);

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font);

        layoutMid   = (RelativeLayout) findViewById(R.id.layoutMid);
        // Hidden together with layoutMid when the title is empty.
        viewLine1   = (View)findViewById(R.id.viewLine1);

        imgIcon     = (ImageView)findViewById(R.id.imgIcon);

        txtMessage  = (TextView)findViewById(R.id.txtMessage);
        txtMessage.setTypeface(font);

        txtSubMessage = (TextView)findViewById(R.id.txtSubMessage);
        txtSubMessage.setTypeface(font);

        txtSubMessage2 = (TextView)findViewById(R.id.txtSubMessage2);
        txtSubMessage2.setTypeface(font);

        layoutOk = (LinearLayout)findViewById(R.id.layoutOk);
        layoutConfirm = (LinearLayout)findViewById(R.id.layoutConfirm);

        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setTypeface(font);
        btnOk.setOnClickListener(this);

        btnConfirmNo = (Button)findViewById(R.id.btnConfirmNo);
        btnConfirmNo.setTypeface(font);
        btnConfirmNo.setOnClickListener(this);

        btnConfirmYes = (Button)findViewById(R.id.btnConfirmYes);
        btnConfirmYes.setTypeface(font);
        btnConfirmYes.setOnClickListener(this);
    }

    public void setDialogType(int value) {
        noticeType = value;
    }

    public int getDialogType() {
        return noticeType;
    }

    public void setReturnType(int value) {
        customType = value;
    }

    public int getReturnType() {
        return customType;
    }

    /**
     * GONE is used instead of INVISIBLE, so a hidden icon also gives up its space in the layout.
     */
    public void setImgIcon(boolean isShow) {
        if (isShow) {
            imgIcon.setVisibility(View.VISIBLE);
        } else {
            imgIcon.setVisibility(View.GONE);
        }
    }

    public void setMessage(String value) {
        txtMessage.setText(value);
    }

    /**
     * The Spanned overloads keep styled text and the String overloads set plain text. Both write
     * to the same view, so the last call wins.
     */
    public void setMessage(Spanned value) {
        txtMessage.setText(value);
    }

    public void setSubMessage(String value) {
        txtSubMessage.setText(value);
    }

    public void setSubMessage(Spanned value) {
        txtSubMessage.setText(value);
    }

    public void setSubMessage2(String value) {
        txtSubMessage2.setText(value);
    }

    public void setSubMessage2(Spanned value) {
        txtSubMessage2.setText(value);
    }


    public void setOnNoticeListener(INoticeDialogListener value) {
        listener = value;
    }

    public void setTxtTitle(String value) {
        txtTitle.setText(value);
    }

    public void setDelayShow(long value) {
        delayTime = value;
    }

    public void setOkText(String value) {
        btnOk.setText(value);
    }

    public void setConfirmYesText(String value) {
        btnConfirmYes.setText(value);
    }

    public void setConfirmNoText(String value) {
        btnConfirmNo.setText(value);
    }

    /**
     * In every branch the listener runs before dismiss, while the dialog is still showing. Without
     * a listener, each button only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                if (listener != null) {
                    listener.onClickOk(customType);
                }
                dismiss();
                break;

            case R.id.btnConfirmNo:
                if (listener != null) {
                    listener.onClickNo(customType);
                }
                dismiss();
                break;

            case R.id.btnConfirmYes:
                if (listener != null) {
                    listener.onClickYes(customType);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onStart() {

        // Visibility is set here, just before the window appears, so setDialogType and the text
        // setters may be called in any order after construction.
        if (getDialogType() == TYPE_OK) {
            layoutOk.setVisibility(View.VISIBLE);
            layoutConfirm.setVisibility(View.GONE);

        } else if (getDialogType() == TYPE_CONFIRM) {
            layoutOk.setVisibility(View.GONE);
            layoutConfirm.setVisibility(View.VISIBLE);
        }
        // length() counts the characters currently in the view. An untitled dialog drops the whole
        // title area and its divider. Nothing in this class makes these views visible again, so if
        // the same instance is shown again after text is set, they stay hidden.
        if (txtTitle.length() == 0) {
            layoutMid.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
        }
        if (txtMessage.length() == 0) {
            txtMessage.setVisibility(View.GONE);
        }
        if (txtSubMessage.length() == 0) {
            txtSubMessage.setVisibility(View.GONE);
        }
        if (txtSubMessage2.length() == 0) {
            txtSubMessage2.setVisibility(View.GONE);
        }

        // Called after the visibility changes, so the first frame already shows the chosen button
        // row and the collapsed empty fields.
        super.onStart();
    }
}
