/*
 * Serializable bean for one alarm entry that holds string ids, nickname, type, message, date and a
 * next-layer value, plus a boolean delete-check flag. Because it implements Serializable, all of
 * these fields, including the flag, travel with the item whenever it is serialized.
 */
package com.lanteria.gumsabba.item;

import java.io.Serializable;

public class AlarmItem implements Serializable {
    /**
     * The id fields, message and nextLayer start as empty strings, so their getters return ""
     * rather than null until they are set.
     */
    private String alarmIdx = "";
    private String userIdx = "";
    private String chatIdx = "";
    private String likeIdx = "";

    /**
     * nickname, sType and date have no default, so they stay null until their setters run.
     */
    private String nickname;
    private String sType;
    private String message = "";
    private String date;
    private String nextLayer = "";

    /**
     * The in-memory selection flag defaults to false and is changed only through setDeleteCheck.
     */
    private boolean isDeleteCheck = false;

    public String getAlarmIdx() {
        return alarmIdx;
    }

    public void setAlarmIdx(String alarmIdx) {
        this.alarmIdx = alarmIdx;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getChatIdx() {
        return chatIdx;
    }

    public void setChatIdx(String chatIdx) {
        this.chatIdx = chatIdx;
    }

    public String getLikeIdx() {
        return likeIdx;
    }

    public void setLikeIdx(String likeIdx) {
        this.likeIdx = likeIdx;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The accessors keep the field's lowercase s as getsType and setsType, so callers must use
     * that exact spelling.
     */
    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNextLayer() {
        return nextLayer;
    }

    public void setNextLayer(String nextLayer) {
        this.nextLayer = nextLayer;
    }

    public boolean isDeleteCheck() {
        return isDeleteCheck;
    }

    public void setDeleteCheck(boolean deleteCheck) {
        isDeleteCheck = deleteCheck;
    }
}
