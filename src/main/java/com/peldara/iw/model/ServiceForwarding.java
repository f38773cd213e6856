/*
 * Describes one forwarded service entry: the parent device's MAC, the target IP and port, a server
 * port, a protocol code and a connection status. setProtocol and setStatus turn the codes into
 * display strings, and setParentMac keeps an upper-case copy of the MAC. exportXML writes a
 * VIRTUAL_SOCKET element and importFromXML reads the same attributes back through those setters.
 * Status, uniqueId and the display strings are not written to XML.
 */
package com.peldara.iw.model;

import com.iw.tool.SString;

import java.io.Serializable;

import org.dom4j.Element;
import org.dom4j.Node;

public class ServiceForwarding implements Serializable, XMLIO
{
	private int id;
	private String name;
	private String mac;
	private int port;
	private String ip;
	private String desc;
	private String parentMac;
	private String parentMacUpperCase;
	private int serverPort;
	private int protocol;
	private int status=0;
	private String protocolStr;
	/**
	 * Starts as "Close" for status 0, while a later setStatus(0) takes its text from
	 * SString.STR("STR_CLOSED").
	 */
	private String statusStr="Close";
	private byte uniqueId;
	
	 
	public byte getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(byte uniqueId) {
		this.uniqueId = uniqueId;
	}
	/**
	 * Joins the parent MAC, protocol code, IP and port with commas; parentMac "p", protocol 1, ip
	 * "h" and port 80 give "p,1,h,80". A null field appears as "null".
	 */
	public String getUniqueStr()
	{
		return parentMac+","+String.valueOf(protocol)+","+ip+","+String.valueOf(port);
	}
	public String getStatusStr() {
		return statusStr;
	}
	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}
	/**
	 * Codes 0, 1 and 2 get text from SString.STR; any other code updates status but keeps the
	 * previous statusStr.
	 */
	public void setStatus(int status) {
		this.status = status;
		switch(status)
		{	
			case 0:statusStr=SString.STR("STR_CLOSED");break;
			case 1:statusStr=SString.STR("STR_REGISTERED");break;
			case 2:statusStr=SString.STR("STR_CONNECTED");break;
		}
	}
	public int getProtocol() {
		return protocol;
	}
	/**
	 * 1 gives "TCP" and 0 gives "UDP"; any other code keeps the previous protocolStr, which is
	 * null until one of these codes is set.
	 */
	public void setProtocol(int protocol) {
		this.protocol = protocol;
		if(protocol==1)
			protocolStr="TCP";
		else if(protocol==0)
			protocolStr="UDP";
		
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public String getParentMac() {
		return parentMac;
	}
	/**
	 * A null MAC throws NullPointerException after parentMac has already been set, so the
	 * upper-case copy keeps its old value.
	 */
	public void setParentMac(String parentMac) {
		this.parentMac = parentMac;
		this.parentMacUpperCase=parentMac.toUpperCase();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
    public String getProtocolStr() {
		return protocolStr;
	}
	public void setProtocolStr(String protocolStr) {
		this.protocolStr = protocolStr;
	}
	
	public int getStatus() {
		return status;
	}
	/**
	 * A null root adds nothing, and any exception while writing is caught and ignored.
	 */
	public void exportXML(Element root)
    {
      try
      {
      	if(null !=root)
      	{
      		 Element virtualNode=root.addElement("VIRTUAL_SOCKET");
      		 virtualNode.addAttribute("VIRTUAL_ID",String.valueOf(id)).
      	     addAttribute("DEVICE_NAME", name).
      	     addAttribute("MAC", mac).
      	     addAttribute("PORT", String.valueOf(port)).
      	     addAttribute("IP", ip).
      	     addAttribute("DEVICE_DESC", desc).
      	     addAttribute("PARENT_MAC", parentMac).
      	     addAttribute("SERVER_PORT", String.valueOf(serverPort)).
      	     addAttribute("PROTOCOL", String.valueOf(protocol));
      	    
      	}
      }
      catch(Exception e)
      {
      }
      
    }
	/**
	 * The parent MAC and protocol go through their setters so the upper-case MAC and protocolStr
	 * are rebuilt; the first failed parse ends the read silently.
	 */
	public void importFromXML(Node node)
    { 
		try
 		{
 			id=Integer.parseInt(node.valueOf("@VIRTUAL_ID"));
 			name=node.valueOf("@DEVICE_NAME");
 			mac= node.valueOf("@MAC");
 			port=Integer.parseInt(node.valueOf("@PORT"));
 			ip = node.valueOf("@IP");
 			desc= node.valueOf("@DEVICE_DESC");
 			setParentMac(node.valueOf("@PARENT_MAC"));
 			serverPort=Integer.parseInt(node.valueOf("@SERVER_PORT"));
 			setProtocol(Integer.parseInt(node.valueOf("@PROTOCOL")));
	      	
 		}
 		catch(Exception e)
 		{
 		}
    }
	
	public String getParentMacUpperCase() {
		return parentMacUpperCase;
	}
	/**
	 * Sets only the upper-case copy, so it can differ from parentMac until the next setParentMac.
	 */
	public void setParentMacUpperCase(String parentMacUpperCase) {
		this.parentMacUpperCase = parentMacUpperCase;
	}
}
