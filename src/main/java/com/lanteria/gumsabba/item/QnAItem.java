/*
 * Serializable row for a Q&A question that holds author and question ids, profile URL, nickname,
 * region, age, question text, join and answer counts, an open flag, a rightYN flag and a
 * delete-check flag. Every string field starts non-null, so getters return null only if a setter
 * was given null. Because the boolean is not transient, the selection state is serialized along
 * with the data.
 */
package com.lanteria.gumsabba.item;

import java.io.Serializable;

public class QnAItem implements Serializable {
    private String questionIdx = "";  //질문인덱스
    private String userIdx = "";//질문작성자인덱스

    /**
     * Profile, text and location fields default to empty strings rather than null.
     */
    private String profileUrl = "";
    private String nickname = "";
    private String region = "";
    private String age = "";
    private String question = "";
    /**
     * Counts are strings that default to "0", so parsing them before any setter runs yields 0
     * rather than failing on an empty string.
     */
    private String joinCount = "0";
    private String answerCount = "0";
    /**
     * open and rightYN hold Y/N-style strings that default to "N"; their setters accept any string
     * unchecked.
     */
    private String open = "N";
    private String rightYN = "N";

    /**
     * The selection flag starts false and is included in serialization together with the data
     * fields.
     */
    private boolean isDeleteCheck = false;

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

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

    public String getQuestionIdx() {
        return questionIdx;
    }

    public void setQuestionIdx(String questionIdx) {
        this.questionIdx = questionIdx;
    }

    public String getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(String userIdx) {
        this.userIdx = userIdx;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getRightYN() {
        return rightYN;
    }

    public void setRightYN(String rightYN) {
        this.rightYN = rightYN;
    }

    public boolean isDeleteCheck() {
        return isDeleteCheck;
    }

    public void setDeleteCheck(boolean deleteCheck) {
        isDeleteCheck = deleteCheck;
    }
}
