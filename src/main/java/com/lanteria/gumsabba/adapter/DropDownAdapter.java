/*
 * Backs a dropdown list of plain strings, drawing each in the bundled font and showing a check
 * mark beside the single selected position. Items are appended with addItems, which refreshes the
 * list, and positions double as item ids.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteria.gumsabba.R;

import java.util.ArrayList;
import java.util.Collections;

public class DropDownAdapter extends BaseAdapter{

	private Context context				= null;
	private LayoutInflater inflater 	= null;
	private ArrayList<String> downdownList 	= null;
	/**
	 * -1 marks no selection, since it matches no row position.
	 */
	private int selectedPostion			= -1;
	private Typeface typeface			= null;
	
	public DropDownAdapter(Context context) {
		this.context 		= context;
		this.downdownList 	= new ArrayList<String>();
		inflater			= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface 		= Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
	}
	
	public void addItems(String[] arg) {

		Collections.addAll(downdownList, arg);
		notifyDataSetChanged();
	}
	
	/**
	 * Does not notify observers; the check mark moves on the next redraw or after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPostion(int position) {
		this.selectedPostion = position;
	}

	@Override
	public int getCount() {
		return downdownList.size();
	}

	@Override
	public Object getItem(int position) {
		return downdownList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			// Passing parent with attachToRoot false gives the row its layout params without
			// adding it to parent.
			convertView = inflater.inflate(R.layout.view_dropdown, parent, false);
		}
		
		TextView txtContent 	= (TextView)convertView.findViewById(R.id.txtContent);
		ImageView imgCheck 		= (ImageView)convertView.findViewById(R.id.imgCheck);
		String itemContent 		= downdownList.get(position);

		txtContent.setTypeface(typeface);
		txtContent.setText(itemContent);
		
		// Visibility is set both ways because a recycled row may still show an old check.
		if(position == selectedPostion) {
			imgCheck.setVisibility(View.VISIBLE);
		}else {
			imgCheck.setVisibility(View.GONE);
		}
		
		return convertView;

	}

}
