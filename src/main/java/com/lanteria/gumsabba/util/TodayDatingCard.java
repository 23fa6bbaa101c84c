/*
 * Plain Serializable bean with a getter and setter for each field and no logic of its own. The int
 * fields take values from three groups of constants. Every String field starts empty rather than
 * null, except state, which starts as "1".
 */
package com.lanteria.gumsabba.util;

import java.io.Serializable;

public class TodayDatingCard implements Serializable {

	/**
	 * Values for grade; GRADE_NONE is the default.
	 */
	public static final int GRADE_NONE = 0;
	public static final int GRADE_ACLASS = 1;
	public static final int GRADE_BCLASS = 2;
	public static final int GRADE_CCLASS = 3;

	/**
	 * Values for likeType; LIKE_NONE is the default.
	 */
	public static final int LIKE_NONE = 0;
	public static final int LIKE_ONCE = 1;
	public static final int LIKE_AGAIN = 2;

	/**
	 * Values for cardType. A new card defaults to CARD_BACK, not CARD_FRONT.
	 */
	public static final int CARD_FRONT = 0;
	public static final int CARD_BACK = 1;
	public static final int CARD_MORE = 2;
	public static final int CARD_TITLE = 3;
	public static final int CARD_LINE = 4;
	public static final int CARD_BAN = 5;

	/**
	 * None of the setters check that a given int belongs to its constant group.
	 */
	private int cardType = CARD_BACK;
	private int grade = GRADE_NONE;
	private int likeType = LIKE_NONE;

	/**
	 * Empty defaults mean the getters return null only after a caller has set null.
	 */
	private String idx = "";
	private String uid = "";
	private String profileUrl = "";
	private String nickName = "";
	private String region = "";
	private String age = "";
	private String body = "";
	private String bloodType = "";
	private String date = "";
	
	private String cardTitle = "";
	private String cardRemainTime = "";
	private String datingType = "";
	private String dDay = "";
	
	private String religion = "";
	private String payType = "";

	private String matchingState = "";
	/**
	 * state is the only String that starts non-empty. It is text, so compare it with equals, not
	 * as a number.
	 */
	private String state = "1";

	/**
	 * open, close and hide are independent flags, and nothing here stops open and close from both
	 * being true.
	 */
	private boolean open = false;
	private boolean close = false;
	private boolean hide = false;
	
	private boolean checkDelete = false;

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getLikeType() {
		return likeType;
	}

	public void setLikeType(int likeType) {
		this.likeType = likeType;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCardTitle() {
		return cardTitle;
	}

	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}

	public String getCardRemainTime() {
		return cardRemainTime;
	}

	public void setCardRemainTime(String cardRemainTime) {
		this.cardRemainTime = cardRemainTime;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getDatingType() {
		return datingType;
	}

	/**
	 * The parameter is named dateType, but it sets datingType.
	 */
	public void setDatingType(String dateType) {
		this.datingType = dateType;
	}

	public String getdDay() {
		return dDay;
	}

	public void setdDay(String dDay) {
		this.dDay = dDay;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isClose() {
		return close;
	}

	public void setClose(boolean close) {
		this.close = close;
	}

	public String getReligion() {
		return religion;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public String getMatchingState() {
		return matchingState;
	}

	public void setMatchingState(String matchingState) {
		this.matchingState = matchingState;
	}

	public boolean isCheckDelete() {
		return checkDelete;
	}

	public void setCheckDelete(boolean checkDelete) {
		this.checkDelete = checkDelete;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
