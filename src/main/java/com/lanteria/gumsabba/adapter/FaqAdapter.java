/*
 * Drives an expandable FAQ list in which each group row shows a question title with an arrow for
 * its expanded state, and each child row shows the reply text. Questions sit in a plain list
 * indexed by group position, and child counts and child items come from each FaqQuestionItem.
 * Changing the groups through addGroup, removeGroup or clearGroup does not notify observers, so
 * callers refresh the list themselves.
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
import com.lanteria.gumsabba.item.FaqQuestionItem;

import java.util.ArrayList;

public class FaqAdapter extends BaseExpandableListAdapter {

	private ArrayList<FaqQuestionItem> views 	= new ArrayList<FaqQuestionItem>();
	private Context context 					= null;
	private boolean isDelete					= false;
	private LayoutInflater mInflater 			= null;
	private IQnaListener listener 				= null;

	
	public FaqAdapter(Context context, IQnaListener listener) {
		this.context 	= context;
		this.listener	= listener;
		mInflater 		= LayoutInflater.from(this.context);
	}

	public void addGroup(FaqQuestionItem item) {
		views.add(item);
	}

	/**
	 * Inserts at position and shifts later groups down; a position past the size throws
	 * IndexOutOfBoundsException.
	 */
	public void addGroup(FaqQuestionItem item, int position) {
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
		// Returns null; children are read from the group item, as getChildView does.
		return null;
	}

	@Override
	public FaqQuestionItem getGroup(int groupPosition) {
		return views.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0, matching hasStableIds returning false.
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final int position = groupPosition;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_faq_question, null);
		}
		ImageView imgStatus = (ImageView)convertView.findViewById(R.id.imgStatus);
		TextView txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
		ImageView imgOpen = (ImageView)convertView.findViewById(R.id.imgOpen);

		FaqQuestionItem item = getGroup(position);
		txtTitle.setText(item.getTitle());
		// Both branches set the arrow because a recycled group view may carry the other state.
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
			convertView = mInflater.inflate(R.layout.list_faq_answer, null);
		}
		TextView txtReplyContent = (TextView)convertView.findViewById(R.id.txtAdminReply);
		// The child index must be below the item's getChildSize, which getChildrenCount reports
		// for this group.
		txtReplyContent.setText(getGroup(groupPosition).getChild(childPosition).getReplyContent());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer rows are display-only and never selectable.
		return false;
	}
}
