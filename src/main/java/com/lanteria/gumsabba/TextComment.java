/*
 * Holds one chat message or notice for a chat screen: sender, recipient, text, date and time
 * lines, profile and picture URLs, an upload path with two size counters, a local database index
 * and a delivery status. Android's Parcelable lets it travel in Intents and Bundles. writeToParcel
 * flattens the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. Every other method is a plain getter or setter, so the object
 * carries no logic of its own.
 */
package com.lanteria.gumsabba;

import android.os.Parcel;
import android.os.Parcelable;

public class TextComment implements Parcelable {

    /**
     * Values meant for alignType; the class only stores whichever int it is given and checks
     * nothing.
     */
    public static int Comment_Right = 1;
    public static int Comment_Left = 0;
    public static int Comment_Timeline = 2;
    public static int Comment_Notice = 3;
    /**
     * Values meant for msgType; new objects start as MSG_CHAT.
     */
    public static String MSG_CHAT = "msg";
    public static String MSG_NOTICE = "notice";
    /**
     * Values meant for msgStatus; new objects start as MSG_NONE.
     */
    public static final int MSG_NONE = 0;
    public static final int MSG_READ = 1;
    public static final int MSG_UNREAD = 2;
    public static final int MSG_SEND = 3;
    public static final int MSG_FAIL = 4;
    
    /**
     * Stays -1 until setLocalDBIdx or the parcel sets it, so -1 means no index has been assigned.
     */
    private long localDBIdx = -1;
    private String msgIdx = "";
    private String msgType = MSG_CHAT;
    private int alignType;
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
    /**
     * Start at 1 and 0; only their setters and the Parcel constructor change them.
     */
    private long maxSize =1;
    private long currentSize =0;
    private int msgStatus = MSG_NONE;
    
    public TextComment() {        
    }

    /**
     * Sets only alignment, text, date and time; every other field keeps its default, so msgType is
     * MSG_CHAT, msgStatus is MSG_NONE and localDBIdx is -1.
     */
    public TextComment(int align, String msg, String date, String time) {
        alignType = align;
        dateLine = date;
        timeLine = time;
        setComment(msg);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel stores values without names, so
     * adding, dropping or reordering a field on one side only makes every later read pick up the
     * wrong value.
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

    public void setChatRoom(String room) {
        chatRoom = room;
    }

    public String getChatRoom() {
        return chatRoom;
    }

    public void setAlignType(int align) {
        alignType = align;
    }

    public int getAlignType() {
        return alignType;
    }

    public void setFromUser(String userid) {
        fromUser = userid;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setToUser(String userid) {
        toUser = userid;
    }

    public String getToUser() {
        return toUser;
    }

    public void setDateLine(String date) {
        dateLine = date;
    }

    public String getDateLine() {
        return dateLine;
    }

    public void setTimeLine(String time) {
        timeLine = time;
    }

    public String getTimeLine() {
        return timeLine;
    }

    public void setComment(String msg) {
        comment = msg;
    }

    public String getComment() {
        return comment;
    }

    public void setProfileUrl(String url) {
        userProfileUrl = url;
    }

    public String getProfileUrl() {
        return userProfileUrl;
    }
    
    public void setPictureUrl(String url) {
        userPictureUrl = url;
    }

    public String getPictureUrl() {
        return userPictureUrl;
    }

    public void setMsgType(String type) {
        msgType = type;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgIdx(String idx) {
        msgIdx = idx;
    }

    public String getMsgIdx() {
        return msgIdx;
    }

    public void setFromNick(String nick) {
        fromNick = nick;
    }

    public String getFromNick() {
        return fromNick;
    }
    
    public void setMaxSize(long max) {
        maxSize = max;
    }

    public long getMaxSize() {
        return maxSize;
    }
    
    public void setCurrentSize(long cur) {
        currentSize = cur;
    }

    public long getCurrentSize() {
        return currentSize;
    }
    
    public void setUploadFile(String src) {
        uploadFileSrc = src;
    }

    public String getUploadFile() {
        return uploadFileSrc;
    }
    
    public void setLocalDBIdx(long idx) {
        localDBIdx = idx;
    }
    
    public long getLocalDBIdx() {
        return localDBIdx;
    }
    
    public void setMsgStatus(int status) {
        msgStatus = status;
    }
    
    public int getMsgStatus() {
        return msgStatus;
    }
    
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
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

    /**
     * Android looks up this static field by name to rebuild objects from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray supplies typed arrays.
     */
    public static final Creator<TextComment> CREATOR = new Creator<TextComment>() {
        // Parcel로 부터 데이터를 읽어 객체를 생성
        public TextComment createFromParcel(Parcel p) {
            return new TextComment(p);
        }

        public TextComment[] newArray(int size) {
            return new TextComment[size];
        }
    };
}
