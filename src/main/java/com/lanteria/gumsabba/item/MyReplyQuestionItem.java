/*
 * Question row holding an index, a status label and a title, plus an ordered, mutable list of
 * MyReplyAnswerItem children and a delete-check flag. The child methods map directly onto
 * ArrayList operations, so positions follow ArrayList rules.
 */
package com.lanteria.gumsabba.item;

import java.util.ArrayList;

public class MyReplyQuestionItem {
    /**
     * Korean status labels for waiting, in progress and finished, which replyStatus can be
     * compared against.
     */
    public static String STATE_READY = "대기";
    public static String STATE_DOING = "처리중";
    public static String STATE_FINISH = "완료";

    /**
     * The field is spelled replayIdx, but it is read and written through setReplyIdx and
     * getReplyIdx.
     */
    private String replayIdx = "";
    private String replyStatus = "";
    private String replyTitle = "";

    private boolean isDeleteCheck = false;

    private ArrayList<MyReplyAnswerItem> childViews = new ArrayList<>();
    public void addChild(MyReplyAnswerItem user) {
        childViews.add(user);
    }
    /**
     * Inserts at position and shifts later children right; position must lie between 0 and
     * getChildSize() inclusive, or ArrayList throws IndexOutOfBoundsException.
     */
    public void addChild(MyReplyAnswerItem user, int position) {
        childViews.add(position, user);
    }
    /**
     * get and remove accept only positions from 0 to getChildSize()-1 and throw
     * IndexOutOfBoundsException otherwise; for example, with 3 children, position 3 fails.
     */
    public MyReplyAnswerItem getChild(int position) {
        return childViews.get(position);
    }
    public void removeChild(int position) {
        childViews.remove(position);
    }
    public void clearChild() {
        childViews.clear();
    }
    public int getChildSize() {
        return childViews.size();
    }

    public void setReplyIdx(String value){
        replayIdx = value;
    }
    public String getReplyIdx(){
        return replayIdx;
    }

    public void setReplyStatus(String value){
        replyStatus = value;
    }
    public String getReplyStatus(){
        return replyStatus;
    }

    public void setReplyTitle(String value){
        replyTitle = value;
    }
    public String getReplyTitle(){
        return replyTitle;
    }

    public boolean isDeleteCheck() {
        return isDeleteCheck;
    }

    public void setDeleteCheck(boolean deleteCheck) {
        isDeleteCheck = deleteCheck;
    }
}
