/*
 * Shows the member's chat rooms in a pull-to-refresh list and lets them open a room or leave
 * several rooms at once. Each server request goes through HttpManager with a numeric flag. The raw
 * response returns through onJsonResult_HTTP, is posted to m_Handler on the main looper, and the
 * flag picks the case that parses it. The list is fetched on every onStart, on each pull and after
 * a successful leave. Delete mode is state shared by three things: the adapter's delete-mode flag,
 * each item's check and the text of btnEdit.
 */
package com.lanteria.gumsabba.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.ChatRoomAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.ChatRoomItem;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own HTTP callback, click listener, list item listener and notice dialog listener,
 * so every response and dialog answer lands in methods of this class.
 */
public class ChatRoomActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, INoticeDialogListener, AdapterView.OnItemClickListener {

    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null, btnOut = null;
    private TextView btnEdit = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ListView chatRoomListView = null;

    private ChatRoomAdapter chatRoomAdapter = null;

    /**
     * Kept because the open-check response arrives later and case 70011 of m_Handler reads the
     * room from here, not from the click.
     */
    private ChatRoomItem selectedItem = null;  // 현재 선택된 채팅방

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        myApplication = SuperApplication.getInstance();
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnOut = (ImageButton) findViewById(R.id.btnOut);
        btnOut.setOnClickListener(this);

        btnEdit = (TextView) findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull calls requestList, and the spinner is switched off again only when the 70000
        // response is handled.
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#e099aa"));

