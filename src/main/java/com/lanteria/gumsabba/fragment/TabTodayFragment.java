/*
 * Shows a list of dating cards loaded from the server and handles taps that open a profile, reveal
 * a closed card, or buy another match. Every network reply passes through onJsonResult_HTTP to
 * m_Handler on the main looper. The request code chosen when the request was sent (30000, 30001,
 * 30002, 30004, 30005) selects the handler case that reads the reply. Tap handlers store state in
 * fields (profileCardItem, cardBackPosition, datingType), and the matching reply case and later
 * dialog callbacks read it, so a reply is read against the most recent tap. A 1001 message
 * requests the list again, both for retries after an empty or failed load and when the adapter
 * reports an ended countdown.
 */
package com.lanteria.gumsabba.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.activity.MainActivity;
import com.lanteria.gumsabba.activity.MemberProfileActivity;
import com.lanteria.gumsabba.adapter.TodayDatingAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.IMemberStatus;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.ITodayDatingListener;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.TodayDatingCard;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the HTTP callback, the adapter's card listener, the notice dialog listener
 * and the list click listener, so every asynchronous result arrives in the methods below.
 */
public class TabTodayFragment extends Fragment implements IHttpCallback, ITodayDatingListener, INoticeDialogListener, AdapterView.OnItemClickListener {
	// 어플리케이션
	private SuperApplication myApplication = null;
	// 통신 오브젝트 선언
	private HttpManager httpManager = null;
	/**
	 * Holds the rows in display order. Positions from onItemClick and cardBackPosition index into
	 * it, and both requestList and the 30000 case empty it before it is filled again.
	 */
	private TodayDatingAdapter todayDatingAdapter = null;

	private ListView listView = null;
	/**
	 * Only ever set to "again", when the rematch card is tapped. The 30001 and 30002 cases check
	 * it to choose action codes 4006 and 4012, and onClickYes reuses it as the payment parameter.
	 */
	private String datingType = "";

	private ProgressDialog progressDialog = null;

	/**
	 * Position of the closed card whose open request (30005) is pending, or -1 when there is none.
	 */
	private int cardBackPosition = -1;
	private View cardBackView = null;
	/**
	 * Card whose profile open was last requested. The 30004 case and onClickYes(4013) read its uid
	 * and dating type to start the profile screen.
	 */
	private TodayDatingCard profileCardItem = null;

	private IMemberStatus memberStatusListener = null;

	private RelativeLayout layoutFail = null;
	private TextView txtFailDesc = null;

	/**
	 * Keeps the value from the last event message that carried the key, so a later message without
	 * next_layer or show_flag reuses the earlier value.
	 */
	private String eventNextLayer = "0";
	private String eventMsgType = "";
	private String eventShowFlag = "";
	/**
	 * Created on the first event message and then reused, so its listener and return code 4061 are
	 * set only once.
	 */
	private SuperNoticeDialog eventNoticeDialog = null;

	public static TabTodayFragment newInstance() {
		TabTodayFragment fragment = new TabTodayFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myApplication = SuperApplication.getInstance();

		View resView = inflater.inflate(R.layout.fragment_tab_today, container, false);
		Typeface typeface = MatrixUtil.changeFont(getActivity());

		// Registering this fragment as the card listener is what routes expired countdowns to
		// onTodayDatingTimeOver.
		todayDatingAdapter = new TodayDatingAdapter(getActivity(), android.R.layout.list_content);
		todayDatingAdapter.setOnDatingCardListener(this);

		layoutFail = (RelativeLayout) resView.findViewById(R.id.layoutFail);
		
		txtFailDesc = (TextView) resView.findViewById(R.id.txtFailDesc);
		txtFailDesc.setTypeface(typeface);

		listView = (ListView) resView.findViewById(R.id.pulltoList);
		listView.setAdapter(todayDatingAdapter);
		listView.setOnItemClickListener(this);

		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);

