/*
 * Text chat callbacks: cancel or resend by cidx, timeout, image click, profile click.
 */
package com.lanteria.gumsabba;

public interface ITextChatListener {

	public void onClickCancelSend(String cidx);

	public void onClickReSend(String cidx);
	
	public void onTimeOut(long time);
	
	public void onClickImage(String url, int bookMark);
	
	public void onClickProfile(String uid);
}
