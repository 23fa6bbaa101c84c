/*
 * Shows FreeShopItem rows in a list, each with a title, content and memo in the font from
 * MatrixUtil.changeFont, plus an arrow that appears only for items with a further layer. Items are
 * kept in a private list alongside the ArrayAdapter's own storage. The add, insert and clear
 * methods update both lists, while getItem and getCount read only the private one.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.item.FreeShopItem;
import com.lanteria.gumsabba.util.MatrixUtil;

import java.util.ArrayList;

public class FreeShopAdapter extends ArrayAdapter<FreeShopItem> {
    private Context context = null;
    /**
     * Mirror of the adapter's items that getItem and getCount read; only the overridden add,
     * insert and clear keep it in step with the base adapter.
     */
    private ArrayList<FreeShopItem> arrayList = new ArrayList<>();
    private LayoutInflater layoutInflater = null;
    private Typeface typeface = null;

    public FreeShopAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once here and reused for every row.
        typeface = MatrixUtil.changeFont(context);
    }

    @Override
    public void add(@Nullable FreeShopItem object) {
        arrayList.add(object);
        // The private list is updated first, so the change notice sent by super.add already sees
        // the new count.
        super.add(object);
    }

    @Override
    public void insert(@Nullable FreeShopItem object, int index) {
        arrayList.add(index, object);
        super.insert(object, index);
    }

    @Override
    public void clear() {
        arrayList.clear();
        super.clear();
    }

    @Nullable
    @Override
    public FreeShopItem getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FreeShopItem item = getItem(position);

        // A fresh row is inflated on every call; convertView is not reused.
        View freeShopListView = layoutInflater.inflate(R.layout.view_freeshop_list, null);
        TextView txtTitle = freeShopListView.findViewById(R.id.txtTitle);
        TextView txtContent = freeShopListView.findViewById(R.id.txtContent);
        TextView txtMemo = freeShopListView.findViewById(R.id.txtMemo);
        ImageView imgArrow = freeShopListView.findViewById(R.id.imgArrow);

        txtTitle.setTypeface(typeface);
        txtContent.setTypeface(typeface);
        txtMemo.setTypeface(typeface);

        txtTitle.setText(item.getTitle());
        txtContent.setText(item.getContents());
        txtMemo.setText(item.getMemo());

        // A next layer of "0" removes the arrow; any other value shows it.
        if (item.getNextLayer().equals("0")) {
            imgArrow.setVisibility(View.GONE);
        } else {
            imgArrow.setVisibility(View.VISIBLE);
        }

        return freeShopListView;
    }
}
