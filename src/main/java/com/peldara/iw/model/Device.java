package com.peldara.iw.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.dom4j.Element;
import org.dom4j.Node;

public class Device implements Serializable, XMLIO 
{
	private int  deviceId = 0;
	private long apId = 0;
	private int  hwId = 0;
    private String serialNo="";
    private String firmwareVersion="";
    private String wanIP="";
    private String lanIP="";
    private String macAddress="";
    /**
     * Set together with macAddress by setMacAddress; setMacAddressUpperCase changes only this
     * copy.
     */
    private String macAddressUpperCase="";
    private String serverName="";
    private int signalLevel=0;
    private int rssi=0;
    private int upTime=0;
    private int opmode=0;
    /**
     * Display label derived from opmode by setOpmode, and returned by both getOpmodeStr and
     * getOperationModeStr.
     */
    private String opmodeStr = "";
    /**
     * Starts at construction time, so addAttributeXML can call getTime() without a null check;
     * lastConnectedStr stays "" until setLastConnected is called.
     */
    private Timestamp lastConnected=new Timestamp(System.currentTimeMillis());
    private String lastConnectedStr="";
    private boolean deviceNewcheck=false;
    private int group_id=0;
    private boolean tcpServerEnable=false;
    private int telnetPort = 0;
    private int dataPort=0;
    private int cmdPort=0;
    private boolean onLine=false;
    private String webConsolePwd=null;
    private boolean needLogin=false;
    
    private String dataPortStatus = "";
    private String cmdPortStatus = "";
    private String telnetPortStatus = "";
    
