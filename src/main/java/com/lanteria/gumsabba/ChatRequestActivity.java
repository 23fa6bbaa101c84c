/*
 * Screen shown before a chat room can be used: it takes the room, partner uid, title, nickname and
 * photo from the launching Intent, then asks the chat server whether the room is open. Each
 * request goes through HttpManager with a numeric flag, and the JSON reply comes back through
 * onJsonResult_HTTP, which forwards it to m_Handler, where the flag picks the branch. Buttons and
 * dialog callbacks chain requests: btnChatOpen sends 70012, whose message's Yes sends 70013 and
 * then moves to TextChatActivity. The exit dialog's Yes sends 70003, and the request link sends
 * 70014.
 */
package com.lanteria.gumsabba;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRequestActivity extends Activity implements OnClickListener, IHttpCallback, INoticeDialogListener {
	
	/**
	 * Extra keys a caller uses to start this screen; ROOM and UID become chatRoomIdx and
	 * profileUid, which later requests and launched screens use.
	 */
	public static final String REQUEST_TITLE = "TITLE";
	public static final String REQUEST_NICK = "NICK";
	public static final String REQUEST_PROFILE = "PROFILE";
	public static final String REQUEST_ROOM = "ROOM";
	public static final String REQUEST_UID = "UID";

	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	//Views
	private ImageButton btnBack = null;
	private TextView txtTitle = null;
	private ImageButton btnExit = null;
	private ImageView imgProfile = null;
	private TextView txtNickName = null;
	private Button btnChatOpen = null;
	private TextView txtRequestChat = null;
	
	//변수
	private String chatRoomIdx = "";
	private String profileUid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_request);
		
		//초기화
		myApplication = SuperApplication.getInstance();

		// Analytics
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("대화방 열기");
	    t.send(new HitBuilders.AppViewBuilder().build());
		
		//Views Init.
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		btnExit = (ImageButton)findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		
		imgProfile = (ImageView)findViewById(R.id.imgProfile);
		imgProfile.setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtNickName = (TextView)findViewById(R.id.txtNickName);

		btnChatOpen = (Button)findViewById(R.id.btnChatOpen);
		btnChatOpen.setOnClickListener(this);
		
		txtRequestChat = (TextView)findViewById(R.id.txtRequestChat);
		// Adds the underline flag to the existing paint flags rather than replacing them; the link
		// is later shown or hidden according to press_flag in the 70011 reply.
		txtRequestChat.setPaintFlags(txtRequestChat.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		txtRequestChat.setOnClickListener(this);
		
		// Without extras, the labels and photo stay unset and chatRoomIdx and profileUid keep
		// their initial values, yet the open check below is still sent.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{
			String msgToTitle = extras.getString(REQUEST_TITLE);
			String msgToNickname = extras.getString(REQUEST_NICK);
			String msgToPhoto = extras.getString(REQUEST_PROFILE);
			chatRoomIdx = extras.getString(REQUEST_ROOM);
			profileUid = extras.getString(REQUEST_UID);
			
			txtTitle.setText(msgToTitle);
			txtNickName.setText(msgToNickname);
		
			// Loads the photo scaled to fit the view and passed through PicassoCircleTransform.
			Picasso.with(this).load(Uri.parse(msgToPhoto)).fit().transform(new PicassoCircleTransform()).into(imgProfile);
		}
		
		// The callback must be registered before the first sendRequest so that the 70011 reply
		// reaches onJsonResult_HTTP.
		httpManager = new HttpManager(ChatRequestActivity.this);
		httpManager.setOnHttpCallback(ChatRequestActivity.this);
		
		// Checks on creation whether the room can already be entered; the reply decides between
		// jumping straight to TextChatActivity and staying here.
		String postData = WebDataObject.chatOpenCheck(myApplication.readMemberUid(), chatRoomIdx);
		String reqUrl = WebProtocol.getChatUrl(this);
		httpManager.sendRequest(reqUrl, postData, 70011);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnBack:
			{
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			}
			break;
		case R.id.btnExit:
			{
				// Confirmation dialog whose return type 1001 comes back to onClickYes, where the
				// leave request is sent.
				SuperNoticeDialog dlg = new SuperNoticeDialog(ChatRequestActivity.this);
				dlg.setDialogType(2);
				dlg.setReturnType(1001);
				dlg.setOnNoticeListener(ChatRequestActivity.this);
				dlg.setMessage(getString(R.string.chat_out_msg));
				dlg.setSubMessage(getString(R.string.chat_out_submsg));
				dlg.show();
			}
			break;
		case R.id.imgProfile:
			{
				Intent intent = new Intent(ChatRequestActivity.this, MemberProfileActivity.class);
				intent.putExtra("KEY_UID", profileUid);
				intent.putExtra("KEY_PRE", 8); //8은 MemberProfileActivity에서의 구분값
				intent.putExtra("KEY_QUESTION", 0);
				intent.putExtra("KEY_DATATYPE", "");
				
				startActivity(intent);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			}
			break;
		case R.id.btnChatOpen:
			{
				// Sent with "Y"; its reply shows a message whose confirmation returns 3011, and
				// onClickYes then repeats chatPaidOpen with "N" under flag 70013.
				String postData = WebDataObject.chatPaidOpen(myApplication.readMemberUid(), chatRoomIdx, "Y");
				String reqUrl = WebProtocol.getChatUrl(this);
				httpManager.sendRequest(reqUrl, postData, 70012);
			}
			break;
		case R.id.txtRequestChat:
			{
				String postData = WebDataObject.chatRequestOpen(myApplication.readMemberUid(), chatRoomIdx);
				String reqUrl = WebProtocol.getChatUrl(this);
				httpManager.sendRequest(reqUrl, postData, 70014);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
	}

	/**
	 * Created on the activity's thread, so each response is handled there and may update views;
	 * msg.what carries the flag given to sendRequest and the JSON sits under the key "data".
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();

			switch (msg.what) {
			case 70003:	//대화방 나가기
			{
				String strJson = b.getString("data");
				
				try
				{
					JSONObject object = new JSONObject(strJson);
					String return_code = object.getString("return_code");
	
					// Only S000 closes the screen; any other code, or JSON that fails to parse,
					// leaves it open with no message.
					if (return_code.equals("S000"))
					{
						finish();
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			case 70011: //대화방 열기 유무 파악
			{
				String strJson = b.getString("data");
				
				try
				{
					// All five keys must be present, because getString throws on a missing one and
					// the catch then skips every update, including the link visibility.
					JSONObject object = new JSONObject(strJson);
					String return_code = object.getString("return_code");
					String open_chat = object.getString("open_chat");
					String out_flag = object.getString("out_flag");
					String press_flag = object.getString("press_flag");
					String press_receive_msg = object.getString("press_receive_msg");
					
					if (press_flag.equals("Y"))
						txtRequestChat.setVisibility(TextView.VISIBLE);
					else
						txtRequestChat.setVisibility(TextView.GONE);
					
					if (return_code.equals("S000"))
					{
						// The partner's label is read back from the title view, which onCreate
						// filled from the TITLE extra.
						String msgToTitle = txtTitle.getText().toString();
	
						if (open_chat.equals("Y"))
						{
							Intent intent = new Intent(ChatRequestActivity.this, TextChatActivity.class);
							intent.putExtra("ROOM_IDX", chatRoomIdx);
							intent.putExtra("USER_IDX", profileUid);
							intent.putExtra("USER_NICK", msgToTitle);
							startActivity(intent);
							overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
							// Calling finish after startActivity lets the chat replace this screen
							// instead of leaving it under the chat in the back stack.
							finish();
						}
						else
						{
							if (!object.isNull("msg"))
							{
								JSONObject forMessage = object.getJSONObject("msg");
								MessageManager.getInstance().show(ChatRequestActivity.this, null, forMessage, 0);
							}
						}
					}
					else
					{
						if (!object.isNull("msg"))
						{
							JSONObject forMessage = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, forMessage, 0);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			case 70012: //대화방 열기
			{
				String strJson = b.getString("data");
				
				try
				{
					JSONObject object = new JSONObject(strJson);
					String return_code = object.getString("return_code");
	
					if (return_code.equals("S000"))
					{
						if (!object.isNull("msg"))
						{
							JSONObject forMessage = object.getJSONObject("msg");
							// Passing this activity as listener with type 3011 makes the message's
							// Yes continue in onClickYes; failure messages pass null and type 0,
							// so they trigger nothing further.
							MessageManager.getInstance().show(ChatRequestActivity.this, ChatRequestActivity.this, forMessage, 3011);
						}
					}
					else
					{
						if (!object.isNull("msg"))
						{
							JSONObject forMessage = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, forMessage, 0);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			case 70013:	//하트 소모 대화방 열기
			{
				String strJson = b.getString("data");
				
				try
				{
					JSONObject object = new JSONObject(strJson);
					String return_code = object.getString("return_code");
					String open_chat = object.getString("open_chat");
					String out_flag = object.getString("out_flag");
	
					if (return_code.equals("S000"))
					{
						// On success the partner data comes from the server's chat_user rather
						// than the launch extras; a nickname "abc" with age "25" gives the title
						// "abc(25)".
						JSONObject chatUser = object.getJSONObject("chat_user");
						String photo = chatUser.getString("photo");
						String nickname = chatUser.getString("nickname");
						String age = chatUser.getString("age");
						String useridx = chatUser.getString("useridx");
	
						String msgToTitle = String.format("%s(%s)", nickname, age);
	
						Intent intent = new Intent(ChatRequestActivity.this, TextChatActivity.class);
						intent.putExtra("ROOM_IDX", chatRoomIdx);
						intent.putExtra("USER_IDX", useridx);
						intent.putExtra("USER_NICK", msgToTitle);
						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						
						finish();
					}
					else
					{
						if (!object.isNull("msg"))
						{
							JSONObject forMessage = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, forMessage, 0);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			case 70014: //대화방 열기 요청
			{
				String strJson = b.getString("data");
				
				try
				{
					JSONObject object = new JSONObject(strJson);
					String return_code = object.getString("return_code");
	
					if (return_code.equals("S000"))
					{
						// Hides the request link once the request succeeds, then shows a message
						// whose OK with type 1002 closes the screen through onClickOk.
						txtRequestChat.setVisibility(TextView.GONE);
						
						if (!object.isNull("msg"))
						{
							JSONObject forMessage = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, ChatRequestActivity.this, forMessage, 1002);
						}
					}
					else
					{
						if (!object.isNull("msg"))
						{
							JSONObject forMessage = object.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRequestActivity.this, null, forMessage, 0);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
			}
		}
	};

	@Override
	public void onClickYes(int type) {
		// Receives the Yes of dialogs opened here, keyed by their return type; other types are
		// ignored.
		switch(type)
		{
		case 1001: //Chat Out
		{
			try
			{
				// chatOut takes an array of room ids, so the single current room is wrapped in a
				// one-element JSONArray.
				JSONArray array = new JSONArray();
				array.put(chatRoomIdx);
	
				String postData = WebDataObject.chatOut(myApplication.readMemberUid(), array);
				String reqUrl = WebProtocol.getChatUrl(this);
				httpManager.sendRequest(reqUrl, postData, 70003);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		break;
		case 3011: //하트를 사용하여 대화방 열기
		{
			String postData = WebDataObject.chatPaidOpen(myApplication.readMemberUid(), chatRoomIdx, "N");
			String reqUrl = WebProtocol.getChatUrl(this);
			httpManager.sendRequest(reqUrl, postData, 70013);
		}
		break;
		}
	}
	
	@Override
	public void onClickNo(int type) {
		
	}

	@Override
	public void onClickOk(int type) {
		switch(type)
		{
		case 1002: //대화방 요청 확인
			{
				finish();
			}
			break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String strJson, int flag) {
		// Wraps the JSON in a Message with the flag as what and posts it to m_Handler instead of
		// handling it here, so view changes run on the handler's thread whatever thread delivers
		// the result.
		Message msg = m_Handler.obtainMessage();
		msg.what = flag;
		Bundle b = new Bundle();
		b.putString("data", strJson);
		msg.setData(b);
		m_Handler.sendMessage(msg);
	}

}
