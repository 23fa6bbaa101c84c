/*
 * Shows a list of Q&A posts that can be filtered between "all" and "addr" (the member's region)
 * scopes. onCreateView wires the floating write/question/join menu, the list, the two filter tabs
 * and pull-to-refresh, then clicks the All tab itself to load the first page. Every list request
 * goes through HttpManager with protocol 50001; onJsonResult_HTTP hands the reply to m_Handler,
 * which parses it into QnAItems and replaces the adapter contents. selectedTab is written by the
 * tab clicks and read by the refresh listener, so a refresh reloads the scope last chosen. Tapping
 * a row opens the detail screen for that question.
 */
package com.lanteria.gumsabba;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabQnAFragment extends Fragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener, IHttpCallback, FloatingActionMenu.OnMenuToggleListener {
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
     * Current filter: 0 means the "all" scope and 1 the "addr" scope; refreshListener reads it to
     * repeat the matching request.
     */
    private int selectedTab = 0;
    private Typeface typeface = null;

    public static TabQnAFragment newInstance() {
        TabQnAFragment fragment = new TabQnAFragment();
        return fragment;
    }

    public TabQnAFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myApplication = SuperApplication.getInstance();
        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("인연 Q&A");
        t.send(new HitBuilders.AppViewBuilder().build());

        View view = inflater.inflate(R.layout.fragment_tab_qna, container, false);
        typeface = MatrixUtil.changeFont(getActivity());

        floatingMenu = (FloatingActionMenu)view.findViewById(R.id.floatingMenu);
        floatingMenu.setOnMenuToggleListener(this);
        // The built-in icon animation is off because onMenuToggle swaps the icon image itself.
        floatingMenu.setIconAnimated(false);
        floatingActionButtonWrite = (FloatingActionButton)view.findViewById(R.id.menu_write);
        floatingActionButtonWrite.setOnClickListener(this);
        floatingActionButtonQuestion = (FloatingActionButton)view.findViewById(R.id.menu_myQuestion);
        floatingActionButtonQuestion.setOnClickListener(this);
        floatingActionButtonJoin = (FloatingActionButton)view.findViewById(R.id.menu_join);
        floatingActionButtonJoin.setOnClickListener(this);

        // Starts empty; m_Handler fills it once a 50001 reply arrives.
        qnaAdapter = new QnAAdapter(getActivity(), android.R.layout.list_content);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        // The scroll listener registered below calls swipeRefreshLayout, so the layout is looked
        // up before that listener is attached.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e099aa"));

        listView = (ListView)view.findViewById(R.id.qnaList);
        listView.setAdapter(qnaAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);

        txtAll = (TextView)view.findViewById(R.id.txtAll);
        txtAll.setTypeface(typeface);
        txtAll.setOnClickListener(this);
        txtMyRegion = (TextView)view.findViewById(R.id.txtMyRegion);
        txtMyRegion.setTypeface(typeface);
        txtMyRegion.setOnClickListener(this);

        httpManager = new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);

        // Runs the txtAll branch of onClick, which highlights the All tab, sets selectedTab to 0
        // and sends the first request; it must stay after httpManager is created, since that
        // branch calls sendRequest.
        txtAll.performClick();
        return view;
    }

    // Pull-to-refresh is only enabled while the list is scrolled to the very top.
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A first child whose top is negative is only partly visible, e.g. index 0 with top
            // -30 gives false, so the gesture stays disabled until the row is fully shown; an
            // empty list counts as top 0 and enables refresh.
            int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0 ?
                    0 : listView.getChildAt(0).getTop());
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Both branches use protocol 50001, so the reply goes through the same handler path as
            // a tab click and also stops the spinner there.
            if (selectedTab == 0) {
                String postData = WebDataObject.qnaList(myApplication.readMemberUid(), "all");
                httpManager.sendRequest(WebProtocol.getQnaUrl(getActivity()), postData, 50001);
            } else {
                String postData = WebDataObject.qnaList(myApplication.readMemberUid(), "addr");
                httpManager.sendRequest(WebProtocol.getQnaUrl(getActivity()), postData, 50001);
            }
        }
    };

    @Override
    public void onMenuToggle(boolean opened) {
        // Opened shows the close image and closed shows the write image again.
        if (opened) {
            floatingMenu.getMenuIconView().setImageResource(R.drawable.btn_close);
        } else {
            floatingMenu.getMenuIconView().setImageResource(R.drawable.btn_write);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_write:
                // Each of the three menu actions collapses the menu first, so it is closed when
                // the user comes back to this screen.
                floatingMenu.close(true);
                startActivity(new Intent(getActivity(), QnAWriteActivity.class));
                getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            case R.id.menu_join:
                floatingMenu.close(true);
                startActivity(new Intent(getActivity(), QnAJoinActivity.class));
                getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            case R.id.menu_myQuestion:
                floatingMenu.close(true);
                startActivity(new Intent(getActivity(), QnAQuestionActivity.class));
                getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                break;
            case R.id.txtAll:
                // selectedTab is set before the request is sent, so a later pull-to-refresh asks
                // for the same scope as this tab.
                selectedTab = 0;
                txtAll.setTextColor(Color.parseColor("#ffffff"));
                txtAll.setBackgroundResource(R.drawable.btn_answer_all_on);
                txtMyRegion.setTextColor(Color.parseColor("#8d90a3"));
                txtMyRegion.setBackgroundResource(R.drawable.btn_answer_my_off);

                // The request is sent even when this tab is already selected, so tapping it again
                // reloads the list.
                String postData = WebDataObject.qnaList(myApplication.readMemberUid(), "all");
                httpManager.sendRequest(WebProtocol.getQnaUrl(getActivity()), postData, 50001);
                break;
            case R.id.txtMyRegion:
                selectedTab = 1;
                txtAll.setTextColor(Color.parseColor("#8d90a3"));
                txtAll.setBackgroundResource(R.drawable.btn_answer_all_off);
                txtMyRegion.setTextColor(Color.parseColor("#ffffff"));
                txtMyRegion.setBackgroundResource(R.drawable.btn_answer_my_on);

                String postData2 = WebDataObject.qnaList(myApplication.readMemberUid(), "addr");
                httpManager.sendRequest(WebProtocol.getQnaUrl(getActivity()), postData2, 50001);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to the adapter because no header views are added to this
        // list.
        QnAItem item = qnaAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), QnADetailActivity.class);
        // The detail screen receives the question id and the poster's user id under these two
        // keys.
        intent.putExtra("KEY_QUESTION", item.getQuestionIdx());
        intent.putExtra("KEY_TARGET", item.getUserIdx());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
    }

    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            // Only protocol 50001 is handled; a message with any other code is ignored and leaves
            // the spinner as it is.
            if (msg.what == 50001){
                String result = msg.getData().getString("data");
                // Any reply, failed or unreadable ones too, ends the pull-to-refresh spinner.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jResult = new JSONObject(result);
                    String returnCode = jResult.getString("return_code");
                    // "S000" marks success; any other code takes the else branch and leaves the
                    // current list unchanged.
                    if (returnCode.equals("S000")) {
                        // write_memo is optional; when present it is saved on the application
                        // object, and when absent or null the saved value is not touched.
                        if (!jResult.isNull("write_memo")) {
                            String writeMemo = jResult.getString("write_memo");
                            myApplication.writeQnaWriteMemo(writeMemo);
                        }

                        JSONArray qnaList = jResult.getJSONArray("list");
                        // The list is cleared before the loop, so each reply replaces the rows
                        // instead of appending; if an entry throws, the rows added before it stay
                        // in the adapter.
                        qnaAdapter.clear();
                        for (int i = 0; i < qnaList.length(); i++) {
                            JSONObject qna = qnaList.getJSONObject(i);
                            // Every field is read with getString, so a missing key in any entry
                            // throws and the rest of the list is skipped through the catch below.
                            String questionIdx = qna.getString("question_idx");
                            String userIdx = qna.getString("useridx");
                            String question = qna.getString("question");
                            String totalCount = qna.getString("total_count");
                            String rightCount = qna.getString("right_count");
                            String nickName = qna.getString("nickname");
                            String region = qna.getString("addr");
                            String age = qna.getString("age");
                            String photoUrl = qna.getString("photo");

                            QnAItem item = new QnAItem();
                            item.setQuestionIdx(questionIdx);
                            item.setUserIdx(userIdx);
                            item.setQuestion(question);
                            // total_count becomes the join count and right_count the answer count
                            // on the item.
                            item.setJoinCount(totalCount);
                            item.setAnswerCount(rightCount);
                            item.setNickname(nickName);
                            item.setRegion(region);
                            item.setAge(age);
                            item.setProfileUrl(photoUrl);
                            qnaAdapter.add(item);
                        }
                        // The adapter is notified once, after the whole reply has been added.
                        qnaAdapter.notifyDataSetChanged();
                    } else {
                        // A failure reply without a msg object shows nothing to the user.
                        if (!jResult.isNull("msg")) {
                            JSONObject jMsg = jResult.getJSONObject("msg");
                            MessageManager.getInstance().show(getActivity(), null, jMsg, 0);
                        }
                    }
                } catch (Exception e) {
                    // The raw reply is logged with the exception message, which also covers
                    // replies that are not valid JSON or have no return_code.
                    e.printStackTrace();
                    myApplication.sendErrorLog(result + " " + e.getMessage());
                }
            }
        }
    };

    /**
     * The reply is packed under the "data" key with what set to the protocol code, so
     * handleMessage can pick the right branch and does its parsing and view updates on the thread
     * that built m_Handler.
     */
    @Override
    public void onJsonResult_HTTP(String result, int protocolType) {
        Message msg = m_Handler.obtainMessage();
        msg.what = protocolType;
        Bundle bundle = new Bundle();
        bundle.putString("data", result);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }
}
