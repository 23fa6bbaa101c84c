/*
 * Fetches the frequently asked questions once when the activity is created and shows them in an
 * expandable list. The reply to request code 80004 returns through onJsonResult_HTTP and is
 * reposted to m_Handler. Each entry there becomes a question group with its title and date, and a
 * single answer child built from its memo. Return type 801 in onClickOk closes the screen with a
 * slide transition; the other dialog callbacks and onSelectedDelete do nothing.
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

public class MyFaqActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener, IQnaListener {
	
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private ExpandableListView listReply = null;
	private FaqAdapter faqAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_faq);
		
		myApplication = SuperApplication.getInstance();
		
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("자주 묻는 질문");
        t.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		faqAdapter = new FaqAdapter(this, this);
		listReply = (ExpandableListView) this.findViewById(R.id.listReply);
		listReply.setAdapter(faqAdapter);
		
		String editParams = WebDataObject.customParamsActAndUid("faq", myApplication.readMemberUid());
		// Issued only in onCreate; there is no reload on later returns to this screen.
		httpManager.sendRequest(WebProtocol.getBoardUrl(this), editParams, 80004);
		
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
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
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
		// Hands the reply to m_Handler, so parsing and adapter changes happen on the handler's
		// thread rather than on the caller's.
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
				case 80004:
					String recvData = msg.getData().getString("data");
					try {
						JSONObject rootObj = new JSONObject(recvData);
						String returnCode = rootObj.getString("return_code");
						if (returnCode.equals("S000")) {
							// Clearing first makes a repeated reply replace the questions rather
							// than duplicate them.
							faqAdapter.clearGroup();
							JSONArray listObj = rootObj.getJSONArray("list");
							for (int i=0; i < listObj.length(); i++) {
								JSONObject infoObj = listObj.getJSONObject(i);
								
								// idx, title, date and memo must all be present; a missing key
								// throws into the catch, leaving whatever groups were added so
								// far.
								String idx = infoObj.getString("idx");
								String title = infoObj.getString("title");
								String date = infoObj.getString("date");
								String memo = infoObj.getString("memo");
								
								FaqQuestionItem questionItem = new FaqQuestionItem();
								questionItem.setIdx(idx);
								questionItem.setTitle(title);
								questionItem.setDate(date);
								
								FaqAnswerItem answerItem = new FaqAnswerItem();
								answerItem.setReplyContent(memo);
								// The memo becomes the lone child of its question, so expanding a
								// question shows exactly one answer.
								questionItem.addChild(answerItem);
								
								faqAdapter.addGroup(questionItem);
							}
							faqAdapter.notifyDataSetChanged();
						} else {
							// Only a msg value that is a JSON object is shown; any other failure
							// path ends in the catch, which logs the raw reply.
							if(!rootObj.isNull("msg")) {
								JSONObject msgObj = rootObj.getJSONObject("msg");
								MessageManager.getInstance().show(MyFaqActivity.this, null, msgObj , 0);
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
