/*
 * Binds chat room summaries to list rows: a profile picture cropped to a circle through Picasso,
 * the nickname, a date line, the last comment and an unread-count badge. Rows are recycled through
 * a view holder stored as the row's tag, so child views are looked up only when a row is first
 * inflated. Items live in a private list mirrored into the ArrayAdapter base by add, insert and
 * clear, and getItem and getCount read that list. A delete-mode flag swaps the description area
 * for a delete marker whose image follows each item's check flag.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.item.ChatRoomItem;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PicassoCircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatRoomAdapter extends ArrayAdapter<ChatRoomItem>{

	private ArrayList<ChatRoomItem> roomList	= new ArrayList<ChatRoomItem>();
	private LayoutInflater minflater;
	/**
	 * Scratch reference reassigned on each getView call; it carries no state from one call to the
	 * next.
	 */
	private ChatRoomViewHolder viewHolder	= null;
	private Context context					= null;
	private boolean isDelete				= false;
	private Typeface typeface				= null;
	
	public ChatRoomAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The font comes from MatrixUtil.changeFont and is applied to each text view on every
		// bind.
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
	
	public void setDeleteMode(boolean flag) {
		isDelete = flag;
	}
	
	public boolean isDeleteMode() {
		return isDelete;
	}
	
	@Override
	public ChatRoomItem getItem(int index) {
		return this.roomList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a newly inflated row needs its child views looked up; a recycled row already
		// carries its holder in the tag.
		if(convertView == null) {
			
			convertView = minflater.inflate(R.layout.list_chatting_room, null);
			
			viewHolder = new ChatRoomViewHolder();
			viewHolder.layoutChatRoom	= (RelativeLayout)convertView.findViewById(R.id.layout_chatRoom);
			viewHolder.layoutDes		= (LinearLayout)convertView.findViewById(R.id.layoutDes);
			viewHolder.imgProfile		= (ImageView)convertView.findViewById(R.id.imgProfile);
			viewHolder.txtNickname		= (TextView)convertView.findViewById(R.id.txtUserNick);
			viewHolder.txtUserAge		= (TextView)convertView.findViewById(R.id.txtUserAge);
			viewHolder.txtDateLine		= (TextView)convertView.findViewById(R.id.txtDateLine);
			viewHolder.txtLastComment	= (TextView)convertView.findViewById(R.id.txtLastComment);
			viewHolder.txtUnread		= (TextView)convertView.findViewById(R.id.txtUnread);
			viewHolder.btnDelete		= (ImageView)convertView.findViewById(R.id.btnDelete);
			
			convertView.setTag(viewHolder);
			
		}else {
			viewHolder = (ChatRoomViewHolder)convertView.getTag();
		}
		
		ChatRoomItem item = this.getItem(position);
		
		// Picasso loads asynchronously and replaces any pending request for the same ImageView, so
		// on a recycled row an earlier item's image does not land here.
		Picasso.with(context)
		.load(Uri.parse(item.getProfileWebUrl()))
		.fit()
		.transform(new PicassoCircleTransform())
		.into(viewHolder.imgProfile);
		
		viewHolder.txtNickname.setTypeface(typeface);
		viewHolder.txtNickname.setText(item.getNickName());
		
		// Age text is built as, e.g., "(34)" for age "34", but the view is then set to GONE, so it
		// is never shown.
		String age = String.format("(%s)", item.getAge());
		
		viewHolder.txtUserAge.setTypeface(typeface);
		viewHolder.txtUserAge.setText(age);
		viewHolder.txtUserAge.setVisibility(View.GONE);
		
		viewHolder.txtDateLine.setTypeface(typeface);
		viewHolder.txtDateLine.setText(item.getDateLine());
		
		viewHolder.txtLastComment.setTypeface(typeface);
		viewHolder.txtLastComment.setText(item.getLastComment());
		
		// The count is compared as text, so only the exact string "0" hides the badge; any other
		// value is shown as is.
		if(item.getMsgCount().equals("0")) {
			
			viewHolder.txtUnread.setVisibility(View.GONE);
			
		}else {
			viewHolder.txtUnread.setVisibility(View.VISIBLE);
			viewHolder.txtUnread.setTypeface(typeface);
			viewHolder.txtUnread.setText(item.getMsgCount());
		}
		
		// Every visibility is set in both branches because a recycled row may still carry the
		// other mode's state.
		if(isDeleteMode()) {
			
			viewHolder.layoutDes.setVisibility(View.INVISIBLE);
			viewHolder.btnDelete.setVisibility(View.VISIBLE);
			
			if(item.isDeleteCheck()) {
				viewHolder.btnDelete.setImageResource(R.drawable.btn_out_on);
			}else {
				viewHolder.btnDelete.setImageResource(R.drawable.btn_out_off);
			}
			
		}else {

			viewHolder.layoutDes.setVisibility(View.VISIBLE);
			viewHolder.btnDelete.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Cached child views of one row, attached to that row with setTag.
	 */
	public static class ChatRoomViewHolder {
		public RelativeLayout layoutChatRoom	= null;
		public LinearLayout layoutDes			= null;
		public ImageView imgProfile				= null;
		public TextView txtNickname				= null;
		public TextView txtUserAge				= null;
		public TextView txtDateLine				= null;
		public TextView txtLastComment			= null;
		public TextView txtUnread				= null;
		public ImageView btnDelete				= null;
	}

}
