/*
 * Backs the question list with its own ArrayList kept alongside ArrayAdapter's storage. It
 * inflates one row per item showing the question, the profile photo, a nickname line and two
 * counts. A delete flag set by the activity switches each row to show a checked or unchecked
 * delete image.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter class for list of QnAItems.
 */
public class QnAJoinAdapter extends ArrayAdapter<QnAItem> {

    private Context context = null;
    /**
     * getItem and getCount read only this list, so items must change through the add, insert and
     * clear overrides, which update both copies in the same order.
     */
    private ArrayList<QnAItem> qnAItemArrayList = new ArrayList<QnAItem>();
    private LayoutInflater layoutInflater = null;
    private Typeface typeface = null;
    private boolean isDelete = false;

    public QnAJoinAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;

        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = MatrixUtil.changeFont(context);
    }

    @Override
    public void add(QnAItem item) {
        qnAItemArrayList.add(item);

        super.add(item);
    }

    @Override
    public void insert(QnAItem item, int index) {
        qnAItemArrayList.add(index, item);

        super.insert(item, index);
    }

    @Override
    public void clear() {
        qnAItemArrayList.clear();

        super.clear();
    }

    @Override
    public QnAItem getItem(int position) {
        return qnAItemArrayList.get(position);
    }

    @Override
    public int getCount() {
        return qnAItemArrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QnAItem item = getItem(position);

        // A new row is inflated on every call, so convertView is never reused and nothing from a
        // previous row carries over.
        convertView = layoutInflater.inflate(R.layout.view_qna_join_list, null);

        ImageView imgDelete = (ImageView)convertView.findViewById(R.id.imgDelete);
        ImageView imgProfile = (ImageView)convertView.findViewById(R.id.imgProfile);
        TextView txtQuestion = (TextView)convertView.findViewById(R.id.txtQuestion);
        TextView txtDesc1 = (TextView)convertView.findViewById(R.id.txtDesc1);
        TextView txtJoinCount = (TextView)convertView.findViewById(R.id.txtJoinCount);
        TextView txtAnswerCount = (TextView)convertView.findViewById(R.id.txtAnswerCount);

        txtQuestion.setTypeface(typeface);
        txtDesc1.setTypeface(typeface);
        txtJoinCount.setTypeface(typeface);
        txtAnswerCount.setTypeface(typeface);

        txtQuestion.setText(item.getQuestion());

        if (isDelete()) {
            imgDelete.setVisibility(View.VISIBLE);
            if (item.isDeleteCheck()) {
                imgDelete.setImageResource(R.drawable.btn_out_on);
            } else {
                imgDelete.setImageResource(R.drawable.btn_out_off);
            }
        } else {
            imgDelete.setVisibility(View.GONE);
        }

        // A rightYN of exactly "Y" picks the right-answer overlay; any other value picks the
        // wrong-answer one. Both are circle-cropped and show a placeholder while loading.
        if (item.getRightYN().equals("Y")) {
            Picasso.with(context).load(Uri.parse(item.getProfileUrl())).fit().placeholder(R.drawable.noimg_list).transform(new PicassoCircleTransform()).transform(new PicassoOverlayTransform(context, R.drawable.img_right_answer)).into(imgProfile);
        } else {
            Picasso.with(context).load(Uri.parse(item.getProfileUrl())).fit().placeholder(R.drawable.noimg_list).transform(new PicassoCircleTransform()).transform(new PicassoOverlayTransform(context, R.drawable.img_wrong_answer)).into(imgProfile);
        }
        // With nickname "A", region "R" and age "25" the text is "A (R,25세)".
        txtDesc1.setText(String.format("%s (%s,%s세)", item.getNickname(), item.getRegion(), item.getAge()));
        txtJoinCount.setText(item.getJoinCount());
        txtAnswerCount.setText(item.getAnswerCount());

        return convertView;
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Only stores the flag; the caller must call notifyDataSetChanged for rows to redraw, as the
     * activity does after each change.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
