/*
 * Shows dating cards in one of two list types. It keeps a private ArrayList in step with the
 * ArrayAdapter's own list, and getItem and getCount read only the private copy. getView builds a
 * profile row for card type 0 and a "more" row for card type 2. Badges on the profile row come
 * from the card's matching state, its report state and the adapter's delete mode. A Runnable
 * counts down the remaining time of type-3 cards once a second, refreshes the list and reposts
 * itself, so once it has run it keeps running.
 */
package com.lanteria.gumsabba;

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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows for both list types come from this one class; listType changes only the like icon shown for
 * a failed match.
 */
public class DatingLikeAdapter extends ArrayAdapter<TodayDatingCard> {

    private Context context = null;
    /**
     * Compared only with TYPE_LIKE_YOU, in getView.
     */
    private int listType = 0;
    /**
     * Private copy of the superclass list. add, insert, clear and remove change both lists in the
     * same order, and getItem and getCount read only this one.
     */
    private ArrayList<TodayDatingCard> datingCardArrayList = new ArrayList<TodayDatingCard>();
    private LayoutInflater layoutInflater = null;
    private IHistoryDatingListener listener = null;
    private Typeface typeface = null;

    /**
     * Read on every bind of a profile row. setDeleteMode does not notify, so rows show the change
     * only after the caller refreshes the list.
     */
    private boolean isDeleteMode = false;

    public static final int TYPE_LIKE_YOU = 1;
    public static final int TYPE_LIKE_ME = 2;

    public DatingLikeAdapter(Context context, int layout, int listType){
        super(context, layout);
        this.context = context;
        this.listType = listType;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = MatrixUtil.changeFont(context);
    }//end method

    @Override
    public void add(TodayDatingCard datingCard) {
        // The private list is updated first because the superclass add notifies observers, and the
        // refresh that follows reads getCount from the private copy.
        datingCardArrayList.add(datingCard);
        super.add(datingCard);
    }

    @Override
    public void insert(TodayDatingCard object, int index) {
        // index must be between 0 and the current size. Both lists get the item at the same index
        // so positions stay aligned.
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
        // Removes the first equal card from each list and does nothing if the card is absent.
        datingCardArrayList.remove(object);
        super.remove(object);
    }//end method

    public void setOnDatingCardListener(IHistoryDatingListener listener){
        this.listener = listener;
    }//end method

    @Override
    public TodayDatingCard getItem(int position) {
        // Reads the private copy, so a position outside 0 to size minus 1 throws
        // IndexOutOfBoundsException, which getView catches.
        return datingCardArrayList.get(position);
    }

