/*
 * Holds one chat message as a mutable bean that can pass between Android components as a
 * Parcelable and be stored as a row by TextChatDBHelper. writeToParcel and the Parcel constructor
 * handle the seventeen fields in the same fixed order, and CREATOR connects that constructor to
 * the framework. The alignType, msgType and msgStatus values come from the static constants at the
 * top, but the setters accept any value.
 */
package com.lanteria.gumsabba.util;

import android.os.Parcel;
import android.os.Parcelable;

public class TextComment implements Parcelable {
	/**
	 * Values for alignType. These are not final, so unlike the status codes they cannot be used as
	 * switch case labels.
	 */
	public static int Comment_Left = 0;
	public static int Comment_Right = 1;
	public static int Comment_Timeline = 2;
	public static int Comment_Notice = 3;

	/**
	 * Values for msgType; a new message starts as MSG_CHAT.
	 */
	public static String MSG_CHAT = "msg";
	public static String MSG_NOTICE = "notice";

	/**
	 * Values for msgStatus; a new message starts at MSG_NONE.
	 */
	public static final int MSG_NONE = 0;
	public static final int MSG_READ = 1;
	public static final int MSG_UNREAD = 2;
	public static final int MSG_SEND = 3;

	public static final int MSG_FAIL = 4;

	/**
	 * Stays -1 until a row id from insertComment or selectComments is set; updateContact finds its
	 * row by this value.
	 */
	private long localDBIdx = -1;
	private int alignType;
	private String msgIdx = "";
	private String msgType = MSG_CHAT;
	private String chatRoom = "";
	private String fromUser = "";
	private String fromNick = "";
	private String toUser = "";
	private String comment = "";
	private String dateLine = "";
	private String timeLine = "";

	private String userProfileUrl = "";
	private String userPictureUrl = "";
	private String uploadFileSrc = "";

	// 파일 관련
	private long maxSize = 1;
	/**
	 * maxSize starts at 1 and currentSize at 0. Both travel only by parcel, because
	 * TextChatDBHelper has no column for them.
	 */
	private long currentSize = 0;

	private int msgStatus = MSG_NONE;

	public TextComment() {
	}

	/**
	 * Sets only the layout, text, date and time; every other field keeps its default, such as
	 * localDBIdx -1 and msgStatus MSG_NONE.
	 */
	public TextComment(int align, String message, String dateString,
			String timeString) {
		alignType = align;
		dateLine = dateString;
		timeLine = timeString;
		setComment(message);
	}

	public static final Parcelable.Creator<TextComment> CREATOR = new Parcelable.Creator<TextComment>() {
		public TextComment createFromParcel(Parcel in) {
			return new TextComment(in);
		}

		public TextComment[] newArray(int size) {
			return new TextComment[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes. Changing a field in one method but not the
	 * other shifts and corrupts every value after it. String fields come back null if null was
	 * written.
	 */
	public TextComment(Parcel in) {

		localDBIdx = in.readLong();
		msgIdx = in.readString();
		msgType = in.readString();
		alignType = in.readInt();
		chatRoom = in.readString();
		fromUser = in.readString();
		fromNick = in.readString();
		toUser = in.readString();
		comment = in.readString();
		dateLine = in.readString();
		timeLine = in.readString();
		userProfileUrl = in.readString();
		userPictureUrl = in.readString();
		uploadFileSrc = in.readString();
		maxSize = in.readLong();
		currentSize = in.readLong();
		msgStatus = in.readInt();

	}

	public void setChatRoom(String string) {
		chatRoom = string;
	}

	public String getChatRoom() {
		return chatRoom;
	}

	public void setAlignType(int type) {
		alignType = type;
	}

	public int getAlignType() {
		return alignType;
	}

	public void setFromUser(String user) {
		fromUser = user;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setToUser(String string) {
		toUser = string;
	}

	public String getToUser() {
		return toUser;
	}

	public void setDateLine(String string) {
		dateLine = string;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setTimeLine(String string) {
		timeLine = string;
	}

	public String getTimeLine() {
		return timeLine;
	}

	public void setComment(String string) {
		comment = string;
	}

	public String getComment() {
		return comment;
	}

	public void setProfileUrl(String string) {
		userProfileUrl = string;
	}

	public String getProfileUrl() {
		return userProfileUrl;
	}

	public void setPictureUrl(String string) {
		userPictureUrl = string;
	}

	public String getPictureUrl() {
		return userPictureUrl;
	}

	public void setMsgType(String string) {
		msgType = string;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgIdx(String msgIdx) {
		this.msgIdx = msgIdx;
	}

	public String getMsgIdx() {
		return msgIdx;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setMaxSize(long size) {
		maxSize = size;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setCurrentSize(long size) {
		currentSize = size;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setUploadFile(String value) {
		uploadFileSrc = value;
	}

	public String getUploadFile() {
		return uploadFileSrc;
	}

	public void setLocalDBIdx(long value) {
		localDBIdx = value;
	}

	public long getLocalDBIdx() {
		return localDBIdx;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	@Override
	public int describeContents() {
		// Nothing written carries a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Order must match the Parcel constructor field for field.
		out.writeLong(localDBIdx);
		out.writeString(msgIdx);
		out.writeString(msgType);
		out.writeInt(alignType);
		out.writeString(chatRoom);
		out.writeString(fromUser);
		out.writeString(fromNick);
		out.writeString(toUser);
		out.writeString(comment);
		out.writeString(dateLine);
		out.writeString(timeLine);
		out.writeString(userProfileUrl);
		out.writeString(userPictureUrl);
		out.writeString(uploadFileSrc);
		out.writeLong(maxSize);
		out.writeLong(currentSize);
		out.writeInt(msgStatus);

	}
}
