/*
 * Shows one of the member's own Q&A questions: the question text, its answer, and two lists of
 * members who answered it right or wrong. onCreate wires the views and reads the question index
 * and status from the intent, and onStart requests the detail under code 50010 every time the
 * screen starts. Each HTTP response is handed to a main-looper Handler that branches on the
 * request code: 50010 fills both lists, 30004 handles a profile-open request, and 50011 handles
 * ending or deleting the question. Tapping a member either opens their profile at once or first
 * sends a profile-open request, keeping that member in qnaCardItem for the follow-up step.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.QnAUserAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.QnAItem;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback, click listener and dialog listener, so every response and every
 * dialog button comes back here and is told apart only by its numeric request code.
 */
public class QnAQuestionDetailActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener {

	/**
	 * Created in onCreate with this activity as the callback; requests 50010, 50011 and 30004 all
	 * go through this one instance.
	 */
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;

	private RelativeLayout rootView = null;
	private ImageButton btnBack = null;
	private ImageButton btnMore = null;

	private QnAUserAdapter qnaAnswerUserAdapter = null;
	private QnAUserAdapter qnaMistakeUserAdapter = null;

	private ListView listViewAnswer = null;
	private ListView listViewMistake = null;
	private TextView txtLabelAnswer = null;
	private TextView txtLabelWrong = null;

	private TextView txtQuestion = null;
	private TextView txtAnswer = null;

	/**
	 * Intent extra keys that callers fill; a status of "E" removes the End item from the overflow
	 * menu.
	 */
	public static final String KEY_STATUS = "KEY_STATUS";
	public static final String KEY_QUESTION = "KEY_QUESTION";

	/**
	 * Kept as text but turned into an int with parseInt or valueOf when a profile is opened, so
	 * the caller must pass a decimal integer string.
	 */
	private String questionIdx = "";
	/**
	 * Must be supplied by the caller, because onCreateContextMenu calls equals on it.
	 */
	private String questionStatus = "";

