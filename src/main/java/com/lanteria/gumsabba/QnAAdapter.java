/*
 * Feeds question-and-answer rows to a list view from an ArrayList it keeps beside the
 * ArrayAdapter's own storage. The add, insert and clear overrides update that list and then the
 * parent, while getItem and getCount read only from it, so items must enter through these
 * overrides to be shown. getView builds each row from the item at the position, applying the
 * typeface read once in the constructor and loading the profile picture through Picasso as a
 * circle.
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

//============================================================================
// QnAAdapter
//============================================================================
// - QnA 커뮤니티 리스트뷰 어댑터
//============================================================================
public class QnAAdapter extends ArrayAdapter<QnAItem> {

	private Context context = null;
	/**
	 * Mirror of the adapter contents; getItem indexes into it directly, so a position outside its
	 * size throws IndexOutOfBoundsException.
	 */
	private ArrayList<QnAItem> qnAItemArrayList = new ArrayList<QnAItem>();	// 데이터
	private LayoutInflater layoutInflater = null;
	private Typeface typeface = null;

	public QnAAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface = MatrixUtil.changeFont(context);
	}

	@Override
	public void add(QnAItem object) {
		qnAItemArrayList.add(object);
		super.add(object);
	}

	@Override
	public void insert(QnAItem object, int index) {
		qnAItemArrayList.add(index, object);
		super.insert(object, index);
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
		return this.qnAItemArrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QnAItem qnaItem = getItem(position);
		View itemView;

		// Only a default branch exists, so every position builds the same question row; a fresh
		// row is inflated on each call and convertView is not reused.
		switch(position){
			default:
				// qna view
				itemView = layoutInflater.inflate(R.layout.view_qna_list, null);

				ImageView imgProfile      = (ImageView)itemView.findViewById(R.id.imgProfile);
				TextView txtQuestion      = (TextView)itemView.findViewById(R.id.txtQuestion);
				TextView txtDesc1         = (TextView)itemView.findViewById(R.id.txtDesc1);
				TextView txtJoinCount     = (TextView)itemView.findViewById(R.id.txtJoinCount);
				TextView txtAnswerCount   = (TextView)itemView.findViewById(R.id.txtAnswerCount);

				txtQuestion.setTypeface(typeface);
				txtDesc1.setTypeface(typeface);
				txtJoinCount.setTypeface(typeface);
				txtAnswerCount.setTypeface(typeface);

				txtQuestion.setText(qnaItem.getQuestion());

				Picasso.with(context)
						.load(Uri.parse(qnaItem.getProfileUrl()))
						.fit()
						.placeholder(R.drawable.noimg_list)
						.transform(new PicassoCircleTransform())
						.into(imgProfile);

				// For example nickname "user1", region "Seoul" and age "30" show as user1 (Seoul,
				// 30세).
				txtDesc1.setText(String.format("%s (%s, %s세)", qnaItem.getNickname(), qnaItem.getRegion(), qnaItem.getAge()));
				txtJoinCount.setText(qnaItem.getJoinCount());
				txtAnswerCount.setText(qnaItem.getAnswerCount());

				break;
		}

		return itemView;
	}

}
