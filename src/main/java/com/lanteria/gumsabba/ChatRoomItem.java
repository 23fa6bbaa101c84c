/*
 * Holds one chat room row, with each server field stored as a string. It also carries a
 * deleteCheck flag that exists only on the device and is toggled while the list is in delete mode.
 */
package com.lanteria.gumsabba;

public class ChatRoomItem{

	private String roomIdx = "";
	private String userIDX = "";
	private String userNickName = "";
	private String userAge = "";
	private String userDateLine = "";
	private String userProfileWebUrl = "";
	private String userLastComment = "";
	private String userMsgCount = "";
	/**
	 * Both flags default to "N". A row whose flags were never set therefore takes neither direct
	 * route on tap and goes through the server open check.
	 */
	private String userChatPaid = "N";
	private String userChatOut = "N";

	/**
	 * New items start unchecked, so a freshly loaded list has no selection.
	 */
	private boolean deleteCheck = false;

	public ChatRoomItem() {

	}

	public void setRoomIdx(String _idx) {
		roomIdx = _idx;
	}
	public String getRoomIdx() {
		return roomIdx;
	}

	public void setUserIdx(String _idx) {
		userIDX = _idx;
	}
	public String getUserIdx() {
		return userIDX;
	}

	public void setNickName(String _nickName) {
		userNickName = _nickName;
	}
	public String getNickName() {
		return userNickName;
	}

	public void setAge(String _age) {
		userAge = _age;
	}
	public String getAge() {
		return userAge;
	}

	public void setDateLine(String _logDate) {
		userDateLine = _logDate;
	}
	public String getDateLine() {
		return userDateLine;
	}

	public void setProfileWebUrl( String _profileWebUrl ) {
		userProfileWebUrl = _profileWebUrl;
	}
	public String getProfileWebUrl() {
		return userProfileWebUrl;
	}


	public void setLastComment(String _lastComment) {
		userLastComment = _lastComment;
	}
	public String getLastComment() {
		return userLastComment;
	}

	public void setMsgCount(String _msgCounte) {
		userMsgCount = _msgCounte;
	}
	public String getMsgCount() {
		return userMsgCount;
	}

	public void setChatPaid(String _chatPaid) {
		userChatPaid = _chatPaid;
	}
	public String getChatPaid() {
		return userChatPaid;
	}

	public void setChatOut(String _chatOut) {
		userChatOut = _chatOut;
	}
	public String getChatOut() {
		return userChatOut;
	}

	public boolean isDeleteCheck(){
		return this.deleteCheck;
	}

	public void setDeleteCheck(boolean check){
		this.deleteCheck = check;
	}
}
