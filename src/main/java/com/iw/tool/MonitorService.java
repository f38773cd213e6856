/*
 * A background thread that watches whether the database and web services are up and passes the
 * results to the main window. run() loops until the stop flag is set. Each pass reloads ports and
 * the host from settings.ini into static fields. It then checks the database, first in the Windows
 * service list and then with a TCP connect to dbHost:dbPort. It checks the web status port only
 * when the database is up, copies both flags to the window, redraws it and sleeps checkInterval.
 * About once a minute it also asks the window whether the network interfaces changed and, if they
 * did, reloads them.
 */
package com.iw.tool;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.dao.PropertyDAO;
import com.peldara.iw.model.Property;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * 用來監控ocm的相關服務，並不是實際執行這些相關服務
 *
 */
public class MonitorService extends Thread {

	// Main Window UI to update monitor message
	private CentralTool mainClass;
	private boolean serverStarted=false;
	/**
	 * Results of the last check: run() writes them and updateMainClassUI() reads them.
	 */
	private boolean webServerStarted=false;
	private boolean databaseServerStarted = false;
	
	/**
	 * Set false when run() starts and true when its loop exits, so other code can poll
	 * isTermination() to see that the thread has finished.
	 */
	private boolean termination=false;
	/**
	 * Read on every pass through isStopFlag(). Setting it ends the loop only after the current
	 * pass, which may include a full checkInterval sleep and socket timeouts.
	 */
	private boolean stopFlag=false;
	
	/**
	 * These fields are static, so all instances and the static loadIniToVariable() share them.
	 */
	public static int dbPort=OcmConfig.DEFAULT_DB_STATUS_PORT;
	public static int webPort = OcmConfig.DEFAULT_WEB_STATUS_PORT;
	public static String dbHost="127.0.0.1";
	public static String forOnCellIp="127.0.0.1";
	
	// Server Status check interval
	public static int checkInterval=2000;   // 2sec
	
	/**
	 * A zero-length array used only as the lock for stopFlag; because it is static, all instances
	 * share it.
	 */
	private static byte[] stopFlagLock= new byte[0];

	
	MonitorService(CentralTool motherClass)
	{
		mainClass=motherClass;
		init();
	}
	
	
	protected void finalize() throws Throwable
	{
        super.finalize();
    }
	
	/**
	 * The values read here from SString last only until run() reloads them from settings.ini.
	 */
	private void init()
	{
		dbPort=SString.INT("DB_PORT");
		dbHost=SString.STR("DB_HOST");
		webPort=SString.INT("WEB_PORT");
		
		this.termination=false;
	}
	
	@Override
	public void run()
	{
		
		boolean dbStatus=false;
		boolean webStatus=false;
		
		// Both flags are reset here, so a stop request made before start() is lost.
		this.stopFlag = false;
		this.termination = false;
		//  update OnCell from interface card and combobox setting
		//     Time to check it again
		long threadCheckTime=60000;
		long preTime=System.currentTimeMillis();
		
		// Each pass reloads the settings again, so edits to settings.ini take effect within one
		// interval.
		loadIniToVariable();
		while(!isStopFlag())
		{

			loadIniToVariable();
			// Check DB status
			dbStatus = isDatabaseServiceRunning();
			// The database flag must be stored before the web check, because
			// isWebServerServiceRunning() returns false unless it is set.
			setDatabaseServerStarted(dbStatus);
			
			// Check WEB status
			webStatus=isWebServerServiceRunning();
			setWebServerStarted(webStatus);
			
			// Update UI
			updateMainClassUI();


			// An interrupt is only printed and the loop goes on; only the stop flag ends it.
			try { Thread.sleep(checkInterval); } catch (InterruptedException e) { e.printStackTrace(); }
			// since our interface card and combobox(confirm ip which user will use) might change.
			// therefore, our program also need to check whether the information is changed and
			//      inform them to modify ip connect toOnCell.
			if(System.currentTimeMillis() - preTime > threadCheckTime) {

				updateInterfaceCardAndComboxSetting();
				// preTime is reset only after a check, so checks are at least threadCheckTime
				// apart.
				preTime=System.currentTimeMillis();
			}
		}

		this.termination = true;
	}

	/**
	 * 如果发生网卡改变，则更新网卡和组合控件显示，并重新加载服务器信息
	 */
	private void updateInterfaceCardAndComboxSetting()
	{
	    // Returns early when there is no window, its shell is disposed, or nothing changed; an
	    // IOException counts as no change. The message is appended before loadNetworkCard(), so it
	    // appears even when that call then reports no change and the combo box is not reloaded.
	    boolean changed = false;

	    if (mainClass == null)
	      return;
	    if (this.mainClass.getSShell().isDisposed()) {
	      return;
	    }
	    //true 网络发生变化
	    try
	    {
	      changed = this.mainClass.isNetworkInformationChanged();
	      if (changed == false)
	        return;
	    } catch (IOException e) { e.printStackTrace();
	      return;
	    }

	    final String tmp = "\r\nThe network settings is changed! The IP of interface card have refreahed.";
	    this.mainClass.appendStringForTextArea(tmp);

	    changed = this.mainClass.loadNetworkCard();
	    if (changed == false)
	      return;

	    this.mainClass.reloadInterfaceSelectionComboBox();
	    loadIniToVariable();
	}
	/**
	 * 更新主类的UI
	 */
	private void updateMainClassUI() {

		// The shell check keeps the thread from updating a closed window.
		if(mainClass==null) return;
		if(this.mainClass.getSShell().isDisposed()) return;

		boolean webStart=isWebServerStarted();
		boolean dbStart=isDatabaseServerStarted();
	
		this.mainClass.setWebServerStarted(webStart);
		this.mainClass.setDatabaseServerStarted(dbStart);
		
		// The server counts as started when either service is up.
		if(webStart==false&&dbStart==false)
			this.mainClass.setServerStart(false);
		else
			this.mainClass.setServerStart(true);
		this.mainClass.updateServerUI();
	}
	
	

