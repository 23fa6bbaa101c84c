/*
 * Lists the signed-in member's chat rooms and lets the user open a room or leave several rooms at
 * once. The list is fetched from the chat server on every start, on pull-to-refresh and after a
 * successful leave. Each HTTP reply arrives in onJsonResult_HTTP, which wraps it in a Handler
 * message whose what is the request code (70000 list, 70011 open check, 70003 leave). Parsing and
 * all view changes therefore run in m_Handler, on the thread that created the activity. The
 * adapter holds both the rows and the delete-mode flag. The activity switches that mode with
 * btnOut and btnEdit, and btnEdit's text also records whether any row is checked.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for header buttons, row taps, HTTP replies and notice-dialog buttons,
 * so each callback below is reached through one of these interfaces.
 */
public class ChatRoomActivity extends BaseFontActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IHttpCallback, INoticeDialogListener {

	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;

	private ImageButton btnBack = null;
	private ImageButton btnOut = null;
	private TextView btnEdit = null;

	private SwipeRefreshLayout swipeRefreshLayout = null;
	private ListView chatRoomListView = null;
	private ChatRoomAdapter chatRoomAdapter = null;

	/**
	 * Set before the asynchronous open check. The 70011 reply reads the room kept in selectedItem,
	 * so a list reload between request and reply does not change which room is opened.
	 */
	private int selectedPosition = 0; //채팅방 리스트에서 선택한 방 위치
	private ChatRoomItem selectedItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_room);

		myApplication = (SuperApplication)SuperApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("\ucc44\ud305\ubc29 \ub9ac\uc2a4\ud2b8");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnOut = (ImageButton) findViewById(R.id.btnOut);
		btnOut.setOnClickListener(this);

		btnEdit = (TextView) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e099aa"));

		chatRoomListView = (ListView)findViewById(android.R.id.list);
		// Rows come from the adapter's overridden getView, so this layout id only satisfies the
		// ArrayAdapter constructor.
		chatRoomAdapter = new ChatRoomAdapter(ChatRoomActivity.this, android.R.layout.list_content );
		chatRoomListView.setAdapter(chatRoomAdapter);
		chatRoomListView.setOnItemClickListener(this);

		chatRoomListView.setOnScrollListener(scrollListener);

		// Replies to every sendRequest below come back through onJsonResult_HTTP with the request
		// code passed at send time.
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// FLAG_SECURE keeps the window out of screenshots and shows it blank in the recent-apps
		// view; the flag is applied only on API 11 and later.
		if(Build.VERSION.SDK_INT >= 11)
		{
			ChatRoomActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Lets the swipe gesture start a refresh only when the list is scrolled fully to the top.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// An empty list has no child, so the position counts as 0 and refresh stays enabled.
			// If the first row is pushed up by 20px, its top is -20 and refresh is disabled, so a
			// downward drag scrolls the list instead.
			int topRowVerticalPosition = (chatRoomListView == null || chatRoomListView.getChildCount() == 0) ? 0 : chatRoomListView.getChildAt(0).getTop();

			swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
		}

	};

	/**
	 * The refresh spinner is not stopped here; the 70000 reply turns it off.
	 */
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			requestList();

		}
	};

	/**
	 * Asks for the "chat_list" action for the stored member uid and tags the reply 70000 so
	 * m_Handler rebuilds the list from it.
	 */
	public void requestList(){
		String params = WebDataObject.customParamsActAndUid("chat_list", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getChatUrl(this), params, 70000);
	}

	/**
	 * Counts the checked rows by scanning the adapter. Returns 0 for an empty list or when nothing
	 * is checked.
	 */
	protected  int getDeleteCheckCount(){
		int count = 0;

		for(int i = 0 ; i < chatRoomAdapter.getCount(); i++){
			ChatRoomItem deleteItem = chatRoomAdapter.getItem(i);
			if(deleteItem.isDeleteCheck()){
				count++;
			}
		}
		return count;
	}

	/**
	 * In delete mode a tap only toggles that row's check. Otherwise the stored flags choose the
	 * route: open_chat "Y" opens the chat directly, out_flag "Y" shows a notice, and anything else
	 * asks the server first. open_chat is tested first, so a row with both flags "Y" still opens
	 * the chat.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatRoomItem item = chatRoomAdapter.getItem(position);
		if(chatRoomAdapter.isDeleteMode()){

			if(item.isDeleteCheck()){
				item.setDeleteCheck(false);
			}else{
				item.setDeleteCheck(true);
			}

			// btnEdit's text is the state that onClick reads: one label means at least one row is
			// checked, the other means none is.
			if(getDeleteCheckCount() > 0){
				btnEdit.setText("\ub098\uac00\uae30");
			}else{
				btnEdit.setText("\ub2eb\uae30");
			}

			// Redraws the rows so the toggled row swaps its check icon.
			chatRoomAdapter.notifyDataSetChanged();

		}else{
			selectedPosition = position;
			selectedItem = item;

			if(item.getChatPaid().equals("Y")){
				Intent intent = new Intent(ChatRoomActivity.this, TextChatActivity.class);
				intent.putExtra("ROOM_IDX",item.getRoomIdx());
				intent.putExtra("USER_IDX",item.getUserIdx());
				intent.putExtra("USER_NICK",item.getNickName());
				startActivity(intent);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			}else if(item.getChatOut().equals("Y")){
				SuperNoticeDialog dlg = new SuperNoticeDialog(this);
				dlg.setDialogType(1);
				dlg.setOnNoticeListener(this);
				dlg.setTxtTitle("");
				dlg.setMessage("\uc0c1\ub300\ubc29\uc774 \ub098\uac14\uc2b5\ub2c8\ub2e4.");
				dlg.show();
			}else{
				// The server answers with the current open state; the 70011 case decides where to
				// go from that reply.
				String params = WebDataObject.chatOpenCheck(myApplication.readMemberUid(), item.getRoomIdx());
				httpManager.sendRequest(WebProtocol.getChatUrl(this), params, 70011);
			}

		}
	}

	/**
	 * btnOut enters delete mode. btnEdit either asks to leave the checked rooms or, when nothing
	 * is checked, closes delete mode.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEdit:

			// This is the label set when a tap leaves at least one row checked. Entering delete
			// mode sets the other label, so the confirm dialog appears only after a check. Return
			// type 1001 routes the Yes button to onClickYes.
			if(btnEdit.getText().toString().equals("\ub098\uac00\uae30")){
				SuperNoticeDialog dlg = new SuperNoticeDialog(this);
				dlg.setDialogType(2);
				dlg.setReturnType(1001);
				dlg.setOnNoticeListener(this);
				dlg.setTxtTitle("");
				dlg.setMessage(getString(R.string.chat_out_msg));
				dlg.setSubMessage(getString(R.string.chat_out_submsg));
				dlg.show();
			}else{
				// Closing delete mode restores the normal header and presets the label the button
				// will show on the next list load.
				chatRoomAdapter.setDeleteMode(false);
				chatRoomAdapter.notifyDataSetChanged();

				btnOut.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.GONE);
				btnEdit.setText("\ub098\uac00\uae30");
			}

			break;

		case R.id.btnOut:
			btnOut.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			btnEdit.setText("\ub2eb\uae30");
			chatRoomAdapter.setDeleteMode(true);
			chatRoomAdapter.notifyDataSetChanged();
			break;

		}

	}

	/**
	 * This callback only repackages the reply into a Message. The raw JSON goes under the "data"
	 * key, which every handler case reads back.
	 */
	@Override
	public void onJsonResult_HTTP(String jsonData, int protocolNum) {
		Message msg = m_Handler.obtainMessage();
		msg.what = protocolNum;
		Bundle bundle = new Bundle();
		bundle.putString("data", jsonData);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	/**
	 * Reloading on every start refreshes last messages and unread counts when the user returns
	 * from a chat or request screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		requestList();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Dispatches on the request code copied into msg.what; any other code is ignored.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 70000:
				String jsonList = msg.getData().getString("data");
				// The spinner is stopped before parsing, so it stops even when the reply fails or
				// cannot be parsed.
				swipeRefreshLayout.setRefreshing(false);

				try {
					JSONObject jobjList = new JSONObject(jsonList);

					// Only "S000" replaces the rows. On any other code the old list stays, and the
					// server's "msg" object is shown if present.
					if (jobjList.getString("return_code").equals("S000")) {

						// New ChatRoomItems start unchecked, and delete mode is turned off here. A
						// reload therefore drops every selection and returns the header to its
						// normal state.
						chatRoomAdapter.clear();
						chatRoomAdapter.setDeleteMode(false);

						btnOut.setVisibility(View.VISIBLE);
						btnEdit.setVisibility(View.GONE);
						btnEdit.setText("\ub098\uac00\uae30");

						JSONArray jArray = jobjList.getJSONArray("list");

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jData = jArray.getJSONObject(i);

							// Every field is read with getString, so a missing key throws. The
							// catch below then ends the loop, and rows added before it stay in the
							// adapter.
							String roomIdx = jData.getString("idx");
							String userIdx = jData.getString("useridx");
							String userNick = jData.getString("nickname");
							String webPhotoUrl = jData.getString("photo");
							String userAge =  jData.getString("age"); 
							String userDateLine = jData.getString("lastdate");
							String userLastComment = jData.getString("lastmsg");
							String userMsgCount = jData.getString("cnt");
							String userChatPaid = jData.getString("open_chat");
							String userChatOut = jData.getString("out_flag");

							ChatRoomItem item = new ChatRoomItem();
							item.setRoomIdx(roomIdx);
							item.setUserIdx(userIdx);
							item.setNickName(userNick);
							item.setProfileWebUrl(webPhotoUrl);
							item.setAge(userAge);
							item.setDateLine(userDateLine);
							item.setLastComment(userLastComment);
							item.setMsgCount(userMsgCount);
							item.setChatPaid(userChatPaid);
							item.setChatOut(userChatOut);

							chatRoomAdapter.add(item);
						}

						chatRoomAdapter.notifyDataSetChanged();
					}else{
						if(!jobjList.isNull("msg")){
							JSONObject jobError = jobjList.getJSONObject("msg");
							MessageManager.getInstance().show(ChatRoomActivity.this, null, jobError, 0);	
						}
					}
				}
				catch(Exception e) 	{
					e.printStackTrace();
					myApplication.sendErrorLog(jsonList);
				}

				break;

			case 70011:
				String jsonData = msg.getData().getString("data");
				try {
					JSONObject jobjReceived = new JSONObject(jsonData);

					// The room comes from selectedItem, not from the reply, which carries only
					// open_chat.
					if (jobjReceived.getString("return_code").equals("S000")) {
						String open_chat = jobjReceived.getString("open_chat");
						// Uses the room captured when the row was tapped.
						ChatRoomItem item = selectedItem;

						Intent intent;

						if(open_chat.equals("Y")){ //사용중이면
							intent = new Intent(ChatRoomActivity.this, TextChatActivity.class);
							intent.putExtra("ROOM_IDX",item.getRoomIdx());
							intent.putExtra("USER_IDX",item.getUserIdx());
							intent.putExtra("USER_NICK",item.getNickName());
						}else{
							// For example, nickname "abc" and age "25" give the title "abc(25)".
							String title = String.format("%s(%s)", item.getNickName(), item.getAge());

							intent = new Intent(ChatRoomActivity.this, ChatRequestActivity.class);
							intent.putExtra("TITLE", title);
							intent.putExtra("NICK", item.getNickName());
							intent.putExtra("ROOM", item.getRoomIdx());
							intent.putExtra("PROFILE", item.getProfileWebUrl());
							intent.putExtra("UID", item.getUserIdx());
						}

						startActivity(intent);
						overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
					}

					// The "msg" object is shown whether or not the check succeeded.
					if(!jobjReceived.isNull("msg")){
						JSONObject jobError = jobjReceived.getJSONObject("msg");
						MessageManager.getInstance().show(ChatRoomActivity.this, null, jobError, 0);	
					}

				}catch(Exception e) 	{
					e.printStackTrace();
					myApplication.sendErrorLog(jsonData);
				}
				break;

			// Reply to the leave request. On success the list is reloaded, and that reload also
			// clears delete mode and the checks.
			case 70003:
				String jsonOutData = msg.getData().getString("data");
				try {
					JSONObject jobjReceived = new JSONObject(jsonOutData);

					if (jobjReceived.getString("return_code").equals("S000")) {
						requestList();
					}

					if(!jobjReceived.isNull("msg")){
						JSONObject jobError = jobjReceived.getJSONObject("msg");
						MessageManager.getInstance().show(ChatRoomActivity.this, null, jobError, 0);	
					}

				}catch(Exception e) 	{
					e.printStackTrace();
					myApplication.sendErrorLog(jsonOutData);
				}
				break;
			}

		}
	};

	/**
	 * Only return type 801 closes the screen, using the reverse slide animation; other codes do
	 * nothing.
	 */
	@Override
	public void onClickOk(int retrun_type) {
		if(retrun_type == 801){
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}

	}

	/**
	 * Return type 1001 comes from the leave confirmation. The room idx of every checked row is
	 * collected in list order and sent in one request tagged 70003.
	 */
	@Override
	public void onClickYes(int return_type) {
		if(return_type == 1001){

			try{
				JSONArray userList = new JSONArray();

				for(int i = 0 ; i < chatRoomAdapter.getCount(); i++){
					ChatRoomItem deleteItem = chatRoomAdapter.getItem(i);
					if(deleteItem.isDeleteCheck()){
						userList.put(deleteItem.getRoomIdx());
					}
				}

				String params = WebDataObject.chatOut(myApplication.readMemberUid(), userList);
				httpManager.sendRequest(WebProtocol.getChatUrl(this), params, 70003);

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Declining changes nothing, so the rows stay checked and delete mode stays on.
	 */
	@Override
	public void onClickNo(int return_type) {

	}
}