		// The first load starts as soon as the view exists, and its reply arrives later as handler
		// case 30000.
		requestList();

		return resView;
	}

	/**
	 * Empties the current rows and asks the server for the whole list again under code 30000. An
	 * exception while building or sending the request is only printed, which leaves the list empty
	 * until another trigger.
	 */
	public void requestList() {
		try {
			if(todayDatingAdapter.getCount() > 0) {
				todayDatingAdapter.clear();
			}
			// Clearing the adapter shifts every position, so the pending closed-card position is
			// dropped here.
			cardBackPosition = -1;

			String getParams = WebDataObject.customParamsActAndUid("g_lists", myApplication.readMemberUid());
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), getParams, 30000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The behaviour depends on the card type set while parsing. Type 0 is an unclosed,
		// unsanctioned user card, 1 is a closed card and 2 is the rematch card. Taps on types 3, 4
		// and 5 fall through every branch and do nothing.
		TodayDatingCard todayDatingItem = todayDatingAdapter.getItem(position);
		if(todayDatingItem.getCardType() == 0) {
			// Only an already open card with pay type "P" skips the server round trip. Every other
			// type-0 card goes through request 30004 first.
			if(todayDatingItem.isOpen() && todayDatingItem.getPayType().equals("P")) {
				// 여기서 바로 프로필을 열어준다.
				Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
				intent.putExtra("KEY_UID", todayDatingItem.getUid());
				intent.putExtra("KEY_PRE", 1);
				intent.putExtra("KEY_QUESTION", 0);
				intent.putExtra("KEY_DATATYPE", todayDatingItem.getDatingType());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
			} else {
				// 프로필 오픈을 요청한다.
				if(todayDatingItem.getGrade() == 3) {
					// Grade 3 comes from the letter "C". The refresh flag makes onStart reload the
					// list once the next time the fragment starts, such as on returning from the
					// profile screen.
					myApplication.writeRefreshList(true);
				}

				// Saved before sending, because the 30004 case takes the uid and dating type from
				// this field and not from the reply.
				profileCardItem = todayDatingItem;

				String getParams = WebDataObject.profileOpen(myApplication.readMemberUid(), todayDatingItem.getUid(), "Y", 1, 0, todayDatingItem.getDatingType());
				httpManager.sendRequest(WebProtocol.getMemberUrl(getActivity()), getParams, 30004);
			}
		} else if(todayDatingItem.getCardType() == 1) {
			//	닫힌 카드 오픈 요청
			cardBackPosition = position;
			// The 30005 reply rewrites the card at this position in place, so the position is what
			// must be saved.
			cardBackView = view;

			// Maps the grade back to the server letter: 1 sends "A", 2 sends "B", and any other
			// value, including 3, sends "C".
			String gradeStr = "C";
			if(todayDatingItem.getGrade() == 1) {
				gradeStr = "A";
			} else if(todayDatingItem.getGrade() == 2) {
				gradeStr = "B";
			}

			String getParams = WebDataObject.datingListOpen(myApplication.readMemberUid(), gradeStr);
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), getParams, 30005);
		} else if(todayDatingItem.getCardType() == 2) {
			//	다시 매칭하기 클릭
			datingType = "again";

			// First step of the rematch purchase, sent with "Y". The reply shows a message with
			// action 4006, and only that dialog's Yes button sends the second request, with "N",
			// as code 30002.
			String getParams = WebDataObject.payDating(myApplication.readMemberUid(), "Y", datingType);
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), getParams, 30001);
		}
	}



	/**
	 * Each call queues another 1001 message, so several expiring countdowns can trigger several
	 * reloads. onDestroyView removes any that are still pending.
	 */
	@Override
	public void onTodayDatingTimeOver() {
		try {
			// The list is requested again after 5 seconds without blocking the calling thread.
			m_Handler.sendEmptyMessageDelayed(1001, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a spinner that cannot be cancelled for one second, then dismisses it and reloads the
	 * list. It is called after a successful rematch payment (30002), and the spinner covers the
	 * pause before the reload.
	 */
	protected void loadingTask() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				progressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();

				m_Handler.postDelayed(new Runnable() {
					public void run() {
						try {
							if(progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							requestList();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}
		});
	}

	/**
	 * Keeps the request code as msg.what and the body under "data". Because m_Handler is bound to
	 * the main looper, all parsing and view updates run on the main thread, whichever thread
	 * delivers the reply.
	 */
	@Override
	public void onJsonResult_HTTP(String result, int type) {
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}



	/**
	 * Dispatches on the request code. A code without a case, such as 10000 from onClickOk, is
	 * ignored.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 30000:
					String todayData = msg.getData().getString("data");
					// Stays "1" unless the reply sets it. A parse failure, or a non-S000 code
					// after requestList emptied the rows, therefore leads the finally block into
					// its retry branch.
					String user_status = "1";

					try {
						JSONObject jsonTodayObj = new JSONObject(todayData);

						String return_code = jsonTodayObj.getString("return_code");
						if(return_code.equals("S000")) {
							if(!jsonTodayObj.isNull("heart")) {
								String my_heart = jsonTodayObj.getString("heart");
								myApplication.writeMyHeart(my_heart);
							}

							if(!jsonTodayObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonTodayObj.getJSONObject("msg");
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, 0);
							}

							if(!jsonTodayObj.isNull("event_msg")) {
								JSONObject jsonMsgObj = jsonTodayObj.getJSONObject("event_msg");
								showEventMsg(jsonMsgObj);
							}

							user_status = jsonTodayObj.getString("user_status");

							JSONObject jsonMenuObj = jsonTodayObj.getJSONObject("menu_new");
							String menu_flag = jsonMenuObj.getString("menu");
							String dating_flag = jsonMenuObj.getString("dating");
							String chat_flag = jsonMenuObj.getString("chat");

							if(memberStatusListener != null) {
								boolean menuFlag = menu_flag.equals("Y") ? true : false;
								boolean datingFlag = dating_flag.equals("Y") ? true : false;
								boolean chatFlag = chat_flag.equals("Y") ? true : false;

								// 목록이 없는 상태 6은 61로 구분한다.
								boolean isList = jsonTodayObj.isNull("lists");
								// isList is true when "lists" is absent or null, and only then
								// does status "6" become "61". The rename happens only when a
								// listener is set.
								if(isList && user_status.equals("6")) {
									user_status = user_status + "1";
								}

								memberStatusListener.onMemberStatus(user_status, menuFlag, datingFlag, chatFlag);
							}

							// Clears again so that a second 30000 reply, from overlapping
							// requests, does not append to rows already shown.
							todayDatingAdapter.clear();

							// When "lists" is absent, getJSONArray throws and control jumps to the
							// catch. The list and fail views then keep their previous visibility,
							// and the finally retry fires only if user_status is still "1".
							JSONArray jsonArray = jsonTodayObj.getJSONArray("lists");
							// Each group becomes rows in this order: a title card (type 3) when
							// list_type is "title", one card per dating_user entry, a rematch card
							// (type 2) when again_dating is "Y", and always a type 4 card. For
							// example, a titled group with two users and again_dating "N" adds
							// four rows.
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonListObj = jsonArray.getJSONObject(i);

								String list_type = jsonListObj.getString("list_type");
								String dating_type = jsonListObj.getString("dating_type");

								String again_dating = "N";
								if (!jsonListObj.isNull("again_dating")) {
									again_dating = jsonListObj.getString("again_dating");
								}

								if(list_type.equals("title")) {
									String title = jsonListObj.getString("title");
									String remain_time = jsonListObj.getString("remain_time");

									TodayDatingCard todayDatingItem = new TodayDatingCard();
									todayDatingItem.setCardType(3);
									todayDatingItem.setCardTitle(title);
									todayDatingItem.setCardRemainTime(remain_time);
									todayDatingAdapter.add(todayDatingItem);
								}

								JSONArray codeDatingArray = jsonListObj.getJSONArray("dating_user");
								for(int j = 0; j < codeDatingArray.length(); j++) {
									JSONObject jsonDetailObj = codeDatingArray.getJSONObject(j);

									// A missing or null field becomes an empty string, so the
									// equals checks below never see null. The unit suffixes are
									// still appended, so an empty age shows only the unit.
									String dating_idx = !jsonDetailObj.isNull("dating_idx") ? jsonDetailObj.getString("dating_idx") : "";
									String uid = !jsonDetailObj.isNull("useridx") ? jsonDetailObj.getString("useridx") : "";
									String nickname = !jsonDetailObj.isNull("nickname") ? jsonDetailObj.getString("nickname") : "";
									String region = !jsonDetailObj.isNull("addr") ? jsonDetailObj.getString("addr") : "";
									String age = !jsonDetailObj.isNull("age") ? jsonDetailObj.getString("age") : "";
									String body_type = !jsonDetailObj.isNull("body") ? jsonDetailObj.getString("body") : "";
									String blood_type = !jsonDetailObj.isNull("blood") ? jsonDetailObj.getString("blood") : "";
									String religion = !jsonDetailObj.isNull("religion") ? jsonDetailObj.getString("religion") : "";
									String grade = !jsonDetailObj.isNull("grade") ? jsonDetailObj.getString("grade") : "";
									String status = !jsonDetailObj.isNull("status") ? jsonDetailObj.getString("status") : "";
									String profile_url = !jsonDetailObj.isNull("photo") ? jsonDetailObj.getString("photo") : "";

									String d_day = !jsonDetailObj.isNull("d-day") ? jsonDetailObj.getString("d-day") : "";

									String open_flag = !jsonDetailObj.isNull("open") ? jsonDetailObj.getString("open") : "";
									String closed_flag = !jsonDetailObj.isNull("closed") ? jsonDetailObj.getString("closed") : "";
									String account_flag = !jsonDetailObj.isNull("sanction") ? jsonDetailObj.getString("sanction") : "";
									String date = !jsonDetailObj.isNull("date") ? jsonDetailObj.getString("date") : "";
									String pay_type = !jsonDetailObj.isNull("type") ? jsonDetailObj.getString("type") : "";
									String hide_flag = !jsonDetailObj.isNull("hide") ? jsonDetailObj.getString("hide") : "";

									TodayDatingCard todayDatingItem = new TodayDatingCard();

									// Closed takes precedence: a closed card is type 1 even when
									// sanctioned. Only an unclosed card with sanction "Y" becomes
									// type 5, which onItemClick ignores.
									if(closed_flag.equals("Y")) {
										todayDatingItem.setCardType(1);
									} else {
										if(account_flag.equals("Y")) {
											todayDatingItem.setCardType(5);
										} else {
											todayDatingItem.setCardType(0);
										}
									}

									todayDatingItem.setDatingType(dating_type);
									todayDatingItem.setIdx(dating_idx);
									todayDatingItem.setUid(uid);
									todayDatingItem.setNickName(nickname);
									todayDatingItem.setRegion(region);
									todayDatingItem.setAge(age + "세");
									todayDatingItem.setBody(body_type + "체형");
									todayDatingItem.setBloodType(blood_type + "형");
									todayDatingItem.setReligion(religion);
									todayDatingItem.setProfileUrl(profile_url);

									todayDatingItem.setdDay(d_day);
									todayDatingItem.setDate(date);
									todayDatingItem.setPayType(pay_type);

									if(open_flag.equals("Y")) {
										todayDatingItem.setOpen(true);
									} else {
										todayDatingItem.setOpen(false);
									}

									// Grades A, B and C map to 1, 2 and 3, and status L and AL map
									// to like types 1 and 2. Any other value leaves the card's
									// field as initialised.
									if(grade.equals("A")) {
										todayDatingItem.setGrade(1);
									} else if(grade.equals("B")) {
										todayDatingItem.setGrade(2);
									} else if(grade.equals("C")) {
										todayDatingItem.setGrade(3);
									}

									if(status.equals("L")) {
										todayDatingItem.setLikeType(1);
									} else if(status.equals("AL")) {
										todayDatingItem.setLikeType(2);
									}

									if(hide_flag.equals("Y")) {
										todayDatingItem.setHide(true);
									} else {
										todayDatingItem.setHide(false);
									}

									todayDatingAdapter.add(todayDatingItem);
								}

								if(again_dating.equals("Y")) {
									TodayDatingCard todayDatingItem = new TodayDatingCard();
									todayDatingItem.setCardType(2);
									todayDatingAdapter.add(todayDatingItem);
								}

								TodayDatingCard todayDatingItem = new TodayDatingCard();
								todayDatingItem.setCardType(4);
								todayDatingAdapter.add(todayDatingItem);
							}
						}

						todayDatingAdapter.notifyDataSetChanged();

						listView.setVisibility(View.VISIBLE);
						layoutFail.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs whether parsing succeeded or threw. With status "1" and no rows, it
						// swaps in the fail view and schedules a 1001 reload, so the load repeats
						// every 5 seconds while the server keeps returning nothing.
						if(user_status.equals("1") && todayDatingAdapter.getCount() == 0) {
							listView.setVisibility(View.GONE);
							layoutFail.setVisibility(View.VISIBLE);

							// 5초 후 목록을 다시 요청한다.
							Message mesage = m_Handler.obtainMessage();
							mesage.what = 1001;
							m_Handler.sendMessageDelayed(mesage, 5000);
						}
					}
					break;
				// Reply to the first rematch step. Action 4006 makes the dialog's Yes continue in
				// onClickYes, while a failure shows the server message with action 0, which no
				// callback here acts on.
				case 30001:
					String payData = msg.getData().getString("data");
					try {
						JSONObject jsonPayObj = new JSONObject(payData);

						String return_code = jsonPayObj.getString("return_code");
						if(return_code.equals("S000")) {
							if(!jsonPayObj.isNull("heart")) {
								String my_heart = jsonPayObj.getString("heart");
								myApplication.writeMyHeart(my_heart);
							}

							if(!jsonPayObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonPayObj.getJSONObject("msg");
								int action_type = 0;
								if (datingType.equals("again")) {
									action_type = 4006;
								}
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, action_type);
							}
						} else {
							if(!jsonPayObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonPayObj.getJSONObject("msg");
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Reply to the confirmed rematch payment. On success the list is reloaded through
				// loadingTask. Action 4012 is passed to the dialog, though no callback in this
				// class checks 4012.
				case 30002:
					String resultData = msg.getData().getString("data");
					try {
						JSONObject jsonResultObj = new JSONObject(resultData);

						String return_code = jsonResultObj.getString("return_code");
						if(return_code.equals("S000")) {
							if(!jsonResultObj.isNull("heart")) {
								String my_heart = jsonResultObj.getString("heart");
								myApplication.writeMyHeart(my_heart);
							}

							if(!jsonResultObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonResultObj.getJSONObject("msg");
								int action_type = 0;
								if (datingType.equals("again")) {
									action_type = 4012;
								}
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, action_type);

							}

							loadingTask();
						} else {
							if(!jsonResultObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonResultObj.getJSONObject("msg");
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, 0);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Reply to opening a closed card. The heart balance is stored before the result
				// check, so it updates even when the open fails.
				case 30005:
					String profileData = msg.getData().getString("data");
					try {
						JSONObject jsonProfileObj = new JSONObject(profileData);

						String return_code = jsonProfileObj.getString("return_code");
						if(!jsonProfileObj.isNull("heart")) {
							String my_heart = jsonProfileObj.getString("heart");
							myApplication.writeMyHeart(my_heart);
						}

						if(return_code.equals("S000")) {
							String dating_type = jsonProfileObj.getString("dating_type");

							JSONObject jsonDatingObj = jsonProfileObj.getJSONObject("dating_user");
							String dating_idx = !jsonDatingObj.isNull("dating_idx") ? jsonDatingObj.getString("dating_idx") : "";
							String uid = !jsonDatingObj.isNull("useridx") ? jsonDatingObj.getString("useridx") : "";
							String nickname = !jsonDatingObj.isNull("nickname") ? jsonDatingObj.getString("nickname") : "";
							String region = !jsonDatingObj.isNull("addr") ? jsonDatingObj.getString("addr") : "";
							String age = !jsonDatingObj.isNull("age") ? jsonDatingObj.getString("age") : "";
							String body_type = !jsonDatingObj.isNull("body") ? jsonDatingObj.getString("body") : "";
							String blood_type = !jsonDatingObj.isNull("blood") ? jsonDatingObj.getString("blood") : "";
							String religion = !jsonDatingObj.isNull("religion") ? jsonDatingObj.getString("religion") : "";
							String grade = !jsonDatingObj.isNull("grade") ? jsonDatingObj.getString("grade") : "";
							String status = !jsonDatingObj.isNull("status") ? jsonDatingObj.getString("status") : "";
							String profile_url = !jsonDatingObj.isNull("photo") ? jsonDatingObj.getString("photo") : "";
							String d_day = !jsonDatingObj.isNull("d-day") ? jsonDatingObj.getString("d-day") : "";

							String open_flag = !jsonDatingObj.isNull("open") ? jsonDatingObj.getString("open") : "";
							String closed_flag = !jsonDatingObj.isNull("closed") ? jsonDatingObj.getString("closed") : "";
							String date = !jsonDatingObj.isNull("date") ? jsonDatingObj.getString("date") : "";
							String pay_type = !jsonDatingObj.isNull("type") ? jsonDatingObj.getString("type") : "";
							String hide_flag = !jsonDatingObj.isNull("hide") ? jsonDatingObj.getString("hide") : "";

							// break leaves the whole switch, so the parsed values are discarded
							// and nothing is redrawn. The guard covers a card that was never
							// tapped and a list that was requested again after the tap.
							if(cardBackPosition == -1 || cardBackView == null) {
								break;
							}

							// Rewrites the existing card object instead of rebuilding the list,
							// and notifyDataSetChanged then redraws it. Sanction is not read here,
							// so the new type is only 1 or 0, and cardBackPosition stays set
							// afterwards.
							TodayDatingCard todayDatingItem = todayDatingAdapter.getItem(cardBackPosition);
							if(closed_flag.equals("Y")) {
								todayDatingItem.setCardType(1);
							} else {
								todayDatingItem.setCardType(0);
							}
							todayDatingItem.setDatingType(dating_type);
							todayDatingItem.setIdx(dating_idx);
							todayDatingItem.setUid(uid);
							todayDatingItem.setNickName(nickname);
							todayDatingItem.setRegion(region);
							todayDatingItem.setAge(age + "세");
							todayDatingItem.setBody(body_type + "체형");
							todayDatingItem.setBloodType(blood_type + "형");
							todayDatingItem.setReligion(religion);
							todayDatingItem.setProfileUrl(profile_url);
							todayDatingItem.setdDay(d_day);
							todayDatingItem.setDate(date);
							todayDatingItem.setPayType(pay_type);

							if(open_flag.equals("Y")) {
								todayDatingItem.setOpen(true);
							} else {
								todayDatingItem.setOpen(false);
							}

							if(grade.equals("A")) {
								todayDatingItem.setGrade(1);
							} else if(grade.equals("B")) {
								todayDatingItem.setGrade(2);
							} else if(grade.equals("C")) {
								todayDatingItem.setGrade(3);
							}

							if(status.equals("L")) {
								todayDatingItem.setLikeType(1);
							} else if(status.equals("AL")) {
								todayDatingItem.setLikeType(2);
							}

							if(hide_flag.equals("Y")) {
								todayDatingItem.setHide(true);
							} else {
								todayDatingItem.setHide(false);
							}

							todayDatingAdapter.notifyDataSetChanged();
						} else {
							if(!jsonProfileObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonProfileObj.getJSONObject("msg");
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Reply to a profile open request from a type-0 tap. When the reply has a server
				// message, the user confirms first, and action 4013 leads to onClickYes. Without a
				// message, the profile opens at once with the same extras as the direct path in
				// onItemClick.
				case 30004:
					String resData = msg.getData().getString("data");
					try {
						JSONObject jsonResObj = new JSONObject(resData);

						String return_code = jsonResObj.getString("return_code");
						if(!jsonResObj.isNull("heart")) {
							String my_heart = jsonResObj.getString("heart");
							myApplication.writeMyHeart(my_heart);
						}

						if(return_code.equals("S000")) {
							if(!jsonResObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonResObj.getJSONObject("msg");
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, 4013);
							} else {
								Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
								intent.putExtra("KEY_UID", profileCardItem.getUid());
								intent.putExtra("KEY_PRE", 1);
								intent.putExtra("KEY_QUESTION", 0);
								intent.putExtra("KEY_DATATYPE", profileCardItem.getDatingType());
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
							}
						} else {
							if(!jsonResObj.isNull("msg")) {
								JSONObject jsonMsgObj = jsonResObj.getJSONObject("msg");
								MessageManager.getInstance().show(getActivity(), TabTodayFragment.this, jsonMsgObj, 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1001:
					requestList();
					break;
			}
		}
	};

	/**
	 * The flag is set by a tap on a grade-3 card. It is cleared before the reload so that the next
	 * start does not reload again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if(myApplication.readRefreshList()) {
			myApplication.writeRefreshList(false);
			requestList();
		}
	}

	/**
	 * Pending 1001 reloads are removed so that none fires after the views are gone.
	 */
	@Override
	public void onDestroyView() {
		m_Handler.removeMessages(1001);
		todayDatingAdapter.stopRemainTime();
		super.onDestroyView();
	}

	/**
	 * Only 804 acts here: it posts an attendance check under code 10000, and no handler case reads
	 * that reply.
	 */
	@Override
	public void onClickOk(int action_type) {
		if(action_type == 804) {
			String attendParams = WebDataObject.customParamsActAndUidAndType("check_ok", myApplication.readMemberUid(), "attend");
			httpManager.sendRequest(WebProtocol.getMainUrl(getActivity()), attendParams, 10000);
		}
	}

	/**
	 * 4006 sends the second rematch step, and 4013 opens the profile saved in profileCardItem.
	 * 4061 comes from the event notice dialog and moves the main screen to the layer from the last
	 * event message.
	 */
	@Override
	public void onClickYes(int action_type) {
		if(action_type == 4006) {
			// 다시 매칭 결제 요청
			String payParams = WebDataObject.payDating(myApplication.readMemberUid(), "N", datingType);
			httpManager.sendRequest(WebProtocol.getDatingUrl(getActivity()), payParams, 30002);
		} else if(action_type == 4013) {
			// 프로필 즉시오픈
			Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
			intent.putExtra("KEY_UID", profileCardItem.getUid());
			intent.putExtra("KEY_PRE", 1);
			intent.putExtra("KEY_QUESTION", 0);
			intent.putExtra("KEY_DATATYPE", profileCardItem.getDatingType());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
		} else if(action_type == 4061) {
			// The layer is stored before nextLayer is called. The cast means this branch needs the
			// fragment to be hosted by MainActivity.
			myApplication.writeNextLayer(Integer.valueOf(eventNextLayer));
			((MainActivity) getActivity()).nextLayer();
		}
	}

	/**
	 * Pressing No on the event notice records the current time for that message type. showEventMsg
	 * compares this time with show_flag days before showing the same type again.
	 */
	@Override
	public void onClickNo(int action_type) {
		if(action_type == 4061) {
			myApplication.writePayEventTime(eventMsgType, System.currentTimeMillis());
		}
	}


	/**
	 * The listener receives the user status and the three menu flags after each successful list
	 * load. While it is null, those flags go nowhere and the "61" rename is skipped.
	 */
	public void setMemberStatusListener(IMemberStatus listener) {
		memberStatusListener = listener;
	}

	/**
	 * Reads an event notice and either shows it as a toast (msg_type "error") or fills the shared
	 * dialog. When desc3 is present, it replaces desc2 as the sub message.
	 */
	public void showEventMsg(JSONObject jsonObject) {
		try {
			eventMsgType = jsonObject.getString("msg_type");
			String btnType = !jsonObject.isNull("button_type") ? jsonObject.getString("button_type") : "";
			String title = !jsonObject.isNull("title") ? jsonObject.getString("title") : "";

			if(!jsonObject.isNull("next_layer")) {
				eventNextLayer = jsonObject.getString("next_layer");
			}

			String imgFlag = !jsonObject.isNull("img_flag") ? jsonObject.getString("img_flag") : "";
			String desc1 = !jsonObject.isNull("desc1") ? jsonObject.getString("desc1") : "";
			String desc2 = !jsonObject.isNull("desc2") ? jsonObject.getString("desc2") : "";

			if(!jsonObject.isNull("desc3")) {
				desc2 = jsonObject.getString("desc3");
			}

			String noText = !jsonObject.isNull("no") ? jsonObject.getString("no") : "";
			String yesText = !jsonObject.isNull("yes") ? jsonObject.getString("yes") : "";

			if(!jsonObject.isNull("show_flag")) {
				eventShowFlag = jsonObject.getString("show_flag");
			}

			// The error branch returns before the dialog is created or changed, but eventMsgType,
			// eventNextLayer and eventShowFlag have already been overwritten.
			if(eventMsgType.equals("error")) {
				Toast.makeText(getActivity(), desc1, Toast.LENGTH_SHORT).show();
				return;
			}

			if(eventNoticeDialog == null) {
				eventNoticeDialog = new SuperNoticeDialog(getActivity());
				eventNoticeDialog.setOnNoticeListener(this);
				eventNoticeDialog.setReturnType(4061);
			}

			if(imgFlag.equals("1")) {
				eventNoticeDialog.setImgIcon(true);
			} else {
				eventNoticeDialog.setImgIcon(false);
			}

			if(btnType.equals("1")) {
				eventNoticeDialog.setDialogType(1);
			} else {
				eventNoticeDialog.setDialogType(2);
				eventNoticeDialog.setConfirmNoText(noText);
				eventNoticeDialog.setConfirmYesText(yesText);
			}

			eventNoticeDialog.setTxtTitle(title);
			eventNoticeDialog.setMessage(Html.fromHtml(desc1));
			eventNoticeDialog.setSubMessage(Html.fromHtml(desc2));
			eventNoticeDialog.setSubMessage2(Html.fromHtml(""));

			// show_flag "0" shows the notice every time. Any other value is a number of days that
			// must pass since No was last pressed for this message type.
			if(eventShowFlag.equals("0")) {
				if(!eventNoticeDialog.isShowing()) {
					eventNoticeDialog.show();
				}
			} else {
				long oldTime = myApplication.readPayEventTime(eventMsgType);
				long newTime = System.currentTimeMillis();
				// Converts days to milliseconds: show_flag "3" gives 3 × 86,400,000 = 259,200,000
				// ms. A notice dismissed with No two days earlier therefore stays hidden.
				long diffTime = Long.valueOf(eventShowFlag) * 86400000;

				if(newTime - oldTime >= diffTime) {
					if(!eventNoticeDialog.isShowing()) {
						eventNoticeDialog.show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
