/*
 * Data holder for one question row: an id string, a status string, a title, a delete-mark flag and
 * an ordered list of answer items that starts empty and changes only through the child methods.
 */
package com.lanteria.gumsabba;

import java.util.ArrayList;

public class MyReplyQuestionItem {

	/**
	 * These status labels are public and mutable static fields, and nothing in this class compares
	 * replyStatus against them.
	 */
	public static String STATE_READY = "대기";
	public static String STATE_DOING = "처리중";
	public static String STATE_FINISH = "완료";
	
	private boolean isDeleteCheck = false;
	private ArrayList<MyReplyAnswerItem> childViews = new ArrayList<MyReplyAnswerItem>();
	private String replayIdx = ""; //고유번호
	private String replyStatus = ""; //처리상태
	private String replyTitle = ""; //답변제목
	
	public MyReplyQuestionItem() {
		
	}
	
	public void addChild(MyReplyAnswerItem item) {
        childViews.add(item);
    }
	
	/**
	 * Inserts at indexChild and shifts later answers right; ArrayList throws
	 * IndexOutOfBoundsException unless 0 <= indexChild <= getChildSize().
	 */
	public void addChild(MyReplyAnswerItem item, int indexChild) {
        childViews.add(indexChild, item);
    }
	
	public MyReplyAnswerItem getChild(int indexChild) {
        return childViews.get(indexChild);
    }
	
	public void removeChild(int indexChild) {
		childViews.remove(indexChild);
	}
	
	public void clearChild() {
		childViews.clear();
	}
	
	public int getChildSize() {
		return childViews.size();
	}
	
	public void setReplyIdx(String replayIdx) {
		this.replayIdx = replayIdx;
	}
	
	public String getReplyIdx() {
		return replayIdx;
	}
	
	public void setReplyStatus(String replyStatus) {
		this.replyStatus = replyStatus;
	}
	
	public String getReplyStatus() {
		return replyStatus;
	}
	
	public void setReplyTitle(String replyTitle) {
		this.replyTitle = replyTitle;
	}
	
	public String getReplyTitle() {
		return replyTitle;
	}
	
	public boolean isDeleteCheck() {
		return isDeleteCheck;
	}

	public void setDeleteCheck(boolean isDeleteCheck) {
		this.isDeleteCheck = isDeleteCheck;
	}
}
