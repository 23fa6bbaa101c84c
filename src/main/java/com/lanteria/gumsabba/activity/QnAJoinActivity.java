/*
 * Shows a list of Q&A questions for the current member, fetched from the QnA endpoint with the act
 * "qna_in_list" each time the screen starts. A tap on a row opens QnADetailActivity, unless the
 * adapter is in delete mode. In delete mode, taps toggle each row's delete check, and the edit
 * button's tag records which of three states the screen is in. Questions can be deleted one at a
 * time from the long-press context menu, or in a batch confirmed through SuperNoticeDialog. Both
 * paths send qnaJoinDelete with request code 50013. Replies pass through onJsonResult_HTTP to a
 * main-looper Handler that switches on the request code, and a successful delete leaves edit mode
 * and reloads the list.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.QnAJoinAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.QnAItem;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnAJoinActivity extends BaseFontActivity implements IHttpCallback, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener, INoticeDialogListener {

	private HttpManager       httpManager    = null;
	private SuperApplication  myApplication  = null;

	private ImageButton       btnBack        = null;
	private Button            btnEdit        = null;
	private QnAJoinAdapter    qnaJoinAdapter = null;
	private ListView          listView       = null;
	/**
	 * Question index of the last long-pressed row. The context-menu delete reads it, so
	 * onItemLongClick must set it before the menu is shown.
	 */
	private String            questionIdx    = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna_join);

		myApplication  = SuperApplication.getInstance();

		btnBack        = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnEdit        = findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		// The edit button starts at tag "0" (normal). onClick and onItemClick move it among "0",
		// "1" and "2".
		btnEdit.setTag("0");

		qnaJoinAdapter = new QnAJoinAdapter(this, android.R.layout.list_content);
		listView        = findViewById(android.R.id.list);
		listView.setAdapter(qnaJoinAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		httpManager    = new HttpManager(this);
		// The callback is registered here, before onStart fires the first requestList, so the
		// first reply reaches onJsonResult_HTTP.
		httpManager.setOnHttpCallback(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	protected void requestList() {

		String _jsonParams = WebDataObject.customParamsActAndUid("qna_in_list", myApplication.readMemberUid());
		// Request code 50012 is the value handleMessage switches on to parse this list reply.
		httpManager.sendRequest(WebProtocol.getQnaUrl(this), _jsonParams, 50012);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		QnAItem qnaItem = qnaJoinAdapter.getItem(position);

		// In delete mode a tap flips the row's check instead of opening it. Example: with one row
		// checked, the count is 1 and the tag becomes "1"; unchecking that row gives a count of 0
		// and tag "2".
		if (qnaJoinAdapter.isDelete()) {
			if (qnaItem.isDeleteCheck()) {
				qnaItem.setDeleteCheck(false);
			}
			else {
				qnaItem.setDeleteCheck(true);
			}

			if(getDeleteCheckCount() > 0) {
				btnEdit.setText("삭제");
				btnEdit.setTag("1");
			}
			else {
				btnEdit.setText("닫기");
				btnEdit.setTag("2");
			}

			qnaJoinAdapter.notifyDataSetChanged();
		}
		else {
			// Outside delete mode the detail screen gets the row's question index and, as target,
			// the item's user index, which the list parser fills with the member's own uid.
			Intent intent = new Intent(this, QnADetailActivity.class);
			intent.putExtra("KEY_QUESTION", qnaItem.getQuestionIdx());
			intent.putExtra("KEY_TARGET", qnaItem.getUserIdx());
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		QnAItem qnaItem = qnaJoinAdapter.getItem(position);
		questionIdx = qnaItem.getQuestionIdx();
		registerForContextMenu(listView);
		// Returns false so the long press is not consumed, and the now-registered ListView opens
		// its context menu through onCreateContextMenu.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
		// Id 1 is the only entry and is the id onContextItemSelected checks.
		menu.add(0, 1, 0, "삭제");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int menu_id = item.getItemId();

		if (menu_id == 1) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("삭제 하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인",
							(dialog, which) -> {
								// Deletes only the question remembered from the long press,
								// wrapped in a one-element array, with the same request code 50013
								// as the batch delete.
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(questionIdx);
								String _jsonParams = WebDataObject.qnaJoinDelete(myApplication.readMemberUid(), jsonArray);
								httpManager.sendRequest(WebProtocol.getQnaUrl(QnAJoinActivity.this), _jsonParams, 50013);
							})
					.setNegativeButton("취소",
							(dialog, id) -> dialog.cancel());
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
		// Returns true for every item, so the selection counts as handled.
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBack :
				finish();
				overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
				break;
			case R.id.btnEdit:

				// With an empty list the edit button does nothing and keeps its tag.
				if (qnaJoinAdapter.getCount() <= 0) {
					return;
				}

				// Tag: "0" = normal, "1" = items checked for deletion, "2" = delete mode with nothing checked
				String tagData = (String)btnEdit.getTag();

				// Tag "0" enters delete mode with nothing checked (tag "2"). Tag "1" opens a
				// confirmation with return type 802, which onClickYes handles. Tag "2" leaves
				// delete mode.
				if(tagData.equals("0")) {
					btnEdit.setText("닫기");
					btnEdit.setTag("2");
					qnaJoinAdapter.setDelete(true);
				}
				else if(tagData.equals("1")) {
					SuperNoticeDialog superNoticeDialog = new SuperNoticeDialog(this);
					superNoticeDialog.setDialogType(2);
					superNoticeDialog.setOnNoticeListener(this);
					superNoticeDialog.setReturnType(802);
					superNoticeDialog.setTxtTitle("");
					superNoticeDialog.setMessage("삭제하시겠습니까?");
					superNoticeDialog.show();
				}
				else if(tagData.equals("2")) {
					btnEdit.setText("편집");
					btnEdit.setTag("0");
					qnaJoinAdapter.setDelete(false);
				}

				// Runs for every tag, so the rows redraw for the new mode.
				qnaJoinAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Scans the whole adapter for rows with the delete check set. onItemClick uses the result to
	 * choose between tags "1" and "2".
	 */
	protected int getDeleteCheckCount(){
		int count = 0;
		for(int i = 0; i < qnaJoinAdapter.getCount(); i++) {
			QnAItem qnaItem = qnaJoinAdapter.getItem(i);

			if(qnaItem.isDeleteCheck()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onJsonResult_HTTP(String response, int type) {

		// The request code goes in what and the raw text in the bundle. Posting to the main-looper
		// handler keeps adapter and button changes on the main thread, whichever thread delivers
		// the callback.
		Message message = m_Handler.obtainMessage();
		message.what = type;
		Bundle bundle = new Bundle();
		bundle.putString("data", response);
		message.setData(bundle);
		m_Handler.sendMessage(message);
	}

	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String data = "";

			switch(msg.what) {

				case 50012:

					data = msg.getData().getString("data");

					try {

						JSONObject responseJSON = new JSONObject(data);
						String     return_code  = responseJSON.getString("return_code");

						// Only an S000 reply clears and refills the adapter. Any other code keeps
						// the current rows and shows the server's msg object if one is present.
						if(return_code.equals("S000")) {

							qnaJoinAdapter.clear();

							JSONArray  jsonArray = responseJSON.getJSONArray("list");
							JSONObject jsonData;

							for(int i = 0; i < jsonArray.length(); i++) {

								jsonData         = jsonArray.getJSONObject(i);
								String idx       = jsonData.getString("question_idx");
								String question  = jsonData.getString("question");
								String totCount  = jsonData.getString("total_count");
								String rightCnt  = jsonData.getString("right_count");
								String nickname  = jsonData.getString("nickname");
								String region    = jsonData.getString("addr");
								String age       = jsonData.getString("age");
								String profile   = jsonData.getString("photo");
								String rightYn   = jsonData.getString("right_YN");

								QnAItem qnaItem = new QnAItem();
								qnaItem.setQuestionIdx(idx);
								qnaItem.setQuestion(question);
								qnaItem.setJoinCount(totCount);
								qnaItem.setAnswerCount(rightCnt);
								qnaItem.setNickname(nickname);
								qnaItem.setRegion(region);
								qnaItem.setAge(age);
								qnaItem.setProfileUrl(profile);
								qnaItem.setRightYN(rightYn);
								// The user index is the member's own uid, not a field from the
								// response.
								qnaItem.setUserIdx(myApplication.readMemberUid());

								qnaJoinAdapter.add(qnaItem);
							}
							qnaJoinAdapter.notifyDataSetChanged();
						}
						else {
							if(!responseJSON.isNull("msg")) {
								JSONObject statusJSON = responseJSON.getJSONObject("msg");
								MessageManager.getInstance().show(QnAJoinActivity.this, QnAJoinActivity.this, statusJSON, 0);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(data);
					}
					break;

				case 50013:

					data = msg.getData().getString("data");
					try {
						JSONObject responseJSON = new JSONObject(data);
						String return_code      = responseJSON.getString("return_code");

						// A heart value is stored in the application whenever present. The msg
						// object is then shown whatever the return code is.
						if (!responseJSON.isNull("heart")) {
							String resultHeart = responseJSON.getString("heart");
							myApplication.writeMyHeart(resultHeart);
						}

						if (!responseJSON.isNull("msg")) {
							JSONObject statusJSON = responseJSON.getJSONObject("msg");
							MessageManager.getInstance().show(QnAJoinActivity.this, QnAJoinActivity.this, statusJSON, 0);
						}
						// On success the screen leaves delete mode and requests the list again, so
						// a 50012 reply follows.
						if (return_code.equals("S000")) {
							btnEdit.setText("편집");
							btnEdit.setTag("0");
							qnaJoinAdapter.setDelete(false);
							requestList();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every start, so coming back from the detail screen shows current data.
		requestList();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int returnType) {
		// This class never sets 801 on its own dialog. A notice dialog that reports 801 closes the
		// screen with the back animation.
		if(returnType == 801) {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}

	@Override
	public void onClickYes(int returnType) {
		// Return type 802 comes from the batch confirmation. Tag "1" is only set while at least
		// one row is checked, so the array gathers every checked question index.
		if(returnType == 802) {
			JSONArray questionUids = new JSONArray();
			try {
				for (int i = 0; i < qnaJoinAdapter.getCount(); i++) {
					QnAItem qnaItem = qnaJoinAdapter.getItem(i);
					if (qnaItem.isDeleteCheck()) {
						questionUids.put(qnaItem.getQuestionIdx());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String _jsonParams = WebDataObject.qnaJoinDelete(myApplication.readMemberUid(), questionUids);
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), _jsonParams, 50013);
		}
	}

	@Override
	public void onClickNo(int returnType) {}
}
