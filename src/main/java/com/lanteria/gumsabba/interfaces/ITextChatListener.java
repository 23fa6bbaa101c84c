/*
 * Callbacks a text chat view raises for image taps, resending or cancelling a message by id,
 * profile photo taps, and a timeout carrying the last time.
 */
package com.lanteria.gumsabba.interfaces;

public interface ITextChatListener {
    public void onClickImage(String id, int index);
    public void onClickReSend(String id);                                                           //대화전송 재전송
    public void onClickCancelSend(String id);                                                       //대화전송 취소
    public void onClickProfile(String photo_url);
    public void onTimeOut(long lastTime);
}
