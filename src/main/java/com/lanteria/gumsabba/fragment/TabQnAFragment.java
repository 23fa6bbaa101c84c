/*
 * Shows a pull-to-refresh list of Q&A questions loaded from the server, with two filter tabs
 * ("all" and "addr") and a floating menu that opens the write, my-question and join screens.
 * onCreateView wires the views, creates the HttpManager with this fragment as its callback, and
 * then simulates a tap on the "all" tab to send the first list request. Each response comes back
 * through onJsonResult_HTTP, which posts it to a main-looper Handler that parses the JSON and
 * rebuilds the adapter. selectedTab is shared by the tab clicks and the refresh listener, so a
 * pull-to-refresh repeats whichever filter was last chosen.
 */
package com.lanteria.gumsabba.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.activity.QnADetailActivity;
import com.lanteria.gumsabba.activity.QnAJoinActivity;
import com.lanteria.gumsabba.activity.QnAQuestionActivity;
import com.lanteria.gumsabba.activity.QnAWriteActivity;
import com.lanteria.gumsabba.adapter.QnAAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.item.QnAItem;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is the HTTP callback, the list item listener, the click listener for both
 * tabs and all three menu buttons, and the menu toggle listener.
 */
public class TabQnAFragment extends Fragment implements IHttpCallback,
		AdapterView.OnItemClickListener, View.OnClickListener, FloatingActionMenu.OnMenuToggleListener {

	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;

	private QnAAdapter qnaAdapter = null;
	private ListView listView = null;
	private TextView txtAll = null;
	private TextView txtMyRegion = null;

	private FloatingActionMenu floatingMenu = null;
	private FloatingActionButton floatingActionButtonWrite = null;
	private FloatingActionButton floatingActionButtonQuestion = null;
	private FloatingActionButton floatingActionButtonJoin = null;

	private SwipeRefreshLayout swipeRefreshLayout = null;

	/**
	 * 0 means the "all" tab and 1 means the region tab; only onClick sets it, and refreshListener
	 * reads it to choose the filter.
	 */
	private int selectedTab = 0;

	private Typeface typeface = null;

	public static TabQnAFragment newInstance() {
		TabQnAFragment fragment = new TabQnAFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application singleton supplies the member uid for every list request and stores
		// write_memo from responses.
		myApplication = SuperApplication.getInstance();

		View view = inflater.inflate(R.layout.fragment_tab_qna, container,
				false);

		typeface = MatrixUtil.changeFont(getActivity());

		floatingMenu = (FloatingActionMenu) view
				.findViewById(R.id.floatingMenu);
		floatingMenu.setOnMenuToggleListener(this);
		floatingMenu.setIconAnimated(false);

		floatingActionButtonWrite = (FloatingActionButton) view
				.findViewById(R.id.menu_write);
		floatingActionButtonWrite.setOnClickListener(this);

		floatingActionButtonQuestion = (FloatingActionButton) view
				.findViewById(R.id.menu_myQuestion);
		floatingActionButtonQuestion.setOnClickListener(this);

		floatingActionButtonJoin = (FloatingActionButton) view
				.findViewById(R.id.menu_join);
		floatingActionButtonJoin.setOnClickListener(this);

		// The adapter starts empty and is attached to the list below; it is filled only by the
		// handler when a response succeeds.
		qnaAdapter = new QnAAdapter(getActivity(),
				android.R.layout.list_content);

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e099aa"));

		listView = (ListView) view.findViewById(R.id.qnaList);
		listView.setAdapter(qnaAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(scrollListener);

		txtAll = (TextView) view.findViewById(R.id.txtAll);
		txtAll.setTypeface(typeface);
		txtAll.setOnClickListener(this);

		txtMyRegion = (TextView) view.findViewById(R.id.txtMyRegion);
		txtMyRegion.setTypeface(typeface);
		txtMyRegion.setOnClickListener(this);

		// The HttpManager must be created and given its callback before the performClick below,
		// because the txtAll branch of onClick sends its request through it.
		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);

		// Loads the initial "all" list
		txtAll.performClick();

		return view;
	}

	@Override
	public void onMenuToggle(boolean b) {
		// An open menu shows the close icon and a closed menu shows the write icon;
		// setIconAnimated(false) above keeps the library from animating the icon itself.
		if (b == true) {
			floatingMenu.getMenuIconView().setImageResource(R.drawable.btn_close);
		} else {
			floatingMenu.getMenuIconView().setImageResource(R.drawable.btn_write);
		}
	}

	@Override
	public void onClick(View view) {
		// url and data are filled only by the two tab branches; the menu branches use only intent.
		String url = "", data = "";
		Intent intent;

		switch (view.getId()) {
		case R.id.txtAll:
			// Setting selectedTab before the request means a later pull-to-refresh asks again for
			// this same tab.
			selectedTab = 0;

			txtAll.setTextColor(Color.parseColor("#ffffff"));
			txtAll.setBackgroundResource(R.drawable.btn_answer_all_on);

			txtMyRegion.setTextColor(Color.parseColor("#8d90a3"));
			txtMyRegion.setBackgroundResource(R.drawable.btn_answer_my_off);

			url = WebProtocol.getQnaUrl(getActivity());
			data = WebDataObject.qnaList(myApplication.readMemberUid(), "all");
			// Both tabs send request code 50001 and differ only in the filter string, so the
			// handler processes a response the same way whichever tab asked for it.
			httpManager.sendRequest(url, data, 50001);

			break;

		case R.id.txtMyRegion:
			selectedTab = 1;

			txtAll.setTextColor(Color.parseColor("#8d90a3"));
			txtAll.setBackgroundResource(R.drawable.btn_answer_all_off);

			txtMyRegion.setTextColor(Color.parseColor("#ffffff"));
			txtMyRegion.setBackgroundResource(R.drawable.btn_answer_my_on);

			url = WebProtocol.getQnaUrl(getActivity());
			data = WebDataObject.qnaList(myApplication.readMemberUid(), "addr");
			httpManager.sendRequest(url, data, 50001);

			break;

		case R.id.menu_write:
			// The menu is closed first so it is already collapsed when the user returns from the
			// launched screen.
			floatingMenu.close(true);

			intent = new Intent(getActivity(), QnAWriteActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.animation_slide_in_left,
					R.anim.animation_slide_out_left);

			break;

		case R.id.menu_myQuestion:
			floatingMenu.close(true);
			
			intent = new Intent(getActivity(), QnAQuestionActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.animation_slide_in_left,
					R.anim.animation_slide_out_left);

			break;

		case R.id.menu_join:
			floatingMenu.close(true);
			
			intent = new Intent(getActivity(), QnAJoinActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.animation_slide_in_left,
					R.anim.animation_slide_out_left);

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as the adapter index because the list has no header views.
		QnAItem entity = qnaAdapter.getItem(position);

		Intent intent = new Intent(getActivity(), QnADetailActivity.class);
		// The detail screen receives the question's index and its author's user index as string
		// extras.
		intent.putExtra("KEY_QUESTION", entity.getQuestionIdx());
		intent.putExtra("KEY_TARGET", entity.getUserIdx());
		startActivity(intent);
		getActivity()
				.overridePendingTransition(R.anim.animation_slide_in_left,
						R.anim.animation_slide_out_left);
	}

	// Pull-to-refresh is only enabled while the list is scrolled to the very top
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// An empty list counts as being at the top. If the first row is partly scrolled off,
			// for example with getTop() returning -12, refresh stays disabled even though
			// firstVisibleItem is 0, so the swipe gesture does not take over a scroll toward the
			// top.
			int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
			swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Sends the same request as the matching tab click, but leaves the tab colours
			// unchanged.
			if (selectedTab == 0) {
				String data = WebDataObject.qnaList(myApplication.readMemberUid(), "all");
				httpManager.sendRequest(WebProtocol.getQnaUrl(getActivity()), data, 50001);
			} else {
				String data = WebDataObject.qnaList(myApplication.readMemberUid(), "addr");
				httpManager.sendRequest(WebProtocol.getQnaUrl(getActivity()), data, 50001);
			}
		}
	};

	/**
	 * The handler is bound to the main looper so that the adapter and view changes below run on
	 * the UI thread.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 50001) {
				String data = msg.getData().getString("data");
				// The refresh spinner is stopped before parsing, so it stops even when the
				// response is an error or cannot be parsed.
				swipeRefreshLayout.setRefreshing(false);

				try {
					JSONObject jo = new JSONObject(data);

					// S000 marks success; write_memo is stored only when the key is present and
					// not JSON null.
					if (jo.getString("return_code").equals("S000")) {
						if (jo.isNull("write_memo") == false) {
							String write_memo = jo.getString("write_memo");
							myApplication.writeQnaWriteMemo(write_memo);
						}

						JSONArray ja = jo.getJSONArray("list");
						// The adapter is cleared before the rows are added, so each response
						// replaces the list instead of adding to it.
						qnaAdapter.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject row = ja.getJSONObject(i);
							String question_idx = row
									.getString("question_idx");
							String user_idx = row.getString("useridx");
							String question = row.getString("question");
							// The server's total_count becomes the join count and right_count
							// becomes the answer count, and both are kept as strings.
							String join_count = row.getString("total_count");
							String answer_count = row.getString("right_count");
							String nickname = row.getString("nickname");
							String region = row.getString("addr");
							String age = row.getString("age");
							String photo = row.getString("photo");

							QnAItem qnaItem = new QnAItem();
							qnaItem.setQuestionIdx(question_idx);
							qnaItem.setUserIdx(user_idx);
							qnaItem.setQuestion(question);
							qnaItem.setJoinCount(join_count);
							qnaItem.setAnswerCount(answer_count);
							qnaItem.setNickname(nickname);
							qnaItem.setRegion(region);
							qnaItem.setAge(age);
							qnaItem.setProfileUrl(photo);

							qnaAdapter.add(qnaItem);
						}
						qnaAdapter.notifyDataSetChanged();
					} else {
						// A non-success response updates nothing in the list; its msg object is
						// shown only when present, otherwise the failure passes without any
						// message.
						if (jo.isNull("msg") == false) {
							JSONObject objMsg = jo.getJSONObject("msg");
							MessageManager.getInstance().show(getActivity(), null, objMsg, 0x00);
						}
					}
				} catch (Exception e) {
					// Any exception, such as a missing key in one row, abandons the rest of the
					// parse, and the raw response is sent together with the error text. Rows added
					// before the failure stay in the adapter, which was already cleared.
					e.printStackTrace();
					myApplication.sendErrorLog(data + " " + e.getMessage());
				}
			}
		}
	};

	/**
	 * The raw response and its request code are wrapped in a Message, so all parsing runs in
	 * m_Handler on the main thread whatever thread calls this method.
	 */
	@Override
	public void onJsonResult_HTTP(String data, int mode) {
		Message msg = m_Handler.obtainMessage();
		msg.what = mode;
		Bundle bun = new Bundle();
		bun.putString("data", data);
		msg.setData(bun);

		m_Handler.sendMessage(msg);
	}
}
