/*
 * Lists the questions the signed-in member has joined and lets them delete entries, either one at
 * a time from a long-press context menu or several at once in a delete mode switched by the edit
 * button. The list is fetched on every onStart through HttpManager with request code 50012.
 * Deletions go out with code 50013 and, on success, trigger a fresh fetch. Each HTTP callback is
 * forwarded into m_Handler, which parses the JSON, fills QnAJoinAdapter and updates the edit
 * button, whose String tag holds the selection state shared by onClick, onItemClick and the delete
 * response branch. Tapping a row outside delete mode opens QnADetailActivity for that question.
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Show questions user participated.
 */
public class QnAJoinActivity extends BaseFontActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IHttpCallback, INoticeDialogListener {

    /**
     * Created in onCreate with this activity as its callback; the integer passed to each
     * sendRequest comes back as the code in onJsonResult_HTTP, which is how responses are told
     * apart.
     */
    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;
    private ImageButton btnBack = null;
    private Button btnEdit = null;

    private QnAJoinAdapter qnaJoinAdapter = null;
    private ListView listView = null;
    /**
     * Question id captured by the most recent long press; the context-menu delete sends only this
     * id, so it must be set before that menu item is chosen.
     */
    private String questionIdx = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna_join);

        myApplication = SuperApplication.getInstance();

        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("인연 Q&A 내질문");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);
        // The tag is the edit-mode state: "0" is normal browsing, "2" is delete mode with nothing
        // checked, and "1" is delete mode with at least one row checked. The label text is always
        // changed together with the tag.
        btnEdit.setTag("0");

        qnaJoinAdapter = new QnAJoinAdapter(this, android.R.layout.list_content);

        listView = (ListView)findViewById(android.R.id.list);
        listView.setAdapter(qnaJoinAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Request the list of questions the user joined.
     */
    protected void requestList() {
        // The body is built from the action name and the stored member uid; the response comes
        // back under code 50012 to the list branch of m_Handler.
        String strJson = WebDataObject.customParamsActAndUid("qna_in_list", myApplication.readMemberUid());
        String strUrl = WebProtocol.getQnaUrl(QnAJoinActivity.this);
        httpManager.sendRequest(strUrl, strJson, 50012);
    }

    /**
     * Event on select item of listview controller.
     * @param parent Parent view
     * @param v Child view
     * @param position Selected index
     * @param id Selected item id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        QnAItem qnaItem = qnaJoinAdapter.getItem(position);
        // In delete mode a tap toggles the row's check instead of opening the detail screen, and
        // the return below stops navigation from happening.
        if (qnaJoinAdapter.isDelete()) {
            if (qnaItem.isDeleteCheck()) {
                qnaItem.setDeleteCheck(false);
            } else {
                qnaItem.setDeleteCheck(true);
            }

            // The tag is recomputed from a full count after every toggle: checking the first row
            // moves it from "2" to "1", and unchecking the last checked row moves it back to "2".
            if (getDeleteCheckCount() > 0) {
                btnEdit.setText("삭제");
                btnEdit.setTag("1");
            } else {
                btnEdit.setText("닫기");
                btnEdit.setTag("2");
            }

            qnaJoinAdapter.notifyDataSetChanged();
            return;
        }

        Intent intent = new Intent(QnAJoinActivity.this, QnADetailActivity.class);
        // The user index passed here is the one the list parser stored, which is always the
        // member's own uid.
        intent.putExtra("KEY_QUESTION", qnaItem.getQuestionIdx());
        intent.putExtra("KEY_TARGET", qnaItem.getUserIdx());
        startActivity(intent);
        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
    }

    /**
     *Event on long click item
     * @param parent Parent view
     * @param v Child view
     * @param position Selected index
     * @param id Selected item id
     * @return true if the callback consumed the long click, false otherwise.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        QnAItem item = qnaJoinAdapter.getItem(position);
        // Stored because onContextItemSelected receives no list position; the single-item delete
        // reads this field.
        questionIdx = item.getQuestionIdx();

        // Returning false leaves the long press unconsumed, so the list can go on to show the
        // context menu registered here.
        registerForContextMenu(listView);

        return false;
    }

    /**
     * Create context menu on long click.
     * @param menu The context menu that is being built
     * @param v The view that the context menu was invoked on
     * @param menuInfo Extra information about the item for which the
     *            context menu should be shown. This information will vary
     *            depending on the class of v.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the only entry and is the one matched by the switch in
        // onContextItemSelected.
        menu.add(0, 1, 0, "삭제");
    }

    /**
     * Event on select item of context menu.
     * @param item The context menu item that was selected.
     * @return always true
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Confirmation comes first: cancelling only closes the dialog, while confirming
                // sends a one-element id array holding the remembered questionIdx under code
                // 50013.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("삭제 하시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                JSONArray params = new JSONArray();
                                params.put(questionIdx);
                                String strJson = WebDataObject.qnaJoinDelete(myApplication.readMemberUid(), params);
                                String strUrl = WebProtocol.getQnaUrl(QnAJoinActivity.this);
                                httpManager.sendRequest(strUrl, strJson, 50013);
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }

        return true;
    }

    /**
     * Event on click button.
     * @param v View that clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
                break;

            case R.id.btnEdit:
                // With an empty list the button does nothing, so delete mode cannot be entered
                // without rows; the return also skips the redraw at the end.
                if (qnaJoinAdapter.getCount() <= 0) {
                    return;
                }

                String tag = (String)btnEdit.getTag();
                // "0" enters delete mode with nothing checked. "1" opens a SuperNoticeDialog whose
                // return type 802 is answered in onClickYes. "2" leaves delete mode; in that state
                // no row is checked.
                if (tag.equals("0")) {
                    btnEdit.setText("닫기");
                    btnEdit.setTag("2");

                    qnaJoinAdapter.setDelete(true);
                } else if (tag.equals("1")) {
                    SuperNoticeDialog dialog = new SuperNoticeDialog(QnAJoinActivity.this);
                    dialog.setDialogType(2);
                    dialog.setOnNoticeListener(QnAJoinActivity.this);
                    dialog.setReturnType(802);

                    dialog.setTxtTitle("");
                    dialog.setMessage("삭제하시겠습니까?");
                    dialog.show();
                } else if (tag.equals("2")) {
                    btnEdit.setText("편집");
                    btnEdit.setTag("0");

                    qnaJoinAdapter.setDelete(false);
                }
                // Redraws every row so the delete check images appear or disappear to match the
                // new mode.
                qnaJoinAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Counts checked rows with a full scan of the adapter; onItemClick calls it after each toggle
     * to choose the tag.
     */
    protected int getDeleteCheckCount() {
        int nCount = 0;
        for (int i = 0; i < qnaJoinAdapter.getCount(); i++) {
            if (qnaJoinAdapter.getItem(i).isDeleteCheck() == true) {
                nCount++;
            }
        }

        return nCount;
    }

    /**
     * Event on receive http response.
     * @param response Result of http request
     * @param code Request code
     */
    @Override
    public void onJsonResult_HTTP(final String response, final int code) {
        // Wraps the response in a message, with the request code as msg.what and the body under
        // "data", so parsing and UI changes run on m_Handler's thread.
        Message msg = m_Handler.obtainMessage();
        msg.what = code;

        Bundle bundle = new Bundle();
        bundle.putString("data", response);

        msg.setData(bundle);
        m_Handler.sendMessage(msg);
    }

    /**
     * Handle message from handler.
     */
    private Handler m_Handler = new Handler() {

        // The no-argument Handler binds to the looper of the thread that builds the activity, so
        // this method runs there rather than on whatever thread delivered the HTTP result.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 50012:
                    String strMsg = msg.getData().getString("data");
                    try {
                        JSONObject json = new JSONObject(strMsg);
                        String returnCode = json.getString("return_code");
                        if (returnCode.equals("S000")) {

                            // The adapter is cleared only after a success code, so a failed
                            // request keeps the rows already shown; a successful one replaces them
                            // instead of appending.
                            qnaJoinAdapter.clear();

                            JSONArray qnaJsonArray = json.getJSONArray("list");
                            for (int i = 0; i < qnaJsonArray.length(); i++) {
                                JSONObject jsonQna = qnaJsonArray.getJSONObject(i);
                                String questionIdx = jsonQna.getString("question_idx");
                                String question = jsonQna.getString("question");
                                // Every field is read with getString, so a missing key throws into
                                // the catch below, which logs the raw response; rows already added
                                // for earlier elements are not removed.
                                String totalCount = jsonQna.getString("total_count");
                                String rightCount = jsonQna.getString("right_count");
                                String nickname = jsonQna.getString("nickname");
                                String addr = jsonQna.getString("addr");
                                String age = jsonQna.getString("age");
                                String photo = jsonQna.getString("photo");
                                String rightYN = jsonQna.getString("right_YN");

                                QnAItem qnaItem = new QnAItem();
                                qnaItem.setQuestionIdx(questionIdx);
                                qnaItem.setQuestion(question);
                                qnaItem.setJoinCount(totalCount);
                                qnaItem.setAnswerCount(rightCount);
                                qnaItem.setNickname(nickname);
                                qnaItem.setRegion(addr);
                                qnaItem.setAge(age);
                                qnaItem.setProfileUrl(photo);
                                qnaItem.setRightYN(rightYN);
                                // The user index is taken from the stored member uid, not from the
                                // response.
                                qnaItem.setUserIdx(myApplication.readMemberUid());

                                qnaJoinAdapter.add(qnaItem);
                            }
                            qnaJoinAdapter.notifyDataSetChanged();
                        } else {
                            // On any other return code, the server's msg object is shown through
                            // MessageManager when present; otherwise nothing visible happens.
                            if (!json.isNull("msg")) {
                                JSONObject jsonMsg = json.getJSONObject("msg");
                                MessageManager.getInstance().show(QnAJoinActivity.this, QnAJoinActivity.this, jsonMsg, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        myApplication.sendErrorLog(strMsg);
                    }
                    break;

                case 50013:
                    strMsg = msg.getData().getString("data");
                    try {
                        JSONObject json = new JSONObject(strMsg);
                        String returnCode = json.getString("return_code");
                        // The heart value and msg are applied whether or not the return code is a
                        // success.
                        if (!json.isNull("heart")) {
                            String myHeart = json.getString("heart");
                            myApplication.writeMyHeart(myHeart);
                        }

                        if (!json.isNull("msg")) {
                            JSONObject jsonMsg = json.getJSONObject("msg");
                            MessageManager.getInstance().show(QnAJoinActivity.this, QnAJoinActivity.this, jsonMsg, 0);
                        }

                        if (returnCode.equals("S000")) {
                            // A "1" tag is set back to "2" so the button no longer offers
                            // deletion. Delete mode itself stays on while requestList reloads the
                            // rows.
                            if ("1".equals(btnEdit.getTag())) {
                                btnEdit.setText("닫기");
                                btnEdit.setTag("2");
                            }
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

        // Fetching here refreshes the list each time the screen becomes visible again, for example
        // on return from QnADetailActivity.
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
        // Only return type 801 is acted on; any other value is ignored.
        if (returnType == 801) {
            finish();
            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        }
    }

    @Override
    public void onClickYes(int returnType) {
        if (returnType == 802) {
            // Collects the ids of every checked row. The "1" tag that leads to this dialog is set
            // only when at least one row is checked. The request uses code 50013, like the
            // single-item delete.
            JSONArray params = new JSONArray();
            try {
                for (int i = 0; i < qnaJoinAdapter.getCount(); i++) {
                    QnAItem item = qnaJoinAdapter.getItem(i);
                    if (item.isDeleteCheck() == true) {
                        params.put(item.getQuestionIdx());
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }

            String strJson = WebDataObject.qnaJoinDelete(myApplication.readMemberUid(), params);
            String strUrl = WebProtocol.getQnaUrl(QnAJoinActivity.this);
            httpManager.sendRequest(strUrl, strJson, 50013);
        }
    }

    @Override
    public void onClickNo(int returnType) {

    }
}