    private boolean hasLogin=false;
    // error message
    private String errorMsg="";

   
    public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public String getWebConsolePwd() {
		return webConsolePwd;
	}
	public void setWebConsolePwd(String webConsolePwd) {
		this.webConsolePwd = webConsolePwd;
	}
	public boolean isNeedLogin() {
		return needLogin;
	}
	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}
	public boolean isOnLine() {
		return onLine;
	}
	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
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
	public int getTelnetPort() {
		return telnetPort;
	}
	public void setTelnetPort(int telnetPort) {
		this.telnetPort = telnetPort;
	}
	public String getLastConnectedStr() {
		return lastConnectedStr;
	}
	public void setLastConnectedStr(String lastConnectedStr) {
		this.lastConnectedStr = lastConnectedStr;
	}
	public Timestamp getLastConnected() {
		return lastConnected;
	}
	/**
	 * A null argument is ignored, so both the timestamp and its text form keep their earlier
	 * values.
	 */
	public void setLastConnected(Timestamp lastConnected) {
	    if(lastConnected==null)
	    	return;
	    this.lastConnected = lastConnected;
	    Date time=new Date(lastConnected.getTime());
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(time);
		// Builds "year/month/day/ hour:minute:second" in the JVM default time zone, with no
		// zero-padding; month index 2, hour 9, minute 7 and second 3 give a month part of "3" and
		// a time part of "9:7:3".
		StringBuffer sb=new StringBuffer();	
		sb.append(String.valueOf(cal.get(Calendar.YEAR)));
		sb.append("/");
		// Calendar.MONTH is zero-based
		sb.append(String.valueOf(cal.get(Calendar.MONTH) + 1));
		sb.append("/");
		sb.append(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		// The slash after the day comes before the space, so the text contains "/ " between the
		// date and the time.
		sb.append("/");
		sb.append(" ");
		sb.append( cal.get(Calendar.HOUR_OF_DAY)+":"+ cal.get(Calendar.MINUTE)+":"+ cal.get(Calendar.SECOND));
		lastConnectedStr=sb.toString();
	            
	}
	public int getUpTime() {
		return upTime;
	}
	public void setUpTime(int upTime) {
		this.upTime = upTime;
	}
	/**
	 * Returns the raw opmode code, the same value as getOpmode.
	 */
	public int getSerialPortType() {
		return opmode;
	}
	/**
	 * Same flag as isDeviceNewcheck and setDeviceNewcheck.
	 */
	public boolean isNew() {
		return deviceNewcheck;
	}
	public void setNew(boolean isNew) {
		this.deviceNewcheck = isNew;
	}
	public String getOperationModeStr() {
		return opmodeStr;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public long getApId() {
		return apId;
	}
	public void setApId(long apId) {
		this.apId = apId;
	}
	public int getHwId() {
		return hwId;
	}
	public void setHwId(int hwId) {
		this.hwId = hwId;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public String getWanIP() {
		return wanIP;
	}
	public void setWanIP(String wanIP) {
	
		if(wanIP!=null&&wanIP.equals("0.0.0.0"))
    		this.wanIP="N/A";
    	else
    		 this.wanIP = wanIP;
	}
	public String getLanIP() {
		return lanIP;
	}
	public void setLanIP(String lanIP) {
		this.lanIP = lanIP;
	}
	public String getMacAddress() {
		return macAddress;
	}
	/**
	 * Stores a lower-case copy and an upper-case copy; a null argument throws NullPointerException
	 * before either field changes.
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress.toLowerCase();
		this.macAddressUpperCase=macAddress.toUpperCase();
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public int getSignalLevel() {
		return signalLevel;
	}
	public void setSignalLevel(int signalLevel) {
		this.signalLevel = signalLevel;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getGroup_id() {
		return group_id;
	}
	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
	
	/**
	 * Mode code that setOpmode labels "Disable".
	 */
	static public final int NON_OPMODE	=	7;
	public int getOpmode() {
		return opmode;
	}
	/**
	 * Known codes get a fixed label, for example 10 gives "TCP Server" and 7 gives "Disable".
	 */
	public void setOpmode(int opmode) {
		this.opmode = opmode;
		switch(opmode)
		{
			case  2: opmodeStr="RealCOM";break;
			case  10: opmodeStr="TCP Server";break;
			case  13: opmodeStr="TCP Client";break;
			case  NON_OPMODE: opmodeStr="Disable";break;	
			case  14: opmodeStr="UDP";break;	
			case  20: opmodeStr="RFC2217";break;
			case  21: 		opmodeStr="SMS Tunnel";break;	
	    	case  22:	opmodeStr="Reverse RealCOM";break;
	    	case  12:	opmodeStr="Ethernet Modem";break;
		   
			// An unlisted code still updates opmode but leaves opmodeStr at its previous label.
			default:
		}
		
	}
	public String getOpmodeStr() {
		return opmodeStr;
	}
	/**
	 * Replaces the label directly; a later setOpmode with a known code overwrites it.
	 */
	public void setOpmodeStr(String opmodeStr)
	{
		this.opmodeStr=opmodeStr;
	}
	public String getDataPortStatus() {
		return dataPortStatus;
	}
	public String getCmdPortStatus() {
		return cmdPortStatus;
	}
	public void setDataPortStatus(String dataPortStatus) {
		this.dataPortStatus = dataPortStatus;
	}
	public void setCmdPortStatus(String cmdPortStatus) {
		this.cmdPortStatus = cmdPortStatus;
	}
	public boolean isHasLogin() {
		return hasLogin;
	}
	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}
	public  String getTelnetPortStatus() {
		return telnetPortStatus;
	}
	public  void setTelnetPortStatus(String telnetPortStatus) {
		this.telnetPortStatus = telnetPortStatus;
	}

	/**
	 * A null root adds nothing; otherwise a new DEVICE child is added and addAttributeXML fills
	 * it.
	 */
	public void exportXML(Element root)
    {
      if(root == null)
          return ;
 	  Element deviceNode=root.addElement("DEVICE");
 	  addAttributeXML(deviceNode);
    }
	/**
	 * Writes the attributes onto the given element and returns that element, or returns null when
	 * it is null.
	 */
	public Element addAttributeXML(Element root)
	{
		if(null !=root)
		{
			// Numbers are written in decimal text, LAST_CONNECTED as epoch milliseconds and
			// NEED_LOGIN as "1" or "0", which importFromXML reads back.
			root.addAttribute("DEVICE_ID", String.valueOf(deviceId))
    			.addAttribute("AP_ID",String.valueOf(apId))
    			.addAttribute("HW_ID",String.valueOf(hwId))
    			.addAttribute("SERIAL_NO",serialNo)
    			.addAttribute("FIRMWARE_VER",firmwareVersion)
    			.addAttribute("WAN_IP",wanIP)
    			.addAttribute("LAN_IP",lanIP)
    			.addAttribute("MAC_ADDRESS",macAddress)
    			.addAttribute("SERVER_NAME",serverName)
    			.addAttribute("TYPE",String.valueOf(opmode))
    			.addAttribute("LAST_CONNECTED",String.valueOf(lastConnected.getTime()))
    			.addAttribute("GROUP_ID_FK",String.valueOf(group_id))
    			.addAttribute("TELNET_PORT", String.valueOf(telnetPort))
    			.addAttribute("DATA_PORT", String.valueOf(dataPort))
    			.addAttribute("CMD_PORT", String.valueOf(cmdPort))
    			.addAttribute("WEB_CONSOLE_PASSWORD", webConsolePwd)
    			.addAttribute("NEED_LOGIN", needLogin?"1":"0") ;
			return root;
		}
		else
			return null;
	}
	/**
	 * Attributes are read in a fixed order and any exception ends the read silently; a missing
	 * numeric attribute reads as "" and fails to parse, so fields read before it keep their new
	 * values and fields after it keep their old ones.
	 */
	public void importFromXML(Node node)
    {  
 		try
 		{
 			deviceId=Integer.parseInt(node.valueOf("@DEVICE_ID"));
 			apId=Long.parseLong(node.valueOf("@AP_ID"));
 			hwId=Integer.parseInt(node.valueOf("@HW_ID"));
 			serialNo = node.valueOf("@SERIAL_NO");
 			firmwareVersion = node.valueOf("@FIRMWARE_VER");
 			wanIP = node.valueOf("@WAN_IP");
 			lanIP = node.valueOf("@LAN_IP");
 			// Goes through the setter so macAddressUpperCase is updated too.
 			setMacAddress(node.valueOf("@MAC_ADDRESS"));
 			serverName = node.valueOf("@SERVER_NAME");
 			// Goes through the setter so opmodeStr matches the imported code.
 			setOpmode(Integer.parseInt(node.valueOf("@TYPE")));
 			// LAST_CONNECTED is epoch milliseconds; the setter also rebuilds lastConnectedStr.
 			setLastConnected(new Timestamp(Long.parseLong(node.valueOf("@LAST_CONNECTED"))));		
 			group_id=Integer.parseInt(node.valueOf("@GROUP_ID_FK"));
 			
 			telnetPort = Integer.parseInt(node.valueOf("@TELNET_PORT"));
 			dataPort = Integer.parseInt(node.valueOf("@DATA_PORT"));
 			cmdPort  = Integer.parseInt(node.valueOf("@CMD_PORT"));
 			webConsolePwd = node.valueOf("@WEB_CONSOLE_PASSWORD");
 			// Only the exact text "1" turns needLogin on; any other value, or a missing attribute,
 			// turns it off.
 			if(node.valueOf("@NEED_LOGIN").equals("1"))
 				needLogin = true;
 			else
 				needLogin = false;
 			
 		}
 		catch(Exception e)
 		{
 		}
    }
	public String getMacAddressUpperCase() {
		return macAddressUpperCase;
	}
	/**
	 * Sets only the upper-case copy, so it can differ from macAddress until the next
	 * setMacAddress.
	 */
	public void setMacAddressUpperCase(String macAddressUpperCase) {
		this.macAddressUpperCase = macAddressUpperCase;
	}
	public boolean isDeviceNewcheck() {
		return deviceNewcheck;
	}
	public void setDeviceNewcheck(boolean deviceNewcheck) {
		this.deviceNewcheck = deviceNewcheck;
	}
	public boolean isTcpServerEnable() {
		return tcpServerEnable;
	}
	public void setTcpServerEnable(boolean tcpServerEnable) {
		this.tcpServerEnable = tcpServerEnable;
	}
	/**
	 * This field and the ones after it are not written by addAttributeXML or read by
	 * importFromXML; deviceModel and firmwareGroup start as "Un-known".
	 */
	private String deviceTime="0";
	private int capbility=0;
	private String deviceModel="Un-known";
	private String firmwareGroup="Un-known";
	private long groupOwner=0;
	private String UpGradeDataName="";
	private String UpGradeDeviceCount="";
	public String getDeviceTime() {
		return deviceTime;
	}
	public void setDeviceTime(String deviceTime) {
		this.deviceTime = deviceTime;
	}
	public int getCapbility() {
		return capbility;
	}
	public void setCapbility(int capbility) {
		this.capbility = capbility;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getFirmwareGroup() {
		return firmwareGroup;
	}
	public void setFirmwareGroup(String firmwareGroup) {
		this.firmwareGroup = firmwareGroup;
	}
	public long getGroupOwner() {
		return groupOwner;
	}
	public void setGroupOwner(long groupOwner) {
		this.groupOwner = groupOwner;
	}
	public String getUpGradeDataName() {
		return UpGradeDataName;
	}
	public void setUpGradeDataName(String upGradeDataName) {
		UpGradeDataName = upGradeDataName;
	}
	public String getUpGradeDeviceCount() {
		return UpGradeDeviceCount;
	}
	public void setUpGradeDeviceCount(String upGradeDeviceCount) {
		UpGradeDeviceCount = upGradeDeviceCount;
	}
	

	
}
