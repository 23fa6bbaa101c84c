/*
 * Shows a list of dating cards of several kinds, keeping its own copy of the cards that getItem
 * and getCount read, and runs a once-a-second countdown on the title cards. add, insert and clear
 * change that copy and the superclass's list together, so the two stay the same size and order.
 * getView inflates a new layout for each card type on every call and fills it from the card. The
 * constructor starts the countdown. It stops when any title card runs out, after telling the
 * listener, or when stopRemainTime is called.
 */
package com.lanteria.gumsabba.adapter;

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

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.ITodayDatingListener;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PicassoOverlayTextLTTransform;
import com.lanteria.gumsabba.util.TodayDatingCard;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TodayDatingAdapter extends ArrayAdapter<TodayDatingCard> {
	private Context context = null;
	private ArrayList<TodayDatingCard> datingCardArrayList = new ArrayList<TodayDatingCard>();
	private LayoutInflater layoutInflater = null;
	private ITodayDatingListener listener = null;
	private Typeface typeface = null;
	// Posts every countdown tick, so that stopRemainTime can take the next one back
	private final Handler handler = new Handler();
	// Counts down the remaining seconds of the title cards once per second until one runs out
	private Runnable remainTimeRunnable = new Runnable() {
        @Override
        public void run() {
        	boolean isTimeOver = false;
        	try {
	        	for ( int i=0; i<datingCardArrayList.size(); i++ ) {
	        		TodayDatingCard todayDatingCard = datingCardArrayList.get( i );
	        		// Only title cards (type 3) count down; every other type is left as it is.
	        		if ( todayDatingCard.getCardType() != 3 ) continue;
	        		// An empty remaining time is skipped, so such a card never runs out.
	        		if ( todayDatingCard.getCardRemainTime().length() > 0 ) {
	        			// A value that is not a number throws here. The catch below then skips the
	        			// rest of the cards and the redraw for this tick, but the finally block
	        			// still posts the next tick.
	        			int nRemainTime = Integer.parseInt( todayDatingCard.getCardRemainTime() );
	        			nRemainTime -= 1;
	        			// The stored value is lowered and saved until it would drop below zero.
	        			// For example, "1" becomes "0" and is shown for one second, and on the
	        			// next tick it would be -1, so the card runs out and keeps its "0".
	        			if ( nRemainTime < 0 ) {
	        				// The listener is told once for each card that runs out in this tick.
	        				if ( listener != null ) listener.onTodayDatingTimeOver();
	        				isTimeOver = true;
	        				continue;
	        			}
	        			todayDatingCard.setCardRemainTime( String.valueOf( nRemainTime ) );
	        		}
	        	}
	        	// Redraws the list so getView reads the lowered times again.
	        	notifyDataSetChanged();
        	}
        	catch( Exception e ) {
        		e.printStackTrace();
        	} finally {
        		// Once any card has run out, no more ticks are posted, and the countdown ends for
        		// every card. Only the constructor posts it again.
        		if ( !isTimeOver ) {
        			handler.postDelayed( remainTimeRunnable, 1000 );
        		}
        	}
        }
    };
	/**
	 * The typeface is loaded from the assets once and shared by every text view this adapter
	 * fills. The first tick runs one second after construction.
	 */
	public TodayDatingAdapter( Context ctx, int layout ) {
		super( ctx, layout );
		context = ctx;
		layoutInflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		typeface = Typeface.createFromAsset( ctx.getAssets(), "font/NanumGothic.otf" );
		handler.postDelayed( remainTimeRunnable, 1000 );
		
		LruCache lruCache = new LruCache( ctx );
		Picasso.Builder builder = new Picasso.Builder( ctx );
		builder.memoryCache( lruCache );
		builder.build().shutdown();
        lruCache.clear();
	}
	
	/**
	 * Adding to the local copy first keeps getItem and getCount in step with the superclass, whose
	 * add also notifies the list.
	 */
	@Override
	public void add( TodayDatingCard object ) {
		datingCardArrayList.add( object );
		super.add( object );
	}
	@Override
	public void insert( TodayDatingCard object, int index ) {
		datingCardArrayList.add( index, object );
		super.insert( object, index );
	}
	@Override
	public void clear() {
		datingCardArrayList.clear();
		super.clear();
	}
	public void setOnDatingCardListener( ITodayDatingListener listener ) {
		this.listener = listener;
	}
	// Ends the countdown for good when the list's view goes away
	public void stopRemainTime() {
		handler.removeCallbacks( remainTimeRunnable );
	}
	
	/**
	 * Reads the local copy, so a position outside it throws IndexOutOfBoundsException.
	 */
	@Override
	public TodayDatingCard getItem( int position ) {
		return datingCardArrayList.get( position );
	}
	
	/**
	 * The id is just the position, so it changes when cards are inserted or cleared.
	 */
	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	@Override
	public int getCount() {
		return datingCardArrayList.size();
	}
	
	@Override
	public View getView( final int position, View convertView, ViewGroup parent ) {
		try {
			TodayDatingCard todayDatingCard = getItem( position );
			if ( todayDatingCard.getCardType() == 0 ) {
				convertView =layoutInflater.inflate( R.layout.view_today_dating_front, null );
				ImageView profileImg = (ImageView)convertView.findViewById( R.id.imgProfile );
				TextView nicknameText = (TextView)convertView.findViewById( R.id.txtNickname );
				TextView desc1Text = (TextView)convertView.findViewById( R.id.txtDesc1 );
				TextView desc2Text = (TextView)convertView.findViewById( R.id.txtDesc2 );
				ImageView popularityImg = (ImageView)convertView.findViewById( R.id.imgPopular );
				ImageView likeImg = (ImageView)convertView.findViewById( R.id.imgLike );
				ImageView noChoiceImg = (ImageView)convertView.findViewById( R.id.imgNoChoice );
				// When the card has a non-empty dDay string, that text is drawn over the top-left
				// of the profile image by the transform. Otherwise the image is only fitted to the
				// view.
				if ( todayDatingCard.getdDay().length() > 0 ) {
					String strKey = todayDatingCard.getdDay();
					Picasso.with( context )
						   .load( Uri.parse( todayDatingCard.getProfileUrl() ) )
						   .fit().transform( new PicassoOverlayTextLTTransform( strKey ) )
						   .into( profileImg );
				} else {
					Picasso.with( context )
						   .load( Uri.parse( todayDatingCard.getProfileUrl() ) )
						   .fit()
						   .into( profileImg );
				}
				nicknameText.setTypeface( typeface );
				nicknameText.setText( todayDatingCard.getNickName() );
				
				// Joins region and age with a comma, so region "A" and age 25 give "A,25"; the
				// body type and blood type line below is built the same way.
				String region = String.format( "%s,%s", todayDatingCard.getRegion(), todayDatingCard.getAge() );
				desc1Text.setTypeface( typeface );
				desc1Text.setText( region );
				String condition = String.format( "%s,%s", todayDatingCard.getBody(), todayDatingCard.getBloodType() );
				desc2Text.setTypeface( typeface );
				desc2Text.setText( condition );
				
				// Grade 1 shows the popularity icon and grade 2 the charm icon; any other grade
				// hides the icon.
				switch( todayDatingCard.getGrade() ) {
				case 1:
					popularityImg.setImageResource( R.drawable.icon_popularity );
					popularityImg.setVisibility( View.VISIBLE );
					break;
				case 2:
					popularityImg.setImageResource( R.drawable.icon_charm );
					popularityImg.setVisibility( View.VISIBLE );
					break;
				default:
					popularityImg.setVisibility( View.GONE );
					break;
				}
				// Like type 1 shows the like icon and like type 2 the re-like icon; any other type
				// hides it.
				switch( todayDatingCard.getLikeType() ) {
				case 1:
					likeImg.setImageResource( R.drawable.icon_like );
					likeImg.setVisibility( View.VISIBLE );
					break;
				case 2:
					likeImg.setImageResource( R.drawable.icon_re_like );
					likeImg.setVisibility( View.VISIBLE );
					break;
				default:
					likeImg.setVisibility( View.GONE );
					break;
				}
				if ( todayDatingCard.isHide() ) noChoiceImg.setVisibility( View.VISIBLE );
				else noChoiceImg.setVisibility( View.GONE );
			} else if ( todayDatingCard.getCardType() == 1 ) {
				convertView =layoutInflater.inflate( R.layout.view_today_dating_back, null );
				RelativeLayout cardLayout = (RelativeLayout)convertView.findViewById( R.id.layoutCard );
				TextView contentText = (TextView)convertView.findViewById( R.id.txtContent );
				contentText.setTypeface( typeface );
				// The back of a card shows its dDay text.
				contentText.setText( todayDatingCard.getdDay() );
			} else if ( todayDatingCard.getCardType() == 2 ) {
				convertView =layoutInflater.inflate( R.layout.view_today_dating_more, null );
				RelativeLayout cardLayout = (RelativeLayout)convertView.findViewById( R.id.layoutCard );
			} else if ( todayDatingCard.getCardType() == 5 ) {
				convertView =layoutInflater.inflate( R.layout.view_today_dating_ban, null );
				RelativeLayout cardLayout = (RelativeLayout)convertView.findViewById( R.id.layoutCard );
			} else if ( todayDatingCard.getCardType() == 3 ) {
				convertView =layoutInflater.inflate( R.layout.view_today_dating_title, null );
				RelativeLayout cardLayout = (RelativeLayout)convertView.findViewById( R.id.layoutCard );
				TextView titleText = (TextView)convertView.findViewById( R.id.txtListTitle );
				TextView remainTimeText = (TextView)convertView.findViewById( R.id.txtRemainTime );
				titleText.setTypeface( typeface );
				titleText.setText( todayDatingCard.getCardTitle() );
				// With an empty remaining time, the time text is left as the layout inflates it.
				if ( todayDatingCard.getCardRemainTime().length() > 0 ) {
					String remainTime = MatrixUtil.getTimeFromSeconds( Integer.parseInt( todayDatingCard.getCardRemainTime() ) );
					remainTimeText.setTypeface( typeface );
					remainTimeText.setText( remainTime );
				}
			} else if ( todayDatingCard.getCardType() == 4 ) {
				convertView =layoutInflater.inflate( R.layout.view_today_dating_line, null );
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return convertView;
	}
}