	/**
	 * Set only when a tapped member's profile is not yet open; read later by the 30004 success
	 * branch and by onClickYes for code 4013 to get that member's index.
	 */
	private QnAItem qnaCardItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qna_question_detail);

		myApplication = SuperApplication.getInstance();

		rootView = (RelativeLayout)findViewById(R.id.rootView);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnMore = (ImageButton)findViewById(R.id.btnMore);
		btnMore.setOnClickListener(this);

		txtLabelAnswer = (TextView)findViewById(R.id.txtLabelAnswer);
		txtLabelWrong = (TextView)findViewById(R.id.txtLabelWrong);
		txtQuestion = (TextView)findViewById(R.id.txtQuestion);
		txtAnswer = (TextView)findViewById(R.id.txtAnswer);

		// Both adapters start empty and are filled only by the 50010 response.
		qnaAnswerUserAdapter = new QnAUserAdapter(this, android.R.layout.list_content);
		qnaMistakeUserAdapter = new QnAUserAdapter(this, android.R.layout.list_content);

		listViewAnswer = (ListView)findViewById(R.id.listAnswer);
		listViewAnswer.setAdapter(qnaAnswerUserAdapter);
		listViewAnswer.setOnItemClickListener(answerItemClickListener);

		listViewMistake = (ListView)findViewById(R.id.listMistake);
		listViewMistake.setAdapter(qnaMistakeUserAdapter);
		listViewMistake.setOnItemClickListener(wrongItemClickListener);

		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Read once here; requestList in onStart depends on questionIdx already being set.
		questionIdx = this.getIntent().getStringExtra(KEY_QUESTION);
		questionStatus = this.getIntent().getStringExtra(KEY_STATUS);
	}

	/**
	 * Builds the detail request from the stored member uid and the question index; the reply
	 * arrives under code 50010. Because onStart calls this, coming back from a profile screen
	 * reloads both lists.
	 */
	protected void requestList() {
		final String data = WebDataObject.qnaMyQuestionDetail(myApplication.readMemberUid(), questionIdx);
		httpManager.sendRequest(WebProtocol.getQnaUrl(this), data, 50010);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		case R.id.btnMore:
			// Registering the button just before openContextMenu lets the menu open on a plain tap
			// instead of a long press.
			registerForContextMenu(btnMore);
			openContextMenu(btnMore);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);

		// Item id 0 (end) is offered only while the status is not "E"; id 1 (delete) is always
		// offered. These ids must match the cases in onContextItemSelected.
		if ( !questionStatus.equals("E") )				menu.add(Menu.NONE, 0, Menu.NONE, "종료");
		menu.add(Menu.NONE, 1, Menu.NONE, "삭제");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each option asks for confirmation in a dialog that cannot be dismissed by tapping
		// outside. Both send qnaChangeList under the same code 50011, differing only in the action
		// word "end" or "delete", so one handler case serves both.
		switch (item.getItemId()) {
		case 0:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("종료 하시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("확인", (dialog, id) -> {
				// The change call takes a list, so the single question is wrapped; for example,
				// questionIdx "12" is sent as ["12"].
				final JSONArray questionList = new JSONArray();
				questionList.put(questionIdx);

				final String data = WebDataObject.qnaChangeList(myApplication.readMemberUid(), questionList, "end");
				httpManager.sendRequest(WebProtocol.getQnaUrl(QnAQuestionDetailActivity.this), data, 50011);

			})
			.setNegativeButton("취소", (dialog, id) -> dialog.cancel());
			builder.create().show();

		}
		break;
		case 1:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("삭제 하시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("확인", (dialog, id) -> {
				final JSONArray questionList = new JSONArray();
				questionList.put(questionIdx);

				final String data = WebDataObject.qnaChangeList(myApplication.readMemberUid(), questionList, "delete");
				httpManager.sendRequest(WebProtocol.getQnaUrl(QnAQuestionDetailActivity.this), data, 50011);

			})
			.setNegativeButton("취소", (dialog, id) -> dialog.cancel());
			builder.create().show();
		}
		break;
		}
		// Returns true for every item, which marks the selection as handled.
		return true;
	}

	@Override
	public void onJsonResult_HTTP(final String strJSON, final int requestCode) {
		// Moves the result onto the main-looper handler, so views are only touched there; the
		// request code travels in what and the raw JSON under the "data" key.
		final Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
		final Bundle data = new Bundle();
		data.putString("data", strJSON);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}

	/**
	 * Parses each response on the main thread. Any parse or key error is caught inside its own
	 * case, so a bad response leaves the screen as it was.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50010: {
				final Bundle bundle = msg.getData();
				final String strJSON = bundle.getString("data");

				try {
					final JSONObject json = new JSONObject(strJSON);
					String returnCode = json.getString("return_code");

					// "S000" is the success code in every branch of this handler.
					if (returnCode.equals("S000")) {
						String question = json.getString("question");
						String answer = json.getString("answer");

						txtQuestion.setText(question);
						txtAnswer.setText(answer);

						QnAItem item = null;

						// Clearing first keeps a repeat load from onStart from adding the same
						// rows twice.
						qnaAnswerUserAdapter.clear();
						final JSONArray answerList = json.getJSONArray("right_list");
						for (int i = 0; i < answerList.length(); i++) {
							JSONObject jsonObject = answerList.getJSONObject(i);

							// getString throws when a key is missing, so a single row without any
							// of these nine keys sends the whole response to the catch block, and
							// the lists are left partly filled.
							String answer1 = jsonObject.getString("answer");
							String gotit = jsonObject.getString("right_YN");
							String userSex = jsonObject.getString("sex");
							String userIdx = jsonObject.getString("useridx");
							String userRegion = jsonObject.getString("addr");
							String userProfileUrl = jsonObject.getString("photo");;
							String userNickName = jsonObject.getString("nickname");
							String userAge = jsonObject.getString("age");
							String userOpen = jsonObject.getString("open");

							item = new QnAItem();
							item.setUserIdx(userIdx);
							item.setNickname(userNickName);
							item.setAge(userAge);
							item.setProfileUrl(userProfileUrl);
							item.setRegion(userRegion);
							item.setOpen(userOpen);

							qnaAnswerUserAdapter.add(item);
						}
						qnaAnswerUserAdapter.notifyDataSetChanged();

						// The label and its list are shown or hidden together, so an empty group
						// takes no space.
						if (qnaAnswerUserAdapter.getCount() > 0) {
							txtLabelAnswer.setVisibility(View.VISIBLE);
							listViewAnswer.setVisibility(View.VISIBLE);
						} else {
							txtLabelAnswer.setVisibility(View.GONE);
							listViewAnswer.setVisibility(View.GONE);
						}


						qnaMistakeUserAdapter.clear();
						final JSONArray mistakeList = json.getJSONArray("wrong_list");
						for (int i = 0; i < mistakeList.length(); i++) {
							JSONObject jsonObject = mistakeList.getJSONObject(i);

							String answer2 = jsonObject.getString("answer");
							String gotit = jsonObject.getString("right_YN");
							String userSex = jsonObject.getString("sex");
							String userIdx = jsonObject.getString("useridx");
							String userRegion = jsonObject.getString("addr");
							String userProfileUrl = jsonObject.getString("photo");;
							String userNickName = jsonObject.getString("nickname");
							String userAge = jsonObject.getString("age");
							String userOpen = jsonObject.getString("open");

							item = new QnAItem();
							item.setUserIdx(userIdx);
							item.setNickname(userNickName);
							item.setAge(userAge);
							item.setProfileUrl(userProfileUrl);
							item.setRegion(userRegion);
							item.setOpen(userOpen);

							qnaMistakeUserAdapter.add(item);
						}
						qnaMistakeUserAdapter.notifyDataSetChanged();

						if (qnaMistakeUserAdapter.getCount() > 0) {
							txtLabelWrong.setVisibility(View.VISIBLE);
							listViewMistake.setVisibility(View.VISIBLE);
						} else {
							txtLabelWrong.setVisibility(View.GONE);
							listViewMistake.setVisibility(View.GONE);
						}

						// Runs on both lists only after their contents and visibility are final.
						MatrixUtil.setListViewHeightBasedOnChildren(listViewAnswer);
						MatrixUtil.setListViewHeightBasedOnChildren(listViewMistake);

					} else {
						// On failure, the server's message is shown with dialog code 0, which no
						// listener method acts on; without a "msg" field nothing is shown.
						if (!json.isNull("msg")) {
							final JSONObject msgObject = json.getJSONObject("msg");
							MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, msgObject, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Sends the raw response text to the error log, so a malformed reply can be
					// examined later.
					myApplication.sendErrorLog(strJSON);
				}
			}
			break;


			// Result of the profile-open request sent by the item click listeners. The heart
			// balance is stored before the return code is checked, so it is updated even when the
			// request fails.
			case 30004: {
				final Bundle bundle = msg.getData();
				final String strJSON = bundle.getString("data");

				try {
					final JSONObject json = new JSONObject(strJSON);
					final String returnCode = json.getString("return_code");

					if (!json.isNull("heart")) {
						final String heart = json.getString("heart");
						myApplication.writeMyHeart(heart);
					}

					if (returnCode.equals("S000")) {
						// On success with a message, the dialog uses code 4013, so tapping Yes
						// opens the profile through onClickYes; with no message, the profile opens
						// at once. Both paths read the member from qnaCardItem.
						if (!json.isNull("msg")) {
							final JSONObject msgObject = json.getJSONObject("msg");
							MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, msgObject, 4013);
						} else {
							Intent intent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
							intent.putExtra("KEY_UID", qnaCardItem.getUserIdx());
							intent.putExtra("KEY_PRE", 3);
							// Passes the question as an Integer, the same type the click listeners
							// put in for KEY_QUESTION.
							intent.putExtra("KEY_QUESTION", Integer.valueOf(questionIdx));
							intent.putExtra("KEY_DATATYPE", "");

							QnAQuestionDetailActivity.this.startActivity(intent);
							overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
						}
					} else {
						if (!json.isNull("msg")) {
							final JSONObject msgObject = json.getJSONObject("msg");
							MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, msgObject, 0);
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			break;

			// Result of ending or deleting the question. The server message is shown whether or
			// not the call succeeded, and the screen closes only on S000.
			case 50011: {
				final Bundle bundle = msg.getData();
				final String strJSON = bundle.getString("data");

				try {
					final JSONObject json = new JSONObject(strJSON);
					String returnCode = json.getString("return_code");

					if (!json.isNull("heart")) {
						final String heart = json.getString("heart");
						myApplication.writeMyHeart(heart);
					}

					if (!json.isNull("msg")) {
						final JSONObject msgObject = json.getJSONObject("msg");
						MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, msgObject, 0);
					}

					if (returnCode.equals("S000")) {
						finish();
						overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			}
		}
	};

	@Override
	protected void onStart() {
		// Runs after every start, not only the first, so the detail is fetched again each time the
		// screen comes back into view.
		super.onStart();

		requestList();
	}

	@Override
	public void onBackPressed() {
		// The right-slide exit animation is set right after finish so it applies to this screen's
		// exit before super handles the back press.
		finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);

		super.onBackPressed();
	}

	@Override
	public void onClickOk(int requestCode) {
		// Only code 801 closes the screen; OK on the code-0 dialogs does nothing.
		switch (requestCode) {
		case 801:
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		}
	}

	@Override
	public void onClickYes(int requestCode) {
		// 4013 is the dialog raised by a successful 30004 response that carried a message; Yes
		// continues to that member's profile.
		switch (requestCode) {
		case 4013:
		{
			Intent intent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
			intent.putExtra("KEY_UID", qnaCardItem.getUserIdx());
			intent.putExtra("KEY_PRE", 3);
			intent.putExtra("KEY_QUESTION", Integer.valueOf(questionIdx));
			intent.putExtra("KEY_DATATYPE", "");

			QnAQuestionDetailActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);

		}
		break;
		}
	}

	@Override
	public void onClickNo(int requestCode) {
		switch (requestCode) {
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////

	private AdapterView.OnItemClickListener answerItemClickListener = (parent, v, position, id) -> {
		// A member whose open flag is "Y" is opened straight away. Otherwise the member is kept in
		// qnaCardItem and a profile-open request (kind "Y", pre 3, this question) is sent, and the
		// 30004 branch opens the profile when it succeeds.
		QnAItem item = qnaAnswerUserAdapter.getItem(position);
		final int qIdx = Integer.parseInt(questionIdx);

		if (item.getOpen().equals("Y")) {
			Intent intent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
			intent.putExtra("KEY_UID", item.getUserIdx());
			intent.putExtra("KEY_PRE", 3);
			intent.putExtra("KEY_QUESTION", qIdx);
			intent.putExtra("KEY_DATATYPE", "");

			QnAQuestionDetailActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
		} else {
			qnaCardItem = item;

			final String profileOpenKind = "Y";
			final int pre = 3;

			final String data = WebDataObject.profileOpen(myApplication.readMemberUid(), item.getUserIdx(), profileOpenKind, pre, qIdx, "");
			httpManager.sendRequest(WebProtocol.getMemberUrl(QnAQuestionDetailActivity.this), data, 30004);
		}
	};

	private AdapterView.OnItemClickListener wrongItemClickListener = (parent, v, position, id) -> {
		// Same flow as the right-answer listener, reading the tapped row from the wrong-answer
		// adapter instead.
		QnAItem item = qnaMistakeUserAdapter.getItem(position);
		final int qIdx = Integer.parseInt(questionIdx);

		if (item.getOpen().equals("Y")) {
			Intent intent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
			intent.putExtra("KEY_UID", item.getUserIdx());
			intent.putExtra("KEY_PRE", 3);
			intent.putExtra("KEY_QUESTION", qIdx);
			intent.putExtra("KEY_DATATYPE", "");

			QnAQuestionDetailActivity.this.startActivity(intent);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
		} else {
			qnaCardItem = item;

			final String profileOpenKind = "Y";
			final int pre = 3;

			final String data = WebDataObject.profileOpen(myApplication.readMemberUid(), item.getUserIdx(), profileOpenKind, pre, qIdx, "");
			httpManager.sendRequest(WebProtocol.getMemberUrl(QnAQuestionDetailActivity.this), data, 30004);
		}
	};

}
