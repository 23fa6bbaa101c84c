/*
 * Serializable record for one Q&A question: owner index, question index, status, text, counts and
 * a delete-check flag, all reached through plain getters and setters.
 */
package com.lanteria.gumsabba;

import java.io.Serializable;

public class QnAQuestionItem implements Serializable
{
    /**
     * String fields start as "" so getters return non-null values unless a setter is given null.
     */
    private String userIdx = "";
    private String questionIdx = "";
    private String status = "";
    private String question = "";
    /**
     * Counts are held as strings starting at "0", so a caller doing arithmetic must parse them.
     */
    private String joinCount = "0";
    private String answerCount = "0";
    /**
     * Starts false for every new item, independent of the server fields.
     */
    private boolean isDeleteCheck = false;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(String joinCount) {
        this.joinCount = joinCount;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getQuestionIdx() {
        return questionIdx;
    }

    public void setQuestionIdx(String questionIdx) {
        this.questionIdx = questionIdx;
    }

    public boolean isDeleteCheck() {
        return isDeleteCheck;
    }

    public void setDeleteCheck(boolean deleteCheck) {
        isDeleteCheck = deleteCheck;
    }
}
