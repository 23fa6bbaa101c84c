/*
 * Renders TodayDatingCard entries in a grid, using a front layout for each open card and a back
 * layout for the rest. The front shows a Picasso-loaded profile image, a day label, a nickname and
 * an optional matching-state label. Both layouts show a ban marker and, in delete mode, a check
 * mark showing whether the card is marked for deletion. Cards live in a private list kept in step
 * with the ArrayAdapter's storage through add, insert and clear. Delete mode is a flag the caller
 * toggles before refreshing the grid.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.TodayDatingCard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridProfileAdapter extends ArrayAdapter<TodayDatingCard> {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Source for getCount, getItem and getView.
     */
    private ArrayList<TodayDatingCard> adList = null;
    private Typeface typeface = null;
    /**
     * Read during getView, so a change appears only after the grid redraws its cells.
     */
    private boolean isDeleteMode = false;

    public GridProfileAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.adList = new ArrayList<>();
        this.typeface = MatrixUtil.changeFont(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void add(@Nullable TodayDatingCard object) {
        adList.add(object);
        // The super call notifies the grid after the private list already holds the card.
        super.add(object);
    }

    @Override
    public void insert(@Nullable TodayDatingCard object, int index) {
        adList.add(index, object);
        super.insert(object, index);
    }

    @Override
    public void clear() {
        adList.clear();
        super.clear();
    }

    @Override
    public int getCount() {
        return adList.size();
    }

    @Nullable
    @Override
    public TodayDatingCard getItem(int position) {
        return adList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Read straight from the private list, the same as getItem.
        TodayDatingCard datingCard = adList.get(position);

        // The layout is chosen per card, and a new view is inflated on each call, so a front cell
        // is never reused for a back card or the reverse.
        if (datingCard.isOpen()) {
            convertView = inflater.inflate(R.layout.view_grid_dating_front, null);
            ImageView imgProfile = convertView.findViewById(R.id.imgProfile);
            TextView txtDate = convertView.findViewById(R.id.txtDate);
            TextView txtStatus = convertView.findViewById(R.id.txtStatus);
            TextView txtContent = convertView.findViewById(R.id.txtNickname);
            ImageView imgBan = convertView.findViewById(R.id.imgBan);
            ImageView imgCheckDelete = convertView.findViewById(R.id.imgCheckDelete);

            txtDate.setTypeface(typeface);
            txtContent.setTypeface(typeface);

            // The placeholder shows until the profile image arrives; fit() sizes the image to the
            // ImageView.
            Picasso.with(context)
                    .load(Uri.parse(datingCard.getProfileUrl()))
                    .placeholder(R.drawable.bg_s_card_on_profile)
                    .fit()
                    .into(imgProfile);

            txtDate.setText(datingCard.getdDay());
            txtContent.setText(datingCard.getNickName());

            // An empty matching state removes the label from the layout; any other text is shown
            // in the shared font.
            if (datingCard.getMatchingState().length() > 0) {
                txtStatus.setVisibility(View.VISIBLE);
                txtStatus.setTypeface(typeface);
                txtStatus.setText(datingCard.getMatchingState());
            } else {
                txtStatus.setVisibility(View.GONE);
            }

            // Only a state of "1" hides the ban marker; every other state shows it.
            if (datingCard.getState().equals("1")) {
                imgBan.setVisibility(View.GONE);
            } else {
                imgBan.setVisibility(View.VISIBLE);
            }

            // In delete mode the check image reflects the card's own mark, e.g. a card with
            // isCheckDelete true gets the checked drawable; outside delete mode the image is
            // removed from the layout.
            if (isDeleteMode()) {
                imgCheckDelete.setVisibility(View.VISIBLE);

                if (datingCard.isCheckDelete()) {
                    imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete_check);
                } else {
                    imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete);
                }
            } else {
                imgCheckDelete.setVisibility(View.GONE);
            }
        } else {
            // A closed card shows only the back layout, which still carries the ban and delete
            // markers under the same rules as the front.
            convertView = inflater.inflate(R.layout.view_grid_dating_back, null);
            ImageView imgBan = convertView.findViewById(R.id.imgBan);
            ImageView imgCheckDelete = convertView.findViewById(R.id.imgCheckDelete);

            if (datingCard.getState().equals("1")) {
                imgBan.setVisibility(View.GONE);
            } else {
                imgBan.setVisibility(View.VISIBLE);
            }

            if (isDeleteMode()) {
                imgCheckDelete.setVisibility(View.VISIBLE);

                if (datingCard.isCheckDelete()) {
                    imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete_check);
                } else {
                    imgCheckDelete.setImageResource(R.drawable.bg_s_card_delete);
                }
            } else {
                imgCheckDelete.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        // The caller must refresh the adapter afterwards for existing cells to show the new mode.
        isDeleteMode = deleteMode;
    }
}
