/*
 * Feeds alarm rows to a list view, showing each AlarmItem's message and date in a font loaded from
 * the app assets. Items are kept in a private list that is mirrored into the ArrayAdapter base,
 * and getItem and getCount read that private list. A delete-mode flag switches each row's trailing
 * icon between an arrow and a checked or unchecked delete marker, so callers set the flag and then
 * refresh the list to see the change.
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
import com.lanteria.gumsabba.item.AlarmItem;

import java.util.ArrayList;

public class AlarmAdapter extends ArrayAdapter<AlarmItem> {

    private Context context						= null;
    /**
     * Authoritative copy of the rows; only add, insert and clear keep it in step with the base
     * class list.
     */
    private ArrayList<AlarmItem> alarmItemArrayList = new ArrayList<AlarmItem>();
    private LayoutInflater layoutInflater		= null;
    private Typeface typeface					= null;
    private boolean isDeleteMode				= false;

    public AlarmAdapter(Context context, int resource) {
        super(context, resource);
        this.context 		= context;
        layoutInflater 		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once here so every row reuses the same Typeface instead of reading the asset
        // again for each row.
        typeface 			= Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");

    }

    public void setDeleteMode(boolean flag) {
        isDeleteMode = flag;
    }

    public boolean getDeleteMode() {
        return isDeleteMode;
    }

    @Override
    public void add(AlarmItem object) {
        // The private list is updated before super.add, which by default notifies observers, so a
        // redraw triggered by it already sees the new count.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AlarmItem item = this.getItem(position);

        View view 			= layoutInflater.inflate(R.layout.view_alarm_list, null);
        TextView txtMessage = (TextView)view.findViewById(R.id.txtMessage);
        TextView txtDate	= (TextView)view.findViewById(R.id.txtDate);
        ImageView imgArrow	= (ImageView)view.findViewById(R.id.imgArrow);

        txtMessage.setTypeface(typeface);
        txtDate.setTypeface(typeface);

        txtMessage.setText(item.getMessage());
        txtDate.setText(item.getDate());


        // In delete mode the marker follows the item's own check flag; otherwise every row shows
        // the plain arrow.
        if(isDeleteMode) {

            if(item.isDeleteCheck()) {
                imgArrow.setImageResource(R.drawable.btn_out_on);
            }else {
                imgArrow.setImageResource(R.drawable.btn_out_off);
            }

        }else {

            imgArrow.setImageResource(R.drawable.arrow_move_02);
        }


        return view;
    }
}
