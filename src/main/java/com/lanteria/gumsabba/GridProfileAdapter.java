/*
 * Grid adapter that keeps its own list of TodayDatingCard items beside ArrayAdapter's storage and
 * builds a new card view for every position. add, insert and clear update both lists, while
 * getCount, getItem and getView read only the private list, so items must go through these three
 * methods to stay in step. getView inflates a front layout for open cards or a back layout for
 * closed ones. Both layouts set the ban icon and, in delete mode, a checked or unchecked delete
 * mark. The delete-mode flag is plain shared state, and rows pick up a change only when getView
 * runs again.
 */
package com.lanteria.gumsabba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * ViewHolder and InflateParams lint warnings are suppressed because getView inflates a fresh view
 * with a null parent on every call instead of reusing convertView.
 */
@SuppressLint({ "ViewHolder", "InflateParams" })
public class GridProfileAdapter extends ArrayAdapter<TodayDatingCard> {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<TodayDatingCard> adList = null;
	private Typeface typeface = null;
	
	// Read by getView on each call; when true, every card shows a delete mark whose image follows
	// isCheckDelete.
	private boolean isDeleteMode = false;
	
	public GridProfileAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.mContext = context;
		adList = new ArrayList<TodayDatingCard>();
		// Loaded once here and applied to the date, nickname and status text of front cards.
		typeface = MatrixUtil.changeFont(mContext);
		mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		  
	}
	
	public void add(TodayDatingCard object) {
		adList.add(object);
		super.add(object);
	}

	public void insert(TodayDatingCard object, int index){
		// Inserting at the same index in both lists keeps the positions used by getItem and
		// getView matching the ones ArrayAdapter holds.
		adList.add(index, object);
		super.insert(object, index);
	}
	
	public void clear() {
		adList.clear();
		super.clear();
	}
	
	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public TodayDatingCard getItem(int position) {
		return this.adList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final TodayDatingCard ownData = adList.get(position);
		
		View layout = null;
		
		// isOpen picks the front layout with photo, D-day, nickname and status; a closed card gets
		// the back layout, which carries only the ban and delete marks.
		if (ownData.isOpen()){
			//Front
			layout = mInflater.inflate(R.layout.view_grid_dating_front, null);

			ImageView imgProfile = (ImageView) layout.findViewById(R.id.imgProfile);
			TextView txtDate = (TextView) layout.findViewById(R.id.txtDate);
			TextView txtStatus = (TextView) layout.findViewById(R.id.txtStatus);
			TextView txtNickname = (TextView) layout.findViewById(R.id.txtNickname);
			ImageView imgBan = (ImageView) layout.findViewById(R.id.imgBan);
			ImageView imgCheckDelete = (ImageView) layout.findViewById(R.id.imgCheckDelete);
			
			txtDate.setTypeface(typeface);
			txtNickname.setTypeface(typeface);
			
			// Picasso shows the placeholder until the profile URL loads, and fit() scales the
			// image to the ImageView's measured size.
			Picasso.with(mContext)
			.load(Uri.parse(ownData.getProfileUrl()))
			.placeholder(R.drawable.bg_s_card_on_profile)
			.fit()
			.into(imgProfile); // 프로필 이미지
	    	
	    	txtDate.setText(ownData.getdDay()); // D-day
	    	txtNickname.setText(ownData.getNickName()); // 닉네임
	    	
	    	// An empty matching state hides the status line with GONE, so it takes no space in the
	    	// card.
	    	if (ownData.getMatchingState().length() > 0){
	    		txtStatus.setVisibility(View.VISIBLE);
	    		txtStatus.setTypeface(typeface);
	    		txtStatus.setText(ownData.getMatchingState());
	    	}else{
	    		txtStatus.setVisibility(View.GONE);
	    	}
	    	
	    	// The ban icon is hidden when state is exactly "1" and shown for any other value.
	    	if (ownData.getState().equals("1")){ // -- 차단 상태
	    		imgBan.setVisibility(View.GONE);
	    	}else{
	    		imgBan.setVisibility(View.VISIBLE);
	    	}
	    	
	    	// In delete mode the mark is always visible, and only its image tells whether this
	    	// card is checked for deletion.
	    	if (isDeleteMode()){
    	    	imgCheckDelete.setVisibility(View.VISIBLE);
    	    	if (ownData.isCheckDelete()){
    	    		imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete_check);
    	    	}else{
    	    		imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete);
    	    	}
    	    }else
    	    	imgCheckDelete.setVisibility(View.GONE);
			
		}else{
			//BACK		
			layout = mInflater.inflate(R.layout.view_grid_dating_back, null);
			
			ImageView imgBan = (ImageView) layout.findViewById(R.id.imgBan);
			ImageView imgCheckDelete = (ImageView) layout.findViewById(R.id.imgCheckDelete);
			
	    	if (ownData.getState().equals("1")){ // -- 차단 상태
	    		imgBan.setVisibility(View.GONE);
	    	}else{
	    		imgBan.setVisibility(View.VISIBLE);
	    	}
	    	
	    	if (isDeleteMode()){
    	    	imgCheckDelete.setVisibility(View.VISIBLE);
    	    	if (ownData.isCheckDelete()){
    	    		imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete_check);
    	    	}else{
    	    		imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete);
    	    	}
    	    }else
    	    	imgCheckDelete.setVisibility(View.GONE);
			
		}
		
		return layout;
	}

	public boolean isDeleteMode() {
		return isDeleteMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}

}
