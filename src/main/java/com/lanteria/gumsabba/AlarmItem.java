/*
 * Holds one alarm entry as strings plus a delete-check flag, with a getter and setter per field.
 * Being Serializable, it can be passed as an Intent or Bundle extra.
 */
package com.lanteria.gumsabba;

import java.io.Serializable;

public class AlarmItem implements Serializable {

    /**
     * Most string fields start as empty strings, while nickname, sType and date stay null until
     * set.
     */
    private String alarmIdx = "";
    private String userIdx = "";
    private String chatIdx = "";
    private String likeIdx = "";
    private String nickname;
    private String sType;
    private String message = "";
    private String date;
    private String nextLayer = "";
    /**
     * Set per entry and read by AlarmAdapter only while its delete mode is on, to choose the
     * checked or unchecked icon.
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

    public void setDeleteCheck(boolean isDeleteCheck) {
        this.isDeleteCheck = isDeleteCheck;
    }


}
