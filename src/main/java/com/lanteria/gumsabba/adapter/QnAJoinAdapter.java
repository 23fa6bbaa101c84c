/*
 * Builds rows for questions the user joined, using the same QnAItem data as the plain question
 * list with two additions. The profile image carries a right-answer or wrong-answer badge, and a
 * delete check mark appears only in delete mode. Items sit in a private list kept in step with the
 * ArrayAdapter's storage through add, insert and clear. The delete flag is read during getView, so
 * after it is toggled the list must be refreshed before the rows change.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.item.QnAItem;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PicassoCircleTransform;
import com.lanteria.gumsabba.util.PicassoOverlayTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QnAJoinAdapter extends ArrayAdapter<QnAItem> {
    private Context context = null;
    /**
     * Source for getItem, getCount and getView.
     */
    private ArrayList<QnAItem> qnAItemArrayList = new ArrayList<>();
    private LayoutInflater layoutInflater = null;
    private Typeface typeface = null;
    /**
     * Off by default, so the delete marker stays hidden until setDelete(true) is called and the
     * list is refreshed.
     */
    private boolean isDelete = false;

    public QnAJoinAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = MatrixUtil.changeFont(context);
    }

    @Override
    public void add(@Nullable QnAItem object) {
        qnAItemArrayList.add(object);
        super.add(object);
    }

    @Override
    public void insert(@Nullable QnAItem object, int index) {
        qnAItemArrayList.add(index, object);
        super.insert(object, index);
    }

    @Override
    public void clear() {
        qnAItemArrayList.clear();
        super.clear();
    }

    @Nullable
    @Override
    public QnAItem getItem(int position) {
        return qnAItemArrayList.get(position);
    }

    @Override
    public int getCount() {
        return qnAItemArrayList.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        QnAItem item = getItem(position);

        // A new row is inflated on each call; convertView is not reused.
        View qnaListView = layoutInflater.inflate(R.layout.view_qna_join_list, null);
        ImageView imgDelete = qnaListView.findViewById(R.id.imgDelete);
        ImageView imgProfile = qnaListView.findViewById(R.id.imgProfile);
        TextView txtQuestion = qnaListView.findViewById(R.id.txtQuestion);
        TextView txtDesc1 = qnaListView.findViewById(R.id.txtDesc1);
        TextView txtJoinCount = qnaListView.findViewById(R.id.txtJoinCount);
        TextView txtAnswerCount = qnaListView.findViewById(R.id.txtAnswerCount);

        txtQuestion.setTypeface(typeface);
        txtDesc1.setTypeface(typeface);
        txtJoinCount.setTypeface(typeface);
        txtAnswerCount.setTypeface(typeface);

        txtQuestion.setText(item.getQuestion());

        // In delete mode each row shows its own mark, e.g. an item with isDeleteCheck true gets
        // btn_out_on; outside delete mode the marker is removed from the layout.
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

        // Only "Y" counts as a right answer; any other value, lowercase "y" included, gets the
        // wrong-answer badge.
        if (item.getRightYN().equals("Y")) {
            // Picasso applies the transforms in the order added: the circle crop runs first, then
            // PicassoOverlayTransform with the badge drawable.
            Picasso.with(context)
                    .load(Uri.parse(item.getProfileUrl()))
                    .fit()
                    .placeholder(R.drawable.noimg_list)
                    .transform(new PicassoCircleTransform())
                    .transform(new PicassoOverlayTransform(context, R.drawable.img_right_answer))
                    .into(imgProfile);
        } else {
            Picasso.with(context)
                    .load(Uri.parse(item.getProfileUrl()))
                    .fit()
                    .placeholder(R.drawable.noimg_list)
                    .transform(new PicassoCircleTransform())
                    .transform(new PicassoOverlayTransform(context, R.drawable.img_wrong_answer))
                    .into(imgProfile);
        }

        // Unlike the plain question list there is no space after the comma, e.g. "A (B,30세)".
        txtDesc1.setText(String.format("%s (%s,%s세)", item.getNickname(), item.getRegion(), item.getAge()));
        txtJoinCount.setText(item.getJoinCount());
        txtAnswerCount.setText(item.getAnswerCount());

        return qnaListView;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        // Existing rows keep their old marker until the adapter is notified of a change.
        isDelete = delete;
    }
}