	/**
	 * 根据key获取在settings.ini文件中对应的值
	 * 
	 * @param key
	 * @return
	 */
	private String getIniString(String key) {
		// Reads the SERVER section of settings.ini in the working directory on every call. Returns
		// "" when the section or key is missing, when the value is empty, or when reading fails.
		Ini iniFile;
		iniFile = new Ini();
		FileInputStream fis;

		File c_path = new File(".");
		String str_file_path = "";
		try {
			File ini_file = new File(c_path.getCanonicalPath() + "/"
					+ "settings.ini");
			fis = new FileInputStream(ini_file);
			iniFile.load(fis);

			Profile.Section sec = iniFile.get("SERVER");

			fis.close();

			if (sec == null) {
				return "";
			} else {

				if (sec.containsKey(key) == false) {
					return "";
				}
				String getStr = sec.get(key);
				if (getStr.length() > 0) {
					str_file_path = getStr;
				} else
					str_file_path = "";
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

		return str_file_path;
	}

	// Check Database status
	private boolean isDatabaseServiceRunning() {

		// If one line of the service list contains both the OCM token and "(Database)", the
		// database counts as running without a socket check.
		if (true == isServiceRunning("OnCell Central Manager service&&(Database)")) {
			return true;
		}

		Socket sck;
		try {

			// Any connection failure counts as the service being down; the socket is closed at
			// once because only reachability matters.
			sck = new Socket(dbHost,dbPort);
			sck.close();
			
		} catch (Exception e) {
			// No socket .. must dead service
			return false;
		}

		return true;
	}

	/**
	 * OnCell的ip是配置在settings.ini中的key=”server_ip_oncell”，所以去这个值即可
	 * @return
	 */
	private String getForOnCellIp() {
		String forOnCellIp = getIniString("server_ip_oncell");
		if (forOnCellIp.length() > 0)
			return forOnCellIp;
		else
			return "127.0.0.1";

	}

	/**
	 * 根据数据库表Property的索引，查找OnCell的控制端口
	 * @return
	 */
	private String getForOnCellCmdPort()
	{
		// Returns the fixed fallback "63201" when the database is down or when no Property row
		// exists for the first key in PropertyDAO.ControlPortsField.
		if (!isDatabaseServerStarted())
			return "63201";
		PropertyDAO propertydao = new PropertyDAO();
		Property propertyObj = propertydao.getByKey(PropertyDAO.ControlPortsField[0]);
		if (propertyObj == null) {
			return "63201";
		}

		return propertyObj.getValue();
	}
	
	// read port parameter
	public static int getSystemStatusPort() {

		// Reads web_status_port on every call. A missing key gives DEFAULT_WEB_STATUS_PORT. An
		// unreadable file or a missing SERVER section (its null causes an exception that is
		// caught) leaves "0", and a non-numeric value gives 0.
		String systemStatusPort = "0";
		int systemStatusPortInt = 0;
		try {
			Ini iniFile;
			iniFile = new Ini();

			File c_path = new File(".");
			File ini_file = new File(c_path.getCanonicalPath() + "/"
					+ "settings.ini");
			try (FileInputStream fis = new FileInputStream(ini_file)) {
				iniFile.load(fis);
			}

			Profile.Section sec = iniFile.get("SERVER");
			systemStatusPort = sec.get("web_status_port");
			if (systemStatusPort == null) {
				systemStatusPort = String.valueOf(OcmConfig.DEFAULT_WEB_STATUS_PORT);

			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		try {
			systemStatusPortInt = Integer.parseInt(systemStatusPort);
		} catch (NumberFormatException e) {
			systemStatusPortInt = 0;
		}

		return systemStatusPortInt;
	}

	//Check WebServer status
	private boolean isInitialMonitorPort=false;
	private boolean isWebServerServiceRunning()
	{
		// the service list result is not used for the web server status
		isServiceRunning("OnCell Central Manager service&&(Web Server)");

		// The web server is reported down whenever the database is down, without any check.
		if (!isDatabaseServerStarted())
			return false;

		// This port comes straight from settings.ini through getSystemStatusPort(), not from the
		// static webPort.
		int statusPort = getSystemStatusPort();
		if (!isInitialMonitorPort) {
			LazyLog.info(this,"Monitor web status port is " + String.valueOf(statusPort));
			isInitialMonitorPort = true;
		}
		Socket sck;
		try {
			sck = new Socket();
			// The connect timeout equals checkInterval, so a silent host can delay a pass by up to
			// 2000 ms before the sleep.
			sck.connect(new InetSocketAddress(forOnCellIp,statusPort), checkInterval);
			sck.close();
		} catch (Exception e) {
			// No socket .. must dead service
			return false;
		}

		return true;
	}

	/**
	 * 从settings.ini中读取相关的配置属性
	 * @return
	 */
	public static boolean loadIniToVariable() {
		// Updates the static webPort, dbPort and forOnCellIp from the SERVER section, with
		// defaults for missing keys. Returns false when the section is missing, the file cannot be
		// read, or a port is not a number. For example, web_status_port=abc stops at the first
		// parse and leaves all three fields unchanged.
		Ini iniFile;
		iniFile = new Ini();
		File path;

		path = new File(".");
		try {
			File file = new File(path.getCanonicalPath() + "/" + "settings.ini");
			try (FileInputStream fis = new FileInputStream(file)) {
				iniFile.load(fis);
			}
			Profile.Section sec = iniFile.get("SERVER");
			if (sec == null) {
				return false;
			} else {
				String webPortTmp = sec.get("web_status_port");
				if (webPortTmp == null)
					webPort = OcmConfig.DEFAULT_WEB_STATUS_PORT;
				else {
					int webP = Integer.parseInt(webPortTmp);
					if (webP != webPort) {
						webPort = Integer.parseInt(webPortTmp);
					}
				}

				String dbPortTmp = sec.get("db_status_port");
				if (dbPortTmp == null) {
					dbPort = OcmConfig.DEFAULT_DB_STATUS_PORT;
				} else {
					int dbP = Integer.parseInt(dbPortTmp);
					if (dbP != dbPort) {
						dbPort = Integer.parseInt(dbPortTmp);
					}

				}
				String forOnCell = sec.get("server_ip_oncell");
				if (forOnCell == null) {
					forOnCellIp = "127.0.0.1";

				} else {
					if (!forOnCellIp.toString().equals(forOnCell.toString()))
						forOnCellIp = forOnCell;

				}
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			return false;

		}
		return true;
	}
	// return true mean running
	public static boolean isServiceRunning(String serviceName) {

		// Splits serviceName on "&&" and returns true when one output line contains every token.
		// For example, "OnCell Central Manager service&&(Database)" needs both substrings on the
		// same line. An empty service list gives false.
		List<String> processes = listRunningService();

		if (processes.size() <= 0)
			return false;

		Iterator<String> it = processes.iterator();

		while (it.hasNext()) {
			// This is for mapping each line of result to a list
			String nowStr = it.next();
			nowStr = nowStr.trim();

			// Only the whole name is trimmed, so spaces around "&&" stay inside the tokens.
			String[] servNameArr = serviceName.trim().split("&&");

			boolean isFindProcess = true;

			for (String tkn : servNameArr) {
				if (nowStr.contains(tkn) == false) {
					isFindProcess = false;
					break;
				}
			}

			if (isFindProcess == true) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Runs the Windows "net start" command through cmd and returns each non-blank output line,
	 * trimmed. On any error it returns whatever lines were collected so far, possibly none, and
	 * the process is destroyed in finally.
	 */
	public static List<String> listRunningService() {
		String line;
		List<String> processes = new ArrayList<String>();
		Process p = null;
		try {
			String[] cmd = { "cmd", "/c", "net start" };
			p = Runtime.getRuntime().exec(cmd);
			BufferedReader input = new BufferedReader(new InputStreamReader(
					p.getInputStream()));

			while ((line = input.readLine()) != null) {
				if (!line.trim().equals(""))
					processes.add(line.trim());
			}
			input.close();
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (p != null)
				p.destroy();
		}
		return processes;
	}
	
	public boolean isServerStarted() {
		return serverStarted;
	}

	public void setServerStarted(boolean serverStarted) {
		this.serverStarted = serverStarted;
	}

	public boolean isWebServerStarted() {
		return webServerStarted;
	}

	public void setWebServerStarted(boolean webServerStarted) {
		this.webServerStarted = webServerStarted;
	}
	
	public boolean isTermination() {
		return termination;
	}
	public void setTermination(boolean termination) {
		this.termination = termination;
	}
	
	/**
	 * Both the getter and setStopFlag() hold stopFlagLock, so a stop set from another thread is
	 * seen by the loop.
	 */
	public boolean isStopFlag() {
		synchronized(stopFlagLock)
		{
			return stopFlag;			
		}
	}	
	public void setStopFlag(boolean stopFlag) {
		synchronized(stopFlagLock)
		{
			this.stopFlag = stopFlag;			
		}
	}	

	public boolean isDatabaseServerStarted() {
		return databaseServerStarted;
	}


	public void setDatabaseServerStarted(boolean databaseServerStarted) {
		this.databaseServerStarted = databaseServerStarted;
	}

}
