/*
 * Feeds a list of Q&A participants into a ListView, keeping its own ArrayList alongside the
 * ArrayAdapter's storage and answering getItem and getCount from that copy. Each row shows a
 * circular profile picture loaded by Picasso, the nickname, and one line joining region and age.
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

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.item.QnAItem;
import com.lanteria.gumsabba.util.PicassoCircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QnAUserAdapter  extends ArrayAdapter<QnAItem> {
	private Context context = null;
	/**
	 * Mirror of the superclass list; only add, insert and clear update both, so items added any
	 * other way are not counted or shown.
	 */
	private ArrayList<QnAItem> qnAItemArrayList = new ArrayList<QnAItem>();
	private LayoutInflater layoutInflater = null;
	private Typeface typeface = null;
	public QnAUserAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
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
	public QnAItem getItem(int index) {
		return qnAItemArrayList.get(index);
	}

	@Override
	public int getCount() {
		return qnAItemArrayList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QnAItem qnAItem = getItem(position);
		// A new row is inflated on every call instead of reusing convertView, so each row starts
		// from the layout's defaults.
		convertView = layoutInflater.inflate(R.layout.view_qna_user, null);
		
		ImageView imgProfile = (ImageView)convertView.findViewById(R.id.imgProfile);
		TextView txtQnaNickname = (TextView)convertView.findViewById(R.id.txtQnaNickname);
		TextView txtDesc1 = (TextView)convertView.findViewById(R.id.txtDesc1);
		
		// Picasso scales the image to the view's measured size, shows the placeholder while
		// loading, and crops the result to a circle with the transform.
		Picasso.with(context)
	    .load(Uri.parse(qnAItem.getProfileUrl()))
	    .fit()
	    .placeholder(R.drawable.noimg_list)
	    .transform(new PicassoCircleTransform()).into(imgProfile);
		
		txtQnaNickname.setTypeface(typeface);
		txtQnaNickname.setText(qnAItem.getNickname());
		
		// Both values are formatted with %s, so region "Seoul" and age 30 give "Seoul, 30세".
		String descriptin = String.format("%s, %s세", qnAItem.getRegion(), qnAItem.getAge());
		txtDesc1.setTypeface(typeface);
		txtDesc1.setText(descriptin);
		return convertView;
	}

	
}
