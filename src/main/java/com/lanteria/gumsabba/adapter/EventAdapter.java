/*
 * Drives an expandable list of event questions: each group row shows a question's title and date
 * with an up or down arrow for its expanded state, and each child row shows reply text. Groups are
 * kept in a plain list, and children are read through each group item's getChildSize and getChild
 * rather than through this adapter's getChild. The add, remove and clear methods do not notify
 * observers, so callers refresh the list after changing it.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IQnaListener;
import com.lanteria.gumsabba.item.EventQuestionItem;

import java.util.ArrayList;

public class EventAdapter extends BaseExpandableListAdapter {

	/**
	 * Indexed by group position; every group lookup and getChildrenCount read from it.
	 */
	private ArrayList<EventQuestionItem> views = new ArrayList<EventQuestionItem>();

	private Context context 					= null;
	private boolean isDelete					= false;
	private LayoutInflater mInflater 			= null;
	private IQnaListener listener 				= null;

	
	public EventAdapter(Context context, IQnaListener listener) {
		this.context 	= context;
		this.listener	= listener;
		mInflater 		= LayoutInflater.from(this.context);
	}

	public void addGroup(EventQuestionItem item) {
		views.add(item);
	}

	public void addGroup(EventQuestionItem item, int position) {
		views.add(position, item);
	}

	public void removeGroup(int position) {
		views.remove(position);
	}

	public void clearGroup() {
		views.clear();
	}

	public void setDelete(boolean flag) {
		isDelete = flag;
	}
	
	public boolean isDelete() {
		return isDelete;
	}
	
	@Override
	public int getGroupCount() {
		return views.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return views.get(groupPosition).getChildSize();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Always null; child data is reached as getGroup(group).getChild(child), as getChildView
		// does.
		return null;
	}

	@Override
	public EventQuestionItem getGroup(int groupPosition) {
		return views.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0, consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final int position = groupPosition;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_event_question, null);
		}
		
		TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
		TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
		ImageView imgOpen = (ImageView)convertView.findViewById(R.id.imgOpen);

		EventQuestionItem item = getGroup(position);
		txtTitle.setText(item.getTitle());
		txtDate.setText(item.getDate());
		
		// The arrow is set on every bind because convertView may come from a group in the other
		// state.
		if(isExpanded) {
			imgOpen.setBackgroundResource(R.drawable.arrow_up);
		}else {
			imgOpen.setBackgroundResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,	View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_event_answer, null);
		}
		TextView txtReplyContent = (TextView)convertView.findViewById(R.id.txtAdminReply);
		// An out-of-range child index would fail here, so getChildSize must match the item's real
		// child count.
		txtReplyContent.setText(getGroup(groupPosition).getChild(childPosition).getReplyContent());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Reply rows cannot be selected or clicked.
		return false;
	}
}
