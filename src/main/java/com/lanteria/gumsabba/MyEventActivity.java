/*
 * Loads the notice and event board once when the activity is created and shows it as an expandable
 * list. The reply to request code 80003 arrives in onJsonResult_HTTP and is reposted to m_Handler.
 * There each list entry becomes a group holding its title and date, with one child holding its
 * memo text. Of the dialog callbacks, only onClickOk with return type 801 has an effect; the
 * others and onSelectedDelete are empty.
 */
package com.lanteria.gumsabba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener, IQnaListener {
	
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private ExpandableListView listReply = null;
	private EventAdapter eventAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_event);
		
		myApplication = SuperApplication.getInstance();
		
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("공지사항/이벤트");
        t.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		eventAdapter = new EventAdapter(this, this);
		listReply = (ExpandableListView) this.findViewById(R.id.listReply);
		listReply.setAdapter(eventAdapter);
		
		String editParams = WebDataObject.customParamsActAndUid("notice", myApplication.readMemberUid());
		// Sent only from onCreate, so the list is not refreshed when the activity returns to the
		// front.
		httpManager.sendRequest(WebProtocol.getBoardUrl(this), editParams, 80003);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
		}
	}
	
	@Override
	public void onClickOk(int returnType) {
		if (returnType == 801) {
			finish();
		}
	}
	
	@Override
	public void onClickNo(int returnType) {
		
	}
	
	@Override
	public void onClickYes(int returnType) {
		
	}
	
	@Override
	public void onJsonResult_HTTP(String data, int handleType) {
		// Forwards the reply and its request code to m_Handler, so the adapter is changed on the
		// handler's thread.
		Message message = m_Handler.obtainMessage();
		message.what = handleType;
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		message.setData(bundle);
		m_Handler.sendMessage(message);
	}
	
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 80003:
					String recvData = msg.getData().getString("data");
					try {
						JSONObject rootObj = new JSONObject(recvData);
						String returnCode = rootObj.getString("return_code");
						if (returnCode.equals("S000")) {
							// Groups are cleared before rebuilding, so a repeated reply replaces
							// the list instead of appending to it.
							eventAdapter.clearGroup();
							JSONArray listObj = rootObj.getJSONArray("list");
							for (int i=0; i < listObj.length(); i++) {
								JSONObject infoObj = listObj.getJSONObject(i);
								
								// All four keys are required; a missing one throws and is handled
								// by the catch.
								String idx = infoObj.getString("idx");
								String title = infoObj.getString("title");
								String date = infoObj.getString("date");
								String memo = infoObj.getString("memo");
								
								EventQuestionItem questionItem = new EventQuestionItem();
								questionItem.setIdx(idx);
								questionItem.setTitle(title);
								questionItem.setDate(date);
								
								EventAnswerItem answerItem = new EventAnswerItem();
								answerItem.setReplyContent(memo);
								// Each group gets exactly one child, the memo, shown when the
								// group is expanded.
								questionItem.addChild(answerItem);
								
								eventAdapter.addGroup(questionItem);
							}
							eventAdapter.notifyDataSetChanged();
						} else {
							// Non-success replies show the server's msg object when present, while
							// parse failures send the raw reply to the error log.
							if(!rootObj.isNull("msg")) {
								JSONObject msgObj = rootObj.getJSONObject("msg");
								MessageManager.getInstance().show(MyEventActivity.this, null, msgObj , 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(recvData);
					}
					break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		finish();
		
		super.onBackPressed();
	}
	
	@Override
	public void onSelectedDelete(String qnaIdx) {

	}
	
}
