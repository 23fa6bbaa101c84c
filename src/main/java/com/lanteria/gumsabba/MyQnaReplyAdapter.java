/*
 * Adapts the user's inquiries to an expandable list. Each group is a MyReplyQuestionItem shown as
 * a status icon and a title. Its children are MyReplyAnswerItem rows holding the question and
 * answer texts and dates. The fragment fills the group list and calls notifyDataSetChanged itself,
 * since add, remove and clear do not notify. A delete-mode flag swaps the right-hand icon from an
 * expand arrow to each group's delete check mark.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyQnaReplyAdapter extends BaseExpandableListAdapter {

	/**
	 * Groups in display order, so a list index is also the group position.
	 */
	private ArrayList<MyReplyQuestionItem> views = new ArrayList<MyReplyQuestionItem>();	
	private LayoutInflater mInflater;
	private Context context	= null;
	private boolean isDelete = false;
	private IQnaListener listener = null;
	
	public MyQnaReplyAdapter(Context context, IQnaListener listener) {
		this.context = context;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
	}

	public void addGroup(MyReplyQuestionItem question) {
		views.add(question);
	}
	
	/**
	 * index must be between 0 and the current size, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void addGroup(MyReplyQuestionItem question, int index) {
		views.add(index, question);
	}	
	
	public void removeGroup(int index) {
		views.remove(index);
	}
	
	public void clearGroup() {
		views.clear();
	}
	
	/**
	 * Only sets the flag, so callers must notify the list for icons to redraw.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public boolean isDelete() {
		return isDelete;
	}

	public int getGroupCount() {
		return views.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Delegates to the item; the fragment adds exactly one child per inquiry.
		return views.get(groupPosition).getChildSize();
	}

	public MyReplyQuestionItem getGroup(int groupPosition) {
		return views.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Recycled views are rebound on every call, so each icon is set on both branches to
		// overwrite the previous row's image.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_myreply_question, null);
		}
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
		ImageView imgOpen = (ImageView) convertView.findViewById(R.id.imgOpen);
		final MyReplyQuestionItem group = getGroup(groupPosition);
		
		txtTitle.setText(group.getReplyTitle());	
		
		// Status "대기" or "처리중" shows the waiting icon, and any other status shows the finished
		// icon.
		if(group.getReplyStatus().equals("대기") || group.getReplyStatus().equals("처리중")) imgStatus.setImageResource(R.drawable.icon_wait);
		else imgStatus.setImageResource(R.drawable.icon_finish);
		
		// In delete mode the check state replaces the expand arrow, so expansion is not shown.
		if (isDelete()) {
			if (group.isDeleteCheck()) imgOpen.setImageResource(R.drawable.btn_out_on);
			else imgOpen.setImageResource(R.drawable.btn_out_off);			
		} else {
			if (isExpanded) imgOpen.setImageResource(R.drawable.arrow_up);
			else imgOpen.setImageResource(R.drawable.arrow_down);
		}
		
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_myreply_answer, null);
		}
		TextView txtQuestionDate = (TextView) convertView.findViewById(R.id.txtQuestionDate);
		TextView txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
		TextView txtAnswerDate = (TextView) convertView.findViewById(R.id.txtAdminDate);
		TextView txtAnswer = (TextView) convertView.findViewById(R.id.txtAdminReply);
		final MyReplyAnswerItem child = getGroup(groupPosition).getChild(childPosition);
		
		// A null child returns the view without setting any of its text.
		if(child == null) return convertView;
		
		txtQuestionDate.setText(child.getQuestionDate());
		txtQuestion.setText(child.getQuestion());
		txtAnswerDate.setText(child.getReplyDate());
		txtAnswer.setText(child.getReplyContent());			
		
		return convertView;
	}

	/**
	 * Answer rows are not selectable, so taps on them do nothing.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
