/*
 * Serializable link between one User and one Group, with its own id and two long time ids; every
 * field here has a setter and none a getter.
 */
package com.peldara.iw.model;

import java.io.Serializable;

public class UserGroup implements Serializable
{
	private int userGroupId;
	private long userTimeId;
	private long groupTimeId;
	private User user;
	private Group group;

	public void setUserGroupId(int userGroupId) {
		this.userGroupId = userGroupId;
	}
	public void setUserTimeId(long userTimeId) {
		this.userTimeId = userTimeId;
	}
	public void setGroupTimeId(long groupTimeId) {
		this.groupTimeId = groupTimeId;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
}
