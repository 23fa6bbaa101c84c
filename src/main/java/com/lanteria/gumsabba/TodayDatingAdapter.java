/*
 * Feeds a list view with dating cards, inflating one of six layouts per card by its card type and
 * filling profile, badge and countdown views from the card's fields. Cards live in the adapter's
 * own list. add, insert and clear keep that list in step with ArrayAdapter's storage, and getItem
 * and getCount read from it. A Handler runnable started in the constructor ticks once a second: it
 * lowers the remaining-seconds string of each title card and redraws the list, and once a title
 * card's count would go below zero it tells the registered listener and posts no further tick.
 * stopRemainTime cancels the pending tick.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TodayDatingAdapter extends ArrayAdapter<TodayDatingCard> {

    private Context context = null;
    /**
     * The list that getView and the countdown read; cards must be changed through add, insert or
     * clear so this list matches ArrayAdapter's copy.
     */
    private ArrayList<TodayDatingCard> datingCardArrayList = new ArrayList<TodayDatingCard>();
    private LayoutInflater layoutInflater = null;
    private ITodayDatingListener todayDatingListener = null;
    private Typeface typeface = null;
    // Posts every countdown tick, so that stopRemainTime can take the next one back
    private final Handler handler = new Handler();

	public TodayDatingAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once and reused for every TextView that getView fills.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "font/NanumGothic.otf");
        // Starts the one-second countdown as soon as the adapter exists. The handler binds to
        // the current thread's Looper, so the adapter must be built on a thread that has one.
        handler.postDelayed(remainTimeRunnable, 1000);
  
	    LruCache _cache = new LruCache(this.context);
	    new Picasso.Builder(this.context).memoryCache(_cache).build().shutdown();
	    
	    _cache.clear();
	}
	
	@Override
	public void add(TodayDatingCard object) {
		// Adds to both lists so they stay the same length; ArrayAdapter's add also notifies
		// observers unless setNotifyOnChange(false) was called.
		datingCardArrayList.add(object);
		super.add(object);
	}
	
	@Override
	public void insert(TodayDatingCard object, int index) {
	    // Uses the same index in both lists; an index outside 0..size throws from the ArrayList
	    // before ArrayAdapter is touched.
	    datingCardArrayList.add(index, object);
	    super.insert(object, index);
	}
	
	@Override
	public void clear() {
	    datingCardArrayList.clear();
		super.clear();
	}
	
	/**
	 * Only the countdown calls this listener, and only when it is non-null, so without one an
	 * expired timer goes unreported.
	 */
	public void setOnDatingCardListener(ITodayDatingListener listener) {
	    todayDatingListener = listener;
	}

	// Ends the countdown for good when the list's view goes away
	public void stopRemainTime() {
	    handler.removeCallbacks(remainTimeRunnable);
	}
	
	@Override
	public TodayDatingCard getItem(int position) {
		// Reads the adapter's own list, so a position outside 0..getCount()-1 throws.
		return (TodayDatingCard)datingCardArrayList.get(position);
	}

	@Override
	public int getCount() {
		return datingCardArrayList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id moves to another card after an insert or clear.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts from convertView, which is returned unchanged when the card type matches no
		// branch; each matching branch inflates a new view instead.
		View viewCard = convertView;
		
		// Any exception is printed, and the view built so far, possibly only partly filled, is
		// returned.
		try {
		
			TodayDatingCard datingCard = (TodayDatingCard)getItem(position);
	
	        if (datingCard.getCardType() ==  TodayDatingCard.CARD_FRONT) {
	            viewCard = layoutInflater.inflate(R.layout.view_today_dating_front, null);

	            ImageView imgCard = (ImageView)viewCard.findViewById(R.id.imgProfile);
	            TextView txtNick = (TextView) viewCard.findViewById(R.id.txtNickname);
	            TextView txtSystem = (TextView) viewCard.findViewById(R.id.txtDesc1);
	            TextView txtSub = (TextView) viewCard.findViewById(R.id.txtDesc2);
	            ImageView imgPopular = (ImageView)viewCard.findViewById(R.id.imgPopular);
	            ImageView imgLike = (ImageView)viewCard.findViewById(R.id.imgLike);
	            ImageView imgNoChoice = (ImageView)viewCard.findViewById(R.id.imgNoChoice);
                
	            // A non-empty dDay is handed to PicassoOverlayTextLTTransform for the profile
	            // image; an empty dDay loads the image without a transform.
	            if (datingCard.getdDay().length() > 0) {
	                String dDay = datingCard.getdDay();

	                Picasso.with(context)
                    .load(Uri.parse(datingCard.getProfileUrl()))
                    .fit()
                    .transform(new PicassoOverlayTextLTTransform(dDay))
                    .into(imgCard);

	            } else {

	                Picasso.with(context)
                    .load(Uri.parse(datingCard.getProfileUrl()))
                    .fit()
                    .into(imgCard);
	            }
                
                txtNick.setTypeface(typeface);
	            txtNick.setText(datingCard.getNickName());
	            
	            // Joined with a bare comma, e.g. region "Seoul" and age "25" show as "Seoul,25".
	            String systemInfo = String.format("%s,%s", datingCard.getRegion(),datingCard.getAge());
	            txtSystem.setTypeface(typeface);
	            txtSystem.setText(systemInfo);
	            String subInfo = String.format("%s,%s",datingCard.getBody(),datingCard.getBloodType());
	            txtSub.setTypeface(typeface);
	            txtSub.setText(subInfo);
                
                // GRADE_ACLASS and GRADE_BCLASS each get their own icon; GRADE_NONE, GRADE_CCLASS
                // and any other value hide the badge.
                switch (datingCard.getGrade()) {
                case TodayDatingCard.GRADE_ACLASS:
                    imgPopular.setImageResource(R.drawable.icon_popularity);
                    imgPopular.setVisibility(View.VISIBLE);
                    break;
                case TodayDatingCard.GRADE_BCLASS:
                    imgPopular.setImageResource(R.drawable.icon_charm);
                    imgPopular.setVisibility(View.VISIBLE);
                    break;
                default:
                    imgPopular.setVisibility(View.GONE);
                    break;
                }
                
                // LIKE_ONCE and LIKE_AGAIN pick different icons; any other value hides the like
                // marker.
                switch (datingCard.getLikeType()) {
                case TodayDatingCard.LIKE_ONCE:
                    imgLike.setImageResource(R.drawable.icon_like);
                    imgLike.setVisibility(View.VISIBLE);
                    break;
                case TodayDatingCard.LIKE_AGAIN:
                    imgLike.setImageResource(R.drawable.icon_re_like);
                    imgLike.setVisibility(View.VISIBLE);
                    break;
                default:
                    imgLike.setVisibility(View.GONE);
                    break;
                }
                
                // Hidden cards show the imgNoChoice marker, and all others remove it.
                if (datingCard.isHide()) {
                    imgNoChoice.setVisibility(View.VISIBLE);
                } else {
                    imgNoChoice.setVisibility(View.GONE);
                }
                
	        } else if (datingCard.getCardType() == TodayDatingCard.CARD_BACK) {
	            viewCard = layoutInflater.inflate(R.layout.view_today_dating_back, null);
	            RelativeLayout layout = (RelativeLayout)viewCard.findViewById(R.id.layoutCard);
	            TextView txtContent = (TextView) viewCard.findViewById(R.id.txtContent);
                txtContent.setTypeface(typeface);
                // A back card shows its dDay field as its whole text.
                txtContent.setText(datingCard.getdDay());
	        } else if (datingCard.getCardType() == TodayDatingCard.CARD_MORE) {
	            viewCard = layoutInflater.inflate(R.layout.view_today_dating_more, null);
	            RelativeLayout layout = (RelativeLayout)viewCard.findViewById(R.id.layoutCard);
	        } else if (datingCard.getCardType() == TodayDatingCard.CARD_BAN) {
	            viewCard = layoutInflater.inflate(R.layout.view_today_dating_ban, null);
	            RelativeLayout layout = (RelativeLayout)viewCard.findViewById(R.id.layoutCard);
	        } else if (datingCard.getCardType() == TodayDatingCard.CARD_TITLE) {
	            viewCard = layoutInflater.inflate(R.layout.view_today_dating_title, null);
	            RelativeLayout layout = (RelativeLayout)viewCard.findViewById(R.id.layoutCard);

	            TextView txtTitle = (TextView) viewCard.findViewById(R.id.txtListTitle);
	            TextView txtRemainTime = (TextView) viewCard.findViewById(R.id.txtRemainTime);
                txtTitle.setTypeface(typeface);
	            txtTitle.setText(datingCard.getCardTitle());
	            
	            // The countdown keeps this string as whole seconds, so each redraw after a tick
	            // shows the new value. A non-numeric string throws in Integer.valueOf and ends up
	            // in the catch.
	            if (datingCard.getCardRemainTime().length() > 0) {
    	            String remainTimeText = MatrixUtil.getTimeFromSeconds(Integer.valueOf(datingCard.getCardRemainTime()));
                    txtRemainTime.setTypeface(typeface);
    	            txtRemainTime.setText(remainTimeText);
	            }
	        } else if (datingCard.getCardType() == TodayDatingCard.CARD_LINE) {
	            // The line layout is inflated with no card data bound to it.
	            viewCard = layoutInflater.inflate(R.layout.view_today_dating_line, null);
	            
	        }
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
		return viewCard;
	}

    // Counts down the remaining seconds of title cards once a second until one runs out
    private Runnable remainTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Set when any title card has run out; in finally it decides whether another tick is
            // posted.
            boolean noTimer = false;
            try {
                for(int idx=0;idx<datingCardArrayList.size();idx++) {
                    TodayDatingCard datingCard = (TodayDatingCard)datingCardArrayList.get(idx);
                    if (datingCard.getCardType() == TodayDatingCard.CARD_TITLE) {
                        if (datingCard.getCardRemainTime().length() > 0) {
                            // Example: "2" becomes "1", then "0" on the next tick; on the tick
                            // after that, -1 fires the listener and the card stays at "0".
                            int remainSecond = Integer.valueOf(datingCard.getCardRemainTime());
                            --remainSecond;
                            if(remainSecond<0) {
                                noTimer = true;
                                // Fires once for each expired title card in this pass.
                                if (todayDatingListener !=null) {
                                    todayDatingListener.onTodayDatingTimeOver();
                                }
                                // Skips the store, so an expired card keeps "0"; other title cards
                                // in the same pass still count down.
                                continue;
                            }
                            datingCard.setCardRemainTime(String.valueOf(remainSecond));
                        }
                    }
                }
                // Redraws every row so title cards show their new seconds; skipped when the loop
                // throws.
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Reposting in finally keeps the tick going even after an exception, e.g. a
                // non-numeric remain time; only an expired card stops it.
                if (!noTimer) {
                    handler.postDelayed(remainTimeRunnable, 1000);
                }
            }
        }
    };
}
