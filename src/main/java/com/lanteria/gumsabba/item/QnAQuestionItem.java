/*
 * Serializable summary of one question, with author and question ids, a status, the text, and join
 * and answer counts as strings, plus a delete-check flag. Every string starts non-null, and any
 * value a setter is given is stored as is.
 */
package com.lanteria.gumsabba.item;

import java.io.Serializable;

public class QnAQuestionItem implements Serializable {
    private String userIdx = "";
    private String questionIdx = "";
    /**
     * The status has no fixed set of values here; it is stored exactly as given.
     */
    private String status = "";
    private String question = "";
    /**
     * Counts are strings that default to "0", so callers must parse them before doing any
     * arithmetic.
     */
    private String joinCount = "0";
    private String answerCount = "0";

    /**
     * The selection flag starts false and is serialized with the item.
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
