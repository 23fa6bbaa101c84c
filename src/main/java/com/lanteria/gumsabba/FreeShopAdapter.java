/*
 * Lists shop items with title, contents and memo text, and shows an arrow when an item leads to a
 * further level. A private ArrayList is kept in step with the ArrayAdapter's list through add,
 * insert and clear. getItem and getCount read the private copy. Each getView call inflates a new
 * row and applies the shared font to its three text views.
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

public class FreeShopAdapter extends ArrayAdapter<FreeShopItem> {

    private Context context = null;
    /**
     * Private copy that getItem and getCount read. It matches the superclass list only while items
     * are added, inserted or cleared through the overrides here.
     */
    private ArrayList<FreeShopItem> arrayList = new ArrayList<FreeShopItem>();
    private LayoutInflater layoutInflater = null;

    private Typeface typeface = null;

    public FreeShopAdapter(Context context, int layout) {
        super(context, layout);
        this.context = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = MatrixUtil.changeFont(context);
    }//end method

    @Override
    public void add(FreeShopItem object) {
        // Updated before the superclass call because that call notifies observers, and the refresh
        // then reads getCount from this list.
        arrayList.add(object);
        super.add(object);
    }//end method

    @Override
    public void insert(FreeShopItem object, int index) {
        // index must be between 0 and the current size. It is applied to both lists so positions
        // match.
        arrayList.add(index, object);
        super.insert(object, index);
    }//end method

    @Override
    public void clear() {
        arrayList.clear();
        super.clear();
    }//end method

    @Override
    public FreeShopItem getItem(int position) {
        return arrayList.get(position);
    }//end method

    @Override
    public int getCount() {
        return arrayList.size();
    }//end method

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreeShopItem item = getItem(position);
        // A new row is inflated with no parent on every call, so convertView is not reused.
        View resultView = layoutInflater.inflate(R.layout.view_freeshop_list, null);

        TextView txtTitle = (TextView) resultView.findViewById(R.id.txtTitle);
        TextView txtContent = (TextView) resultView.findViewById(R.id.txtContent);
        TextView txtMemo = (TextView) resultView.findViewById(R.id.txtMemo);
        ImageView imgArrow = (ImageView) resultView.findViewById(R.id.imgArrow);

        txtTitle.setTypeface(typeface);
        txtContent.setTypeface(typeface);
        txtMemo.setTypeface(typeface);

        txtTitle.setText(item.getTitle());
        txtContent.setText(item.getContents());
        txtMemo.setText(item.getMemo());

        // A nextLayer of exactly "0" hides the arrow, and any other value, including an empty
        // string, shows it.
        if(item.getNextLayer().equals("0")){
            imgArrow.setVisibility(View.GONE);
        }else{
            imgArrow.setVisibility(View.VISIBLE);
        }//end if

        return resultView;
    }//end method
}//end class
