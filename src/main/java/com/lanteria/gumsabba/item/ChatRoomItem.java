/*
 * Plain holder for one chat room row, with room and user ids, nickname, age, date line, profile
 * URL, last comment and message count all stored as strings. It also holds paid and out flags and
 * a delete-check flag. Unlike AlarmItem, it does not implement Serializable.
 */
package com.lanteria.gumsabba.item;

public class ChatRoomItem {
    private String roomIdx = "";
    /**
     * Field userIDX is reached through setUserIdx and getUserIdx; most accessors drop the user
     * prefix of their field, for example setNickName for userNickName.
     */
    private String userIDX = "";
    private String userNickName = "";
    private String userAge = "";
    private String userDateLine = "";
    private String userProfileWebUrl = "";
    private String userLastComment = "";
    /**
     * Age and message count are kept as strings, so callers must parse them before doing any
     * arithmetic.
     */
    private String userMsgCount = "";

    /**
     * The paid and out flags are Y/N-style strings that default to "N"; their setters store any
     * string without checking it.
     */
    private String userChatPaid="N";
    private String userChatOut="N";

    /**
     * The selection flag starts false and exists only in memory with this row.
     */
    private boolean deleteCheck = false;

    public void setRoomIdx(String value){
        this.roomIdx = value;
    }
    public String getRoomIdx(){
        return this.roomIdx;
    }

    public void setUserIdx(String value){
        this.userIDX = value;
    }
    public String getUserIdx(){
        return this.userIDX;
    }

    public void setNickName(String value){
        this.userNickName = value;
    }
    public String getNickName(){
        return this.userNickName;
    }

    public void setAge(String value){
        this.userAge = value;
    }
    public String getAge(){
        return this.userAge;
    }

    public void setDateLine(String value){
        this.userDateLine = value;
    }
    public String getDateLine(){
        return this.userDateLine;
    }

    public void setProfileWebUrl(String value){
        this.userProfileWebUrl = value;
    }
    public String getProfileWebUrl(){
        return this.userProfileWebUrl;
    }

    public void setLastComment(String value){
        this.userLastComment = value;
    }
    public String getLastComment(){
        return this.userLastComment;
    }

    public void setMsgCount(String value){
        this.userMsgCount = value;
    }
    public String getMsgCount(){
        return this.userMsgCount;
    }

    public void setChatPaid(String value){this.userChatPaid = value;}
    public String getChatPaid(){return this.userChatPaid;}

    public void setChatOut(String value){this.userChatOut = value;}
    public String getChatOut(){return this.userChatOut;}

    public boolean isDeleteCheck() {
        return deleteCheck;
    }

    public void setDeleteCheck(boolean deleteCheck) {
        this.deleteCheck = deleteCheck;
    }
}
