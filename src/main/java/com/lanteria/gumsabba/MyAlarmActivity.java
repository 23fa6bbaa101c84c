/*
 * Shows the member's alarm list from the member endpoint and lets the user open an entry or delete
 * entries. Deletion works one at a time through a long-press context menu, or several at once in a
 * checkbox delete mode. Every server reply enters through onJsonResult_HTTP and is reposted to
 * m_Handler, which dispatches by request code: 10036 rebuilds the list, and a successful 10037
 * (delete) triggers a fresh 10036. Delete-mode state is spread across the string tags of txtDelete
 * and imgCheckAll, the adapter's delete flag and each item's check flag, so these are always
 * changed together.
 */
package com.lanteria.gumsabba;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAlarmActivity extends BaseFontActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IHttpCallback, INoticeDialogListener {
	
	private HttpManager httpManager = null;
	private SuperApplication myApplication = null;
	
	private ImageButton btnBack = null;
	private TextView txtDelete = null;
	private ListView listView = null;
	private AlarmAdapter alarmAdapter = null;
	/**
	 * Alarm index captured on the latest long press; the context-menu confirmation sends it as the
	 * single id to delete, so it only has meaning after onItemLongClick has run.
	 */
	private String alarmIdx = "";
	private RelativeLayout layoutMenu = null;
	private ImageView imgCheckAll = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_alarm);
		
		myApplication = SuperApplication.getInstance();
		
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        t.setScreenName("알림");
        t.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		txtDelete = (TextView) this.findViewById(R.id.txtDelete);
		txtDelete.setOnClickListener(this);
		// The tag holds the button state that onClick branches on: "0" is normal browsing, "2" is
		// delete mode with nothing checked, and "1" is delete mode with at least one item checked.
		txtDelete.setTag("0");
		
		layoutMenu = (RelativeLayout) this.findViewById(R.id.layoutMenu);
		
		imgCheckAll = (ImageView) this.findViewById(R.id.imgCheckAll);
		imgCheckAll.setOnClickListener(this);
		// "0" means select-all is off and "1" means it is on; the tag is reset to "0" each time
		// delete mode is entered.
		imgCheckAll.setTag("0");
		
		alarmAdapter = new AlarmAdapter(this, android.R.layout.list_content);
		listView = (ListView) this.findViewById(android.R.id.list);
		listView.setAdapter(alarmAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
	}
	
	protected void requestList() {
		String editParams = WebDataObject.customParamsActAndUid("alarm", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), editParams, 10036);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		AlarmItem alarmItem = alarmAdapter.getItem(position);
		// In delete mode a tap toggles the item's check instead of navigating, then the button is
		// recomputed from the new count. For example, unchecking the only checked item drops the
		// count to 0 and moves the tag from "1" to "2".
		if (alarmAdapter.getDeleteMode()) {
			if (alarmItem.isDeleteCheck()) {
				alarmItem.setDeleteCheck(false);
			} else {
				alarmItem.setDeleteCheck(true);
			}
			alarmAdapter.notifyDataSetChanged();
			
			if (getDeleteCheckCount() > 0) {
				txtDelete.setText("삭제");
				txtDelete.setTag("1");
			} else {
				txtDelete.setText("닫기");
				txtDelete.setTag("2");
			}
		} else {
			String nextLayerStr = alarmItem.getNextLayer();
			// next_layer must be a decimal integer string; the parsed value is handed to the
			// application before finishing.
			int nextLayer = Integer.valueOf(nextLayerStr);
			myApplication.writeNextLayer(nextLayer);
			finish();
		}
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		AlarmItem alarmItem = alarmAdapter.getItem(position);
		alarmIdx = alarmItem.getAlarmIdx();
		
		// Returning false leaves the long press unconsumed, so the list view goes on to open the
		// context menu registered for it.
		this.registerForContextMenu(listView);
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, "삭제");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id =  item.getItemId();
		// Item id 1 is the one added in onCreateContextMenu; confirming sends alarmIdx with code
		// 10037, and cancelling only closes the dialog.
		if (id == 1) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
			.setMessage("삭제 하시겠습니까?")
			.setCancelable(false)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String editParams = WebDataObject.alarmDelete(myApplication.readMemberUid(), alarmIdx);
					httpManager.sendRequest(WebProtocol.getMemberUrl(MyAlarmActivity.this), editParams, 10037);
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		// Reports every selection as handled, whatever its id.
		return true;
	}
	
	protected int getDeleteCheckCount() {
		int count = 0;
		for (int i=0; i < alarmAdapter.getCount(); i++) {
			AlarmItem info = alarmAdapter.getItem(i);
			if (info.isDeleteCheck()) {
				count++;
			}
		}
		return count;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.imgCheckAll:
				String checkTag = (String) imgCheckAll.getTag();
				if (checkTag.equals("0")) {
					imgCheckAll.setTag("1");
					imgCheckAll.setImageResource(R.drawable.btn_out_on);
					setCheckDeleteAll(true);
				} else {
					imgCheckAll.setTag("0");
					imgCheckAll.setImageResource(R.drawable.btn_out_off);
					setCheckDeleteAll(false);
				}
				
				if (getDeleteCheckCount() > 0) {
					txtDelete.setText("삭제");
					txtDelete.setTag("1");
				} else {
					txtDelete.setText("닫기");
					txtDelete.setTag("2");
				}
				break;
			case R.id.txtDelete:
				// With an empty list the button does nothing, so delete mode cannot be entered.
				if (alarmAdapter.getCount() <= 0) {
					return;
				}
				
				String tag = (String) txtDelete.getTag();
				// Entering delete mode starts with nothing checked, so the tag becomes "2" and
				// select-all is turned off.
				if (tag.equals("0")) {
					txtDelete.setText("닫기");
					txtDelete.setTag("2");
					alarmAdapter.setDeleteMode(true);
					layoutMenu.setVisibility(View.VISIBLE);
					
					imgCheckAll.setTag("0");
					imgCheckAll.setImageResource(R.drawable.btn_out_off);
					setCheckDeleteAll(false);
					
				} else if (tag.equals("1")) {
					SuperNoticeDialog dialog = new SuperNoticeDialog(this);
					dialog.setDialogType(2);
					dialog.setOnNoticeListener(this);
					dialog.setReturnType(802);
					dialog.setTxtTitle("");
					dialog.setMessage("삭제하시겠습니까?");
					dialog.show();
					
				} else if (tag.equals("2")) {
					txtDelete.setText("편집");
					txtDelete.setTag("0");
					alarmAdapter.setDeleteMode(false);
					layoutMenu.setVisibility(View.GONE);
				}
				alarmAdapter.notifyDataSetChanged();
				break;
		}
	}
	
	@Override
	public void onClickOk(int returnType) {
		if (returnType == 801) {
			finish();
			overridePendingTransition(R.anim.animation_slide_in_right, R.anim.animation_slide_out_right);
		}
	}
	
	@Override
	public void onClickNo(int returnType) {
		
	}
	
	@Override
	public void onClickYes(int returnType) {
		if (returnType == 802) {
			sendDeleteIdx();
		}
	}
	
	protected void setCheckDeleteAll(boolean checked) {
		for (int i=0; i < alarmAdapter.getCount(); i++) {
			AlarmItem info = alarmAdapter.getItem(i);
			info.setDeleteCheck(checked);
		}
		
		alarmAdapter.notifyDataSetChanged();
	}
	
	protected void sendDeleteIdx() {
		
		// Joins the checked ids with commas, adding a comma only before the second and later ids;
		// for example, checked ids "5" and "9" give "5,9".
		String checkIdx = "";
		for (int i=0; i < alarmAdapter.getCount(); i++) {
			AlarmItem info = alarmAdapter.getItem(i);
			if (info.isDeleteCheck()) {
				if (checkIdx.length() > 0) {
					checkIdx += ",";
				}
				checkIdx += info.getAlarmIdx();
			}
		}
		String editParams = WebDataObject.alarmDelete(myApplication.readMemberUid(), checkIdx);
		// Uses the same code 10037 as the single delete, so success reloads the list the same way.
		httpManager.sendRequest(WebProtocol.getMemberUrl(this), editParams, 10037);
	}
	
	@Override
	public void onJsonResult_HTTP(String data, int handleType) {
		// Reposts the raw reply with its request code, so parsing and view updates run on
		// m_Handler's thread rather than on the thread that delivered the callback.
		Message message = m_Handler.obtainMessage();
		message.what = handleType;
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		message.setData(bundle);
		m_Handler.sendMessage(message);
	}
	
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10036:
					String recvData = msg.getData().getString("data");
					
					try {
						JSONObject rootObj = new JSONObject(recvData);
						String returnCode = rootObj.getString("return_code");
						if (returnCode.equals("S000")) {
							// A successful load always returns the screen to normal mode,
							// replacing the whole list.
							layoutMenu.setVisibility(View.GONE);
							
							alarmAdapter.clear();
							alarmAdapter.setDeleteMode(false);
							
							txtDelete.setText("편집");
							txtDelete.setTag("0");
							
							JSONArray listObj = rootObj.getJSONArray("list");
							// Each entry must carry all nine keys; getString throws on a missing
							// one, which lands in the catch below.
							for (int i=0; i < listObj.length(); i++) {
								JSONObject itemData = listObj.getJSONObject(i);
								
								String alarmIdx = itemData.getString("alarm_idx");
								String userIdx = itemData.getString("useridx");
								String chatIdx = itemData.getString("chat_idx");
								String nickname = itemData.getString("nickname");
								String sType = itemData.getString("stype");
								String likeIdx = itemData.getString("like_idx");
								String nextLayer = itemData.getString("next_layer");
								String message = itemData.getString("msg");
								String date = itemData.getString("regdate");
								
								AlarmItem alarmItem = new AlarmItem();
								alarmItem.setAlarmIdx(alarmIdx);
								alarmItem.setUserIdx(userIdx);
								alarmItem.setChatIdx(chatIdx);
								alarmItem.setNickname(nickname);
								alarmItem.setsType(sType);
								alarmItem.setLikeIdx(likeIdx);
								alarmItem.setNextLayer(nextLayer);
								alarmItem.setMessage(message);
								alarmItem.setDate(date);
								
								alarmAdapter.add(alarmItem);
							}
							
							alarmAdapter.notifyDataSetChanged();
							
						} else {
							// Error replies show the server message only when msg is present and
							// is a JSON object.
							if(!rootObj.isNull("msg")) {
								JSONObject msgObj = rootObj.getJSONObject("msg");
								MessageManager.getInstance().show(MyAlarmActivity.this, null, msgObj , 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(recvData);
					}
					break;
				case 10037:
					String recvDeleteData = msg.getData().getString("data");
					try {
						JSONObject rootObj = new JSONObject(recvDeleteData);
						String returnCode = rootObj.getString("return_code");
						if (returnCode.equals("S000")) {
							// Deletion is reflected by a full reload, not by removing rows
							// locally.
							requestList();
						} else {
							if(!rootObj.isNull("msg")) {
								JSONObject msgObj = rootObj.getJSONObject("msg");
								MessageManager.getInstance().show(MyAlarmActivity.this, null, msgObj , 0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						myApplication.sendErrorLog(recvDeleteData);
					}
					break;
			}
		}
	};
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 라이프 사이클 함수들
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onStart() {
		super.onStart();
		// Fetching here rather than in onCreate reloads the list each time the activity becomes
		// visible again.
		requestList();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		
		super.onBackPressed();
	}
	
}
