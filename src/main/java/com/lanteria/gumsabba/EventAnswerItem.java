package com.lanteria.gumsabba;

/**
 * Holds one reply text, which starts as an empty string until set.
 */
public class EventAnswerItem {

	private String replyContent = "";

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}// end method

	public String getReplyContent() {
		return replyContent;
	}// end method
}// end class
