/*
 * Shows notices as an expandable list, one group per notice with the notice's memo as its only
 * child. onCreate wires the back button, registers this activity as the HttpManager callback,
 * attaches an EventAdapter to the list and sends one board request with id 80003. The response
 * reaches onJsonResult_HTTP, which posts it to a main-looper Handler that parses the JSON and
 * rebuilds the adapter. Dialog callbacks close the screen only for request code 801.
 */
package com.lanteria.gumsabba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.EventAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.IQnaListener;
import com.lanteria.gumsabba.item.EventAnswerItem;
import com.lanteria.gumsabba.item.EventQuestionItem;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeEventActivity extends BaseFontActivity implements IHttpCallback,
														View.OnClickListener, INoticeDialogListener,
                                                        IQnaListener
{
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
    private ImageButton btnBack = null;
    private ExpandableListView listReply = null;
    private EventAdapter eventAdapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_event);
		
		myApplication = SuperApplication.getInstance();

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

		// The callback is registered here, before the request below is sent, so the response has a
		// receiver.
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

        eventAdapter = new EventAdapter(this, this);

        listReply = (ExpandableListView)findViewById(R.id.listReply);
        listReply.setAdapter(eventAdapter);

        // 80003: notice list request id
        String strData = WebDataObject.customParamsActAndUid("notice", myApplication.readMemberUid());
        // The id 80003 comes back as msg.what in the handler, which ignores every other id.
        httpManager.sendRequest(WebProtocol.getBoardUrl(this), strData, 80003);
	}

	/**
	 * Bound to the main looper so JSON parsing and adapter updates run on the UI thread, whichever
	 * thread delivers the HTTP result.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper())
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 80003)
			{
				String strResponse = msg.getData().getString("data");
                EventQuestionItem questionItem = null;
                EventAnswerItem answerItem = null;
				try 
				{
					JSONObject jsonRoot = new JSONObject(strResponse);
					String strResponseCode = jsonRoot.getString("return_code");
					if(strResponseCode.equals("S000")) {

						// Existing groups are cleared first, so a repeated response replaces the
						// list instead of appending duplicates.
						eventAdapter.clearGroup();

                        JSONArray jsonQuestionArray = jsonRoot.getJSONArray("list");
                        for (int i=0;i<jsonQuestionArray.length();i++) {
                            JSONObject jsonQuestionObject = jsonQuestionArray.getJSONObject(i);
                            String questionIdx = jsonQuestionObject.getString("idx");
                            String questionTitle = jsonQuestionObject.getString("title");
                            String questionDate = jsonQuestionObject.getString("date");
                            // getString throws if any entry lacks idx, title, date or memo, which
                            // ends the loop and jumps to the catch below.
                            String questionReply = jsonQuestionObject.getString("memo");

                            questionItem = new EventQuestionItem();
                            questionItem.setIdx(questionIdx);
                            questionItem.setTitle(questionTitle);
                            questionItem.setDate(questionDate);
                            answerItem = new EventAnswerItem();
                            answerItem.setReplyContent(questionReply);
                            // Each notice gets exactly one child, whose reply content is the memo
                            // text.
                            questionItem.addChild(answerItem);
                            eventAdapter.addGroup(questionItem);
                        }

                        // Called once after every group is added, so the list redraws a single
                        // time.
                        eventAdapter.notifyDataSetChanged();

					} else {
						// For a code other than S000 with no msg object, nothing is shown to the
						// user.
						if(!jsonRoot.isNull("msg")) {
							JSONObject jsonMessage = jsonRoot.getJSONObject("msg");
							MessageManager msgMgr = MessageManager.getInstance();
							msgMgr.show(NoticeEventActivity.this, null, jsonMessage, 0);
						}
					}
				}
				catch (Exception e) {
					// Malformed JSON or a missing key lands here, and the raw response text is
					// passed to sendErrorLog.
					e.printStackTrace();
					myApplication.sendErrorLog(strResponse);
				}
			}
		}
		
	};


	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnBack) {
			finish();
		}
	}


	@Override
	public void onJsonResult_HTTP(String strResponse, int nProtocolID) 
	{
		// The protocol id and the response string travel in the Message, so the handler can tell
		// requests apart.
		Message msgResponse = m_Handler.obtainMessage();
		msgResponse.what = nProtocolID;
		Bundle bData = new Bundle();
		bData.putString("data", strResponse);
		msgResponse.setData(bData);
		m_Handler.sendMessage(msgResponse);
	}

	@Override
	public void onBackPressed() 
	{
		// The activity is finished before the default back handling runs.
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int nRequestCode) 
	{
		// 801: network unavailable dialog
		if(nRequestCode == 801) {
			finish();
		}
	}

	/**
	 * Yes, No and delete callbacks are required by the interfaces but do nothing on this screen.
	 */
	@Override
	public void onClickYes(int nRequestCode)
	{
	}

	@Override
	public void onClickNo(int nRequestCode)
	{
	}

	@Override
	public void onSelectedDelete(String idx) {

    }
}
