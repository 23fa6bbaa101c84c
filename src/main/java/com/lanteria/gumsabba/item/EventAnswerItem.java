/*
 * Holds one event reply's text, which is an empty string until it is set.
 */
package com.lanteria.gumsabba.item;

public class EventAnswerItem {
    private String replyContent = "";

    public void setReplyContent(String value){
        replyContent = value;
    }
    public String getReplyContent(){
        return replyContent;
    }
}
