/*
 * Holds one inquiry's question text and reply text, each paired with a date string. Fields start
 * as empty strings, so a getter returns "" for any part not yet set; setters store values as
 * given, with no parsing or null check.
 */
package com.lanteria.gumsabba.item;

/**
 * One 1:1 inquiry's question and its reply, each with a date.
 */
public class MyReplyAnswerItem {
    private String questionDate = "";
    private String question = "";
    private String replyDate = "";
    private String replyContent = "";

    public void setQuestionDate(String value){
        questionDate = value;
    }
    public String getQuestionDate(){
        return questionDate;
    }

    public void setQuestion(String value){
        question = value;
    }
    public String getQuestion(){
        return question;
    }

    public void setReplyDate(String value){
        replyDate = value;
    }
    public String getReplyDate(){
        return replyDate;
    }

    public void setReplyContent(String value){
        replyContent = value;
    }
    public String getReplyContent(){
        return replyContent;
    }
}
