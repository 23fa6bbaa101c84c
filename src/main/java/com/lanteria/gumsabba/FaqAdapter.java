/*
 * Feeds an expandable FAQ list. Each group is a question shown by its title with an up or down
 * arrow, and its children are answer items whose reply text fills the child rows. Groups are
 * added, inserted, removed and cleared through the group methods, which do not notify, so callers
 * refresh the list after changing it. Every group and child reports id 0, and ids are not stable.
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

public class FaqAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    /**
     * FAQ question groups in display order. The index is the groupPosition the list passes back.
     */
    private ArrayList<FaqQuestionItem> views = new ArrayList<FaqQuestionItem>();
    private Context context = null;
    private boolean isDelete = false;
    private IQnaListener listener = null;

    public FaqAdapter(Context c, IQnaListener listener) {
        super();
        context = c;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
    }

    public void addGroup(FaqQuestionItem item) {
        views.add(item);
    }

    /**
     * position must be between 0 and the current group count.
     */
    public void addGroup(FaqQuestionItem item, int position) {
        views.add(position, item);
    }

    public void removeGroup(int position) {
        // Removes by index, so later groups move up one position.
        views.remove(position);
    }

    public void clearGroup() {
        views.clear();
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    } // end method

    public boolean isDelete() {
        return isDelete;
    } // end method

    @Override
    public int getGroupCount() {
        return views.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the question's own child count, which bounds the childPosition values passed to
        // getChildView.
        return views.get(groupPosition).getChildSize();
    }

    @Override
    public FaqQuestionItem getGroup(int groupPosition) {
        return views.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Always null. Child rows take their answer from the group in getChildView.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are all 0 and hasStableIds is false, so rows are tracked by position only.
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View resultView = convertView;

        if(resultView == null) {
            resultView = mInflater.inflate(R.layout.list_faq_question, null);
        }
        ImageView imageStatus = (ImageView) resultView.findViewById(R.id.imgStatus);
        TextView txtTitle = (TextView) resultView.findViewById(R.id.txtTitle);
        ImageView imgOpen = (ImageView) resultView.findViewById(R.id.imgOpen);

        FaqQuestionItem item = getGroup(groupPosition);
        txtTitle.setText(item.getTitle());

        // Set on every bind because a recycled row may come from a group in the other state.
        if (isExpanded) {
            imgOpen.setBackgroundResource(R.drawable.arrow_up);
        } else {
            imgOpen.setBackgroundResource(R.drawable.arrow_down);
        } // end if

        return resultView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View resultView = convertView;
        if (resultView == null) {
            resultView = mInflater.inflate(R.layout.list_faq_answer, null);
        }

        TextView txtAdminReply = (TextView) resultView
                .findViewById(R.id.txtAdminReply);
        FaqQuestionItem item = getGroup(groupPosition);
        // The answer at childPosition supplies the reply text for this row.
        FaqAnswerItem adminReply = item.getChild(childPosition);
        txtAdminReply.setText(adminReply.getReplyContent());

        return resultView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows cannot be selected.
        return false;
    }

}// end class
