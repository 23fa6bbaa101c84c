/*
 * Serializable data holder for one Q&A list entry, made only of String fields and one boolean with
 * plain getters and setters and no checks, so it can be placed in a Bundle or Intent as a
 * Serializable extra. Counts are kept as text that defaults to "0", open and rightYN default to
 * "N", and the other Strings default to empty, so an unfilled item never returns null from its
 * getters.
 */
package com.lanteria.gumsabba;

import java.io.Serializable;

public class QnAItem implements Serializable {
	
	private String questionIdx = "";				//동동여친 아이디
	private String userIdx = "";					//유저아이디
	private String profileUrl = "";					//프로필사진 URL
	private String nickname = "";					//닉네임
	private String region = "";						//지역정보
	private String age = "";						//연령
	private String question = "";					//질문내용
	private String joinCount = "0";					//동동여친수
	private String answerCount = "0";				//정답자 수
	private String open = "N";						//공개여부
	private String rightYN = "N";					//정답여부
	/**
	 * Local UI selection flag with no counterpart in the other fields; it starts false for every
	 * new item.
	 */
	private boolean isDeleteCheck = false;			//선택상태 여부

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
	public void setDeleteCheck(boolean isDeleteCheck) {
		this.isDeleteCheck = isDeleteCheck;
	}
}
