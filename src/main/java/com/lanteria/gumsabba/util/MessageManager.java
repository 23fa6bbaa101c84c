/*
 * Turns a server message JSON object into user feedback. A msg_type of "error" becomes a short
 * toast of desc1; any other type becomes a SuperNoticeDialog built from the title, description,
 * icon flag and button fields. One shared instance from getInstance keeps at most one dialog on
 * record, replacing the previous one, and remembers the last next_layer and url it saw for
 * getNextLayer and getNextUrl. For heart_lack messages or next layer "6" it handles the dialog's
 * yes button itself and opens StoreActivity.
 */
package com.lanteria.gumsabba.util;

import com.lanteria.gumsabba.activity.StoreActivity;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import org.json.JSONObject;

public class MessageManager implements INoticeDialogListener {
	
	
	/**
	 * Values compared against the next_layer field; only NEXT_LAYER_6 is tested here, where it
	 * selects the store behaviour.
	 */
	public static final String NEXT_LAYER_0="0";
	public static final String NEXT_LAYER_1="1";
	public static final String NEXT_LAYER_2="2";
	public static final String NEXT_LAYER_3="3";
	public static final String NEXT_LAYER_4="4";
	public static final String NEXT_LAYER_5="5";
	public static final String NEXT_LAYER_6="6";
	public static final String NEXT_LAYER_7="7";
	public static final String NEXT_LAYER_8="8";
	public static final String NEXT_LAYER_9="9";
	public static final String NEXT_LAYER_10="10";
	public static final String NEXT_LAYER_11="11";
	
	
	private static MessageManager appInstance;
	
	SuperNoticeDialog noticeDialog=null;
	
	private Context context=null;
	
	/**
	 * Overwritten only when a message carries next_layer, so a later message without that field
	 * keeps the earlier value; nextUrl behaves the same way with url.
	 */
	private String nextLayer="";
	
	private String nextUrl="";
	
	

	public static MessageManager getInstance() {
		if(MessageManager.appInstance==null){
			MessageManager.appInstance=new MessageManager();
		}
		return MessageManager.appInstance;
		
	}

	
	
	public void show(Context context,INoticeDialogListener listener,
			JSONObject jsonObject,int returnType) {
		
		// Defaults to a dialog that can be dismissed by the back key and by touching outside it.
		show(context,listener,jsonObject,returnType,true);
		
	}
	
	public void show(Context context,INoticeDialogListener listener,
			JSONObject jsonObject,int returnType,boolean isCancel) {
		
		try {
		
			// Kept so that onClickYes can start the store from the application context.
			this.context=context.getApplicationContext();
		  
			// msg_type is required: if it is absent, getString throws, the catch prints the trace,
			// and nothing is shown.
			String msgType = jsonObject.getString("msg_type");
			
			String buttonType = "";
			String title     = "";
			String img_flag = "";
			String desc1  = "";
			String desc2  = "";
			String no = "";
			String yes = "";
			
			
			if(!jsonObject.isNull("button_type")) {
				buttonType = jsonObject.getString("button_type");
			}
			
			if(!jsonObject.isNull("title")) {
				title = jsonObject.getString("title");
			}
			
			
			if(!jsonObject.isNull("next_layer")) {
				nextLayer = jsonObject.getString("next_layer");
			}
			
			if(!jsonObject.isNull("url")) {
				this.nextUrl = jsonObject.getString("url");
			}
			
			
			
			if(!jsonObject.isNull("img_flag")) {
				img_flag = jsonObject.getString("img_flag");
			}
			if(!jsonObject.isNull("desc1")) {
				desc1 = jsonObject.getString("desc1");
			}
			if(!jsonObject.isNull("desc2")) {
				desc2 = jsonObject.getString("desc2");
			}
			// When desc3 is present, it replaces desc2 as the sub-message text.
			if(!jsonObject.isNull("desc3")) {
				desc2 = jsonObject.getString("desc3");
			}
			if(!jsonObject.isNull("no")) {
				no = jsonObject.getString("no");
			}
			if(!jsonObject.isNull("yes")) {
				yes = jsonObject.getString("yes");
			}
			if(msgType.equals("error")) {
				Toast.makeText(context, desc1, Toast.LENGTH_SHORT).show();
										
			}
			else {
				
				// Any dialog still on record is dismissed before the new one is created, so only
				// the newest message stays on screen.
				if(noticeDialog==null) {
					noticeDialog=new SuperNoticeDialog(context);
				}
				else {
					noticeDialog.dismiss();
					noticeDialog=new SuperNoticeDialog(context);
				}
				
				final SuperNoticeDialog shownDialog=noticeDialog;
				// The listener clears the field only if it still holds this dialog, so the
				// dismissal of a replaced dialog cannot null out the one that replaced it.
				noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(noticeDialog==shownDialog) {
							noticeDialog=null;
						}
					}
				});
				
				noticeDialog.setOnNoticeListener(listener);
				noticeDialog.setReturnType(returnType);
				
				
				noticeDialog.setCancelable(isCancel);
				noticeDialog.setCanceledOnTouchOutside(isCancel);
				
				
				
				
				if(img_flag.equals("1")) {
					noticeDialog.setImgIcon(true);
				}
				else {
					noticeDialog.setImgIcon(false);
				}
				
				
				
				// lack of hearts: this manager handles "yes" itself and opens the store
				if(msgType.equals("heart_lack") || jsonObject.optString("next_layer").equals(NEXT_LAYER_6)) {
					// Replaces the caller's listener and return type, so the caller gets no
					// callback from this dialog; onClickYes here reacts to 3003.
					noticeDialog.setOnNoticeListener(this);
					noticeDialog.setReturnType(3003);
				}
				else if(msgType.equals("attend")) {
					// Attendance messages keep the caller's listener but report back with return
					// type 804.
					noticeDialog.setReturnType(804);
				}
				
				
				
				// Button type "1" gives dialog type 1 with no custom labels; any other value,
				// including empty, gives type 2 with the no and yes texts.
				if(buttonType.equals("1")) {
					noticeDialog.setDialogType(1);
				}
				else {
					noticeDialog.setDialogType(2);
					noticeDialog.setConfirmNoText(no);
					noticeDialog.setConfirmYesText(yes);
				}
				
				
				
				
				noticeDialog.setTxtTitle(title);
				noticeDialog.setMessage(Html.fromHtml(desc1));
				noticeDialog.setSubMessage(Html.fromHtml(desc2));	
				noticeDialog.setSubMessage2(Html.fromHtml(""));	
				noticeDialog.show();
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	public String getNextLayer() {
		return nextLayer;
	}




	@Override
	public void onClickYes(int returnType) {
		if(returnType==3003) {
			// The stored context is the application context, not an activity, so
			// FLAG_ACTIVITY_NEW_TASK is added before startActivity.
			Intent intent=new Intent(context, StoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}




	@Override
	public void onClickNo(int returnType) {
		
	}




	@Override
	public void onClickOk(int returnType) {
		
	}




	public String getNextUrl() {
		return nextUrl;
	}
	
}
