/*
 * Shows a chat request for one room and lets the member open it, send an open request, view the
 * partner's profile or leave, each through a chat-server request. onCreate fills the title,
 * nickname and circular profile image from the intent extras, then sends an open check with
 * request code 70011. Every response comes back through onJsonResult_HTTP, which reposts the body
 * to m_Handler on the main looper. handleMessage switches on the code: it opens TextChatActivity
 * when the room is open, or finishes after leaving. Otherwise it shows the server's "msg" object
 * through MessageManager, using return types 1002 and 3011 to chain into onClickOk and onClickYes.
 */
package com.lanteria.gumsabba.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.PicassoCircleTransform;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRequestActivity extends Activity implements IHttpCallback, INoticeDialogListener, View.OnClickListener 
{
	private HttpManager httpManager				= null;
	private SuperApplication myApplication		= null;
	
	private ImageButton btnBack 				= null;
	private TextView txtTitle					= null;
	private ImageButton btnExit					= null;
	private ImageView imgProfile				= null;
	private TextView txtNickName				= null;
	private Button btnChatOpen					= null;
	private TextView txtRequestChat				= null;
	
	/**
	 * These stay "" unless the intent carries extras, and the open check in onCreate is sent with
	 * chatRoomIdx either way.
	 */
	private String chatRoomIdx					= "";
	private String profileUid					= "";
	
	/**
	 * These are the keys onCreate reads from the intent: title, nickname, profile image path, room
	 * index and user id.
	 */
	public final static String REQUEST_TITLE	    = "TITLE";
	public final static String REQUEST_NICK		    = "NICK";
	public final static String REQUEST_PROFILE		= "PROFILE";
	public final static String REQUEST_ROOM			= "ROOM";
	public final static String REQUEST_UID			= "UID";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_request);
		
		myApplication			= SuperApplication.getInstance();
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnExit = (ImageButton) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		
		imgProfile = (ImageView)findViewById(R.id.imgProfile);
		imgProfile.setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtNickName = (TextView)findViewById(R.id.txtNickName);
		
		btnChatOpen = (Button)findViewById(R.id.btnChatOpen);
		btnChatOpen.setOnClickListener(this);
		
		txtRequestChat = (TextView) findViewById(R.id.txtRequestChat);
		// OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds an
		// underline.
		txtRequestChat.setPaintFlags(txtRequestChat.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtRequestChat.setOnClickListener(this);
		
		Intent intent			= getIntent();
		Bundle bundle			= intent.getExtras();
		// Without extras, the title, nickname and image keep their layout values, and chatRoomIdx
		// and profileUid stay "".
		if(bundle != null)
		{
			String title		= bundle.getString(REQUEST_TITLE);
			String nick			= bundle.getString(REQUEST_NICK);
			String path			= bundle.getString(REQUEST_PROFILE);
			
			chatRoomIdx			= bundle.getString(REQUEST_ROOM);
			profileUid			= bundle.getString(REQUEST_UID);
			
			txtTitle.setText(title);
			txtNickName.setText(nick);
			
			// 프로필이미지
			Picasso.with(this)
			       .load(Uri.parse(path))
			       .fit()
			       .transform(new PicassoCircleTransform())
			       .into(imgProfile);
		}
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		String output = WebDataObject.chatOpenCheck(myApplication.readMemberUid(), chatRoomIdx);
		// Code 70011 picks the handler branch that decides whether to go straight into the chat or
		// stay on this screen.
		httpManager.sendRequest(WebProtocol.getChatUrl(this), output, 70011);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btnBack:
			finish();
        	overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
 			break;
		case R.id.btnExit:
			// This is a type 2 dialog with return type 1001; confirming it reaches onClickYes,
			// which sends the leave request.
			SuperNoticeDialog dialog = new SuperNoticeDialog(this);
			dialog.setDialogType(2);
			dialog.setReturnType(1001);
			dialog.setOnNoticeListener(this);
			dialog.setMessage(getString(R.string.chat_out_msg));
			dialog.setSubMessage(getString(R.string.chat_out_submsg));
			dialog.show();
			break;
		case R.id.imgProfile:
			Intent intent = new Intent(this, MemberProfileActivity.class);
			intent.putExtra("KEY_UID", profileUid);
			// The KEY_ values are fixed for this caller; only the uid varies.
			intent.putExtra("KEY_PRE", 8);
			intent.putExtra("KEY_QUESTION", 0);
			intent.putExtra("KEY_DATATYPE", "");
			startActivity(intent);
	        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);			
			break;
		case R.id.txtRequestChat:
			String output = WebDataObject.chatRequestOpen(myApplication.readMemberUid(), chatRoomIdx);
			httpManager.sendRequest(WebProtocol.getChatUrl(this), output, 70014);
			break;
		case R.id.btnChatOpen:
			// Sends the open with "Y". The 70012 response shows the server message with this
			// activity as listener and return type 3011, and a yes there repeats the call with "N"
			// as request 70013.
			output = WebDataObject.chatPaidOpen(myApplication.readMemberUid(), chatRoomIdx, "Y");
			httpManager.sendRequest(WebProtocol.getChatUrl(this), output, 70012);
			break;
		}
	}
	
	@Override
	public void onClickOk(int nType) 
	{
		// 1002 is the return type given to the message shown after a successful 70014 request, so
		// confirming it closes this screen.
		if(nType == 1002)
		{
			finish();
		}
	}

	@Override
	public void onClickNo(int nType) 
	{

	}

	@Override
	public void onClickYes(int nType) 
	{
		switch( nType )
		{
		case 1001:
			try
			{
				// chatOut takes an array of room indexes; here it holds only this screen's room.
				JSONArray array = new JSONArray();
				array.put(chatRoomIdx);

				String output = WebDataObject.chatOut(myApplication.readMemberUid(), array);
				httpManager.sendRequest(WebProtocol.getChatUrl(this), output, 70003);

			}catch (Exception e) { e.printStackTrace(); }
			break;
		// This is the follow-up to the 70012 message: the second chatPaidOpen call uses "N" and
		// code 70013, whose success opens the chat.
		case 3011:
			String output = WebDataObject.chatPaidOpen(myApplication.readMemberUid(), chatRoomIdx, "N");
			httpManager.sendRequest(WebProtocol.getChatUrl(this), output, 70013);
			
			break;
		}
	}

	private Handler m_Handler = new Handler(Looper.getMainLooper()) 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 70003:
				try
				{
					// A missing "return_code" throws, and the catch only prints, so a malformed
					// body leaves the screen unchanged.
					JSONObject object = new JSONObject(msg.getData().getString("data"));
					String return_code = object.getString("return_code");					
					if(return_code.equals("S000"))
					{
						finish();
				        overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
					}
				}catch(Exception e) { e.printStackTrace();}
					
				break;
			case 70011:
				try
				{
					JSONObject object = new JSONObject(msg.getData().getString("data"));
					String return_code = object.getString("return_code");
					// getString throws if any of these keys is absent, so a response without, say,
					// "press_receive_msg" skips the whole branch, including the link visibility
					// update.
					String open_chat = object.getString("open_chat");
					String out_flag = object.getString("out_flag");
					String press_flag = object.getString("press_flag");
					String press_msg = object.getString("press_receive_msg");
					
					// The link's visibility follows press_flag before return_code is checked, so
					// it updates even on an error response.
					if(press_flag.equals("Y"))
						txtRequestChat.setVisibility(View.VISIBLE);
					else
						txtRequestChat.setVisibility(View.GONE);
					
					if(return_code.equals("S000"))
					{
						String title = txtTitle.getText().toString();
						// 채팅 개설 확인 했을때 처리
						if(open_chat.equals("Y"))
						{
							Intent intent = new Intent(ChatRequestActivity.this, TextChatActivity.class);
							intent.putExtra("ROOM_IDX", chatRoomIdx);
							intent.putExtra("USER_IDX", profileUid);
							intent.putExtra("USER_NICK", title);
							startActivity(intent);
							overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
							finish();
						}
						else 
						{
							// isNull is true for a missing key or a JSON null, so a response
							// without "msg" shows nothing.
							if( !object.isNull("msg") )
							{
								JSONObject jsonMsg = object.getJSONObject("msg");
								MessageManager.getInstance().show(ChatRequestActivity.this, null, jsonMsg, 0);
							}	
						}
					}
					else
					{
						if( !object.isNull("msg") )
						{
							JSONObject jsonMsg = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, jsonMsg, 0);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 70012:
				try
				{
					JSONObject object = new JSONObject(msg.getData().getString("data"));
					String return_code = object.getString("return_code");
					if(return_code.equals("S000"))
					{
						if( !object.isNull("msg") )
						{
							JSONObject jsonMsg = object.getJSONObject("msg");
							// Only this branch and the 70014 success pass this activity as
							// listener, with return types 3011 and 1002 that onClickYes and
							// onClickOk handle.
							MessageManager.getInstance().show(ChatRequestActivity.this, ChatRequestActivity.this, jsonMsg, 3011);
						}
					}
					else
					{
						if( !object.isNull("msg") )
						{
							JSONObject jsonMsg = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, jsonMsg, 0);
						}
					}
				}catch(Exception e) { e.printStackTrace();}
				break;
			case 70014:
				try
				{
					JSONObject object = new JSONObject(msg.getData().getString("data"));
					String return_code = object.getString("return_code");					
					if(return_code.equals("S000"))
					{
						// Once the request succeeds, the link is hidden so it cannot be pressed
						// again from this screen.
						txtRequestChat.setVisibility(View.GONE);
						if( !object.isNull("msg") )
						{
							JSONObject jsonMsg = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, ChatRequestActivity.this, jsonMsg, 1002);
						}
					}
					else
					{
						if( !object.isNull("msg") )
						{
							JSONObject jsonMsg = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, jsonMsg, 0);
						}
					}
				}catch(Exception e) { e.printStackTrace();}
				break;
			case 70013:
				try
				{
					JSONObject object = new JSONObject(msg.getData().getString("data"));
					String return_code = object.getString("return_code");
					String open_chat = object.getString("open_chat");
					String out_flag = object.getString("out_flag");
					
					if(return_code.equals("S000"))
					{
						// The partner data comes from "chat_user", not the intent extras; for
						// example, nickname "abc" and age "30" give the title "abc(30)".
						JSONObject chatUserObject = object.getJSONObject("chat_user");
						String photo = chatUserObject.getString("photo");
						String nickname = chatUserObject.getString("nickname");
						String age = chatUserObject.getString("age");
						String useridx = chatUserObject.getString("useridx");
						
						String title = String.format("%s(%s)", nickname, age);
						// 채팅 개설 확인 했을때 처리
						Intent intent = new Intent(ChatRequestActivity.this, TextChatActivity.class);
						intent.putExtra("ROOM_IDX", chatRoomIdx);
						intent.putExtra("USER_IDX", useridx);
						intent.putExtra("USER_NICK", title);
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						finish();
					}
					else
					{
						if( !object.isNull("msg") )
						{
							JSONObject jsonMsg = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, jsonMsg, 0);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onJsonResult_HTTP(String responseBody, int nWhat) 
	{
		// The request code becomes what, so handleMessage can dispatch on it on the main thread.
		Message message = m_Handler.obtainMessage();
		message.what = nWhat;
		Bundle bundle = new Bundle();
		bundle.putString("data", responseBody);
		message.setData(bundle);
		m_Handler.sendMessage(message);
	}
	
	@Override
	public void onBackPressed()
	{
		// Plays the slide-out-right animation after the default back handling.
		super.onBackPressed();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
	}
}
