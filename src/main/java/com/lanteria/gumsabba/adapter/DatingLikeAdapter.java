/*
 * Renders dating history cards, with the card's type choosing the layout. Type 0 gets a full
 * profile card with photo, nickname, region and age, body and blood type, a matching-state icon, a
 * ban icon and a delete marker. Type 2 gets an underlined text footer. Cards are held in a private
 * list mirrored into the ArrayAdapter base by add, insert, remove and clear, and a self-reposting
 * runnable can decrement the remaining time of type 3 cards.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.IHistoryDatingListener;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PicassoOverlayTextLTTransform;
import com.lanteria.gumsabba.util.TodayDatingCard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DatingLikeAdapter extends ArrayAdapter<TodayDatingCard> {
	
	/**
	 * Values for listType; only TYPE_LIKE_YOU changes rendering, by adding the like icon to failed
	 * matches.
	 */
	public static final int TYPE_LIKE_YOU = 1;
	public static final int TYPE_LIKE_ME = 2;
	

	private Context context								= null;
	private int listType								= 0;
	/**
	 * Source for getItem, getCount and the countdown; add, insert, remove and clear update it
	 * together with the base class list.
	 */
	private ArrayList<TodayDatingCard> datingCardArrayList 	= new ArrayList<TodayDatingCard>();
	private LayoutInflater layoutInflater				= null;
	private IHistoryDatingListener listener 			= null;
	private Typeface typeface							= null;
	private boolean isDeleteMode						= false;
	
	public DatingLikeAdapter(Context context, int resource, int listType) {
		super(context, resource);
		this.context = context;
		this.listType = listType;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		typeface = MatrixUtil.changeFont(context);
	}

	@Override
	public void add(TodayDatingCard object) {
		datingCardArrayList.add(object);
		super.add(object);
	}

	@Override
	public void insert(TodayDatingCard object, int index) {
		datingCardArrayList.add(index, object);
		super.insert(object, index);
	}

	@Override
	public void clear() {
		datingCardArrayList.clear();
		super.clear();
	}

	@Override
	public void remove(TodayDatingCard object) {
		datingCardArrayList.remove(object);
		super.remove(object);
	}
	
	public void setOnDatingCardListener(IHistoryDatingListener listener) {
		this.listener = listener;
	}
	
	@Override
	public TodayDatingCard getItem(int position) {
		return this.datingCardArrayList.get(position);
	}

	@Override
	public int getCount() {
		return datingCardArrayList.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Starts from convertView, but both handled card types replace it with a fresh inflation
		// because they use different layouts; for any other card type the incoming view is
		// returned unchanged.
		View view = convertView;
		
			try {
				
				TodayDatingCard datingCard = this.getItem(position);
				
				if(datingCard.getCardType() == 0) {
					
					view = layoutInflater.inflate(R.layout.view_history_dating_front, null);
					
									
					ImageView imgProfile = (ImageView)view.findViewById(R.id.imgProfile);
					TextView txtNickname = (TextView)view.findViewById(R.id.txtNickname);
					TextView txtDesc1	 = (TextView)view.findViewById(R.id.txtDesc1);
					TextView txtDesc2	 = (TextView)view.findViewById(R.id.txtDesc2);
					ImageView imgMatching = (ImageView)view.findViewById(R.id.imgMatching);
					ImageView imgLike = (ImageView)view.findViewById(R.id.imgLike);
					ImageView imgBan = (ImageView)view.findViewById(R.id.imgBan);
					ImageView imgCheckDelete = (ImageView)view.findViewById(R.id.imgCheckDelete);
					
					// A non-empty d-day string is drawn onto the photo by
					// PicassoOverlayTextLTTransform; an empty one loads the plain photo.
					if(datingCard.getdDay().length() > 0) {
						
						Picasso.with(context)
						.load(Uri.parse(datingCard.getProfileUrl()))
						.fit()
						.transform(new PicassoOverlayTextLTTransform((datingCard.getdDay())))
						.into(imgProfile);
						
					}else {
					
						Picasso.with(context)
						.load(Uri.parse(datingCard.getProfileUrl()))
						.fit()
						.into(imgProfile);
					}
					
					txtNickname.setTypeface(typeface);
					txtNickname.setText(datingCard.getNickName());
					
					
					// Joins two fields with a bare comma; for example, region "Busan" and age "29"
					// give "Busan,29".
					String strDesc = String.format("%s,%s", datingCard.getRegion(), datingCard.getAge());
					txtDesc1.setTypeface(typeface);
					txtDesc1.setText(strDesc);
					
					String strDesc2 = String.format("%s,%s", datingCard.getBody(), datingCard.getBloodType());
					txtDesc2.setTypeface(typeface);
					txtDesc2.setText(strDesc2);
					
					// Matched by exact text against five known states, each with its own icon; any
					// other value hides both the matching and like icons.
					String strMatching = datingCard.getMatchingState();
					
					if(strMatching.equals("진행중")) {
						imgMatching.setImageResource(R.drawable.icon_ongoing);
						imgMatching.setVisibility(View.VISIBLE);
						
					}else if(strMatching.equals("프로필 확인")) {
						imgMatching.setImageResource(R.drawable.icon_profile_open);
						imgMatching.setVisibility(View.VISIBLE);
						
					}else if(strMatching.equals("다시 진행중")) {
						imgMatching.setImageResource(R.drawable.icon_re_ongoing);
						imgMatching.setVisibility(View.VISIBLE);
						
					}else if(strMatching.equals("연결실패")) {
						imgMatching.setImageResource(R.drawable.icon_fail);
						imgMatching.setVisibility(View.VISIBLE);
						
						// Only for TYPE_LIKE_YOU lists does a failed match also show the like
						// icon.
						if(listType == TYPE_LIKE_YOU) {
							imgLike.setImageResource(R.drawable.icon_re_like);
							imgLike.setVisibility(View.VISIBLE);
						}
						
					}else if(strMatching.equals("연결성공")) {
						imgMatching.setImageResource(R.drawable.icon_success);
						imgMatching.setVisibility(View.VISIBLE);
						
					}else {
						
						imgMatching.setImageResource(0);
						imgMatching.setVisibility(View.GONE);
						imgLike.setVisibility(View.GONE);
					}
					
					// State "1" hides the ban icon; any other value, including an empty string,
					// shows it.
					if(datingCard.getState().equals("1")) {
						imgBan.setVisibility(View.GONE);
					}else {
						imgBan.setVisibility(View.VISIBLE);
					}
					
					// The delete marker follows the card's own check flag, so toggling that flag
					// and refreshing redraws the selection.
					if(isDeleteMode()) {

						imgCheckDelete.setVisibility(View.VISIBLE);
						
						if(datingCard.isCheckDelete()) {
							imgCheckDelete.setImageResource(R.drawable.bg_card_delete_check);
						}else {
							imgCheckDelete.setImageResource(R.drawable.bg_card_delete);
						}
						
					}else {
						imgCheckDelete.setVisibility(View.GONE);
					}
					
				}else if(datingCard.getCardType() == 2) {
					
						view = layoutInflater.inflate(R.layout.view_history_dating_more, null);
						TextView txtMore = (TextView)view.findViewById(R.id.txtMore);
						
						txtMore.setTypeface(typeface);
						// ORs the underline bit into the existing paint flags so the other flags
						// stay set.
						txtMore.setPaintFlags(txtMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					}
				
			}catch ( Exception e) {
				
				// A failure while binding is only logged; the view built so far, or the incoming
				// convertView, is returned.
				e.printStackTrace();
			}
		
		return view;
	}


	public boolean isDeleteMode() {
		return isDeleteMode;
	}


	public void setDeleteMode(boolean isDeleteMode) {
		this.isDeleteMode = isDeleteMode;
	}
	
	
	// Counts down the remaining time of timed cards once per second.
	private Runnable remainTimeRunnable = new Runnable() {
		@Override
		public void run() {
			
			try {
				
				// Walks every card but changes only type 3 cards that have a non-empty remaining
				// time.
				for(int i=0; i<datingCardArrayList.size(); i++) {
					
					TodayDatingCard item = datingCardArrayList.get(i);
					
					if(item.getCardType() == 3) {
						
						if(item.getCardRemainTime().length() > 0 ) {
							
							int reaminTime = Integer.valueOf(item.getCardRemainTime());
							
							reaminTime = reaminTime - 1;
							
							// Clamps at zero: a card at "1" goes to "0", and at "0" the computed
							// -1 is dropped, so the card stays at "0".
							if(reaminTime >= 0) {
								item.setCardRemainTime(String.valueOf(reaminTime));
							}
						}
					}
				}
				
				// One refresh after the whole pass rather than one per card.
				notifyDataSetChanged();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// Reposted in finally so that a bad value, such as a non-numeric time that throws,
				// does not stop later ticks; new Handler() binds to the calling thread's Looper.
				new Handler().postDelayed(remainTimeRunnable, 1000);
			}
			
		}
	};
}
