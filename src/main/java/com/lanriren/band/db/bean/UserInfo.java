/*
 * Serializable holder for a user's profile. It keeps identity, contact and login fields, weight
 * and height as strings, a step target, systolic and diastolic pressure ranges, and a registration
 * time. Every field has a plain getter and setter except the nickname, whose setter replaces
 * missing input with a fixed default name.
 */
package com.lanriren.band.db.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private int userId;
	
	private int gender;
	
	private String avatar;  // 头像
	
	private String weight; // 体重
	
	private String height; // 身高
	
	private String mobile;
	
	private String email;

	private int stepTarget; // 步数目标
	private String birthday;
	private String password;
	private String openId;
	private String nickname;
	private int sbpFrom; // 收缩压范围
	/**
	 * Upper end of the range that starts at sbpFrom.
	 */
	private int sbpTo;
	private int dbpFrom; // 舒张压范围
	/**
	 * Upper end of the diastolic range that starts at dbpFrom.
	 */
	private int dbpTo;
	/**
	 * Stored as a long with no unit conversion here.
	 */
	private long registerTime;

	public String getOpenId() {
		return openId;
	}

	/**
	 * The argument is stored in openId unchanged.
	 */
	public void setOpenId(String thirdOpenId) {
		this.openId = thirdOpenId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getUserId() {
		return userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getWeight() {
		return weight;
	}

	public String getHeight() {
		return height;
	}

	public String getMobile() {
		return mobile;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getStepTarget() {
		return stepTarget;
	}

	public void setStepTarget(int stepTarget) {
		this.stepTarget = stepTarget;
	}

	public int getSbpFrom() {
		return sbpFrom;
	}

	public void setSbpFrom(int sbpFrom) {
		this.sbpFrom = sbpFrom;
	}

	public int getDbpFrom() {
		return dbpFrom;
	}

	public void setDbpFrom(int dbpFrom) {
		this.dbpFrom = dbpFrom;
	}

	public int getDbpTo() {
		return dbpTo;
	}

	public void setDbpTo(int dbpTo) {
		this.dbpTo = dbpTo;
	}

	public int getSbpTo() {
		return sbpTo;
	}

	public void setSbpTo(int sbpTo) {
		this.sbpTo = sbpTo;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	/**
	 * A null, empty or literal "null" string all become the same default nickname, so getNickname
	 * returns null only if this setter was never called.
	 */
	public void setNickname(String nickname) {
		// Because the constants are on the left, a null argument fails the first test without
		// throwing and is then caught by the explicit null check.
		if ("null".equals(nickname) || nickname == null || "".equals(nickname)) {
			this.nickname = "HeyBand";
		} else {
			this.nickname = nickname;
		}
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * The openId field is printed under the label mThirdOpenId, and the pressure ranges and
	 * registerTime are left out.
	 */
	@Override
	public String toString() {
		return "UserInfo{" +
				"userId=" + userId +
				", gender=" + gender +
				", avatar='" + avatar + '\'' +
				", weight='" + weight + '\'' +
				", height='" + height + '\'' +
				", mobile='" + mobile + '\'' +
				", email='" + email + '\'' +
				", stepTarget=" + stepTarget +
				", birthday='" + birthday + '\'' +
				", password='" + password + '\'' +
				", mThirdOpenId='" + openId + '\'' +
				", nickname='" + nickname + '\'' +
				'}';
	}
}
