/*
 * Feeds a ViewPager with image pages built from a list of ImageItem entries, loading each item's
 * url into the page's ImageView with Picasso and passing taps on the image to an IFirstItemClick
 * listener. Items are added through addView before the pager asks for pages. In single mode the
 * page count is the list size; otherwise it is Integer.MAX_VALUE and each requested position is
 * folded back onto the list with a modulo, so the pages repeat without end.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IFirstItemClick;
import com.lanteria.gumsabba.item.ImageItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FirstPagerAdapter extends PagerAdapter {
    /**
     * Backing list of items; every page position is mapped into its index range.
     */
    private ArrayList<ImageItem> views = new ArrayList<ImageItem>();
    private LayoutInflater mInflater;
    private Context context = null;
    private boolean isSingleMode = false;
    /**
     * Optional; taps on a page are ignored while it is null.
     */
    private IFirstItemClick listener = null;

    public FirstPagerAdapter(Context context, boolean isSingleMode) {
        super();
        mInflater = LayoutInflater.from(context);
        this.context = context;
        setSingleMode(isSingleMode);
    }

    public void setOnListener(IFirstItemClick listener) {
        this.listener = listener;
    }

    public void setSingleMode(boolean isSingleMode) {
        this.isSingleMode = isSingleMode;
    }

    public boolean isSingleMode() {
        return isSingleMode;
    }

    public void addView(ImageItem v) {
        views.add(v);
    }

    public void addView(ImageItem v, int position) {
        views.add(position, v);
    }

    public ImageItem getView(int position) {
        return views.get(position);
    }

    public void removeView(int position) {
        views.remove(position);
    }

    public int getSize() {
        return views.size();
    }

    public void clear() {
        views.clear();
    }

    // Outside single mode the pager pretends to be endless and wraps positions around the item list
    @Override
    public int getCount() {
        return isSingleMode() ? views.size() : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        try {
            // With no items there is nothing to map the position onto, and the modulo below would
            // divide by zero, so no page is built and null is returned.
            if (views.size() == 0)
                return null;

            // Folds the pager position into the list, e.g. position 7 with 3 items gives item 1 (7
            // % 3).
            position = position % views.size();

            // Final so that the click handler below captures this exact item.
            final ImageItem item = views.get(position);

            view = mInflater.inflate(R.layout.view_flipper_first, null);

            ImageView imgClub = view.findViewById(R.id.imgIntro);
            imgClub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked at click time, so one set after the page was built
                    // still receives taps.
                    if (listener != null) {
                        listener.onFirstItemClick(item);
                    }
                }
            });

            // fit() scales the downloaded image to the ImageView's measured size before it is
            // shown.
            Picasso.with(context)
                    .load(Uri.parse(item.getUrl()))
                    .fit()
                    .into((ImageView) imgClub);

            ((ViewPager) container).addView(view);
        } catch (Exception e) {
            // Any failure is only logged; the method then returns the view inflated so far, or
            // null if inflation had not happened yet.
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        views.remove(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are rebuilt from the current list.
        return POSITION_NONE;
    }
}
