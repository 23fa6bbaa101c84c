/*
 * Builds a message dialog with either a single OK button or a No/Yes pair, plus a title, an
 * optional icon and up to three lines of text. Callers configure it through setters between
 * construction and show(). onStart reads the chosen dialog type to switch between the two button
 * rows, and it hides every text view that is still empty at that point. Each button reports the
 * caller's return code to the INoticeDialogListener, if one is set, and then dismisses the dialog.
 */
package com.lanteria.gumsabba;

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

public class SuperNoticeDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Return codes the caller picks with setReturnType. The dialog never interprets them; it only
	 * passes the chosen one to onClickOk, onClickNo or onClickYes, so the listener can branch on
	 * which prompt was answered.
	 */
	public static final int RETURN_MESSAGE_OK				= 801;
	public static final int RETURN_MESSAGE_YES				= 802;
	public static final int RETURN_GOOGLE_REVIEW		 	= 803;
	public static final int RETURN_ATTEND 					= 804;
	public static final int RETURN_APP_UPDATE 				= 800;
	public static final int RETURN_MEMBER_ID 				= 810;
	public static final int RETURN_PAY_10_CHECK 			= 4001;
	public static final int RETURN_PAY_10_PAID 				= 4007;
	public static final int RETURN_PAY_20_CHECK 			= 4002;
	public static final int RETURN_PAY_20_PAID 				= 4008;
	public static final int RETURN_PAY_30_CHECK 			= 4003;
	public static final int RETURN_PAY_30_PAID 				= 4009;
	public static final int RETURN_PAY_AGE_CHECK 			= 4004;
	public static final int RETURN_PAY_AGE_PAID 			= 4010;
	public static final int RETURN_PAY_RELIGION_CHECK 		= 4005;
	public static final int RETURN_PAY_RELIGION_PAID 		= 4011;
	public static final int RETURN_PAY_AGAIN_CHECK 			= 4006;
	public static final int RETURN_PAY_AGAIN_PAID 			= 4012;
	public static final int RETURN_PROFILE_OPEN 			= 4013;
	public static final int RETURN_SEND_HEART_CHECK 		= 4014;
	public static final int RETURN_SEND_HEART_PAID 			= 4015;
	public static final int RETURN_PHOTO_PAY_CHECK 			= 4016;
	public static final int RETURN_PHOTO_PAY_PAID 			= 4017;
	public static final int RETURN_DELETE_LIKE_YOU 			= 4018;
	public static final int RETURN_DELETE_LIKE_ME 			= 4019;
	public static final int RETURN_DELETE_HIGH_YOU 			= 4020;
	public static final int RETURN_DELETE_HIGH_ME 			= 4021;
	public static final int RETURN_DELETE_VISITOR 			= 4022;
	public static final int RETURN_BILL						= 3003;
	public static final int RETURN_QNA_HINT_CHECK			= 4053;
	public static final int RETURN_QNA_ANSWER_CHECK			= 4054;
	public static final int RETURN_QNA_ANSWER_PAID			= 4055;
	public static final int RETURN_QNA_WRITE_CHECK			= 4056;
	public static final int RETURN_QNA_WRITE_PAID			= 4057;
	public static final int RETURN_PROFILE_UNLOCK			= 4058;
	public static final int RETURN_OPEN_HIGH_ME				= 4051;
	public static final int RETURN_SEND_RATING				= 4052;
	public static final int RETURN_CHAT_EXIT				= 1001;
	public static final int RETURN_CHAT_REQ_OPEN			= 1002;
	public static final int RETURN_CHAT_OPEN				= 3011;
	public static final int RETURN_BACK_LAYER				= 4059;
	public static final int RETURN_EVENT				= 4061;
	public static final int RETURN_NEXT_LAYER				= 4060;

	
	/**
	 * Values for setDialogType. onStart shows layoutOk for TYPE_OK and layoutConfirm for
	 * TYPE_CONFIRM; any other value leaves both rows as the layout inflated them.
	 */
	public static final int TYPE_OK 		= 1;
	public static final int TYPE_CONFIRM 	= 2;
	
	private Context context 			= null;
	private ImageView imgIcon			= null;
	private TextView txtTitle			= null;
	private TextView txtMessage			= null;
	private TextView txtSubMessage		= null;
	private TextView txtSubMessage2		= null;
	private RelativeLayout layoutMid 	= null;
	private View viewLine1				= null;
	
	
	private LinearLayout layoutOk		= null;
	
	private LinearLayout layoutConfirm	= null;
	private Button btnOk 				= null;
	private Button btnConfirmNo 		= null;
	private Button btnConfirmYes		= null;
	
	/**
	 * Defaults to the single-button form, so a caller that wants Yes/No must call
	 * setDialogType(TYPE_CONFIRM) before show().
	 */
	private int noticeType 				= TYPE_OK;
	private int customType 				= 0;
	private long delayTime				= 0;
	private INoticeDialogListener listener = null;
	
	public SuperNoticeDialog(Context context) {
		super(context);
		this.context = context;
		
		try {
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_notice);
		
		// The one Typeface returned here is applied to every text view and button below.
		Typeface typeface = MatrixUtil.changeFont(context);

		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setTypeface(typeface);
		
		layoutMid = (RelativeLayout)findViewById(R.id.layoutMid);
		viewLine1 = (View)findViewById(R.id.viewLine1);
		
		imgIcon = (ImageView)findViewById(R.id.imgIcon);
		
		txtMessage = (TextView)findViewById(R.id.txtMessage);
		txtMessage.setTypeface(typeface);
		
		txtSubMessage = (TextView)findViewById(R.id.txtSubMessage);
		txtSubMessage.setTypeface(typeface);
		
		txtSubMessage2 = (TextView)findViewById(R.id.txtSubMessage2);
		txtSubMessage2.setTypeface(typeface);
		
		layoutOk = (LinearLayout)findViewById(R.id.layoutOk);
		
		layoutConfirm = (LinearLayout)findViewById(R.id.layoutConfirm);
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setTypeface(typeface);
		btnOk.setOnClickListener(this);
		
		btnConfirmNo = (Button)findViewById(R.id.btnConfirmNo);
		btnConfirmNo.setTypeface(typeface);
		btnConfirmNo.setOnClickListener(this);
		
		btnConfirmYes = (Button)findViewById(R.id.btnConfirmYes);
		btnConfirmYes.setTypeface(typeface);
		btnConfirmYes.setOnClickListener(this);
	}
	
	public void setDialogType(int type){
		noticeType = type;
	}
	
	public int getDialogType(){
		return noticeType;
	}
	
	public void setReturnType(int type){
		customType = type;
	}
	
	public int getReturnType(){
		return customType;
	}
	
	/**
	 * true shows the icon; false uses GONE, so the icon also takes no space in the layout.
	 */
	public void setImgIcon(boolean flag){
		if(flag){
			imgIcon.setVisibility(View.VISIBLE);
		}
		else{
			imgIcon.setVisibility(View.GONE);
		}
	}
	
	public void setMessage(String msg){
		txtMessage.setText(msg);
	}
	
	/**
	 * The Spanned overloads keep styling spans such as coloured or bold ranges, while the String
	 * forms set plain text.
	 */
	public void setMessage(Spanned msg){
		txtMessage.setText(msg);
	}
	
	public void setSubMessage(String msg){
		txtSubMessage.setText(msg);
	}
	
	public void setSubMessage(Spanned msg){
		txtSubMessage.setText(msg);
	}
	
	public void setSubMessage2(String msg){
		txtSubMessage2.setText(msg);
	}
	
	public void setSubMessage2(Spanned msg){
		txtSubMessage2.setText(msg);
	}
	
	public void setOnNoticeListener(INoticeDialogListener listener){
		this.listener = listener;
	}
	
	public void setTxtTitle(String msg){
		txtTitle.setText(msg);
	}
	
	public void setDelayShow(long t){
		delayTime = t;
	}
	
	public void setOkText(String msg){
		btnOk.setText(msg);
	}
	
	public void setConfirmYesText(String msg){
		btnConfirmYes.setText(msg);
	}
	
	public void setConfirmNoText(String msg){
		btnConfirmNo.setText(msg);
	}
	
	@Override
	public void onClick(View v) {
		// Every branch notifies the listener first and then dismisses, so the listener runs while
		// the dialog is still showing. Without a listener, the buttons only close the dialog.
		switch(v.getId()){
		case R.id.btnOk:
			if(listener != null){
				listener.onClickOk(customType);
			}
			this.dismiss();
			break;
		case R.id.btnConfirmNo:
			if(listener != null){
				listener.onClickNo(customType);
			}
			this.dismiss();
			break;
		case R.id.btnConfirmYes:
			if(listener != null){
				listener.onClickYes(customType);
			}
			this.dismiss();
			break;
		}
	}
	
	@Override
	protected void onStart() {
				
		// This runs on each start, so setDialogType must be called before show() to take effect.
		if(this.getDialogType() == TYPE_OK){
			layoutOk.setVisibility(View.VISIBLE);
			layoutConfirm.setVisibility(View.GONE);
		}
		else if(this.getDialogType() == TYPE_CONFIRM){
			layoutOk.setVisibility(View.GONE);
			layoutConfirm.setVisibility(View.VISIBLE);
		}
		
		// An empty title hides the whole header area and the line under it, not just the text
		// view. For example, never calling setTxtTitle leaves both GONE.
		if(txtTitle.length() == 0){
			layoutMid.setVisibility(View.GONE);
			viewLine1.setVisibility(View.GONE);
		}
		
		// Views hidden here are never set VISIBLE again, so reshowing the same instance with new
		// text keeps them hidden.
		if(txtMessage.length() == 0){
			txtMessage.setVisibility(View.GONE);
		}
		
		if(txtSubMessage.length() == 0){
			txtSubMessage.setVisibility(View.GONE);
		}
		
		if(txtSubMessage2.length() == 0){
			txtSubMessage2.setVisibility(View.GONE);
		}
		
		super.onStart();
	}
}
