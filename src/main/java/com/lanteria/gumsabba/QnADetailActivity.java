/*
 * Shows one Q&A question in detail and lets the user answer it, reveal its hint, open the
 * questioner's profile or delete the question. onCreate reads the question index and target uid
 * from the Intent, then requestList posts the detail request. Every server call goes through
 * httpManager with a numeric request ID; onJsonResult_HTTP forwards the raw reply into m_Handler,
 * which switches on that ID to update the views. The hint and answer flows each take two rounds: a
 * first request whose reply opens a MessageManager dialog carrying a message ID, then onClickYes
 * sending the confirming request once the user agrees. The questioner's uid is stored as the tag
 * of layoutCard, so the profile-opening paths in onClick, onClickOk and onClickYes only act after
 * a successful detail reply.
 */
package com.lanteria.gumsabba;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnADetailActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

	/**
	 * Created in onCreate with this activity as its callback, so every reply comes back through
	 * onJsonResult_HTTP tagged with the ID given to sendRequest.
	 */
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	private ImageButton btnBack = null;
	private ImageButton btnMore = null;
	/**
	 * Stays disabled until a detail reply reports right_YN as "Y"; its tag carries the
	 * questioner's uid for the profile screen.
	 */
	private RelativeLayout layoutCard = null;									//카드풀기용 Layout

	private ImageView imgProfile = null;										//상대 프로필사진
	private TextView txtQnaNickname = null;										//상대 닉네임
	private TextView txtDesc1 = null;											//내용 1
	private TextView txtDesc2 = null;											//내용 2

	private ImageView ImgCardOff = null;										//회색이미지

	/**
	 * Read back with getStringExtra, and the profile intents parse it with Integer.valueOf, so
	 * callers must put a decimal string under this key.
	 */
	public static final String KEY_QUESTION = "KEY_QUESTION";					//상세요철에 데이터
	public static final String KEY_TARGET = "KEY_TARGET";						//상대의 데이터
	private TextView txtQuestion = null;										//요철내용표시용
	private EditText edtAnswer = null;											//답변
	private TextView txtHint = null;											//힌트보기
	private TextView txtJoinCount = null;										//동여친 수
	private TextView txtAnswerCount = null;										//동여정답자 수
	private Button btnAnswer = null;											//정답제출버튼

	/**
	 * Sent with every hint, answer and delete request, so all server calls on this screen refer to
	 * the same question.
	 */
	private String questionIdx = "";
	/**
	 * Only compared with the stored member uid to decide whether btnMore is shown; onClick and the
	 * dialog callbacks declare their own local targetUid from the card tag instead.
	 */
	private String targetUid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qna_detail);

		myApplication = SuperApplication.getInstance();

		// [START screen_view_hit]
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("인연 Q&A 상세정보");
		t.send(new HitBuilders.AppViewBuilder().build());
		// [END screen_view_hit]

		this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this);
		this.btnMore = (ImageButton) this.findViewById(R.id.btnMore);
		this.btnMore.setOnClickListener(this);

		this.layoutCard = (RelativeLayout) findViewById(R.id.layoutCard);
		this.layoutCard.setOnClickListener(this);
		
		this.imgProfile = (ImageView) this.findViewById(R.id.imgProfile);
		this.txtQnaNickname = (TextView) this.findViewById(R.id.txtQnaNickname);
		this.txtDesc1 = (TextView) this.findViewById(R.id.txtDesc1);
		this.txtDesc2 = (TextView) this.findViewById(R.id.txtDesc2);
		
		this.ImgCardOff = (ImageView) this.findViewById(R.id.ImgCardOff);

		this.txtQuestion = (TextView) this.findViewById(R.id.txtQuestion);
		
		this.edtAnswer = (EditText) this.findViewById(R.id.edtAnswer);
		this.edtAnswer.addTextChangedListener(answerWatcher);
		
		this.txtHint = (TextView) this.findViewById(R.id.txtHint);
		this.txtHint.setOnClickListener(this);
		
		this.txtJoinCount = (TextView) this.findViewById(R.id.txtJoinCount);
		this.txtAnswerCount = (TextView) this.findViewById(R.id.txtAnswerCount);
		
		this.btnAnswer = (Button) this.findViewById(R.id.btnAnswer);
		this.btnAnswer.setOnClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		// Keeps the soft keyboard closed when the screen opens, even though edtAnswer can take
		// focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Starting state before any reply: the card cannot be tapped and the submit button is grey
		// and disabled until answerWatcher sees text.
		this.layoutCard.setEnabled(false);
		this.btnAnswer.setEnabled(false);
		this.btnAnswer.setBackgroundResource(R.drawable.btn_gray);
		
		this.questionIdx = this.getIntent().getStringExtra(KEY_QUESTION);
		this.targetUid = this.getIntent().getStringExtra(KEY_TARGET);
		
		// 메모리에 저장된 데이터와 대상이 같은지를 비교하여 같으면 메뉴 표시 다르면 비표시
		if(myApplication.readMemberUid().equals(targetUid)) {
			// btnMore is the only way to reach the delete context menu, so hiding it removes
			// deletion for everyone else.
			this.btnMore.setVisibility(View.VISIBLE);
		} else {
			this.btnMore.setVisibility(View.GONE);
		}
		
		// The screen stays in its disabled starting state until the reply with ID 50002 is
		// handled.
		requestList();
	}

	/**
	 * Builds the detail parameters from the member uid and question index and posts them under ID
	 * 50002; it runs at creation and again after each 50006 reply, so the screen reloads once an
	 * answer change is confirmed.
	 */
	public void requestList() {
		String strParam = WebDataObject.qnaDetail(myApplication.readMemberUid(), this.questionIdx);
		httpManager.sendRequest(WebProtocol.getQnaUrl(this), strParam, 50002);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			this.finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
			break;
		case R.id.btnMore:
			//삭제하기
			this.registerForContextMenu(this.btnMore);
			this.openContextMenu(this.btnMore);
			break;
		case R.id.layoutCard:
			//상대방 상세정보보기
			String targetUid = (String) this.layoutCard.getTag();
			if(targetUid == null) return;
			Intent intProfile = new Intent(this, MemberProfileActivity.class);
			intProfile.putExtra("KEY_UID", targetUid);
			intProfile.putExtra("KEY_PRE", 2);
			// Sent as an Integer here, although this activity itself receives its KEY_QUESTION as
			// a String.
			intProfile.putExtra("KEY_QUESTION", Integer.valueOf(this.questionIdx));
			intProfile.putExtra("KEY_DATATYPE", "");
			this.startActivity(intProfile);
			overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			break;
		case R.id.txtHint:
			//힌트버튼 의사묻기
			String strHint = WebDataObject.qnaHint(myApplication.readMemberUid(), this.questionIdx, "Y");
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), strHint, 50003);
			break;
		case R.id.btnAnswer:
			String strAnswer = this.edtAnswer.getText().toString();
			// An empty answer sends nothing; answerWatcher normally keeps the button disabled in
			// that case anyway.
			if(strAnswer.length() == 0) return;
			//대답->정답
			String strChange = WebDataObject.qnaAnswer(myApplication.readMemberUid(), this.questionIdx, MatrixUtil.urlEncode(strAnswer), "Y");
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), strChange, 50005);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		@SuppressWarnings("unused")
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ID 1 is the value onContextItemSelected checks for.
		menu.add(0, 1, 0, "삭제");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("삭제 하시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//요철삭제 처리
					JSONArray jsonArr = new JSONArray();
					jsonArr.put(QnADetailActivity.this.questionIdx);
					
					String strDelete = WebDataObject.qnaJoinDelete(QnADetailActivity.this.myApplication.readMemberUid(), jsonArr); 
					QnADetailActivity.this.httpManager.sendRequest(WebProtocol.getQnaUrl(QnADetailActivity.this), strDelete, 50013);
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return true;
	}

	@Override
	public void onJsonResult_HTTP(String data, int ID) {
		// The Handler is built during field initialisation on the main thread, so handleMessage
		// runs there and may touch views; the request ID travels as msg.what and the body under
		// the "data" key.
		Message msg = m_Handler.obtainMessage();
		msg.what = ID;
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int messageID) {
		// Mirrors the card tap: only for dialog 4055, and only when MessageManager reports "7" as
		// the next layer, does it open the questioner's profile.
		if(messageID == 4055) {
			if(MessageManager.getInstance().getNextLayer().equals("7")) {
				String targetUid = (String) this.layoutCard.getTag();
				if(targetUid == null) return;
				Intent intProfile = new Intent(this, MemberProfileActivity.class);
				intProfile.putExtra("KEY_UID", targetUid);
				intProfile.putExtra("KEY_PRE", 2);
				intProfile.putExtra("KEY_QUESTION", Integer.valueOf(this.questionIdx));
				intProfile.putExtra("KEY_DATATYPE", "");
				this.startActivity(intProfile);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			}
		}
	}
	
	@Override
	public void onClickYes(int messageID) {
		// Turns a confirmed dialog into its second-round request: 4053 sends the hint request
		// under 50004, 4054 the answer change under 50006, and 4055 opens the profile as onClickOk
		// does.
		switch(messageID) {
		case 4053:
			//힌트를 보시겠습니까?
			String strYes = WebDataObject.qnaHint(myApplication.readMemberUid(), this.questionIdx, "N");
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), strYes, 50004);
			break;
		case 4054:
			//대답->정답으로 변경하시겠습니까?
			final String strAnswer = this.edtAnswer.getText().toString();
			String strChange = WebDataObject.qnaAnswer(myApplication.readMemberUid(), this.questionIdx, MatrixUtil.urlEncode(strAnswer), "N");
			httpManager.sendRequest(WebProtocol.getQnaUrl(this), strChange, 50006);
			break;
		case 4055:
			if(MessageManager.getInstance().getNextLayer().equals("7")) {
				String targetUid = (String) this.layoutCard.getTag();
				if(targetUid == null) return;
				Intent intProfile = new Intent(this, MemberProfileActivity.class);
				intProfile.putExtra("KEY_UID", targetUid);
				intProfile.putExtra("KEY_PRE", 2);
				intProfile.putExtra("KEY_QUESTION", Integer.valueOf(this.questionIdx));
				intProfile.putExtra("KEY_DATATYPE", "");
				this.startActivity(intProfile);
				overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickNo(int messageID) {

	}

	private TextWatcher answerWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, including setText calls from the handler: any text enables
			// the submit button with the btn_ok background, and an empty field disables it and
			// turns it grey.
			if(QnADetailActivity.this.edtAnswer.length() > 0) {
				QnADetailActivity.this.btnAnswer.setEnabled(true);
				QnADetailActivity.this.btnAnswer.setBackgroundResource(R.drawable.btn_ok);
			} else {
				QnADetailActivity.this.btnAnswer.setEnabled(false);
				QnADetailActivity.this.btnAnswer.setBackgroundResource(R.drawable.btn_gray);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Each case stores "heart" whenever the reply carries it, whatever the return code,
			// and treats only "S000" as success.
			case 50002:
				//상세정보 추출
				String strResult_CALL = msg.getData().getString("data");
				try {
					JSONObject obj = new JSONObject(strResult_CALL);
					String ret = obj.getString("return_code");
					if(!obj.isNull("heart")) {
						String heart = obj.getString("heart");
						QnADetailActivity.this.myApplication.writeMyHeart(heart);
					}
					if(ret.equals("S000")) {
						String answer = obj.getString("right_answer");
						String question = obj.getString("question");
						String total_count = obj.getString("total_count");
						String right_count = obj.getString("right_count");
						String hint = obj.getString("hint");
						String hint_YN = obj.getString("hint_YN");
						String right_YN = obj.getString("right_YN");
						// A missing key throws here, leaving the views partly updated; the catch
						// below then sends the raw reply to sendErrorLog.
						JSONObject jsonQna = obj.getJSONObject("questioner");
						String nickname = jsonQna.getString("nickname");
						String target_userIdx = jsonQna.getString("useridx");
						String photo = jsonQna.getString("photo");
						String body = jsonQna.getString("body");
						String addr = jsonQna.getString("addr");
						String blood = jsonQna.getString("blood");
						String age = jsonQna.getString("age");

						QnADetailActivity.this.txtJoinCount.setText(total_count);
						QnADetailActivity.this.txtAnswerCount.setText(right_count);
						QnADetailActivity.this.txtQuestion.setText(question);
						//정답여부에 따라..
						if(right_YN.equals("Y")) {
							// setText fires answerWatcher, which enables the button, so the button
							// is hidden below rather than only disabled.
							QnADetailActivity.this.edtAnswer.setText(answer);
							QnADetailActivity.this.edtAnswer.setSelection(QnADetailActivity.this.edtAnswer.length());
							QnADetailActivity.this.edtAnswer.setEnabled(false);		//정답이 되면 문제 풀기용 Edit Enable->False
							QnADetailActivity.this.layoutCard.setEnabled(true);
							QnADetailActivity.this.ImgCardOff.setVisibility(View.GONE);
							QnADetailActivity.this.btnAnswer.setVisibility(View.GONE);
						} else {
							// Clearing the field makes answerWatcher disable the button; the
							// explicit setEnabled(false) below repeats that state.
							QnADetailActivity.this.edtAnswer.setText("");
							QnADetailActivity.this.edtAnswer.setEnabled(true);		//문제를 풀기위해 오픈..
							QnADetailActivity.this.ImgCardOff.setVisibility(View.VISIBLE);
							QnADetailActivity.this.layoutCard.setEnabled(false);
							QnADetailActivity.this.btnAnswer.setEnabled(false);
						}
						// Set in both branches, so the onClickOk and onClickYes profile paths can
						// use it even while the card itself is disabled.
						QnADetailActivity.this.layoutCard.setTag(target_userIdx);		//카드에 상대정보
						//힌트보기 택일
						if(hint_YN.equals("Y")) {
							QnADetailActivity.this.txtHint.setText("힌트:" + hint);
							QnADetailActivity.this.txtHint.setEnabled(false);
						} else {
							QnADetailActivity.this.txtHint.setText("힌트보기");
							QnADetailActivity.this.txtHint.setEnabled(true);
						}
						//질문자 정보
						Picasso.with(QnADetailActivity.this).load(Uri.parse(photo)).fit().into(QnADetailActivity.this.imgProfile);
						QnADetailActivity.this.txtQnaNickname.setText(nickname);
						// For example, addr "Seoul" and age "30" give "Seoul,30세"; txtDesc2 below
						// joins body and blood the same way.
						String txtDesc1 = String.format("%s,%s세", addr, age);
						QnADetailActivity.this.txtDesc1.setText(txtDesc1);
						String txtDesc2 = String.format("%s,%s형", body, blood);
						QnADetailActivity.this.txtDesc2.setText(txtDesc2);
					} else {
						//처리장애
						if(!obj.isNull("msg")) {
							JSONObject msgCall = obj.getJSONObject("msg");
							MessageManager.getInstance().show(QnADetailActivity.this, null, msgCall, 0);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					QnADetailActivity.this.myApplication.sendErrorLog(strResult_CALL);
				}
				break;
			case 50003:
				//힌트보기 위한 알림
				String strResult_HINT_CALL = msg.getData().getString("data");
				try {
					JSONObject objHint = new JSONObject(strResult_HINT_CALL);
					String ret = objHint.getString("return_code");
					if(!objHint.isNull("heart")) {
						String heart = objHint.getString("heart");
						QnADetailActivity.this.myApplication.writeMyHeart(heart);
					}
					// On success the dialog gets this activity as its listener with ID 4053, so
					// agreeing reaches onClickYes and sends the second hint request.
					if(ret.equals("S000")) {
						if(!objHint.isNull("msg")) {
							JSONObject msgCall = objHint.getJSONObject("msg");
							MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, msgCall, 4053);
						}
					} else {
						//처리장애
						if(!objHint.isNull("msg")) {
							JSONObject msgCall = objHint.getJSONObject("msg");
							MessageManager.getInstance().show(QnADetailActivity.this, null, msgCall, 0);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					QnADetailActivity.this.myApplication.sendErrorLog(strResult_HINT_CALL);
				}
				break;
			case 50004:
				//힌트보기 위한 확인용
				String strResult_HINT = msg.getData().getString("data");
				try {
					JSONObject objHint = new JSONObject(strResult_HINT);
					String ret = objHint.getString("return_code");
					if(!objHint.isNull("heart")) {
						String heart = objHint.getString("heart");
						QnADetailActivity.this.myApplication.writeMyHeart(heart);
					}
					// The hint is written and the hint view locked before any message is shown;
					// the msg block below runs whether or not the code was "S000".
					if(ret.equals("S000")) {
						String hint = objHint.getString("hint");
						QnADetailActivity.this.txtHint.setText("힌트:" + hint);
						QnADetailActivity.this.txtHint.setEnabled(false);
					}
					//처리장애
					if(!objHint.isNull("msg")) {
						JSONObject msgCall = objHint.getJSONObject("msg");
						MessageManager.getInstance().show(QnADetailActivity.this, null, msgCall, 0);
					}
				} catch(Exception e) {
					e.printStackTrace();
					QnADetailActivity.this.myApplication.sendErrorLog(strResult_HINT);
				}
				break;
			case 50013:
				String strResult_DEL = msg.getData().getString("data");
				try {
					JSONObject objDel = new JSONObject(strResult_DEL);
					String ret = objDel.getString("return_code");
					if(!objDel.isNull("heart")) {
						String heart = objDel.getString("heart");
						QnADetailActivity.this.myApplication.writeMyHeart(heart);
					}
					// The message is shown with ID 0, which neither onClickOk nor onClickYes acts
					// on, and the activity finishes right after on success.
					if(!objDel.isNull("msg")) {
						JSONObject msgCall = objDel.getJSONObject("msg");
						MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, msgCall, 0);
					}
					if(ret.equals("S000")) {
						//삭제처리 이후 본 윈도우 종료
						QnADetailActivity.this.finish();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case 50005:
				//정답으로 변경하시겠습니까?
				String strResult_request = msg.getData().getString("data");
				try {
					JSONObject objRight = new JSONObject(strResult_request);
					String ret = objRight.getString("return_code");
					if(!objRight.isNull("heart")) {
						String heart = objRight.getString("heart");
						QnADetailActivity.this.myApplication.writeMyHeart(heart);
					}
					// Success shows dialog 4054, and agreeing leads onClickYes to resend the same
					// answer under ID 50006.
					if(ret.equals("S000")) {
						//확인창표시
						if(!objRight.isNull("msg")) {
							JSONObject msgCall = objRight.getJSONObject("msg");
							MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, msgCall, 4054);
						}
					} else {
						//처리장애
						if(!objRight.isNull("msg")) {
							JSONObject msgCall = objRight.getJSONObject("msg");
							MessageManager.getInstance().show(QnADetailActivity.this, null, msgCall, 0);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
					QnADetailActivity.this.myApplication.sendErrorLog(strResult_request);
				}
				break;
			case 50006:
				//정답으로 변경확인
				String strResult_acceptRight = msg.getData().getString("data");
				try {
					JSONObject objAck = new JSONObject(strResult_acceptRight);
					String ret = objAck.getString("return_code");
					if(!objAck.isNull("heart")) {
						String heart = objAck.getString("heart");
						QnADetailActivity.this.myApplication.writeMyHeart(heart);
					}
					if(ret.equals("S000")) {
						//대답->정답 위치변경
						if(!objAck.isNull("msg")) {
							JSONObject msgCall = objAck.getJSONObject("msg");
							// Dialog 4055 lets onClickOk or onClickYes open the questioner's
							// profile once MessageManager reports "7" as the next layer.
							MessageManager.getInstance().show(QnADetailActivity.this, QnADetailActivity.this, msgCall, 4055);
						}
					} else {
						//처리장애
						if(!objAck.isNull("msg")) {
							JSONObject msgCall = objAck.getJSONObject("msg");
							MessageManager.getInstance().show(QnADetailActivity.this, null, msgCall, 0);
						}
					}
					// Reloads the detail for either return code, so the answer box and card
					// reflect the server state; it is skipped only when parsing throws.
					QnADetailActivity.this.requestList();
				} catch(Exception e) {
					e.printStackTrace();
					QnADetailActivity.this.myApplication.sendErrorLog(strResult_acceptRight);
				}
				break;
			}
		}
	};

}
