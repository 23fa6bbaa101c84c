/*
 * Backs a chat screen's list with TextComment rows for one room, keeping its own list in step with
 * the ArrayAdapter and persisting messages through a TextChatDBHelper. reload rebuilds the list
 * from that room's stored rows in IDX order, while add(object, true) and insert also write new
 * rows and keep the returned row id on the comment; remove deletes the matching stored row too.
 * getView picks a layout from the comment's align type: date separator, notice, received message
 * or sent message. Sent rows show upload progress and delivery status, and taps on profiles,
 * pictures, resend and cancel go to the ITextChatListener.
 */
package com.lanteria.gumsabba.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanteria.gumsabba.R;
import com.lanteria.gumsabba.interfaces.ITextChatListener;
import com.lanteria.gumsabba.util.MatrixConvertUtil;
import com.lanteria.gumsabba.util.MatrixUtil;
import com.lanteria.gumsabba.util.PicassoCircleTransform;
import com.lanteria.gumsabba.util.TextChatDBHelper;
import com.lanteria.gumsabba.util.TextComment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class TextChatArrayAdapter  extends ArrayAdapter<TextComment> {

    /**
     * Mirror of the superclass list read by getCount, getItem and getItemViewType; add, insert,
     * remove and clear keep both lists in step.
     */
    private ArrayList<TextComment> commentList = new ArrayList<TextComment>();
    private TextChatDBHelper textChatDBHelper = null;
    private String chatRoom = "";
    private Context context = null;
    private ITextChatListener listener = null;
    private Typeface typeface = null;
    
    /**
     * Field initializers run after the superclass constructor, so getContext already returns the
     * context passed in.
     */
    private LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public TextChatArrayAdapter(Context context, int textViewResourceId, String chatRoom, ITextChatListener listener) {
        super(context, textViewResourceId);
        this.chatRoom = chatRoom;
        this.context = context;
        this.listener = listener;
        this.typeface = MatrixUtil.changeFont(context);
        
        // The field is always null at this point, so each adapter creates its own helper.
        if(textChatDBHelper == null){
        	textChatDBHelper = new TextChatDBHelper(context);
        }
    }

    public TextChatDBHelper getTextChatDBHelper(){
    	return textChatDBHelper;
    }
    
    public void reload(){
    	// Clearing first makes each reload replace the list instead of appending duplicates of
    	// rows already shown.
    	clear();
    	// escape quotes so the room id cannot break out of the SQL literal
    	String room = (chatRoom == null) ? null : chatRoom.replace("'", "''");
    	String rawquery = String.format("SELECT * FROM %s WHERE %s='%s' ORDER BY IDX ASC", "table_txchat", "roomidx", room);
    	java.util.List<TextComment> list = textChatDBHelper.selectComments(rawquery);
    	// Uses the one-argument add, so rows read from the database are not written back to it.
    	for(TextComment data:list){
    		add(data);
    	}
    	notifyDataSetChanged();
    }
    
    @Override
    public void add(TextComment object) {
        commentList.add(object);
        super.add(object);
    }

    /**
     * With insert false this behaves like add(object); with true the comment is stored and gets
     * the row id returned by insertComment, which remove falls back on when the comment has no
     * message index.
     */
    public void add(TextComment object, boolean insert) {
    	commentList.add(object);
    	super.add(object);
    	
    	if(insert){
    		object.setLocalDBIdx(textChatDBHelper.insertComment(object));
    	}    	
    }
    
    /**
     * Unlike add(object), this always writes to the database. The returned row id is kept on
     * the comment.
     */
    @Override
    public void insert(TextComment object, int index) {
        commentList.add(index, object);
        // The database write happens before the superclass insert, so the row id is already on the
        // comment when the list redraws.
        object.setLocalDBIdx(textChatDBHelper.insertComment(object));
        super.insert(object, index);
    }

    /**
     * Only the stored row is updated; the comment in the list is whatever object the caller holds,
     * and any redraw is left to the caller.
     */
    public void updateDB(TextComment textComment){
    	textChatDBHelper.updateContact(textComment);
    }
    
    @Override
    public void remove(TextComment object) {
    	commentList.remove(object);
    	// DB Item Remove
    	String whereClause = "";
    	String[] whereArgs = null;
    	// A non-empty message index identifies the stored row; otherwise the local row id is used.
    	// Both values are bound through whereArgs rather than formatted into the clause.
    	if(object.getMsgIdx().length() > 0){
    		whereClause = String.format("%s=?", "msgidx");
        	whereArgs = new String[]{object.getMsgIdx()};
    	}
    	else{
    		whereClause = String.format("%s=?", "idx");
        	whereArgs = new String[]{String.valueOf(object.getLocalDBIdx())};
    	}    	
    	textChatDBHelper.delete(whereClause, whereArgs);
    	super.remove(object);
    }
    
    /**
     * Deletes every stored row of the given room but leaves the in-memory list untouched, so those
     * comments stay on screen until the list is cleared or reloaded.
     */
    public void out(String roomIdx){
    	// DB Item Remove    	
    	String whereClause = String.format("%s=?", "roomidx");
    	String[] whereArgs = new String[]{roomIdx};
    	
    	textChatDBHelper.delete(whereClause, whereArgs);
    }

    @Override
	public void clear() {
		commentList.clear();
		super.clear();
	}

    @Override
    public int getItemViewType(int position) {
    	// The align type doubles as the view type, and getView compares it against the TextComment
    	// constants to choose a layout.
    	return commentList.get(position).getAlignType();
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public TextComment getItem(int index) {
        return commentList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final TextComment comment = getItem(position);
    	
    	int rowType = getItemViewType(position);
    	
		// An exception anywhere in binding is printed and the row is returned as far as it was
		// bound; types matching none of the four constants return convertView unchanged.
		try{
			if(rowType == TextComment.Comment_Timeline){
				convertView = inflater.inflate(R.layout.list_textchatitem_timeline, null);
				
				TextView txtDateline = (TextView)convertView.findViewById(R.id.txtDateLine);
		    	txtDateline.setTypeface(this.typeface);
		    	String dateLine = comment.getDateLine();
		    	// The date line must split on hyphens into at least three parts; fewer makes
		    	// sep[2] throw, which the catch below absorbs, leaving the layout's default text.
		    	String[] sep = dateLine.split("-");
		    	String stringDateLine = String.format("%s년 %s월 %s일", sep[0], sep[1], sep[2]);
		    	txtDateline.setText(stringDateLine);
			}
			else if(rowType == TextComment.Comment_Notice){
				convertView = inflater.inflate(R.layout.list_textchatitem_notice, null);
				
				TextView txtNotice = (TextView)convertView.findViewById(R.id.txtNotice);
				txtNotice.setTypeface(typeface);
				txtNotice.setText(comment.getComment());
			}
	    	else if(rowType == TextComment.Comment_Left || rowType == TextComment.Comment_Right){
	    		// Only the left and right types reach here, so anything that is not left is
	    		// treated as a sent message.
	    		boolean isRight = ((rowType == TextComment.Comment_Left)?false:true);
	    	    	    	
				if(isRight == false){
		    		convertView = inflater.inflate(R.layout.list_textchatitem_left, null);
		    		ImageView imgUser = (ImageView)convertView.findViewById(R.id.imgUser);
		    		ImageView imgPic = (ImageView)convertView.findViewById(R.id.imgPic);
		    		TextView txtNickname = (TextView)convertView.findViewById(R.id.txtNickname);
		    		TextView txtComment = (TextView)convertView.findViewById(R.id.comment);
		    		TextView txtTimeLine = (TextView)convertView.findViewById(R.id.txtTimeLine);
		    		
		    		txtNickname.setTypeface(typeface);
		    		txtComment.setTypeface(typeface);
		    		txtTimeLine.setTypeface(typeface);
		    		
		    		// received comment
		    		if(comment.getComment().length() > 0){
		    			txtComment.setText(comment.getComment());
		    			txtComment.setVisibility(View.VISIBLE);
		    		}
		    		else{
		    			txtComment.setVisibility(View.GONE);
		    		}
		    		
		    		// sender profile
		    		if(comment.getProfileUrl() != null && comment.getProfileUrl().length() > 0){
		    			imgUser.setVisibility(View.VISIBLE);
		    			Picasso.with(context)
		    			.load(Uri.parse(comment.getProfileUrl()))
		    			.transform(new PicassoCircleTransform())
		    			.fit()
		    			.placeholder(R.drawable.noimg_chat_01)
		    			.into(imgUser);
		    			imgUser.setOnClickListener(new View.OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					if(listener != null){
		    						listener.onClickProfile(comment.getFromUser());
		    					}
		    				}
		    			});
		    		}
		    		
		    		// received picture
		    		showRecvImage(imgPic, comment);
		    		
		    		txtNickname.setText(comment.getFromNick());
		    		txtTimeLine.setText(comment.getTimeLine());
		    		
		    		// The listener is attached even when there is no picture; the length check
		    		// inside makes the tap do nothing then.
		    		imgPic.setOnClickListener(new View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				if(comment.getPictureUrl().length() > 0){
		    					if(listener != null){
		    						listener.onClickImage(comment.getPictureUrl(), comment.getAlignType());
		    					}
		    				}
		    			}
		    		});
		    	}
		    	else{
		    		convertView = inflater.inflate(R.layout.list_textchatitem_right, null);
		    		ProgressBar progressUpload = (ProgressBar)convertView.findViewById(R.id.progressUpload);
		    		LinearLayout linePicture = (LinearLayout)convertView.findViewById(R.id.layoutImage);
		    		ImageView imgPic = (ImageView)convertView.findViewById(R.id.imgPic);
		    		ImageView imgUnread = (ImageView)convertView.findViewById(R.id.imgUnread);
		    		final ImageView imgReSend = (ImageView)convertView.findViewById(R.id.imgReSend);
		    		final ImageView imgCancel = (ImageView)convertView.findViewById(R.id.imgCancel);
		    		TextView txtComment = (TextView)convertView.findViewById(R.id.comment);
		    		TextView txtTimeLine = (TextView)convertView.findViewById(R.id.txtTimeLine);
		    		
		    		txtComment.setTypeface(typeface);
		    		txtTimeLine.setTypeface(typeface);
		    		
		    		// send comment
			    	if(comment.getComment().length() > 0){
			    		txtComment.setText(comment.getComment());
			    		txtComment.setVisibility(View.VISIBLE);
			    	}
			    	else{
			    		txtComment.setVisibility(View.GONE);
			    	}
			    	
		    		// send picture
			    	showSendImage(linePicture, imgPic, progressUpload, comment);
		    		
		    		// time line
			    	txtTimeLine.setText(comment.getTimeLine());
			    				    
			    	// msg status 2 : unread  3 : sending  4 : failed
			    	switch (comment.getMsgStatus()) {
					// Statuses 0 and 1 hide all three indicators; a status outside 0 to 4 changes
					// none of them and leaves the layout defaults.
					case 0:
						imgUnread.setVisibility(View.GONE);
						imgReSend.setVisibility(View.GONE);
						imgCancel.setVisibility(View.GONE);		    		
						break;
					case 1:
						imgUnread.setVisibility(View.GONE);
						imgReSend.setVisibility(View.GONE);
						imgCancel.setVisibility(View.GONE);		    		
						break;
					case 2:
						// 읽지 않으면 보이게 설정
						imgReSend.setVisibility(View.GONE);
						imgCancel.setVisibility(View.GONE);
						imgUnread.setVisibility(View.VISIBLE);
						imgUnread.setImageResource(R.drawable.chat_no_read);
						break;
					case 3:
						// 메시지 전송중
						imgReSend.setVisibility(View.GONE);
						imgCancel.setVisibility(View.GONE);
						imgUnread.setVisibility(View.VISIBLE);
						imgUnread.setImageResource(R.drawable.sending);
						break;
					case 4:
						// 전송실패
						imgUnread.setVisibility(View.GONE);
						imgReSend.setVisibility(View.VISIBLE);
						imgCancel.setVisibility(View.VISIBLE);
						// Resend and cancel pass only the message index, so the listener has to
						// find the comment by that index.
						imgReSend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// onClickReSend
								if(listener != null){
									listener.onClickReSend(comment.getMsgIdx());
								}									
							}
						});
						
						imgCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// onClickCancelSend
								if(listener != null){
									listener.onClickCancelSend(comment.getMsgIdx());
								}
							}
						});
						break;
					}
			    	
			    	imgPic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(comment.getPictureUrl().length() > 0){
								if(listener != null){
									listener.onClickImage(comment.getPictureUrl(), comment.getAlignType());
								}
							}
						}
					});		    	
		    	}
	    	}
		}catch (Exception e) {
			e.printStackTrace();
		}
				
    	return convertView;
    }

	/**
	 * Sizes and fills the picture frame of a sent message: a local upload in progress, an already
	 * sent remote picture, or no picture at all.
	 */
	public void showSendImage(LinearLayout linePicture, ImageView imgPic, ProgressBar progressUpload, TextComment comment){
		// A non-empty upload path means the picture is shown from the local file at 200x150 dp
		// with the progress bar visible.
		if(comment.getUploadFile().length() > 0){
			// upload file exist
			linePicture.setVisibility(View.VISIBLE);
			progressUpload.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = linePicture.getLayoutParams();
    		params.width = (int)MatrixConvertUtil.pxFromDp(this.context, 200);
    		params.height = (int)MatrixConvertUtil.pxFromDp(this.context, 150);
    		linePicture.setLayoutParams(params);
			Picasso.with(context)
	    	.load(new File(comment.getUploadFile()))
	    	.fit()
	    	.placeholder(R.drawable.noimg_list_02)
	    	.into(imgPic);
			
			// upload progress
			int progress = (int)comment.getCurrentSize() / (int)comment.getMaxSize() * 100;
			// The bar itself is driven by the raw sizes, so it still shows partial progress while
			// the computed value is 0.
			progressUpload.setMax((int)comment.getMaxSize());
			progressUpload.setProgress((int)comment.getCurrentSize());
			// Once the upload is complete the bar is hidden and the frame shrinks to the 150x150
			// dp used for sent pictures.
			if (progress >= 100) {
				progressUpload.setVisibility(View.GONE);
				ViewGroup.LayoutParams params2 = linePicture.getLayoutParams();
	    		params2.width = (int)MatrixConvertUtil.pxFromDp(this.context, 150);
	    		params2.height = (int)MatrixConvertUtil.pxFromDp(this.context, 150);
	    		linePicture.setLayoutParams(params2);
			}
			
		}
		else{
			// With no upload file, a non-empty picture URL shows an already sent picture; a null
			// URL throws here and is caught in getView, since only showRecvImage checks for null.
			if(comment.getPictureUrl().length() > 0){
				linePicture.setVisibility(View.VISIBLE);
				progressUpload.setVisibility(View.GONE);
				ViewGroup.LayoutParams params = linePicture.getLayoutParams();
	    		params.width = (int)MatrixConvertUtil.pxFromDp(this.context, 150);
	    		params.height = (int)MatrixConvertUtil.pxFromDp(this.context, 150);
	    		linePicture.setLayoutParams(params);
	    		
				Picasso.with(context)
				.load(Uri.parse(comment.getPictureUrl()))
				.fit()
				.placeholder(R.drawable.noimg_list_02)
				.into(imgPic);
			}
			else if(comment.getPictureUrl().length() == 0){
				// Setting zero size as well as GONE collapses the frame so a text-only bubble
				// keeps no empty space.
				ViewGroup.LayoutParams params = linePicture.getLayoutParams();
	    		params.width = 0;
	    		params.height = 0;
	    		linePicture.setLayoutParams(params);
				linePicture.setVisibility(View.GONE);
				progressUpload.setVisibility(View.GONE);
			}
		}
		
		
	}
	
	/**
	 * Shows a received picture at 150x150 dp when the URL is non-null and non-empty; otherwise
	 * shrinks the view to zero size and hides it.
	 */
	public void showRecvImage(ImageView imgPic, TextComment comment){
		if(comment.getPictureUrl() != null && comment.getPictureUrl().length() != 0){
			ViewGroup.LayoutParams params = imgPic.getLayoutParams();
    		params.width = (int)MatrixConvertUtil.pxFromDp(this.context, 150);
    		params.height = (int)MatrixConvertUtil.pxFromDp(this.context, 150);
    		imgPic.setLayoutParams(params);    		
			
			Picasso.with(context)
	    	.load(Uri.parse(comment.getPictureUrl()))
	    	.fit()
	    	.placeholder(R.drawable.noimg_list_02)
	    	.into(imgPic);
			imgPic.setVisibility(View.VISIBLE);
		}
		else{
			ViewGroup.LayoutParams params = imgPic.getLayoutParams();
    		params.width = 0;
    		params.height = 0;
    		imgPic.setLayoutParams(params);
			imgPic.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
	 * image, and a null array throws.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
	    return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
