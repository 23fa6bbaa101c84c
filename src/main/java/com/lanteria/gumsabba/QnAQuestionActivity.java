/*
 * Shows the member's own Q&A questions in a list and lets them end or delete them. onStart posts a
 * list request, and HttpManager answers through onJsonResult_HTTP, which forwards the raw JSON and
 * request code to m_Handler, where it is parsed and the adapter updated. A long press stores the
 * pressed row's index and status in questionIdx and questionStatus for the context menu, whose end
 * and delete choices send a change request. The edit button cycles a tag-driven selection mode for
 * bulk delete, confirmed through a notice dialog. Every successful change response resets edit
 * mode and reloads the list.
 */
package com.lanteria.gumsabba;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnAQuestionActivity extends BaseFontActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		IHttpCallback, INoticeDialogListener {

	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	private ImageButton btnBack = null;
	private Button btnEdit = null;
	private QnAQuestionAdapter qnAQuestionAdapter = null; // 어댑터
	private ListView listView = null; // 리스트 뷰
	/**
	 * Index of the last long-pressed question; the context-menu dialogs read it later, so it must
	 * be set before the menu opens.
	 */
	private String questionIdx = "";
	/**
	 * Status of that same question; onCreateContextMenu hides the end option when it is "E".
	 */
	private String questionStatus = "";

	/**
	 * Receives results posted by onJsonResult_HTTP; msg.what is the request code given to
	 * sendRequest, and it picks the branch.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 리스트
			case 50009: {
				String json = msg.getData().getString("data");
				try {
					JSONObject oJSON = new JSONObject(json);

					// result
					String result = oJSON.getString("return_code");
					// The adapter is emptied before the result is checked, so a failed response
					// leaves an empty list rather than stale rows.
					qnAQuestionAdapter.clear();
					if (result.equals("S000")) {
						JSONArray oArray = oJSON.getJSONArray("list");
						// Each field is read with getString, so a missing field throws into the
						// catch below, which logs the raw response.
						for (int i = 0; i < oArray.length(); i++) {
							JSONObject item = oArray.getJSONObject(i);
							String useridx = item.getString("useridx");
							String question_idx = item
									.getString("question_idx");
							String question = item.getString("question");
							String status = item.getString("status");
							String right_count = item.getString("right_count");
							String total_count = item.getString("total_count");

							QnAQuestionItem qnaitem = new QnAQuestionItem();
							qnaitem.setUserIdx(useridx);
							qnaitem.setQuestionIdx(question_idx);
							qnaitem.setQuestion(question);
							qnaitem.setStatus(status);
							qnaitem.setAnswerCount(right_count);
							qnaitem.setJoinCount(total_count);

							qnAQuestionAdapter.add(qnaitem);
						}
						qnAQuestionAdapter.notifyDataSetChanged();
					} else {
						// On a non-S000 code the server may send a msg object, which is shown to
						// the user.
						if (!oJSON.isNull("msg")) {
							JSONObject msgJson = oJSON.getJSONObject("msg");
							MessageManager mm = MessageManager.getInstance();
							mm.show(QnAQuestionActivity.this,
									QnAQuestionActivity.this, msgJson,
									Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					myApplication.sendErrorLog(json);
				}

				break;
			}

			// 종료/삭제 결과
			case 50011: {
				String json = msg.getData().getString("data");
				try {
					JSONObject oJSON = new JSONObject(json);
					// result
					String result = oJSON.getString("return_code");
					// A heart value, when present, is stored whether or not the change succeeded.
					if (!oJSON.isNull("heart")) {
						String heartString = oJSON.getString("heart");
						myApplication.writeMyHeart(heartString);
					}
					if (!oJSON.isNull("msg")) {
						JSONObject msgJson = oJSON.getJSONObject("msg");
						MessageManager mm = MessageManager.getInstance();
						mm.show(QnAQuestionActivity.this,
								QnAQuestionActivity.this, msgJson,
								Toast.LENGTH_SHORT);
					}
					// On success edit mode ends (tag "0", delete mode off) and the list is fetched
					// again, so ended or deleted questions match the server.
					if (result.equals("S000")) {
						btnEdit.setText("편집");
						btnEdit.setTag("0");
						qnAQuestionAdapter.setDelete(false);
						requestList();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna_question);

		myApplication = SuperApplication.getInstance();

		// 분석
		Tracker t = myApplication
				.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("인연 Q&A 내질문");

		// 트래커에 ‘&t’ 목적별 이벤트 전송.
		t.send(new HitBuilders.AppViewBuilder().build());

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		// Tag "0" marks normal mode; onClick and onItemClick move between "0", "1" and "2" to
		// track the edit state.
		btnEdit.setTag("0");

		qnAQuestionAdapter = new QnAQuestionAdapter(this,
				android.R.layout.list_content);

		// The list is wired here but filled only from onStart, so rows refresh each time the
		// activity becomes visible.
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(qnAQuestionAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	// 내질문 리스트
	protected void requestList() {
		// 리스트
		String paramData = WebDataObject.customParamsActAndUid(
				"qna_self_list", myApplication.readMemberUid());
		// Request code 50009 routes the reply to the list branch of m_Handler.
		httpManager.sendRequest(
				WebProtocol.getQnaUrl(QnAQuestionActivity.this), paramData,
				50009);
	}

	// 아이템 클릭
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QnAQuestionItem item = (QnAQuestionItem) qnAQuestionAdapter
				.getItem(position);
		// In delete mode a tap toggles the row's check instead of opening it. The button then
		// becomes the delete action (tag "1") while at least one row is checked, or the close
		// action (tag "2") when none is. Example: check two rows and uncheck one, and the tag
		// stays "1"; uncheck the second, and it returns to "2".
		if (qnAQuestionAdapter.isDelete()) {
			if (item.isDeleteCheck()) {
				item.setDeleteCheck(false);
			} else {
				item.setDeleteCheck(true);
			}

			if (getDeleteCheckCount() > 0) {
				btnEdit.setText("삭제");
				btnEdit.setTag("1");
			} else {
				btnEdit.setText("닫기");
				btnEdit.setTag("2");
			}
			qnAQuestionAdapter.notifyDataSetChanged();
		} else {

			// Outside delete mode the question index and status are passed on to the detail
			// screen.
			Intent intent = new Intent(this, QnAQuestionDetailActivity.class);
			intent.putExtra("KEY_QUESTION", item.getQuestionIdx());
			intent.putExtra("KEY_STATUS", item.getStatus());
			startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left,
					R.anim.animation_slide_out_left);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		QnAQuestionItem item = (QnAQuestionItem) qnAQuestionAdapter
				.getItem(position);
		// Remembered for the context menu and its dialogs, which do not receive the position
		// themselves.
		questionIdx = item.getQuestionIdx();
		questionStatus = item.getStatus();
		registerForContextMenu(listView);

		// Returning false leaves the long press unconsumed, so the list can go on to show its
		// context menu.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		super.onCreateContextMenu(menu, v, menuInfo);

		// Item id 0 (end) is offered only for questions not already in status "E"; id 1 (delete)
		// is always offered; onContextItemSelected switches on these ids.
		if (!questionStatus.equals("E")) {
			menu.add(0, 0, 0, "종료");
		}
		menu.add(0, 1, 0, "삭제");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("종료 하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The server takes a JSON array of question indexes, so the
									// single long-pressed index is wrapped in one; request code
									// 50011 sends the reply to the same branch as a delete result.
									JSONArray data = new JSONArray();
									data.put(questionIdx);

									String paramData = WebDataObject
											.qnaChangeList(myApplication
													.readMemberUid(), data,
													"end");
									httpManager.sendRequest(
											WebProtocol
													.getQnaUrl(QnAQuestionActivity.this),
											paramData, 50011);

								}
							})
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			builder.create().show();
			break;
		}

		case 1: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("삭제 하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Same request as the end dialog, but with the "delete"
									// action.
									JSONArray data = new JSONArray();
									data.put(questionIdx);

									String paramData = WebDataObject
											.qnaChangeList(myApplication
													.readMemberUid(), data,
													"delete");
									httpManager.sendRequest(
											WebProtocol
													.getQnaUrl(QnAQuestionActivity.this),
											paramData, 50011);

								}
							})
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			builder.create().show();

			break;
		}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right,
					R.anim.animation_slide_out_right);
			break;
		}
		case R.id.btnEdit: {
			// With no rows there is nothing to edit, so the button does nothing.
			if (qnAQuestionAdapter.getCount() <= 0) {
				return;
			}

			String tag = (String) btnEdit.getTag();

			// Entering delete mode starts with nothing checked, hence tag "2" rather than "1".
			if (tag.equals("0")) {
				btnEdit.setText("닫기");
				btnEdit.setTag("2");
				qnAQuestionAdapter.setDelete(true);

			} else if (tag.equals("1")) {
				// Tag "1" means at least one row is checked; deletion waits for this dialog, whose
				// return type 802 leads to onClickYes.
				SuperNoticeDialog nd = new SuperNoticeDialog(this);
				nd.setDialogType(2);
				nd.setOnNoticeListener(this);
				nd.setReturnType(802);
				nd.setTxtTitle("");
				nd.setMessage("삭제하시겠습니까?");
				nd.show();

			} else if (tag.equals("2")) {
				// Tag "2" leaves delete mode without sending a request; the items' check flags are
				// left as they are until the list is reloaded.
				btnEdit.setText("편집");
				btnEdit.setTag("0");
				qnAQuestionAdapter.setDelete(false);
			}
			// Redraws every row so the check icons appear or disappear with the new mode.
			qnAQuestionAdapter.notifyDataSetChanged();
			break;
		}
		}
	}

	/**
	 * Counts the rows whose delete check is set; onItemClick uses the count to choose between tags
	 * "1" and "2".
	 */
	protected int getDeleteCheckCount() {
		int ret = 0;
		for (int i = 0; i < qnAQuestionAdapter.getCount(); i++) {
			QnAQuestionItem item = (QnAQuestionItem) qnAQuestionAdapter
					.getItem(i);
			if (item.isDeleteCheck()) {
				ret += 1;
			}
		}

		return ret;
	}

	@Override
	public void onJsonResult_HTTP(String str, int responseCode) {
		// Wraps the raw response under "data", with the request code as what, and leaves parsing
		// to handleMessage.
		Message msg = m_Handler.obtainMessage();
		msg.what = responseCode;
		Bundle bundle = new Bundle();
		bundle.putString("data", str);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reloads on every start, including the return from the detail screen.
		requestList();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right,
				R.anim.animation_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int returncode) {
		switch (returncode) {
		// Return code 801 closes the screen with the same slide-out used by the back button.
		case 801: {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right,
					R.anim.animation_slide_out_right);
			break;
		}
		}
	}

	@Override
	public void onClickYes(int returncode) {
		switch (returncode) {
		// 선택한 질문 삭제
		case 802: {
			// Collects the indexes of all checked rows into one array, so a single delete request
			// covers them all.
			JSONArray data = new JSONArray();
			try {
				for (int i = 0; i < qnAQuestionAdapter.getCount(); i++) {
					QnAQuestionItem tItem = (QnAQuestionItem) qnAQuestionAdapter
							.getItem(i);
					if (tItem.isDeleteCheck()) {
						data.put(tItem.getQuestionIdx());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String paramData = WebDataObject.qnaChangeList(
					myApplication.readMemberUid(), data, "delete");
			httpManager.sendRequest(
					WebProtocol.getQnaUrl(QnAQuestionActivity.this), paramData,
					50011);

			break;
		}
		}
	}

	/**
	 * Declining the notice dialog needs no action; edit mode and the checks stay as they were.
	 */
	@Override
	public void onClickNo(int returncode) {

	}
}
