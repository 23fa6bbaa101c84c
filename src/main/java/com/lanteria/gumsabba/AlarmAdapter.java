/*
 * Backs a list of alarm rows: it keeps its own ArrayList of AlarmItem in step with the base
 * ArrayAdapter store, and answers getItem and getCount from that copy. Each row shows the item's
 * message and date in a font loaded once from assets. The right-hand icon depends on the shared
 * delete-mode flag and, in that mode, on the item's own delete check.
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

public class AlarmAdapter  extends ArrayAdapter<AlarmItem> {
	
	private Context context = null;
	/**
	 * Read by getItem, getCount and getView, and kept in the same order as the base adapter
	 * because add, insert and clear change both lists.
	 */
	private ArrayList<AlarmItem> alarmItemArrayList = new ArrayList<AlarmItem>();
	private LayoutInflater layoutInflater = null;
	private Typeface typeface = null;
	private boolean isDeleteMode = false;

	public AlarmAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		
		this.context = context;
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
	}
	
	public void setDeleteMode(boolean deleteMode) {
		isDeleteMode = deleteMode;
	}
	
	public boolean getDeleteMode() {
		return isDeleteMode;
	}
	
	@Override
	public void add(AlarmItem object) {
		// The local list is updated before super.add, which may notify observers, so a redraw
		// triggered there already sees the new count.
		alarmItemArrayList.add(object);
		super.add(object);
	}
	
	@Override
	public void insert(AlarmItem object, int index) {
		alarmItemArrayList.add(index, object);
		super.insert(object, index);
	}
	
	@Override
	public void clear() {
		alarmItemArrayList.clear();
		super.clear();
	}
	
	@Override
	public AlarmItem getItem(int position) {
		return alarmItemArrayList.get(position);
	}
	
	@Override
	public int getCount() {
		return alarmItemArrayList.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AlarmItem alarmItem = getItem(position);
		
		convertView = layoutInflater.inflate(R.layout.view_alarm_list, null);
		
		TextView txtMsg = (TextView)convertView.findViewById(R.id.txtMessage);
		TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
		ImageView imgArrow = (ImageView)convertView.findViewById(R.id.imgArrow);
		
		txtMsg.setTypeface(typeface);
		txtDate.setTypeface(typeface);
		
		txtMsg.setText(alarmItem.getMessage());
		txtDate.setText(alarmItem.getDate());
		
		// The flag is only read here, so toggling it changes rows only when the list redraws them.
		// In delete mode the icon shows each item's check state; otherwise every row gets the same
		// arrow.
		if (isDeleteMode)
		{
			if (alarmItem.isDeleteCheck())
				imgArrow.setImageResource(R.drawable.btn_out_on);
			else
				imgArrow.setImageResource(R.drawable.btn_out_off);
		}
		else
		{
			imgArrow.setImageResource(R.drawable.arrow_move_02);
		}

		return convertView;
	}
}
