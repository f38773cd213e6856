/*
 * Serializable holder for one imported device: an id, a MAC string and data and command port
 * numbers; deviceId can be set but has no getter.
 */
package com.peldara.iw.model;

import java.io.Serializable;

public class ImportDevice implements Serializable
{
	private int deviceId;
	private String mac;
	private int dataPort;
	private int cmdPort;

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getDataPort() {
		return dataPort;
	}
	public void setDataPort(int dataPort) {
		this.dataPort = dataPort;
	}
	public int getCmdPort() {
		return cmdPort;
	}
	public void setCmdPort(int cmdPort) {
		this.cmdPort = cmdPort;
	}
}
