/*
 * Holds one user account as a serializable bean: login, password, name, power and enable values,
 * its own and its parent's time ids, and the parent's name and account.
 */
package com.peldara.iw.model;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable
{
	private int id;
	private String loginAccount;
	private String password;
	/**
	 * Zero until generateTime_id or setUserTimeId gives it a value.
	 */
	private long userTimeId = 0;
	private long parentTimeId;
	private String userName;
	private int userPower;
	private int userEnable;
	private String parentName;
	private String parentAccount;

	/**
	 * Uses the current time in milliseconds since the epoch, so two users stamped within the same
	 * millisecond get the same value.
	 */
	public void generateTime_id()
	{
		Date currentDate = new Date();
		userTimeId = currentDate.getTime();
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLoginAccount() {
		return loginAccount;
	}
	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public long getUserTimeId() {
		return userTimeId;
	}
	public void setUserTimeId(long userTimeId) {
		this.userTimeId = userTimeId;
	}
	public long getParentTimeId() {
		return parentTimeId;
	}
	public void setParentTimeId(long parentTimeId) {
		this.parentTimeId = parentTimeId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getUserPower() {
		return userPower;
	}
	public void setUserPower(int userPower) {
		this.userPower = userPower;
	}
	public int getUserEnable() {
		return userEnable;
	}
	public void setUserEnable(int userEnable) {
		this.userEnable = userEnable;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public void setParentAccount(String parentAccount) {
		this.parentAccount = parentAccount;
	}
}