        chatRoomListView = (ListView) findViewById(android.R.id.list);
        chatRoomAdapter = new ChatRoomAdapter(this, android.R.layout.list_content);
        chatRoomListView.setAdapter(chatRoomAdapter);
        chatRoomListView.setOnItemClickListener(this);
        chatRoomListView.setOnScrollListener(scrollListener);
        // The callback is registered before any request is sent, because onStart's requestList
        // runs right after onCreate.
        httpManager = new HttpManager(this);
        httpManager.setOnHttpCallback(this);
        // FLAG_SECURE blocks screenshots and blanks this window in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * 채팅방 리스트 요청하기
     */
    public void requestList() {
        // Builds the "chat_list" action with the stored member uid, and flag 70000 routes the
        // answer to the list case of m_Handler.
        String reqData = WebDataObject.customParamsActAndUid("chat_list", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getChatUrl(ChatRoomActivity.this), reqData, 70000);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Uses the pixel offset of the first visible row, or 0 when no rows exist, so an empty
            // list still allows a pull.
            int top = (chatRoomListView == null || chatRoomListView.getChildCount() == 0) ? 0 : chatRoomListView.getChildAt(0).getTop();
            // Refresh is allowed only when the first row is fully at the top; for example, after
            // scrolling slightly the first row's top is -12, which disables the pull until the
            // list is back at 0.
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && top >= 0);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        requestList();
    };


    /**
     * 삭제 체크된 채팅방 갯수
     */
    protected int getDeleteCheckCount() {
        // Scans every adapter item, so it returns 0 for an empty list; its result decides the
        // label of btnEdit.
        int nCount = 0;

        for (int i = 0; i < chatRoomAdapter.getCount(); i++) {
            if (chatRoomAdapter.getItem(i).isDeleteCheck()) nCount++;
        }
        return nCount;
    }

    /**
     * 채팅방 리스트 항목 클릭시 처리
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In delete mode a tap only toggles the item's check; otherwise the tap opens or checks
        // the room.
        ChatRoomItem item = chatRoomAdapter.getItem(i);
        // 채팅방 삭제모드인 경우
        if (chatRoomAdapter.isDeleteMode()) {
            // 체크상태를 반전시킨다.
            if (item.isDeleteCheck())
                item.setDeleteCheck(false);
            else
                item.setDeleteCheck(true);

            // For example, checking one room gives a count of 1 and the label "나가기", and
            // unchecking it gives 0 and "닫기"; onClick later reads this label to decide what the
            // button does.
            if (getDeleteCheckCount() > 0) {
                btnEdit.setText("나가기"); // 삭제할 갯수가 있는 경우 삭제 버튼 표시.
            } else {
                btnEdit.setText("닫기"); // 삭제할 갯수가 없는 경우 닫기버튼 표시.
            }

            // Redraws the rows so the changed check mark shows.
            chatRoomAdapter.notifyDataSetChanged();
        } else {
            // Stored before any branch, so the 70011 response can tell which room was tapped.
            selectedItem = item;
            // 결제 했으므로 채팅할 수 있다.
            if (item.getChatPaid().equals("Y")) {
                // Paid rooms open directly, with no server round trip.
                Intent intent = new Intent(ChatRoomActivity.this, TextChatActivity.class);
                intent.putExtra("ROOM_IDX", item.getRoomIdx());
                intent.putExtra("USER_IDX", item.getUserIdx());
                intent.putExtra("USER_NICK", item.getNickName());
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
            } else {
                // A room the other user has left shows only a one-button notice, and no request is
                // made.
                if( item.getChatOut().equals("Y")){
                    SuperNoticeDialog dialog = new SuperNoticeDialog(this);
                    dialog.setDialogType(1);
                    dialog.setOnNoticeListener(this);
                    dialog.setTxtTitle("");
                    dialog.setMessage("상대방이 나갔습니다.");
                    dialog.show();
                } else {
                    // 채팅 개설 여부를 확인한다.
                    String reqData = WebDataObject.chatOpenCheck(myApplication.readMemberUid(), item.getRoomIdx());
                    // Flag 70011 routes the answer to the open-check case, which uses
                    // selectedItem.
                    httpManager.sendRequest(WebProtocol.getChatUrl(ChatRoomActivity.this), reqData, 70011 );
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.btnOut) {
            // Entering delete mode swaps btnOut for btnEdit, which starts as "닫기" because nothing
            // is checked yet.
            btnOut.setVisibility(View.GONE);
            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setText("닫기");
            chatRoomAdapter.setDeleteMode(true);
            chatRoomAdapter.notifyDataSetChanged();
        } else if (id == R.id.btnEdit) {
            // 나가기 모드인 경우
            if (btnEdit.getText().toString().equals("나가기")) {

                // Dialog type 2 asks for a yes/no answer; return type 1001 makes a confirm arrive
                // as onClickYes(1001), which sends the leave request.
                SuperNoticeDialog dialog = new SuperNoticeDialog(this);
                dialog.setDialogType(2);
                dialog.setReturnType(1001);
                dialog.setOnNoticeListener(this);
                dialog.setTxtTitle("");
                dialog.setMessage(getString(R.string.chat_out_msg));
                dialog.setSubMessage(getString(R.string.chat_out_submsg));
                dialog.show();
            } else {
                // 닫기모드
                chatRoomAdapter.setDeleteMode(false);
                chatRoomAdapter.notifyDataSetChanged();
                btnOut.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.GONE);
                // The label is reset while hidden; btnOut sets it back to "닫기" the next time
                // delete mode starts.
                btnEdit.setText("나가기");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the list reloads after returning from a
        // chat or request screen.
        requestList();
    }

    @Override
    public void onJsonResult_HTTP(String resultString, int nFlagID) {
        // Copies the flag into what and the raw string under "data", so the main-looper handler
        // can update views whatever thread HttpManager calls back on.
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
                // 개설된 채팅 요청 결과
                case 70011:
                    String bundleData = msg.getData().getString("data");

                    try {
                        jsonObject = new JSONObject(bundleData);
                        String retCode = jsonObject.getString("return_code");

                        // Navigation happens only on "S000", but a "msg" object is shown below for
                        // any return code.
                        if (retCode.equals("S000")) {
                            String openChat = jsonObject.getString("open_chat");
                            ChatRoomItem item = selectedItem;

                            Intent intent = null;
                            if( openChat.equals("Y")) {
                                // 채팅방 입장
                                intent = new Intent(ChatRoomActivity.this, TextChatActivity.class);
                                intent.putExtra("ROOM_IDX", item.getRoomIdx());
                                intent.putExtra("USER_IDX", item.getUserIdx());
                                intent.putExtra("USER_NICK", item.getNickName());
                            } else {
                                // For example, nickname "Sky" and age "29" give the title
                                // "Sky(29)".
                                String nickTitle = String.format("%s(%s)", item.getNickName(), item.getAge());
                                intent = new Intent(ChatRoomActivity.this, ChatRequestActivity.class);
                                intent.putExtra("TITLE", nickTitle);
                                intent.putExtra("NICK", item.getNickName());
                                intent.putExtra("ROOM", item.getRoomIdx());
                                intent.putExtra("PROFILE", item.getProfileWebUrl());
                                intent.putExtra("UID", item.getUserIdx());
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_slide_out_left);
                        }
                        // 메시지 표시
                        if( !jsonObject.isNull("msg")) {
                            JSONObject obj = jsonObject.getJSONObject("msg");
                            MessageManager.getInstance().show(ChatRoomActivity.this, null, obj, 0);
                        }
                    } catch (Exception e) {
                        // Any parse failure, such as a missing key, is printed and the raw
                        // response is sent to the error log.
                        e.printStackTrace();
                        myApplication.sendErrorLog(bundleData);
                    }
                    break;
                // 채팅리스트 요청 결과
                case 70000:
                    bundleData = msg.getData().getString("data");
                    String retCode;
                    // The spinner is stopped before parsing, so it also stops on error codes and
                    // on malformed JSON.
                    swipeRefreshLayout.setRefreshing(false);

                    try {
                        jsonObject = new JSONObject(bundleData);
                        retCode = jsonObject.getString("return_code");

                        if (retCode.equals("S000")) {
                            // A successful reload replaces all rows and leaves delete mode, so
                            // checks from before the reload are dropped.
                            chatRoomAdapter.clear();
                            chatRoomAdapter.setDeleteMode(false);
                            btnOut.setVisibility(View.VISIBLE);
                            btnEdit.setVisibility(View.GONE);
                            btnEdit.setText("나가기");
                            JSONArray chatList = jsonObject.getJSONArray("list");

                            ChatRoomItem roomItem = null;
                            for (int i = 0; i < chatList.length(); i++) {
                                // jsonObject is reused for each list element; after the loop it no
                                // longer holds the top-level response.
                                jsonObject = chatList.getJSONObject(i);

                                String roomIdx = jsonObject.getString("idx");
                                String userIdx = jsonObject.getString("useridx");
                                String nickName = jsonObject.getString("nickname");
                                String photo = jsonObject.getString("photo");
                                String age = jsonObject.getString("age");
                                String dateLine = jsonObject.getString("lastdate");
                                String lastComment = jsonObject.getString("lastmsg");
                                String msgCount = jsonObject.getString("cnt");
                                String chatAllow = jsonObject.getString("open_chat"); // 개설 상태
                                String chatOut = jsonObject.getString("out_flag"); // 나갔는지 여부

                                roomItem = new ChatRoomItem();
                                roomItem.setRoomIdx(roomIdx);
                                roomItem.setUserIdx(userIdx);
                                roomItem.setNickName(nickName);
                                roomItem.setProfileWebUrl(photo);
                                roomItem.setAge(age);
                                roomItem.setDateLine(dateLine);
                                roomItem.setLastComment(lastComment);
                                roomItem.setMsgCount(msgCount);
                                // open_chat is stored as the paid flag that onItemClick tests
                                // against "Y".
                                roomItem.setChatPaid(chatAllow);
                                roomItem.setChatOut(chatOut);

                                chatRoomAdapter.add(roomItem);
                            }

                            // Redraws once after all rows are added, not once per add.
                            chatRoomAdapter.notifyDataSetChanged();

                        } else {
                            if (!jsonObject.isNull("msg")) {
                                JSONObject obj = jsonObject.getJSONObject("msg");
                                MessageManager.getInstance().show(ChatRoomActivity.this, null, obj, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(bundleData);
                    }
                    break;
                // 채팅방 나가기 결과
                case 70003:
                    String strData = msg.getData().getString("data");
                    String strCode = null;
                    try {
                        jsonObject = new JSONObject(strData);
                        strCode = jsonObject.getString("return_code");
                        // A successful leave reloads the list, and the reload also resets delete
                        // mode and the buttons.
                        if (strCode.equals("S000")){
                            requestList();
                        }
                        // 메시지 표시
                        if( !jsonObject.isNull("msg")) {
                            JSONObject obj = jsonObject.getJSONObject("msg");
                            MessageManager.getInstance().show(ChatRoomActivity.this, null, obj, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myApplication.sendErrorLog(strData);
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
    public void onClickNo(int reqCode) {
    }

    @Override
    public void onClickYes(int reqCode) {
        // 1001 matches the return type set on the leave confirmation dialog in onClick.
        if( reqCode == 1001 ) {
            try {
                // Collects the room idx of every checked item; for example, with rooms "12" and
                // "40" checked it sends ["12","40"].
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < chatRoomAdapter.getCount(); i++) {
                    ChatRoomItem item = chatRoomAdapter.getItem(i);
                    if (item.isDeleteCheck()) {
                        jsonArray.put(item.getRoomIdx());
                    }
                }

                String reqData = WebDataObject.chatOut(myApplication.readMemberUid(), jsonArray);
                // Flag 70003 routes the answer to the leave-result case.
                httpManager.sendRequest(WebProtocol.getChatUrl(ChatRoomActivity.this), reqData, 70003);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
