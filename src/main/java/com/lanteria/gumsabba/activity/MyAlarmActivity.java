/*
 * Shows the member's alarm list and lets the user open an alarm or delete alarms, either one at a
 * time through a long-press context menu or several at once through an edit mode with per-row and
 * select-all checks. Every server call goes through HttpManager with a request type: 10036 loads
 * the list and 10037 deletes. Results arrive in onJsonResult_HTTP and are re-posted to a
 * main-looper Handler, which rebuilds the adapter or reloads the list. Edit-mode state is spread
 * over the string tags of txtDelete and imgCheckAll, the adapter's delete mode and each item's
 * delete check, so these must be changed together. A successful delete triggers a fresh list
 * request, and each onStart reloads the list as well.
 */
package com.lanteria.gumsabba.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.adapter.AlarmAdapter;
import com.lanteria.gumsabba.interfaces.IHttpCallback;
import com.lanteria.gumsabba.interfaces.INoticeDialogListener;
import com.lanteria.gumsabba.item.AlarmItem;
import com.lanteria.gumsabba.item.SuperNoticeDialog;
import com.lanteria.gumsabba.util.HttpManager;
import com.lanteria.gumsabba.util.MessageManager;
import com.lanteria.gumsabba.util.SuperApplication;
import com.lanteria.gumsabba.util.WebDataObject;
import com.lanteria.gumsabba.util.WebProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAlarmActivity extends BaseFontActivity implements IHttpCallback, View.OnClickListener, AdapterView.OnItemLongClickListener, INoticeDialogListener, AdapterView.OnItemClickListener {

    private HttpManager httpManager = null;
    private SuperApplication myApplication = null;

    private ImageButton btnBack = null;
    private TextView txtDelete = null;
    private ListView listView = null;
    private AlarmAdapter alarmAdapter = null;

    /**
     * Index of the row most recently long-pressed. It is set in onItemLongClick and sent by the
     * context-menu delete confirmation, because onContextItemSelected has no row of its own here.
     */
    private String alarmIdx = "";

    private RelativeLayout layoutMenu = null; // 삭제 메뉴
    private ImageView imgCheckAll = null; // 전체 선택 or 해제

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_alarm);

        myApplication = SuperApplication.getInstance();

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        txtDelete = findViewById(R.id.txtDelete);
        txtDelete.setOnClickListener(this);
        // Tag "0" means edit mode is off. onClick treats "1" as edit mode with rows checked (label
        // 삭제) and "2" as edit mode with nothing checked (label 닫기).
        txtDelete.setTag("0");

        layoutMenu = findViewById(R.id.layoutMenu);

        imgCheckAll = findViewById(R.id.imgCheckAll);
        imgCheckAll.setOnClickListener(this);
        // Tag "0" means select-all is off and "1" means it is on. The icon is swapped together
        // with the tag.
        imgCheckAll.setTag("0");

        alarmAdapter = new AlarmAdapter(this, android.R.layout.list_content);

        // The list is looked up by the platform list id, so the layout must contain a ListView
        // with android.R.id.list.
        listView = findViewById(android.R.id.list);
        listView.setAdapter(alarmAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        httpManager = new HttpManager(this);
        // Responses come back through onJsonResult_HTTP, which forwards them to m_Handler on the
        // main looper before any view is touched.
        httpManager.setOnHttpCallback(this);
    }

    @Override
    protected void onStart(){

        super.onStart();

        // Reloading here refreshes the list each time the screen becomes visible. The 10036
        // handler also resets edit mode.
        requestList();
    }

    @Override
    public void onBackPressed(){

        finish();

        super.onBackPressed();
    }

    protected void requestList(){

        // The list request carries the stored member uid with type 10036, and m_Handler replaces
        // the adapter contents when the response arrives.
        String urlParams = WebDataObject.customParamsActAndUid("alarm", myApplication.readMemberUid());
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), urlParams, 10036);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

        AlarmItem row = alarmAdapter.getItem(pos);

        // In edit mode a tap toggles the row's check instead of opening it, and the delete label
        // then follows the count. For example, with one row checked, tapping it drops the count to
        // 0 and the label goes back to 닫기/"2".
        if(alarmAdapter.getDeleteMode() == true){

            if(row.isDeleteCheck()){
                row.setDeleteCheck(false);
            }
            else{
                row.setDeleteCheck(true);
            }

            alarmAdapter.notifyDataSetChanged();

            if(getDeleteCheckCount() > 0){

                txtDelete.setText("삭제");
                txtDelete.setTag("1");
            }
            else{

                txtDelete.setText("닫기");
                txtDelete.setTag("2");
            }

        }
        else{

            // Outside edit mode the row's next_layer string is parsed and stored in the
            // application before the screen closes. Integer.parseInt throws NumberFormatException
            // if that value is not numeric.
            String nextLayer = row.getNextLayer();

            myApplication.writeNextLayer(Integer.parseInt(nextLayer));

            finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {

        AlarmItem row = alarmAdapter.getItem(pos);

        alarmIdx = row.getAlarmIdx();

        // Returning false leaves the long click unconsumed, so the list goes on to open the
        // context menu that was just registered.
        registerForContextMenu(listView);

        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        super.onCreateContextMenu(menu, v, menuInfo);

        // Item id 1 is the id matched in onContextItemSelected.
        menu.add(0,1, 0, "삭제");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case 1:{

                // Confirms deletion of the single long-pressed row. Only the confirm button sends
                // type 10037 with alarmIdx, and setCancelable(false) keeps back or an outside
                // touch from dismissing it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                alertDialog.setMessage("삭제 하시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("확인", (dialog, which) -> {

                            String urlParams = WebDataObject.alarmDelete(myApplication.readMemberUid(), alarmIdx);
                            httpManager.sendRequest(WebProtocol.getMemberUrl(this), urlParams, 10037);
                        })
                        .setNegativeButton("취소", (dialog, which) -> {

                            dialog.cancel();
                        });

                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }

            break;
        }

        return true;
    }

    /**
     * 삭제할 항목 체크수
     */
    protected int getDeleteCheckCount(){

        // Counts by scanning every adapter item, so an empty list gives 0.
        int checkCount = 0;

        for(int i = 0; i < alarmAdapter.getCount(); i++){

            AlarmItem origin = alarmAdapter.getItem(i);

            if(origin.isDeleteCheck()){
                checkCount += 1;
            }
        }

        return checkCount;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btnBack:{

                finish();
            }

            break;

            case R.id.txtDelete:{

                // With an empty list the edit button does nothing, not even a redraw.
                if(alarmAdapter.getCount() <= 0){
                    break;
                }

                String tag = (String) txtDelete.getTag();

                // Edit mode starts with every row unchecked and select-all off, so the label
                // starts at 닫기/"2" until a row is checked.
                if(tag.equals("0")){

                    txtDelete.setText("닫기");
                    txtDelete.setTag("2");

                    alarmAdapter.setDeleteMode(true);

                    layoutMenu.setVisibility(View.VISIBLE);

                    imgCheckAll.setTag("0");
                    imgCheckAll.setImageResource(R.drawable.btn_out_off);

                    setCheckDeleteAll(false);
                }
                else if(tag.equals("1")){

                    // Tag "1" asks for confirmation with a two-button notice dialog. Its return
                    // type 802 makes onClickYes call sendDeleteIdx.
                    final SuperNoticeDialog noticeDialog = new SuperNoticeDialog(this);

                    noticeDialog.setDialogType(2);
                    noticeDialog.setOnNoticeListener(this);
                    noticeDialog.setReturnType(802);
                    noticeDialog.setTxtTitle("");
                    noticeDialog.setMessage("삭제하시겠습니까?");
                    noticeDialog.show();
                }
                else if(tag.equals("2")){

                    // Tag "2" leaves edit mode and hides the menu. Item checks stay as they are
                    // and are cleared the next time edit mode is entered.
                    txtDelete.setText("편집");
                    txtDelete.setTag("0");

                    alarmAdapter.setDeleteMode(false);

                    layoutMenu.setVisibility(View.GONE);
                }

                // This runs after every tag branch so the rows redraw for the new delete mode.
                alarmAdapter.notifyDataSetChanged();
            }

            break;

            case R.id.imgCheckAll:{

                String tag = (String) imgCheckAll.getTag();

                if(tag.equals("0")){

                    imgCheckAll.setTag("1");
                    imgCheckAll.setImageResource(R.drawable.btn_out_on);

                    setCheckDeleteAll(true);
                }
                else{

                    imgCheckAll.setTag("0");
                    imgCheckAll.setImageResource(R.drawable.btn_out_off);

                    setCheckDeleteAll(false);
                }

                // The label update mirrors onItemClick. Selecting all on a non-empty list gives
                // 삭제/"1", while deselecting, or selecting all on an empty list, gives 닫기/"2".
                int checkCount = getDeleteCheckCount();

                if(checkCount > 0){

                    txtDelete.setText("삭제");
                    txtDelete.setTag("1");
                }
                else{

                    txtDelete.setText("닫기");
                    txtDelete.setTag("2");
                }
            }

            break;
        }
    }

    /**
     * 전체 항목 삭제 체크 설정
     *
     * @param value 체크 여부
     */
    protected void setCheckDeleteAll(boolean value){

        // Sets the same flag on every item and redraws once at the end.
        for(int i = 0; i < alarmAdapter.getCount(); i++){

            AlarmItem origin = alarmAdapter.getItem(i);

            origin.setDeleteCheck(value);
        }

        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * 선택된 항목 index 모아서 삭제 요청
     */
    protected void sendDeleteIdx(){

        // Joins the checked indices in adapter order. A comma goes only before the second and
        // later entries, so checked rows with indices 12 and 15 give "12,15".
        String regIdx = "";

        for(int i = 0; i < alarmAdapter.getCount(); i++){

            AlarmItem origin = alarmAdapter.getItem(i);

            if(origin.isDeleteCheck()){

                if(regIdx.length() > 0){
                    regIdx += ",";
                }

                regIdx += origin.getAlarmIdx();
            }
        }

        // This is the same delete call as the single-row path, with the joined list in place of
        // one index.
        String urlParams = WebDataObject.alarmDelete(myApplication.readMemberUid(), regIdx);
        httpManager.sendRequest(WebProtocol.getMemberUrl(this), urlParams, 10037);
    }

    @Override
    public void onClickOk(int returnType) {

        // Return type 801 closes the screen. overridePendingTransition runs right after finish so
        // the slide-out-right animation applies to this exit.
        if(returnType == 801){

            finish();

            overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
        }
    }

    @Override
    public void onClickYes(int returnType) {

        // 802 is the return type set on the bulk-delete notice dialog.
        if(returnType == 802){

            sendDeleteIdx();
        }
    }

    /**
     * Declining changes nothing, so edit mode and the checks stay as they were.
     */
    @Override
    public void onClickNo(int returnType) {

    }

    @Override
    public void onJsonResult_HTTP(String result, int type) {

        // Packs the raw response into a Message whose what is the request type, so handleMessage
        // can dispatch on it.
        Message msg = m_Handler.obtainMessage();

        msg.what = type;

        Bundle bundle = new Bundle();

        bundle.putString("data", result);

        msg.setData(bundle);

        m_Handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper so every view and adapter update from a response runs on the UI
     * thread.
     */
    private Handler m_Handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case 10036:{

                    String data = msg.getData().getString("data");

                    try{

                        JSONObject jObject = new JSONObject(data);
                        String code = jObject.getString("return_code");

                        // S000 is the success code. On success the adapter is cleared and edit
                        // mode is reset before refilling, so checks made before the reload are
                        // dropped.
                        if(code.equals("S000")){

                            layoutMenu.setVisibility(View.GONE);

                            alarmAdapter.clear();
                            alarmAdapter.setDeleteMode(false);

                            txtDelete.setText("편집");
                            txtDelete.setTag("0");

                            String msg1 = "";
                            String nextLayer = "";

                            // Each field is read with getString, which throws if a key is missing.
                            // That exception skips the rest of the loop and the final notify,
                            // while rows already added stay in the adapter.
                            JSONArray jList = jObject.getJSONArray("list");

                            for(int i = 0; i < jList.length(); i++){

                                JSONObject object = jList.getJSONObject(i);

                                String alarmIdx = object.getString("alarm_idx");
                                String userIdx = object.getString("useridx");
                                String chatIdx = object.getString("chat_idx");
                                String nickname = object.getString("nickname");
                                String sType = object.getString("stype");
                                String likeIdx = object.getString("like_idx");
                                nextLayer = object.getString("next_layer");
                                msg1 = object.getString("msg");
                                String date = object.getString("regdate");

                                AlarmItem row = new AlarmItem();

                                row.setAlarmIdx(alarmIdx);
                                row.setUserIdx(userIdx);
                                row.setChatIdx(chatIdx);
                                row.setNickname(nickname);
                                row.setsType(sType);
                                row.setLikeIdx(likeIdx);
                                row.setNextLayer(nextLayer);
                                row.setMessage(msg1);
                                row.setDate(date);

                                alarmAdapter.add(row);
                            }

                            alarmAdapter.notifyDataSetChanged();
                        }
                        else{

                            // On failure the server's msg object is shown through MessageManager
                            // if present. A missing or null msg shows nothing.
                            if(!jObject.isNull("msg")) {

                                JSONObject jsonMsg = jObject.getJSONObject("msg");
                                MessageManager.getInstance().show(MyAlarmActivity.this, null, jsonMsg, 0);
                            }
                        }
                    }
                    catch (Exception e){

                        // A parse error is printed, and the raw response is passed to the
                        // application's error log.
                        e.printStackTrace();

                        myApplication.sendErrorLog(data);
                    }
                }

                break;

                case 10037:{

                    String data = msg.getData().getString("data");

                    try{

                        JSONObject jObject = new JSONObject(data);
                        String code = jObject.getString("return_code");

                        // A successful delete reloads the list instead of removing rows locally.
                        // The reload also leaves edit mode through the 10036 handler.
                        if(code.equals("S000")){

                            requestList();
                        }
                        else{

                            if(!jObject.isNull("msg")) {

                                JSONObject jsonMsg = jObject.getJSONObject("msg");
                                MessageManager.getInstance().show(MyAlarmActivity.this, null, jsonMsg, 0);
                            }
                        }
                    }
                    catch (Exception e){

                        e.printStackTrace();

                        myApplication.sendErrorLog(data);
                    }
                }

                break;
            }
        }
    };
}
