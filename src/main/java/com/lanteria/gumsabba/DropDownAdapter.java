/*
 * Backs a dropdown of plain strings and marks one chosen position with a check image. addItems
 * appends strings and refreshes the list. setSelectedPostion only stores the index, and getView
 * compares each row's position with it.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class DropDownAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    private ArrayList<String> downdownList = null;
    /**
     * -1 matches no row because positions start at 0.
     */
    private int selectedPostion = -1;

    private Typeface typeface = null;

    public DropDownAdapter(Context context) {
        this.context = context;
        downdownList = new ArrayList<String>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font is loaded from assets each time an adapter is built. Typeface.createFromAsset
        // throws if the asset is missing.
        typeface = Typeface.createFromAsset(context.getAssets(), "font/NanumGothic.otf");
    }//end method

    public void addItems(String[] dropdownItems){
        // Appends in array order and keeps duplicates.
        Collections.addAll(downdownList, dropdownItems);
        notifyDataSetChanged();
    }//end method

    public void setSelectedPostion(int position){
        // Does not notify, so the check mark moves only when rows are next bound or the caller
        // refreshes the list.
        this.selectedPostion = position;
    }//end method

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
        View resultView = convertView;
        if( resultView == null ){
            // Inflated against the parent without attaching it, so the parent's layout params
            // apply and the list can attach the row itself.
            resultView = inflater.inflate(R.layout.view_dropdown, parent, false);
        }

        TextView txtContent = (TextView) resultView.findViewById(R.id.txtContent);
        ImageView imgCheck = (ImageView) resultView.findViewById(R.id.imgCheck);

        String content = downdownList.get(position);
        txtContent.setTypeface(typeface);
        txtContent.setText(content);

        // Both branches set visibility because a recycled row may still carry the check mark from
        // an earlier position.
        if(position == selectedPostion){
            imgCheck.setVisibility(View.VISIBLE);
        }else{
            imgCheck.setVisibility(View.GONE);
        }//end if

        return resultView;
    }//end method

}//end class
