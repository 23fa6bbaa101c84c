/*
 * Builds a list row for each QnAItem question. A row shows the question text, a circular
 * Picasso-loaded profile image of the asker, a line with nickname, region and age, and the join
 * and answer counts, with all text in the MatrixUtil font. Items are held in a private list kept
 * in step with the ArrayAdapter's storage by add, insert and clear, and that list backs getItem,
 * getCount and getView.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QnAAdapter extends ArrayAdapter<QnAItem> {
    private Context context = null;
    /**
     * Backs getItem and getCount; only the overridden add, insert and clear keep it matching the
     * base adapter.
     */
    private ArrayList<QnAItem> qnAItemArrayList = new ArrayList<>();
    private LayoutInflater layoutInflater = null;
    private Typeface typeface = null;

    public QnAAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One typeface shared by the text views of every row.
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

        // Each call inflates a new row; convertView is ignored.
        View qnaListView = layoutInflater.inflate(R.layout.view_qna_list, null);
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

        // The placeholder shows until the download finishes, and PicassoCircleTransform is applied
        // to the loaded bitmap before it is displayed.
        Picasso.with(context)
                .load(Uri.parse(item.getProfileUrl()))
                .fit()
                .placeholder(R.drawable.noimg_list)
                .transform(new PicassoCircleTransform())
                .into(imgProfile);

        // E.g. nickname A, region B and age 30 give "A (B, 30세)", with a space after the comma.
        txtDesc1.setText(String.format("%s (%s, %s세)", item.getNickname(), item.getRegion(), item.getAge()));
        txtJoinCount.setText(item.getJoinCount());
        txtAnswerCount.setText(item.getAnswerCount());

        return qnaListView;
    }
}
