/*
 * Lists Q&A questions for the current member, fetched with the act "qna_self_list" each time the
 * screen starts, and lets each question be ended or deleted. A tap opens QnAQuestionDetailActivity
 * with the question's index and status, unless the adapter is in delete mode. In delete mode, taps
 * toggle checks and the edit button's tag tracks the state. A long press remembers the row's index
 * and status, then builds a context menu whose "end" entry depends on that status. Single end,
 * single delete and batch delete all send qnaChangeList with a mode of "end" or "delete" and
 * request code 50011. A main-looper Handler reloads the list after a successful change.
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
import com.lanteria.gumsabba.adapter.QnAQuestionAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.QnAQuestionItem;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnAQuestionActivity extends BaseFontActivity implements IHttpCallback, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener, INoticeDialogListener {

	private HttpManager         httpManager       = null;
	private SuperApplication    myApplication     = null;

	private ImageButton         btnBack           = null;
	private Button              btnEdit           = null;

	private QnAQuestionAdapter  qnAQuestionAdapter = null;
	private ListView            listView           = null;

	/**
	 * Index and status of the last long-pressed row. onCreateContextMenu reads the status and the
	 * dialog handlers read the index, so both must be set before the menu opens.
	 */
	private String              questionIdx       = "";
	private String              questionStatus    = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna_question);

		myApplication     = SuperApplication.getInstance();

		btnBack           = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnEdit           = findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		// The edit button starts at tag "0" (normal). onClick and onItemClick move it among "0",
		// "1" and "2".
		btnEdit.setTag("0");

		qnAQuestionAdapter = new QnAQuestionAdapter(this, android.R.layout.list_content);
		listView           = findViewById(android.R.id.list);
		listView.setAdapter(qnAQuestionAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		httpManager       = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	protected void requestList() {

		String _jsonParams = WebDataObject.customParamsActAndUid("qna_self_list", myApplication.readMemberUid());
		// Request code 50009 selects the list-parsing branch in handleMessage.
		httpManager.sendRequest(WebProtocol.getQnaUrl(this), _jsonParams, 50009);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		QnAQuestionItem qnaQuestionItem = qnAQuestionAdapter.getItem(position);

		// In delete mode a tap flips the row's check instead of opening it. Example: with two rows
		// checked, unchecking one leaves a count of 1 and tag "1"; unchecking the last gives 0 and
		// tag "2".
		if (qnAQuestionAdapter.isDelete()) {
			if (qnaQuestionItem.isDeleteCheck()) {
				qnaQuestionItem.setDeleteCheck(false);
			}
			else {
				qnaQuestionItem.setDeleteCheck(true);
			}

			if(getDeleteCheckCount() > 0) {
				btnEdit.setText("삭제");
				btnEdit.setTag("1");
			}
			else {
				btnEdit.setText("닫기");
				btnEdit.setTag("2");
			}

			qnAQuestionAdapter.notifyDataSetChanged();
		}
		else {
			// The detail screen receives the status along with the index, so it can act on whether
			// the question has ended.
			Intent intent = new Intent(this, QnAQuestionDetailActivity.class);
			intent.putExtra("KEY_QUESTION", qnaQuestionItem.getQuestionIdx());
			intent.putExtra("KEY_STATUS", qnaQuestionItem.getStatus());
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		QnAQuestionItem qnaQuestionItem = qnAQuestionAdapter.getItem(position);
		questionIdx    = qnaQuestionItem.getQuestionIdx();
		questionStatus = qnaQuestionItem.getStatus();

		registerForContextMenu(listView);
		// Returns false so the press is not consumed and the registered ListView shows its context
		// menu. The fields are set first because onCreateContextMenu reads questionStatus.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
		// Questions with status "E" are already ended, so no end option is offered
		if (!questionStatus.equals("E")) {
			// Ids 0 and 1 match the branches in onContextItemSelected.
			menu.add(0, 0, 0, "종료");
		}
		menu.add(0, 1, 0, "삭제");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int menu_id = item.getItemId();

		if (menu_id == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("종료 하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인",
							(dialog, id) -> {

								// Ends only the remembered question by sending qnaChangeList with
								// the mode "end". The delete branch below differs only in the mode
								// "delete", and both use request code 50011.
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(questionIdx);
								String _jsonParams = WebDataObject.qnaChangeList(myApplication.readMemberUid(), jsonArray, "end");
								httpManager.sendRequest(WebProtocol.getQnaUrl(QnAQuestionActivity.this), _jsonParams, 50011);
							})
					.setNegativeButton("취소",
							(dialog, id) -> dialog.cancel());
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
		else if (menu_id == 1) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("삭제 하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인",
							(dialog, id) -> {

								JSONArray jsonArray = new JSONArray();
								jsonArray.put(questionIdx);
								String _jsonParams = WebDataObject.qnaChangeList(myApplication.readMemberUid(), jsonArray, "delete");
								httpManager.sendRequest(WebProtocol.getQnaUrl(QnAQuestionActivity.this), _jsonParams, 50011);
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
				if (qnAQuestionAdapter.getCount() <= 0) {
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
					qnAQuestionAdapter.setDelete(true);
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
					qnAQuestionAdapter.setDelete(false);
				}

				// Runs for every tag, so the rows redraw for the new mode.
				qnAQuestionAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Scans the whole adapter for rows with the delete check set. onItemClick uses the count to
	 * choose between tags "1" and "2".
	 */
	protected int getDeleteCheckCount(){
		int count = 0;
		for(int i = 0; i < qnAQuestionAdapter.getCount(); i++) {
			QnAQuestionItem qnaQuestionItem = qnAQuestionAdapter.getItem(i);

			if(qnaQuestionItem.isDeleteCheck()) {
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

				case 50009:

					data = msg.getData().getString("data");

					try {

						JSONObject responseJSON = new JSONObject(data);
						String     return_code  = responseJSON.getString("return_code");

						// The rows are cleared, and the button is reset to tag "0" outside delete
						// mode, before the return code is checked. A non-S000 reply therefore
						// leaves an empty list. A reply that fails to parse up to this point
						// changes nothing.
						qnAQuestionAdapter.clear();
						btnEdit.setText("편집");
						btnEdit.setTag("0");
						qnAQuestionAdapter.setDelete(false);

						if(return_code.equals("S000")) {

							JSONArray  jsonArray = responseJSON.getJSONArray("list");
							JSONObject jsonData;

							for(int i = 0; i < jsonArray.length(); i++) {

								jsonData         = jsonArray.getJSONObject(i);
								// Each row takes its user index from the response. It also stores
								// the status that later decides whether the end option is offered.
								String useridx   = jsonData.getString("useridx");
								String idx       = jsonData.getString("question_idx");
								String question  = jsonData.getString("question");
								String status     = jsonData.getString("status");
								String rightCnt   = jsonData.getString("right_count");
								String totCount   = jsonData.getString("total_count");

								QnAQuestionItem qnaQuestionItem = new QnAQuestionItem();
								qnaQuestionItem.setUserIdx(useridx);
								qnaQuestionItem.setQuestionIdx(idx);
								qnaQuestionItem.setQuestion(question);
								qnaQuestionItem.setStatus(status);
								qnaQuestionItem.setAnswerCount(rightCnt);
								qnaQuestionItem.setJoinCount(totCount);

								qnAQuestionAdapter.add(qnaQuestionItem);
							}
							qnAQuestionAdapter.notifyDataSetChanged();
						}
						else {
							if(!responseJSON.isNull("msg")) {
								JSONObject statusJSON = responseJSON.getJSONObject("msg");
								MessageManager.getInstance().show(QnAQuestionActivity.this, QnAQuestionActivity.this, statusJSON, 0);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(data);
					}
					break;

				case 50011:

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
							MessageManager.getInstance().show(QnAQuestionActivity.this, QnAQuestionActivity.this, statusJSON, 0);
						}
						// On success only a reload is requested. The 50009 reply then resets the
						// edit button and delete mode.
						if (return_code.equals("S000")) {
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
		// Reloads on every start, so coming back from the detail screen shows updated statuses.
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
		// one row is checked, so every checked index is sent with the mode "delete".
		if(returnType == 802) {
			JSONArray questionUids = new JSONArray();
			try {
				for (int i = 0; i < qnAQuestionAdapter.getCount(); i++) {
					QnAQuestionItem qnaItem = qnAQuestionAdapter.getItem(i);
					if (qnaItem.isDeleteCheck()) {
						questionUids.put(qnaItem.getQuestionIdx());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String _jsonParams = WebDataObject.qnaChangeList(myApplication.readMemberUid(), questionUids, "delete");
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), _jsonParams, 50011);
		}
	}

	@Override
	public void onClickNo(int returnType) {

	}
}
