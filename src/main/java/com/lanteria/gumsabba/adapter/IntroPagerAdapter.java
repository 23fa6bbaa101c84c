/*
 * Feeds a ViewPager with image pages whose urls are kept in a plain string list and loaded into
 * each page with Picasso. In single mode the page count is the number of urls. Otherwise it is
 * Integer.MAX_VALUE and each requested position wraps onto the list with a modulo, which gives a
 * repeating carousel. The pages have no click handling.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class IntroPagerAdapter extends PagerAdapter {
    /**
     * Urls added through addView; page positions are mapped into this range.
     */
    private ArrayList<String> views = new ArrayList<String>();
    private LayoutInflater mInflater;
    private Context context = null;
    private boolean isSingleMode = false;

    public IntroPagerAdapter(Context context, boolean isSingleMode) {
        super();
        mInflater = LayoutInflater.from(context);
        this.context = context;
        setSingleMode(isSingleMode);
    }

    public void setSingleMode(boolean isSingleMode) {
        this.isSingleMode = isSingleMode;
    }

    public boolean isSingleMode() {
        return isSingleMode;
    }

    public void addView(String v) {
        views.add(v);
    }

    public void addView(String v, int position) {
        views.add(position, v);
    }

    public String getView(int position) {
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

    // Outside single mode the pager pretends to be endless and wraps positions around the url list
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
            // With no urls, no page is built and null is returned; this also avoids the modulo by
            // zero below.
            if (views.size() == 0)
                return null;

            // E.g. position 5 with 2 urls loads url 1 (5 % 2).
            position = position % views.size();

            String url = views.get(position);
            view = mInflater.inflate(R.layout.view_flipper_intro, null);

            ImageView imgClub = view.findViewById(R.id.imgIntro);

            // Loaded without fit(), unlike the first-page pager, so the bitmap is not resized to
            // the view's measured size first.
            Picasso.with(context)
                    .load(Uri.parse(url))
                    .into(imgClub);

            ((ViewPager) container).addView(view);
        } catch (Exception e) {
            // A failure is only logged, and the view built so far, or null, is returned.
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
        // Forces every page to be rebuilt on notifyDataSetChanged, so changes to the url list show
        // at once.
        return POSITION_NONE;
    }
}
