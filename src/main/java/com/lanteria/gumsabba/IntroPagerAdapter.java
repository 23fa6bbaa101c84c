/*
 * ViewPager adapter that shows one page per URL string, each page inflated and filled by Picasso.
 * In single mode the page count equals the list size. Otherwise it reports Integer.MAX_VALUE and
 * maps each pager position back into the list by modulo, so the pager can scroll endlessly over
 * the same images. addView, removeView and clear edit the list directly. getItemPosition returns
 * POSITION_NONE, so every page is rebuilt when the pager is told the data changed.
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

public class IntroPagerAdapter extends PagerAdapter {
	
    /**
     * Holds image URL strings in display order; getView returns one of these strings, not a View.
     */
    private ArrayList<String> views = new ArrayList<String>();
    private Context context = null;
    private LayoutInflater mInflater;
    private boolean isSingleMode = false;
    
    public IntroPagerAdapter(final Context pContext, boolean isSingle) {
    	mInflater = LayoutInflater.from(pContext);
    	this.context = pContext;
    	setSingleMode(isSingle);
    }
    
    public void setSingleMode(boolean isSingle){
    	this.isSingleMode = isSingle;
    }
    
    public boolean isSingleMode(){
    	return this.isSingleMode;
    }
    
    public void addView(String nIndex){
    	views.add(nIndex);
    }
    
    public void addView(String nIndex, int position){
    	views.add(position, nIndex);
    }
    
    public String getView(int position){
    	return views.get(position);
    }
    
    public void removeView(int position){
    	views.remove(position);
    }
    
    public int getSize(){
    	return views.size();
    }
    
    public void clear() {
		views.clear();
	}
    
    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the user keep swiping in looping mode; instantiateItem wraps the
        // position back into the list.
        return isSingleMode() ? views.size() : Integer.MAX_VALUE;
    }
    
    @Override
    public Object instantiateItem(final ViewGroup pContainer,
            final int pPosition) {
         
        View layout = null;
        
        try {
        	
        	// An empty list returns null before the modulo below, which would otherwise throw on
        	// division by zero.
        	if (views.size() == 0)
        		return null;
			
			// With 3 URLs, pager position 7 gives 7 % 3 = 1, which is the second URL.
			int position = pPosition % views.size();
			
			layout = mInflater.inflate(R.layout.view_flipper_intro, null);
			ImageView imgIntro = (ImageView) layout.findViewById(R.id.imgIntro);
			
			String url = views.get(position);
			
			Picasso.with(context).load(Uri.parse(url)).into(imgIntro);
			
			((ViewPager) pContainer).addView(layout);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        return layout;
    }
    ;
    
    @Override
    public void destroyItem(final ViewGroup pContainer,
            final int pPosition, final Object pObject) {
        ((ViewPager) pContainer).removeView((View) pObject);
        views.remove(pObject);
    }
    ;
    
    @Override
    public int getItemPosition(final Object pObject) {
        return POSITION_NONE;
    }
    
    @Override
    public boolean isViewFromObject(final View pView, final Object pObject) {
        // Pages are identified by the inflated View itself, because instantiateItem returns that
        // View as the page key.
        return pView == pObject;
    }
};