    @Override
    public int getCount() {
        return datingCardArrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        try{
            // Any exception while binding, such as a null field on the card, is caught below and
            // printed, and the view as built so far is returned.
            final TodayDatingCard card = getItem(position);
            // 0: profile card
            if(card.getCardType() == 0){
                // A new row is inflated on every call with no parent, so convertView is not reused
                // for card types 0 and 2.
                resultView = layoutInflater.inflate(R.layout.view_history_dating_front, null);

                ImageView imgProfile = (ImageView) resultView.findViewById(R.id.imgProfile);
                TextView txtNickname = (TextView) resultView.findViewById(R.id.txtNickname);
                TextView txtDesc1 = (TextView) resultView.findViewById(R.id.txtDesc1);
                TextView txtDesc2 = (TextView) resultView.findViewById(R.id.txtDesc2);
                ImageView imgMatching = (ImageView) resultView.findViewById(R.id.imgMatching);
                ImageView imgLike = (ImageView) resultView.findViewById(R.id.imgLike);
                ImageView imgBan = (ImageView) resultView.findViewById(R.id.imgBan);
                ImageView imgCheckDelete = (ImageView) resultView.findViewById(R.id.imgCheckDelete);

                // A non-empty d-day string is drawn over the photo by
                // PicassoOverlayTextLTTransform, and an empty one loads the plain photo. fit()
                // scales the load to the ImageView's size.
                if(card.getdDay().length() > 0){
                    Picasso.with(context)
                            .load(Uri.parse(card.getProfileUrl()))
                            .fit()
                            .transform(new PicassoOverlayTextLTTransform(card.getdDay()))
                            .into(imgProfile);
                }else{
                    Picasso.with(context)
                            .load(Uri.parse(card.getProfileUrl()))
                            .fit()
                            .into(imgProfile);
                }//end if

                txtNickname.setTypeface(typeface);
                txtNickname.setText(card.getNickName());

                // Joins the two values with a comma and no space, so region "A" and age 25 give
                // "A,25".
                String des1 = String.format("%s,%s", card.getRegion(), card.getAge());
                txtDesc1.setTypeface(typeface);
                txtDesc1.setText(des1);

                String des2 = String.format("%s,%s", card.getBody(), card.getBloodType());
                txtDesc2.setTypeface(typeface);
                txtDesc2.setText(des2);

                //진행상태
                if(card.getMatchingState().equals("진행중")){
                    imgMatching.setImageResource(R.drawable.icon_ongoing);
                    imgMatching.setVisibility(View.VISIBLE);
                }else if(card.getMatchingState().equals("프로필 확인")){
                    imgMatching.setImageResource(R.drawable.icon_profile_open);
                    imgMatching.setVisibility(View.VISIBLE);
                }else if(card.getMatchingState().equals("다시 진행중")){
                    imgMatching.setImageResource(R.drawable.icon_re_ongoing);
                    imgMatching.setVisibility(View.VISIBLE);
                }else if(card.getMatchingState().equals("연결실패")){
                    imgMatching.setImageResource(R.drawable.icon_fail);
                    imgMatching.setVisibility(View.VISIBLE);
                    // The re-like icon appears only for a failed match in a TYPE_LIKE_YOU list.
                    // The other recognised states leave imgLike as the layout sets it.
                    if(listType == TYPE_LIKE_YOU){
                        imgLike.setImageResource(R.drawable.icon_re_like);
                        imgLike.setVisibility(View.VISIBLE);
                    }//end if
                }else if(card.getMatchingState().equals("연결성공")){
                    imgMatching.setImageResource(R.drawable.icon_success);
                    imgMatching.setVisibility(View.VISIBLE);
                }else{
                    // Any unrecognised state clears and hides the matching badge and also hides
                    // the like icon.
                    imgMatching.setImageResource(0);
                    imgMatching.setVisibility(View.GONE);
                    imgLike.setVisibility(View.GONE);
                }//end if

                //신고 유무
                if(card.getState().equals("1") == true){
                    // A state of "1" hides the report badge, and any other value shows it.
                    imgBan.setVisibility(View.GONE);
                }else{
                    imgBan.setVisibility(View.VISIBLE);
                }//end if

                //삭제 버튼
                if(isDeleteMode()){
                    // The check box shows only in delete mode, and its image follows the card's
                    // own isCheckDelete flag.
                    imgCheckDelete.setVisibility(View.VISIBLE);

                    if(card.isCheckDelete() == true){
                        imgCheckDelete.setImageResource(R.drawable.bg_card_delete_check);
                    }else{
                        imgCheckDelete.setImageResource(R.drawable.bg_card_delete);
                    }
                }else{
                    imgCheckDelete.setVisibility(View.GONE);
                }//end if

            // 2: "more" card
            }else if(card.getCardType() == 2){
                // The "more" row has only its label. The underline flag is ORed in so the text
                // view keeps its other paint flags.
                resultView = layoutInflater.inflate(R.layout.view_history_dating_more, null);

                TextView txtMore = (TextView) resultView.findViewById(R.id.txtMore);
                txtMore.setTypeface(typeface);
                txtMore.setPaintFlags(txtMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            }//end if
        }catch(Exception e){
            e.printStackTrace();
        }//end try catch

        // For card types other than 0 and 2 this returns convertView as it was passed in, which
        // may be null.
        return resultView;
    }//end method

    // Counts down the remaining time of type-3 cards once per second
    private Runnable remainTimeRunnable = new Runnable() {

        // Only type-3 cards with a non-empty time are changed. The time is parsed, lowered by one
        // and stopped at zero, so "2" becomes "1", then "0", then stays "0".
        public void run() {
            try{
                for(int i=0; i<datingCardArrayList.size(); i++){
                    TodayDatingCard mCard = datingCardArrayList.get(i);
                    if(mCard.getCardType() == 3){
                        if(mCard.getCardRemainTime().length() > 0){
                            // A non-numeric time throws NumberFormatException. The catch ends this
                            // tick early, so later cards are skipped and no refresh happens until
                            // the next run.
                            int remainTime = Integer.valueOf(mCard.getCardRemainTime());
                            if(remainTime-1 >= 0){
                                mCard.setCardRemainTime(String.valueOf(remainTime-1));
                            }//end if
                        }//end if
                    }//end if
                }//end for
                // The list is refreshed once per tick, after every card has been updated.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                // The repost sits in finally so the countdown survives an exception. new Handler()
                // binds to the calling thread's Looper, so run must execute on a thread that has
                // one.
                Handler handler = new Handler();
                handler.postDelayed(remainTimeRunnable, 1000);
            }//end try catch finally
        }//end method
    };//end runnable

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDeleteMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;
    }

}//end class
