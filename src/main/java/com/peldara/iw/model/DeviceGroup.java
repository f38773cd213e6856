/*
 * Holds one membership of a device in a group: the link's own id, the device and group ids, and
 * the Device and Group objects it joins. Group is this model package's class, not the SWT widget.
 */
package com.peldara.iw.model;

import java.io.Serializable;

public class DeviceGroup implements Serializable
{
	private int deviceGroupId;
	private int deviceId;
	private int groupId;
	private Device device;
	private Group group;

	public int getDeviceGroupId() {
		return deviceGroupId;
	}
	public void setDeviceGroupId(int deviceGroupId) {
		this.deviceGroupId = deviceGroupId;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
}
