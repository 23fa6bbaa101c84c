/*
 * Pages through image items in a ViewPager. Each page loads its item's URL into an ImageView with
 * Picasso and passes the item to the listener when tapped. In single mode the page count equals
 * the item count. Otherwise the count is Integer.MAX_VALUE and instantiateItem wraps the position
 * with modulo, so paging seems endless. getItemPosition returns POSITION_NONE, so the pager
 * rebuilds every page on notifyDataSetChanged.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FirstPagerAdapter extends PagerAdapter {

    private ArrayList<ImageItem> views = new ArrayList<ImageItem>();
    private LayoutInflater mInflater;
    private Context context = null;
    private boolean isSingleMode = false;

    private IFirstItemClick listener = null;

    public FirstPagerAdapter(Context c, boolean isSingleMode) {
        super();
        mInflater = LayoutInflater.from(c);
        this.context = c;
        // Sets the mode through the same setter callers use later. The change reaches getCount
        // only after the pager is notified.
        setSingleMode(isSingleMode);
    }//end method

    public void setOnListener(IFirstItemClick listener){
        this.listener = listener;
    }//end method

    public void setSingleMode(boolean isSingleMode){
        this.isSingleMode = isSingleMode;
    }//end method

    public boolean isSingleMode() {
        return isSingleMode;
    }

    public void addView(ImageItem item){
        views.add(item);
    }//end method

    public void addView(ImageItem item, int position){
        views.add(position, item);
    }//end method

    public ImageItem getView(int position){
        return views.get(position);
    }

    public void removeView(int position){
        views.remove(position);
    }//end method

    public int getSize(){
        return views.size();
    }

    public void clear(){
        views.clear();
    }

    @Override
    public int getCount() {
        // In endless mode a position such as 7 with 3 items is mapped back to item 7 % 3 = 1 by
        // instantiateItem.
        return isSingleMode() ? views.size() : Integer.MAX_VALUE;
    }//end method

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, which instantiateItem returns, so an identity
        // check is enough.
        return view == object;
    }//end method

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View resultView = null;
        try{

            if(views.size() == 0){
                // With no items the pager gets a null key and no page is added.
                return null;
            }//end if

            // Wraps any pager position onto the item list. For example, position 4 with 3 items
            // gives item 1.
            position = position % views.size();
            final ImageItem item = views.get(position);

            resultView = mInflater.inflate(R.layout.view_flipper_first, null);
            ImageView imgIntro = (ImageView) resultView.findViewById(R.id.imgIntro);
            // item is captured as final, so a tap reports this page's item even after position was
            // reassigned above.
            imgIntro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onFirstItemClick(item);
                    }//end if
                }
            });

            Picasso.with(context).load(Uri.parse(item.getUrl())).fit().into(imgIntro);

            ((ViewPager) container).addView(resultView);
        }catch(Exception e){
            e.printStackTrace();
        }//end try catch
        // Returns the page view that was added to the pager. If an exception occurred after
        // inflation, the view is returned without having been added.
        return resultView;
    }//end method

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        views.remove(object);
    }//end method

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every existing page is stale, so each one is
        // destroyed and recreated on a data change.
        return POSITION_NONE;
    }//end method

}//end class
