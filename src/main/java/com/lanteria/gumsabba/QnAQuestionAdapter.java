/*
 * Question list adapter that keeps its own ArrayList alongside the ArrayAdapter's storage: add,
 * insert and clear update both, while getItem and getCount read only the own list. getView
 * inflates a fresh row on each call, applies the asset font and maps the item's status code to a
 * label and background. A delete flag set by the activity decides whether each row's check icon is
 * shown.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class QnAQuestionAdapter extends ArrayAdapter<QnAQuestionItem> {
	private Context context = null;
	/**
	 * The list that getItem and getCount read; it changes only through the add, insert and clear
	 * overrides below.
	 */
	private ArrayList<QnAQuestionItem> qnAItemArrayList = new ArrayList<QnAQuestionItem>();
	private LayoutInflater layoutInflater = null;
	private Typeface typeface = null;
	private boolean isDelete = false;

	public QnAQuestionAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		this.context = context;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Loaded once per adapter and applied to every row's text views.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"font/NanumGothic.otf");
	}

	@Override
	public void add(QnAQuestionItem item) {
		qnAItemArrayList.add(item);
		super.add(item);
	}

	@Override
	public void insert(QnAQuestionItem item, int index) {
		qnAItemArrayList.add(index, item);
		super.insert(item, index);
	}

	@Override
	public void clear() {
		qnAItemArrayList.clear();
		super.clear();
	}

	@Override
	public QnAQuestionItem getItem(int position) {
		return qnAItemArrayList.get(position);
	}

	@Override
	public int getCount() {
		return this.qnAItemArrayList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		QnAQuestionItem item = getItem(position);
		// The passed convertView is replaced by a freshly inflated row each time.
		convertView = layoutInflater.inflate(R.layout.view_qna_question_list,
				null);
		ImageView imgDelete = (ImageView) convertView
				.findViewById(R.id.imgDelete);
		TextView txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
		TextView txtQuestion = (TextView) convertView
				.findViewById(R.id.txtQuestion);
		TextView txtJoinCount = (TextView) convertView
				.findViewById(R.id.txtJoinCount);
		TextView txtAnswerCount = (TextView) convertView
				.findViewById(R.id.txtAnswerCount);

		txtStatus.setTypeface(typeface);
		txtQuestion.setTypeface(typeface);
		txtJoinCount.setTypeface(typeface);
		txtAnswerCount.setTypeface(typeface);

		// In delete mode the icon shows an on or off image taken from the item's check flag;
		// otherwise it is hidden and takes no space.
		if (this.isDelete()) {
			imgDelete.setVisibility(View.VISIBLE);

			if (item.isDeleteCheck()) {
				imgDelete.setImageResource(R.drawable.btn_out_on);
			} else {
				imgDelete.setImageResource(R.drawable.btn_out_off);
			}
		} else {
			imgDelete.setVisibility(View.GONE);
		}

		// The default label covers any status other than D, C, O, E or N, and in that case the
		// layout's own background is kept; E and N share one background.
		String status = "진행";
		if (item.getStatus().equals("D")) {
			status = "대기";
			txtStatus.setBackgroundResource(R.drawable.img_wating);
		} else if (item.getStatus().equals("C")) {
			status = "거부";
			txtStatus.setBackgroundResource(R.drawable.img_refusal);
		} else if (item.getStatus().equals("O")) {
			status = "노출";
			txtStatus.setBackgroundResource(R.drawable.img_ongoing);
		} else if (item.getStatus().equals("E")) {
			status = "종료";
			txtStatus.setBackgroundResource(R.drawable.img_finish);
		} else if (item.getStatus().equals("N")) {
			status = "삭제";
			txtStatus.setBackgroundResource(R.drawable.img_finish);
		}

		txtStatus.setText(status);
		txtQuestion.setText(item.getQuestion());
		// Join and answer counts stay as the server's strings and are shown as they are.
		txtJoinCount.setText(item.getJoinCount());
		txtAnswerCount.setText(item.getAnswerCount());
		return convertView;
	}

	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * Only stores the flag; the caller must call notifyDataSetChanged or reload for rows to
	 * redraw.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

}
