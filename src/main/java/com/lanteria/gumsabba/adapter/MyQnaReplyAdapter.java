/*
 * Drives an expandable list of the user's questions. Each group is a MyReplyQuestionItem, and its
 * children are MyReplyAnswerItem entries taken from that group item. A group row shows the title,
 * a status icon and a right-hand image that is an expand arrow or, in delete mode, a deletion
 * check mark. Child rows show the question with its date and the reply with its date. Groups are
 * filled through addGroup and cleared with clearGroup, and the list must be refreshed after these
 * changes or after delete mode is toggled.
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
import com.lanteria.gumsabba.item.MyReplyAnswerItem;
import com.lanteria.gumsabba.item.MyReplyQuestionItem;

import java.util.ArrayList;

public class MyQnaReplyAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order; group positions index straight into this list.
     */
    private ArrayList<MyReplyQuestionItem> views = new ArrayList<MyReplyQuestionItem>();
    private LayoutInflater mInflater;
    private Context context = null;
    /**
     * When set, group rows show delete check marks in place of expand arrows.
     */
    private boolean isDelete = false;
    private IQnaListener listener = null;

    public MyQnaReplyAdapter(Context context, IQnaListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
    }

    public void addGroup(MyReplyQuestionItem v) {
        views.add(v);
    }

    public void addGroup(MyReplyQuestionItem v, int position) {
        views.add(position, v);
    }

    public void removeGroup(int position) {
        views.remove(position);
    }

    public void clearGroup() {
        views.clear();
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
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
        // The child count comes from the group item, because the answers are held inside each
        // question.
        return views.get(groupPosition).getChildSize();
    }

    @Override
    public MyReplyQuestionItem getGroup(int groupPosition) {
        return views.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child rows read their data from the group item rather than through this method.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled: the layout is inflated only when the list has no view to reuse, and
        // every field below is set again on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_myreply_question, null);
        }

        ImageView imgStatus = convertView.findViewById(R.id.imgStatus);
        TextView txtTitle = convertView.findViewById(R.id.txtTitle);
        ImageView imgOpen = convertView.findViewById(R.id.imgOpen);

        final MyReplyQuestionItem item = getGroup(groupPosition);

        txtTitle.setText(item.getReplyTitle());
        // Either of these two status strings shows the wait icon; any other status shows the
        // finished icon.
        if (item.getReplyStatus().equals("대기") || item.getReplyStatus().equals("처리중")) {
            imgStatus.setImageResource(R.drawable.icon_wait);
        } else {
            imgStatus.setImageResource(R.drawable.icon_finish);
        }

        // Delete mode takes over the same image, so no arrow shows while deleting, e.g. a checked
        // item shows btn_out_on whether its group is expanded or not.
        if (isDelete()) {
            if (item.isDeleteCheck()) {
                imgOpen.setImageResource(R.drawable.btn_out_on);
            } else {
                imgOpen.setImageResource(R.drawable.btn_out_off);
            }
        } else if (isExpanded) {
            imgOpen.setImageResource(R.drawable.arrow_up);
        } else {
            imgOpen.setImageResource(R.drawable.arrow_down);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_myreply_answer, null);
        }

        TextView txtQuestionDate = convertView.findViewById(R.id.txtQuestionDate);
        TextView txtQuestion = convertView.findViewById(R.id.txtQuestion);
        TextView txtAdminDate = convertView.findViewById(R.id.txtAdminDate);
        TextView txtAdminReply = convertView.findViewById(R.id.txtAdminReply);

        // The answer is fetched from the group item, and the fields are filled only when one
        // exists for this position.
        MyReplyAnswerItem item = getGroup(groupPosition).getChild(childPosition);
        if (item != null) {

            txtQuestionDate.setText(item.getQuestionDate());
            txtQuestion.setText(item.getQuestion());
            txtAdminDate.setText(item.getReplyDate());
            txtAdminReply.setText(item.getReplyContent());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows cannot be selected, so child-click handling does not fire for them.
        return false;
    }
}
