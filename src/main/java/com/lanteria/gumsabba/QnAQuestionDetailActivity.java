/*
 * Shows one of the member's own Q&A questions: onStart fetches its text, its answer and the
 * members who answered it right and wrong, and the reply fills two lists. All three kinds of
 * server call go through httpManager with an integer request id. Each reply comes back through
 * onJsonResult_HTTP, is re-posted to m_Handler and is dispatched on that id. The more button opens
 * a context menu that ends or deletes the question after a confirm dialog, and a successful reply
 * closes the screen. Tapping a listed member either opens their profile at once when their open
 * flag is "Y", or first sends a profile-open request and keeps the tapped item in qnaCardItem so
 * the reply can navigate to that member.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnAQuestionDetailActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener
{
    /**
     * Intent extra keys the launching screen must fill: the question index (parsed later as an
     * integer) and its status string.
     */
    public static final String KEY_QUESTION = "KEY_QUESTION";
    public static final String KEY_STATUS = "KEY_STATUS";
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
     * Both are read from the launching intent in onCreate and used by every request this screen
     * sends.
     */
    private String questionIdx = "";
    private String questionStatus = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna_question_detail);

        myApplication = SuperApplication.getInstance();
        Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("인연 Q&A 내질문");
        t.send(new HitBuilders.AppViewBuilder().build());

        rootView = (RelativeLayout)findViewById(R.id.rootView);

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnMore = (ImageButton)findViewById(R.id.btnMore);
        btnMore.setOnClickListener(this);

        txtLabelAnswer = (TextView)findViewById(R.id.txtLabelAnswer);
        txtLabelWrong = (TextView)findViewById(R.id.txtLabelWrong);
        txtQuestion = (TextView)findViewById(R.id.txtQuestion);
        txtAnswer = (TextView)findViewById(R.id.txtAnswer);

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

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // questionIdx must be a decimal integer string, because the item click listeners and the
        // profile navigation run Integer.valueOf on it, for example "125" becomes 125.
        questionIdx = getIntent().getStringExtra(KEY_QUESTION);
        questionStatus = getIntent().getStringExtra(KEY_STATUS);
    }

    protected void requestList()
    {
        // Request id 50010 routes the reply to the branch of m_Handler that fills the question
        // text and both member lists.
        String get_message = WebDataObject.qnaMyQuestionDetail(myApplication.readMemberUid(), questionIdx);
        httpManager.sendRequest(WebProtocol.getQnaUrl(this), get_message,
                50010);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnBack:
                finish();
                overridePendingTransition( R.anim.animation_slide_in_right, R.anim.animation_slide_out_right );
                break;
            case R.id.btnMore:
                // The menu is registered on each tap and then opened straight away, so
                // onCreateContextMenu runs every time the button is pressed.
                registerForContextMenu(btnMore);
                openContextMenu(btnMore);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        super.onCreateContextMenu(menu, v, menuInfo);
        // A question whose status is "E" gets only the delete item, so the end action is offered
        // only while the status differs from "E".
        if(questionStatus.equals("E") == false)
            menu.add(0, 0, 0, "종료");
        menu.add(0, 1, 0, "삭제");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Item ids 0 and 1 are the ids given in onCreateContextMenu, and each one opens a confirm
        // dialog before anything is sent.
        switch (item.getItemId()) {
            case 0: // 종료
                AlertDialog.Builder builderQuit = new AlertDialog.Builder(this);
                // setCancelable(false) means the dialog closes only through its two buttons, so
                // the back key cannot dismiss it.
                builderQuit.setMessage("종료 하시겠습니까?").setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                JSONArray list = new JSONArray();
                                list.put(questionIdx);
                                // The change request takes a JSONArray of indices, here with just
                                // this question, and the action string "end". It shares request id
                                // 50011 with delete, so a single handler branch handles both
                                // replies.
                                String get_message = WebDataObject.qnaChangeList(myApplication.readMemberUid(), list, "end");
                                httpManager.sendRequest(WebProtocol.getQnaUrl(QnAQuestionDetailActivity.this), get_message,
                                        50011);
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertQuit = builderQuit.create();
                alertQuit.show();
                break;
            case 1: // 삭제
                AlertDialog.Builder builderDel = new AlertDialog.Builder(this);
                builderDel.setMessage("삭제 하시겠습니까?").setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                JSONArray list = new JSONArray();
                                list.put(questionIdx);
                                // Same request as the end action but with the action "delete", and
                                // its reply is handled by the same 50011 branch.
                                String get_message = WebDataObject.qnaChangeList(myApplication.readMemberUid(), list, "delete");
                                httpManager.sendRequest(WebProtocol.getQnaUrl(QnAQuestionDetailActivity.this), get_message,
                                        50011);
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDel = builderDel.create();
                alertDel.show();
                break;
        }
        // True is returned for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onJsonResult_HTTP(String json, int request_id)
    {
        // The HTTP callback only packs the raw JSON and the request id into a Message. All parsing
        // and view updates happen in m_Handler.
        Message msg = m_Handler.obtainMessage();
        msg.what = request_id;
        Bundle b = new Bundle();
        b.putString("data",json);
        msg.setData(b);
        m_Handler.sendMessage(msg);
    }

    /**
     * The handler is built during activity construction, which happens on the main thread, so it
     * is bound to that looper and handleMessage can touch views whatever thread delivered the
     * callback.
     */
    private Handler m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 50010:
                {
                    String json = msg.getData().getString("data");
                    try
                    {
                        JSONObject data = new JSONObject(json);

                        String return_code = data.getString("return_code");

                        // "S000" is the success code checked in all three branches. On any other
                        // code, only a server-supplied msg object is shown, through MessageManager
                        // with flag 0.
                        if(return_code.equals("S000") == true)
                        {
                            //질문
                            String question = data.getString("question");
                            //답변
                            String answer = data.getString("answer");

                            txtQuestion.setText(question);
                            txtAnswer.setText(answer);

                            // The adapter is cleared before refilling, so each onStart reload
                            // replaces the list instead of appending to it.
                            qnaAnswerUserAdapter.clear();
                            JSONArray right_items = data.getJSONArray("right_list");
                            for(int i = 0; i < right_items.length(); i++)
                            {
                                // Each key is read with getString, which throws when the key is
                                // missing. One incomplete member therefore ends parsing in the
                                // catch below, and sendErrorLog receives the raw reply.
                                JSONObject json_member = right_items.getJSONObject(i);
                                //답변
                                String my_answer = json_member.getString("answer");
                                //정답여부
                                String right = json_member.getString("right_YN");
                                //성별
                                String sex = json_member.getString("sex");
                                //유져번호
                                String uid = json_member.getString("useridx");
                                //지역
                                String region = json_member.getString("addr");
                                //프로필
                                String photo = json_member.getString("photo");
                                //닉네임
                                String nickname = json_member.getString("nickname");
                                //나이
                                String age = json_member.getString("age");
                                //오픈여부
                                String open = json_member.getString("open");

                                QnAItem qnaItem = new QnAItem();
                                qnaItem.setUserIdx(uid);
                                qnaItem.setNickname(nickname);
                                qnaItem.setAge(age);
                                qnaItem.setProfileUrl(photo);
                                qnaItem.setRegion(region);
                                qnaItem.setOpen(open);

                                qnaAnswerUserAdapter.add(qnaItem);
                            }
                            qnaAnswerUserAdapter.notifyDataSetChanged();
                            // The label and its list are shown or hidden together, so an empty
                            // right_list leaves no heading above an empty list.
                            if(qnaAnswerUserAdapter.getCount() > 0)
                            {
                                txtLabelAnswer.setVisibility(View.VISIBLE);
                                listViewAnswer.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                txtLabelAnswer.setVisibility(View.GONE);
                                listViewAnswer.setVisibility(View.GONE);
                            }

                            // Same steps as for right_list, filling the second adapter and
                            // toggling the second label and list.
                            qnaMistakeUserAdapter.clear();
                            JSONArray wrong_items = data.getJSONArray("wrong_list");
                            for(int i = 0; i < wrong_items.length(); i++)
                            {
                                JSONObject json_member = wrong_items.getJSONObject(i);
                                //답변
                                String my_answer = json_member.getString("answer");
                                //정답여부
                                String right = json_member.getString("right_YN");
                                //성별
                                String sex = json_member.getString("sex");
                                //유져번호
                                String uid = json_member.getString("useridx");
                                //지역
                                String region = json_member.getString("addr");
                                //프로필
                                String photo = json_member.getString("photo");
                                //닉네임
                                String nickname = json_member.getString("nickname");
                                //나이
                                String age = json_member.getString("age");
                                //오픈여부
                                String open = json_member.getString("open");

                                QnAItem qnaItem = new QnAItem();
                                qnaItem.setUserIdx(uid);
                                qnaItem.setNickname(nickname);
                                qnaItem.setAge(age);
                                qnaItem.setProfileUrl(photo);
                                qnaItem.setRegion(region);
                                qnaItem.setOpen(open);

                                qnaMistakeUserAdapter.add(qnaItem);
                            }
                            qnaMistakeUserAdapter.notifyDataSetChanged();
                            if(qnaMistakeUserAdapter.getCount() > 0)
                            {
                                txtLabelWrong.setVisibility(View.VISIBLE);
                                listViewMistake.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                txtLabelWrong.setVisibility(View.GONE);
                                listViewMistake.setVisibility(View.GONE);
                            }

                            // Runs last, after both adapters are refilled and their visibility is
                            // set, so it works from the rows just added.
                            MatrixUtil.setListViewHeightBasedOnChildren(listViewAnswer);
                            MatrixUtil.setListViewHeightBasedOnChildren(listViewMistake);
                        }
                        else
                        {
                            if(data.isNull("msg") == false)
                            {
                                JSONObject json_msg = data.getJSONObject("msg");
                                MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, json_msg, 0);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Only this branch forwards the unparsed JSON to sendErrorLog. The other
                        // branches just print the stack trace.
                        myApplication.sendErrorLog(json);
                    }
                    break;
                }
                case 50011:
                {
                    String json = msg.getData().getString("data");
                    try
                    {
                        JSONObject data = new JSONObject(json);

                        String return_code = data.getString("return_code");
                        // A heart value in the reply is written through to the application's
                        // stored value before anything else happens.
                        if(data.isNull("heart") == false)
                        {
                            String heart = data.getString("heart");
                            myApplication.writeMyHeart(heart);
                        }

                        // The server message is shown whatever the return code is, and on success
                        // the screen then finishes with the right-slide animation.
                        if(data.isNull("msg") == false)
                        {
                            JSONObject json_msg = data.getJSONObject("msg");
                            MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, json_msg, 0);
                        }

                        if(return_code.equals("S000") == true)
                        {
                            finish();
                            overridePendingTransition( R.anim.animation_slide_in_right, R.anim.animation_slide_out_right );
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                case 30004:
                {
                    String json = msg.getData().getString("data");
                    try
                    {
                        JSONObject data = new JSONObject(json);

                        String return_code = data.getString("return_code");
                        if(data.isNull("heart") == false)
                        {
                            String heart = data.getString("heart");
                            myApplication.writeMyHeart(heart);
                        }

                        // On success with a msg, the dialog gets flag 4013 and navigation waits
                        // until onClickYes. Without a msg the profile opens at once.
                        if (return_code.equals("S000") == true)
                        {
                            if(data.isNull("msg") == false)
                            {
                                JSONObject json_msg = data.getJSONObject("msg");
                                MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, json_msg, 4013);
                            }
                            else
                            {
                                Intent profileIntent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
                                // qnaCardItem is the member set by the click listener that sent
                                // this request. If a second tap comes before the reply, the reply
                                // opens the member tapped last.
                                profileIntent.putExtra("KEY_UID", qnaCardItem.getUserIdx());
                                profileIntent.putExtra("KEY_PRE", 3);
                                profileIntent.putExtra("KEY_QUESTION", Integer.valueOf(questionIdx));
                                profileIntent.putExtra("KEY_DATATYPE", "");
                                startActivity(profileIntent);
                                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                            }
                        }
                        else
                        {
                            if(data.isNull("msg") == false)
                            {
                                JSONObject json_msg = data.getJSONObject("msg");
                                MessageManager.getInstance().show(QnAQuestionDetailActivity.this, QnAQuestionDetailActivity.this, json_msg, 0);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The list is requested on every start, not just at creation, so coming back from a member
        // profile reloads the question and both lists.
        requestList();
    }

    @Override
    public void onBackPressed()
    {
        // Closes with the same right-slide animation as the back button before the default back
        // handling runs.
        finish();
        overridePendingTransition( R.anim.animation_slide_in_right, R.anim.animation_slide_out_right );
        super.onBackPressed();
    }

    @Override
    public void onClickOk(int flag)
    {
        switch (flag)
        {
            // Only flag 801 acts here, closing the screen. Every other flag is ignored.
            case 801:
                finish();
                overridePendingTransition( R.anim.animation_slide_in_right, R.anim.animation_slide_out_right );
                break;
        }
    }

    private AdapterView.OnItemClickListener answerItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> list, View v, int index, long id) {
            QnAItem item = qnaAnswerUserAdapter.getItem(index);
            // Parsed before the branch, so a non-numeric questionIdx throws here on every tap.
            int qnaIdx = Integer.valueOf(questionIdx);
            // Only "Y" counts as open. Any other value, including an empty string, takes the
            // profile-open request path.
            if(item.getOpen().equals("Y") == true)
            {
                Intent profileIntent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
                profileIntent.putExtra("KEY_UID", item.getUserIdx());
                // KEY_PRE 3 matches the 3 passed to profileOpen below, and the question index goes
                // along as an int.
                profileIntent.putExtra("KEY_PRE", 3);
                profileIntent.putExtra("KEY_QUESTION", qnaIdx);
                profileIntent.putExtra("KEY_DATATYPE", "");
                startActivity(profileIntent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
            }
            else
            {
                // Kept so the 30004 reply, and a later onClickYes, know which member to open.
                qnaCardItem = item;
                String get_message = WebDataObject.profileOpen(
                        myApplication.readMemberUid(),
                        item.getUserIdx(),
                        "Y",
                        3,
                        qnaIdx,
                        ""
                );
                // Sent to the member URL rather than the Q&A URL, with request id 30004 routing
                // the reply to its own handler branch.
                httpManager.sendRequest(WebProtocol.getMemberUrl(QnAQuestionDetailActivity.this), get_message,
                        30004);
            }
        }
    };

    private AdapterView.OnItemClickListener wrongItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> list, View v, int index, long id) {
            // Mirrors answerItemClickListener, but reads from the wrong-answer adapter.
            QnAItem item = qnaMistakeUserAdapter.getItem(index);
            int qnaIdx = Integer.valueOf(questionIdx);
            if(item.getOpen().equals("Y") == true)
            {
                Intent profileIntent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
                profileIntent.putExtra("KEY_UID", item.getUserIdx());
                profileIntent.putExtra("KEY_PRE", 3);
                profileIntent.putExtra("KEY_QUESTION", qnaIdx);
                profileIntent.putExtra("KEY_DATATYPE", "");
                startActivity(profileIntent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
            }
            else
            {
                qnaCardItem = item;
                String get_message = WebDataObject.profileOpen(
                        myApplication.readMemberUid(),
                        item.getUserIdx(),
                        "Y",
                        3,
                        qnaIdx,
                        ""
                );
                httpManager.sendRequest(WebProtocol.getMemberUrl(QnAQuestionDetailActivity.this), get_message,
                        30004);
            }
        }
    };

    /**
     * Last member tapped whose profile was not open. It is read by the 30004 reply and by
     * onClickYes, and it stays null until such a tap happens.
     */
    private QnAItem qnaCardItem = null;
    @Override
    public void onClickYes(int flag)
    {
        switch (flag)
        {
            // 4013 is the flag passed to MessageManager in the 30004 success branch, so confirming
            // that dialog opens the remembered member's profile with the same extras used
            // elsewhere.
            case 4013:
            {
                Intent profileIntent = new Intent(QnAQuestionDetailActivity.this, MemberProfileActivity.class);
                profileIntent.putExtra("KEY_UID", qnaCardItem.getUserIdx());
                profileIntent.putExtra("KEY_PRE", 3);
                profileIntent.putExtra("KEY_QUESTION", Integer.valueOf(questionIdx));
                profileIntent.putExtra("KEY_DATATYPE", "");
                startActivity(profileIntent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
            }
            break;
        }
    }

    @Override
    public void onClickNo(int flag)
    {
    }
}
