/*
 * Lists the user's inquiries with their replies and handles deleting them. onCreateView builds the
 * adapter and requests the list as 81001, and the handler rebuilds every group from "lists" while
 * resetting delete mode and the activity's edit button. Deletion has two paths. In delete mode,
 * group taps toggle check marks and update the edit button's text and tag, and the activity later
 * calls sendDeleteIdx; alternatively, a long press opens a context menu whose confirmed item sends
 * the single idx saved at the long press. Both paths send request 81002, and an "S000" reply
 * reloads the list.
 */
package com.lanteria.gumsabba;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQnaReplyFragment extends Fragment implements AdapterView.OnItemLongClickListener, ExpandableListView.OnGroupClickListener, IHttpCallback, INoticeDialogListener, IQnaListener {

	private HttpManager httpManager = null;	
	private SuperApplication myApplication	= null;
	private ExpandableListView listReply = null;
	private MyQnaReplyAdapter qnaReplyAdapter = null;
	private SuperNoticeDialog noticeDialog	= null;
	/**
	 * Holds the idx of the last long-pressed inquiry, or one given through onSelectedDelete, and
	 * the context-menu confirmation sends it. It stays empty until one of those sets it.
	 */
	private String deleteIdx = "";

	/**
	 * Handles the list response (81001) and the delete response (81002). JSON errors are printed
	 * and leave the screen as it was.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 81001:
					String result = msg.getData().getString("data");
					// return code("S000")
					try {
						JSONObject jsonRootObject = new JSONObject(result);
						String return_code = jsonRootObject.getString("return_code");
						
						// Any code other than "S000" keeps the current list.
						if(return_code.equals("S000")) {
							// 아이템 갱신
							qnaReplyAdapter.clearGroup();
							// Resetting delete mode and tag "0" keeps the edit button in step with
							// the fresh list.
							qnaReplyAdapter.setDelete(false);
							((MyQnaActivity)getActivity()).getBtnEdit().setText("편집");
							((MyQnaActivity)getActivity()).getBtnEdit().setTag("0");
									
							// All seven keys are required in each element, because getString
							// throws on a missing one and the catch then ends processing.
							JSONArray jsonArray = jsonRootObject.getJSONArray("lists");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject chatObject = jsonArray.getJSONObject(i);
								String idx = chatObject.getString("idx");
								String state = chatObject.getString("state");
								String memo = chatObject.getString("memo");
								String oriMemo = chatObject.getString("ori_memo");
								String date = chatObject.getString("date");
								String admin_memo = chatObject.getString("admin_memo");
								String admin_date = chatObject.getString("admin_date");

								MyReplyQuestionItem qnaItem = new MyReplyQuestionItem();
								qnaItem.setReplyIdx(idx);
								// memo becomes the group title, while ori_memo becomes the
								// question text in the child.
								qnaItem.setReplyTitle(memo);
								qnaItem.setReplyStatus(state);

								// Each inquiry gets one child: when there is an admin answer all
								// four fields are set, otherwise only the question date and text
								// are.
								if(admin_memo != null && admin_memo.length() > 0) {
									MyReplyAnswerItem replyItem = new MyReplyAnswerItem();									
									replyItem.setQuestionDate(date);
									replyItem.setQuestion(oriMemo);
									replyItem.setReplyDate(admin_date);
									replyItem.setReplyContent(admin_memo);
									qnaItem.addChild(replyItem);
								} else {
									MyReplyAnswerItem myItem = new MyReplyAnswerItem();
									myItem.setQuestionDate(date);
									myItem.setQuestion(oriMemo);
									qnaItem.addChild(myItem);
								}

								qnaReplyAdapter.addGroup(qnaItem);
							}
	
							// A single notify after all rows are added redraws the list once.
							qnaReplyAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();				
					}
				break;
				case 81002:
					String dResult = msg.getData().getString("data");						
					try {
						JSONObject jsonRootObject = new JSONObject(dResult);
						String return_code = jsonRootObject.getString("return_code");
						
						if(return_code.equals("S000")) {
							// 새로고침
							loadQnaList();
						}						
					} catch (Exception e) {
						e.printStackTrace();				
					}				
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mantoman_reply, null);
		
		myApplication = SuperApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("문의 확인");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager	= new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		
		qnaReplyAdapter = new MyQnaReplyAdapter(getActivity(), this);
		listReply = (ExpandableListView) rootView.findViewById(R.id.listReply);
		listReply.setAdapter(qnaReplyAdapter);
		listReply.setOnGroupClickListener(this);
		listReply.setOnItemLongClickListener(this);
		
		// The list is requested each time the view is created.
		loadQnaList();
		
		return rootView;
	}
	
	public void loadQnaList() {
		// The "man2man_list" action is sent with the member uid, and type 81001 routes the reply
		// to the list case.
		String params = WebDataObject.customParamsActAndUid("man2man_list", myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getBoardUrl(getActivity()), params, 81001);
	}
	
	public MyQnaReplyAdapter getQnaReplyAdapter() {
		return qnaReplyAdapter;
	}
	
	/**
	 * Notifying right away redraws every group with the arrow or check icon.
	 */
	public void setDelete(boolean isDelete) {
		qnaReplyAdapter.setDelete(isDelete);
		qnaReplyAdapter.notifyDataSetChanged();
	}
	
	public boolean isDelete() {
		return qnaReplyAdapter.isDelete();
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		final MyReplyQuestionItem group = qnaReplyAdapter.getGroup(groupPosition);
		
		// In delete mode a tap toggles the check instead of expanding the group, and returning
		// true consumes the click.
		if(qnaReplyAdapter.isDelete()) {
			if(group.isDeleteCheck()) group.setDeleteCheck(false);
			else group.setDeleteCheck(true);
						
			// Tag "1" makes the activity's next tap confirm deletion, and "2" makes it close
			// delete mode. For example, checking one item gives count 1 and "삭제"/"1", and
			// unchecking it gives count 0 and "닫기"/"2".
			if(getDeleteCheckCount() > 0) {
				((MyQnaActivity)getActivity()).getBtnEdit().setText("삭제");
				((MyQnaActivity)getActivity()).getBtnEdit().setTag("1");
			} else {
				((MyQnaActivity)getActivity()).getBtnEdit().setText("닫기");				
				((MyQnaActivity)getActivity()).getBtnEdit().setTag("2");
			}
				
			qnaReplyAdapter.notifyDataSetChanged();
			return true;
		}
	 
		// returning false lets the group expand/collapse
		return false;
	}					
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// position is a flat list position, so it is converted to a packed position and then to a
		// group index; long-pressing an answer row therefore selects its parent inquiry.
		final MyReplyQuestionItem group = qnaReplyAdapter.getGroup(ExpandableListView.getPackedPositionGroup(listReply.getExpandableListPosition(position)));
		
		deleteIdx = group.getReplyIdx();
		registerForContextMenu(listReply);					
		
		// Returning false lets the long press go on to open the context menu registered just
		// above.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 matches the case in onContextItemSelected.
		menu.add(0, 1, 0, "삭제");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog cannot be dismissed by cancelling, so the user must pick confirm, which
			// sends deleteIdx as 81002, or cancel.
			builder.setMessage("삭제 하시겠습니까?").setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String params = WebDataObject.getQnaDelete(myApplication.readMemberUid(), deleteIdx);
					httpManager.sendRequest(WebProtocol.getBoardUrl(getActivity()),	params, 81002);
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
		return true;
	}
	
	/**
	 * Counts the checked groups across the whole list on each call.
	 */
	protected int getDeleteCheckCount() {
		int delete_count = 0;
		for(int i = 0; i < qnaReplyAdapter.getGroupCount(); i++) {
			final MyReplyQuestionItem group = qnaReplyAdapter.getGroup(i);
			
			if(group.isDeleteCheck()) delete_count++;
		}
		return delete_count;
	}	
	
	/**
	 * Joins the idx of every checked group in list order with commas; for example, checked idx
	 * "12" and "15" give "12,15". The activity calls this only after confirming with tag "1",
	 * which onGroupClick sets only when at least one group is checked.
	 */
	public void sendDeleteIdx() {
		String delete_idx = "";
		for(int i = 0; i < qnaReplyAdapter.getGroupCount(); i++) {
			final MyReplyQuestionItem group = qnaReplyAdapter.getGroup(i);
			
			if(group.isDeleteCheck()) {
				if(delete_idx.length() > 0) delete_idx	+= ",";
				delete_idx += group.getReplyIdx();
			}
		}
		
		String params = WebDataObject.getQnaDelete(myApplication.readMemberUid(), delete_idx);
		httpManager.sendRequest(WebProtocol.getBoardUrl(getActivity()), params, 81002);		
	}
	
	/**
	 * Relays the result to m_Handler as a Message keyed by request type, with the text stored
	 * under "data".
	 */
	@Override
	public void onJsonResult_HTTP(String result, int requestType) {

		Message msg = m_Handler.obtainMessage();
		msg.what = requestType;

		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		msg.setData(bundle);

		m_Handler.sendMessage(msg);
	}

	@Override
	public void onClickNo(int returnType) {
		
	}

	@Override
	public void onClickOk(int returnType) {
		
	}

	@Override
	public void onClickYes(int returnType) {
		
	}

	@Override
	public void onSelectedDelete(String idx) {
		// Sets the target that the context-menu delete will send.
		this.deleteIdx	= idx;
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		// Keeps the soft keyboard hidden when this tab starts, for example after switching from
		// the writing form.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}		
}
