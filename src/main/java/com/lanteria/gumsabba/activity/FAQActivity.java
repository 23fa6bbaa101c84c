/*
 * Loads the FAQ list from the board URL once, in onCreate, and shows it in an expandable list
 * where each question expands to its answer. The request carries flag 80004. The response passes
 * from onJsonResult_HTTP through m_Handler on the main looper, where it is parsed into question
 * groups, each holding one answer child. Error responses show the server's "msg" object through
 * MessageManager.
 */
package com.lanteria.gumsabba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.FaqAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.interfaces.IQnaListener;
import com.lanteria.gumsabba.item.FaqAnswerItem;
import com.lanteria.gumsabba.item.FaqQuestionItem;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback and dialog listener, and is also passed to FaqAdapter as an
 * IQnaListener.
 */
public class FAQActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener, IQnaListener {

    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    private ExpandableListView listReply = null;
    private FaqAdapter faqAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        myApplication = SuperApplication.getInstance();
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);

        faqAdapter = new FaqAdapter(this, this);
        listReply = (ExpandableListView) findViewById(R.id.listReply);
        listReply.setAdapter(faqAdapter);

        // FAQ 목록 요청
        String reqData = WebDataObject.customParamsActAndUid("faq", myApplication.readMemberUid());
        // Sent only here, so the list is not refetched while the screen stays open.
        httpManager.sendRequest(WebProtocol.getBoardUrl(FAQActivity.this), reqData, 80004);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void onJsonResult_HTTP(String resultString, int nFlagID) {
        // Moves the flag and the raw string into a Message so the parsing and adapter updates run
        // on the main looper.
        Message message = m_Handler.obtainMessage();

        message.what = nFlagID;
        Bundle bundle = new Bundle();
        bundle.putString("data", resultString);
        message.setData(bundle);

        // Message 전달
        m_Handler.sendMessage(message);
    }

    // Handler 생성(Activity의 Handler에서 수신)
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject;

            switch (msg.what) {
                // FAQ 목록 요청 결과
                case 80004:
                    String bundleData = msg.getData().getString("data");
                    String retCode = null;

                    try {
                        jsonObject = new JSONObject(bundleData);
                        retCode = jsonObject.getString("return_code");

                        // Only "S000" rebuilds the list; any other code leaves the current groups
                        // and may show a message.
                        if (retCode.equals("S000")) {
                            // Cleared first, so handling a response again replaces the groups
                            // instead of duplicating them.
                            faqAdapter.clearGroup();
                            FaqQuestionItem faqItem = null;
                            FaqAnswerItem answerItem = null;

                            JSONArray replyList = jsonObject.getJSONArray("list");

                            for (int i = 0; i < replyList.length(); i++) {
                                JSONObject itemInfo = replyList.getJSONObject(i);

                                String faqIndex = itemInfo.getString("idx");
                                String faqTitle = itemInfo.getString("title");
                                String faqDate = itemInfo.getString("date");
                                String faqMemo = itemInfo.getString("memo");

                                // Each entry becomes one question group with exactly one answer
                                // child; for example, an item with title "Refunds" and memo
                                // "Within 7 days" expands to a single row showing the memo.
                                faqItem = new FaqQuestionItem();
                                faqItem.setIdx(faqIndex);
                                faqItem.setTitle(faqTitle);
                                faqItem.setDate(faqDate);
                                answerItem = new FaqAnswerItem();
                                answerItem.setReplyContent(faqMemo);
                                faqItem.addChild(answerItem);

                                faqAdapter.addGroup(faqItem);
                            }
                            // Redraws once after all groups are added.
                            faqAdapter.notifyDataSetChanged();

                        } else {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject obj = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(FAQActivity.this, null, obj, 0);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors, such as a missing field, are printed and the raw response
                        // is sent to the error log.
                        e.printStackTrace();
                        myApplication.sendErrorLog(bundleData);
                    }
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onSelectedDelete(String reqId) {
    }

    @Override
    public void onClickNo(int reqCode) {

    }

    @Override
    public void onClickYes(int reqCode) {

    }

    @Override
    public void onClickOk(int reqCode) {
        // Only request code 801 closes the screen, with the right-slide transition.
        if( reqCode == 801) {
            finish();
            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        }
    }
}
