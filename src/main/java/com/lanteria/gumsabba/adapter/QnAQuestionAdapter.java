/*
 * Feeds a list of Q&A questions into a ListView, keeping its own ArrayList alongside the
 * ArrayAdapter's storage and answering getItem and getCount from that copy. Each row shows the
 * question text, join and answer counts, and a status badge chosen from a one-letter status code.
 * A delete-mode flag, toggled through setDelete and read by getView, decides whether every row
 * shows a selection image that reflects that item's own delete mark.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.item.QnAQuestionItem;

import java.util.ArrayList;

public class QnAQuestionAdapter extends ArrayAdapter<QnAQuestionItem> {
	private Context context = null;
	/**
	 * Mirror of the superclass list; only add, insert and clear update both, so getItem and
	 * getCount see nothing added to the adapter any other way.
	 */
	private ArrayList<QnAQuestionItem> qnAItemArrayList = new ArrayList<QnAQuestionItem>();
	private LayoutInflater layoutInflater = null;
	private Typeface typeface = null;
	private boolean isDelete = false;
	public QnAQuestionAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded once per adapter from the app's assets and reused for every row.
		typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
	}
	
	@Override
	public void add(QnAQuestionItem object) {
		qnAItemArrayList.add(object);
		super.add(object);
	}
		
	@Override
	public void insert(QnAQuestionItem object, int index) {
		qnAItemArrayList.add(index, object);
		super.insert(object, index);
	}
	
	@Override
	public void clear() {
		qnAItemArrayList.clear();
		super.clear();
	}

	@Override
	public QnAQuestionItem getItem(int index) {
		return qnAItemArrayList.get(index);
	}

	@Override
	public int getCount() {
		return qnAItemArrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QnAQuestionItem qnAQuestionItem = getItem(position);
		// A fresh row is inflated on each call rather than reusing convertView, so no visibility
		// or image set for an earlier position can carry over to this one.
		convertView = layoutInflater.inflate(R.layout.view_qna_question_list, null);
		
		ImageView imgDelete = (ImageView)convertView.findViewById(R.id.imgDelete);
		TextView txtStatus = (TextView)convertView.findViewById(R.id.txtStatus);
		TextView txtQuestion = (TextView)convertView.findViewById(R.id.txtQuestion);
		TextView txtJoinCount = (TextView)convertView.findViewById(R.id.txtJoinCount);
		TextView txtAnswerCount = (TextView)convertView.findViewById(R.id.txtAnswerCount);
		
		txtStatus.setTypeface(typeface);
		txtQuestion.setTypeface(typeface);
		txtJoinCount.setTypeface(typeface);
		txtAnswerCount.setTypeface(typeface);
		
		// In delete mode the image shows the on drawable for items marked for deletion and the off
		// drawable otherwise; outside delete mode GONE removes it from the layout entirely.
		if(isDelete()){
			imgDelete.setVisibility(View.VISIBLE);
			if(qnAQuestionItem.isDeleteCheck()){
				imgDelete.setImageResource(R.drawable.btn_out_on);
			}
			else{
				imgDelete.setImageResource(R.drawable.btn_out_off);
			}
		}
		else{
			imgDelete.setVisibility(View.GONE);
		}
		
		// Any status other than D, C, O, E or N keeps this default label and the layout's own
		// badge background; E and N share one drawable but get different labels.
		String status = "진행";
		if(qnAQuestionItem.getStatus().equals("D")){
			txtStatus.setBackgroundResource(R.drawable.img_wating);
			status = "대기";
		}
		else if(qnAQuestionItem.getStatus().equals("C")){
			txtStatus.setBackgroundResource(R.drawable.img_refusal);
			status = "거부";
		}
		else if(qnAQuestionItem.getStatus().equals("O")){
			txtStatus.setBackgroundResource(R.drawable.img_ongoing);
			status = "노출";
		}
		else if(qnAQuestionItem.getStatus().equals("E")){
			txtStatus.setBackgroundResource(R.drawable.img_finish);
			status = "종료";
		}
		else if(qnAQuestionItem.getStatus().equals("N")){
			txtStatus.setBackgroundResource(R.drawable.img_finish);
			status = "삭제";
		}
				
		txtStatus.setText(status);
		txtQuestion.setText(qnAQuestionItem.getQuestion());
		txtJoinCount.setText(qnAQuestionItem.getJoinCount());
		txtAnswerCount.setText(qnAQuestionItem.getAnswerCount());
		return convertView;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	
}
