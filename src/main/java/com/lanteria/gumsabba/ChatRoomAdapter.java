/*
 * Backs the chat room list. It keeps its own roomList next to ArrayAdapter's storage: add, insert
 * and clear update both, while getCount and getItem read only roomList. getView reuses row views
 * through a ChatRoomViewHolder kept in each view's tag and loads the profile photo with Picasso,
 * fitted and cut to a circle. It then shows each row either as its description block or as a
 * leave-check icon, depending on the isDelete flag. That flag is read only at bind time, so
 * callers must call notifyDataSetChanged after setDeleteMode for rows to redraw.
 */
package com.lanteria.gumsabba;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatRoomAdapter extends ArrayAdapter<ChatRoomItem> {

	/**
	 * The list that getCount and getItem read, so any change must go through the overridden add,
	 * insert or clear to stay visible.
	 */
	private ArrayList<ChatRoomItem> roomList = new ArrayList<ChatRoomItem>();
	private LayoutInflater minflater;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ChatRoomViewHolder viewHolder = null;
	private Context context = null;
	private boolean isDelete = false;
	private Typeface typeface = null;

	public ChatRoomAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		this.context = context;
		minflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Loaded once and applied to every text view bound in getView.
		typeface = MatrixUtil.changeFont(context);
	}

	@Override
	public void add(ChatRoomItem object) {
		roomList.add(object);
		super.add(object);
	}

	@Override
	public void insert(ChatRoomItem object, int index) {
		roomList.add(index, object);
		super.insert(object, index);
	}

	@Override
	public void clear() {
		roomList.clear();
		super.clear();
	}

	@Override
	public int getCount() {
		return this.roomList.size();
	}

	public void setDeleteMode(boolean delete){
		this.isDelete = delete;		
	}

	public boolean isDeleteMode(){
		return this.isDelete;
	}

	@Override
	public ChatRoomItem getItem(int index) {
		return this.roomList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A null convertView means a new row must be inflated and its views looked up once. A
		// recycled row brings its holder back from the tag.
		if (v == null) {
			v = minflater.inflate(R.layout.list_chatting_room, null);

			viewHolder = new ChatRoomViewHolder();
			viewHolder.layoutChatRoom = (RelativeLayout) v.findViewById(R.id.layout_chatRoom);
			viewHolder.layoutDes = (LinearLayout) v.findViewById(R.id.layoutDes);
			viewHolder.imgProfile = (ImageView) v.findViewById(R.id.imgProfile);
			viewHolder.txtNickname = (TextView) v.findViewById(R.id.txtUserNick);
			viewHolder.txtUserAge = (TextView) v.findViewById(R.id.txtUserAge);
			viewHolder.txtDateLine = (TextView) v.findViewById(R.id.txtDateLine);
			viewHolder.txtLastComment = (TextView) v.findViewById(R.id.txtLastComment);
			viewHolder.txtUnread = (TextView) v.findViewById(R.id.txtUnread);
			viewHolder.btnDelete = (ImageView) v.findViewById(R.id.btnDelete);


			v.setTag(viewHolder);

		} else {
			viewHolder = (ChatRoomViewHolder)v.getTag();
		}

		ChatRoomItem roomItem = getItem(position);

		// fit() sizes the image to the ImageView. Loading into a recycled ImageView replaces any
		// earlier request on it, so an old photo does not land in a reused row.
		Picasso.with(context).load(Uri.parse(roomItem.getProfileWebUrl())).fit().transform(new PicassoCircleTransform()).into(viewHolder.imgProfile);
		viewHolder.txtNickname.setTypeface(typeface);
		viewHolder.txtNickname.setText(roomItem.getNickName());

		String userAge = String.format("(%s)", roomItem.getAge());

		viewHolder.txtUserAge.setTypeface(typeface);
		viewHolder.txtUserAge.setText(userAge);
		// The age text is filled in, but the view is hidden in every row.
		viewHolder.txtUserAge.setVisibility(View.GONE);

		viewHolder.txtDateLine.setTypeface(typeface);
		viewHolder.txtDateLine.setText(roomItem.getDateLine());

		viewHolder.txtLastComment.setTypeface(typeface);
		viewHolder.txtLastComment.setText(roomItem.getLastComment());

		// The count is compared as text, so only the exact string "0" hides the badge.
		if(roomItem.getMsgCount().equals("0")){
			viewHolder.txtUnread.setVisibility(View.GONE);
		}else{
			viewHolder.txtUnread.setVisibility(View.VISIBLE);
			viewHolder.txtUnread.setTypeface(typeface);
			viewHolder.txtUnread.setText(roomItem.getMsgCount());
		}

		// In delete mode the description block is hidden but keeps its space, and the check icon
		// shows each row's deleteCheck.
		if(isDeleteMode()){
			viewHolder.layoutDes.setVisibility(View.INVISIBLE);
			viewHolder.btnDelete.setVisibility(View.VISIBLE);
			if(roomItem.isDeleteCheck()){
				viewHolder.btnDelete.setImageResource(R.drawable.btn_out_on);	
			}else{
				viewHolder.btnDelete.setImageResource(R.drawable.btn_out_off);
			}
		}else{
			viewHolder.layoutDes.setVisibility(View.VISIBLE);
			viewHolder.btnDelete.setVisibility(View.GONE);
		}


		return v;
	}

	/**
	 * Caches the row's child views so getView does not repeat the findViewById calls for recycled
	 * rows.
	 */
	public static class ChatRoomViewHolder{
		public RelativeLayout layoutChatRoom;
		public LinearLayout layoutDes;
		public ImageView imgProfile;
		public TextView txtNickname;
		public TextView txtUserAge;
		public TextView txtDateLine;
		public TextView txtLastComment;
		public TextView txtUnread;
		public ImageView btnDelete;
	}

}
