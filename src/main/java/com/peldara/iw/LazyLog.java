/*
 * Keeps one shared java.util.logging setup for the program: a rotating log file under the working
 * directory's logs folder plus console output, with level, file size and file count read from the
 * LOG section of the ini config. The first log call runs init, which resolves the directory, opens
 * the shared FileHandler and sets a one-line format on root handlers. getLogger then builds and
 * caches one Logger per name, giving each new handler-less logger the file handler and a console
 * handler at the configured level. The helper methods only pick a Level and a logger name.
 */
package com.peldara.iw;

import com.iw.tool.OcmConfig;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LazyLog {
	/**
	 * Read outside initLock as a fast path; set last in init, so a caller that sees true also
	 * finds fh and logLevel set.
	 */
	private static boolean isInit = false;
	private static FileHandler fh = null;
	/**
	 * Set only by loadLogfileLevel and applied to the handlers and level of each logger made by
	 * getLogger.
	 */
	private static Level logLevel = Level.WARNING;
	public static ConcurrentHashMap<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();
	public static Object loggerLock = new Object();
	
	public static final int LOG_LEVEL_SEVERE  = 0;
	public static final int LOG_LEVEL_WARNING = 1;
	public static final int LOG_LEVEL_CONFIG  = 2;
	public static final int LOG_LEVEL_INFO    = 3;
	public static final int LOG_LEVEL_DEBUG   = 4;
	public static final int LOG_LEVEL_TRACE   = 5;
	
	public static final int DEFAULT_LOG_LEVEL = 1;
	public static final int DEFAULT_LOG_SIZE_M_BYTE = 256;
	public static final int DEFAULT_LOG_FILE_COUNT = 5;
	
	public static final String LOG_FILE_NAME = "monitorTool.log";
	public static String CURRENT_FILE_PATH ="";
	private static final Object currentPathLock = new Object();
	private static final Object initLock = new Object();
	
	public static final String LOG_FORMAT_DSCI_TCP="[D-TCP]";
	public static final String LOG_FORMAT_DSCI_UDP="[D-UDP]";
	public static final String LOG_FORMAT_SERVICE_FORWARD="[SFR]";
	public static final String LOG_FORMAT_OPMODE="[OPMODE]";
	public static final String LOG_FORMAT_TELNET="[TELNET]";
	public static final String LOG_FORMAT_CONNECTION="[conn]";
	public static final String LOG_FORMAT_PROTOCOL="[proto]";
	
	private LazyLog(){
		
	}
	
	public static void destroy(){
		if(fh != null){
			fh.close();
		}
	}
	
	public static String getCurPath(){
		// Double-checked: the unlocked test skips locking once the path is known, and the locked
		// test stops a second thread from resolving it again.
		if(CURRENT_FILE_PATH.length()>0 ){
			return CURRENT_FILE_PATH;
		}
		String path = "";
		synchronized(currentPathLock){
			if(CURRENT_FILE_PATH.length()>0){
				return CURRENT_FILE_PATH;
			}
			try {
				File curDir = new File(".");
				// The canonical path of "." has no trailing slash, so the result is e.g.
				// /opt/app/logs/; mkdir below creates only that last folder.
				path = curDir.getCanonicalPath();
				if( path == null ){
					path = "./";
				}else{
					path +="/logs/";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			File curDir = new File(path);
			if(!curDir.exists())
				curDir.mkdir();
			CURRENT_FILE_PATH = curDir.getAbsolutePath();
		}
		return CURRENT_FILE_PATH;
	}
	
	public static int getLogFileSizeMbytes()
	{
		// A value below 5 is raised to 5 and an unparseable one stays at 256; an empty value gives
		// 256 as well.
		String value = OcmConfig.getIniData("LOG", "log_file_size_Mbyte");
		int returnVal = DEFAULT_LOG_SIZE_M_BYTE ;
		if(value.length()>0)
		{
			try {
				returnVal = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(returnVal < DEFAULT_LOG_FILE_COUNT)
			{
				returnVal = DEFAULT_LOG_FILE_COUNT;
			}
			return returnVal;
		}
		
		return DEFAULT_LOG_SIZE_M_BYTE;
	}
	
	public static int getLogfileCount()
	{
		String value = OcmConfig.getIniData("LOG", "log_file_count");
		int returnVal = DEFAULT_LOG_FILE_COUNT;
		// A non-empty value that fails to parse falls back to 5; any parsed number, even zero or
		// negative, is returned unchanged.
		if(value.length()>0)
		{
			try {
				returnVal = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return returnVal;
		}
		
		return DEFAULT_LOG_FILE_COUNT;
	}
	
	public static int loadLogfileLevel()
	{
		String value = OcmConfig.getIniData("LOG","log_level");

		int returnVal = DEFAULT_LOG_LEVEL;
		// logLevel changes only for a non-empty setting; with an empty one it keeps its earlier
		// value. An unparseable value is treated as 1 and maps to WARNING.
		if(value.length()>0)
		{
			try {
				returnVal = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				returnVal = DEFAULT_LOG_LEVEL;
			}
			switch(returnVal){
			case LOG_LEVEL_SEVERE:
				logLevel =Level.SEVERE;
				break;
			case LOG_LEVEL_WARNING:
				logLevel =Level.WARNING;
				break;
			case LOG_LEVEL_CONFIG:
				logLevel =Level.CONFIG;
				break;
			case LOG_LEVEL_INFO:
				logLevel =Level.INFO;
				break;
			case LOG_LEVEL_DEBUG:
				logLevel =Level.FINE;
				break;
			// Level 5 means ALL, the only setting under which trace's FINER records pass; level 4
			// maps to FINE, which drops them.
			case LOG_LEVEL_TRACE:
				logLevel =Level.ALL;
				break;
			default:
				logLevel =Level.WARNING;
				break;
			}
			return returnVal;
		}
		return DEFAULT_LOG_LEVEL;
	}

	public static void init() {
		if (isInit) {
			return;
		}

		synchronized (initLock) {
			if (isInit) {
				return;
			}

			String file = getCurPath() + "/"
					+ LazyLog.LOG_FILE_NAME;

			File f = new File(file);
			File parent = f.getParentFile();
			if (!parent.exists() && !parent.mkdirs()) {
				throw new IllegalStateException("Couldn't create dir: " + parent);
			}

			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			loadLogfileLevel();
			int limitM = getLogFileSizeMbytes();
			// Sizes are decimal megabytes: the default 256 gives 256 * 1000 * 1000 = 256,000,000
			// bytes per file before rotation.
			long limit = limitM * 1000L * 1000;

			int fileCount = getLogfileCount();
			try {
				// Append mode keeps earlier output across restarts; the handler rotates over
				// fileCount numbered files. If opening fails, fh stays null and loggers get no
				// file or console handler.
				fh = new FileHandler(file, limit, fileCount, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger rootLogger = Logger.getLogger("");
			Handler[] rootHandlers = rootLogger.getHandlers();
			for (Handler handler : rootHandlers) {
				OneLineFormatter formatter = new OneLineFormatter();
				handler.setFormatter(formatter);
			}

			// the file handler is missing when the log file could not be opened
			if (fh != null) {
				OneLineFormatter formatter = new OneLineFormatter();
				fh.setFormatter(formatter);
				// ALL here is provisional; each getLogger call that attaches fh lowers it to
				// logLevel.
				fh.setLevel(Level.ALL);
			}
			
			isInit = true;
		}
	}

	/**
	 * If called before init, fh is null, so the logger is cached with no handlers and later calls
	 * return it as is.
	 */
	public static Logger getLogger(String className) {
		 Logger logger = loggerMap.get(className);
		 if( logger != null ){
			 return logger;
		 }
		 
		synchronized (loggerLock) {
			logger = loggerMap.get(className);
			if( logger != null ){
				 return logger;
			}
			
			logger = Logger.getLogger(className);
			// A logger that already has handlers, from here or elsewhere, is cached without
			// change.
			if(logger.getHandlers().length == 0 && fh != null)
			{
				logger.addHandler(fh);
				fh.setLevel(logLevel);
				
				ConsoleHandler consoleHandler = new ConsoleHandler();
				consoleHandler.setLevel(logLevel);
				logger.addHandler(consoleHandler);
				
				logger.setLevel(logLevel);
			}
			loggerMap.put(className, logger);
			return logger;
		}

	}

	public static void log(String className, String msg, Level level) {
		init();
		Logger logger = getLogger(className);
		
		
		if( logger == null){
			return;
		}
		logger.log(level, msg);
	}

	public static void log(Object obj, String msg, Level lv) {
		init();

		// A String argument is itself the logger name; any other object logs under its class name,
		// e.g. warning(this, ...) inside DbUtil uses com.peldara.iw.db.DbUtil.
		if (obj.getClass().getName().equals(String.class.getName())) {
			log(obj.toString(), msg, lv);
		} else {
			log(obj.getClass().getName(), msg, lv);
		}
	}

	public static void info(Object obj, String msg) {
		log(obj, msg, Level.INFO);
	}

	public static void warning(Object obj, String msg) {
		log(obj, msg, Level.WARNING);
	}
	
	public static void warning(String obj, String msg) {
		log(obj, msg, Level.WARNING);
	}

	public static void severe(Object obj, String msg) {
		log(obj, msg, Level.SEVERE);
	}
	
	public static void severe(String objStr, String msg) {
		log(objStr, msg, Level.SEVERE);
	}

	public static void debug(Object obj, String msg) {
		log(obj, msg, Level.FINE);
	}
	
	public static void debug(String objStr, String msg) {
		log(objStr, msg, Level.FINE);
	}

	public static void config(Object obj, String msg) {
		log(obj, msg, Level.CONFIG);
	}
	
	public static void config(String objStr, String msg) {
		log(objStr, msg, Level.CONFIG);
	}

	public static void trace(Object obj, String msg) {
		log(obj, msg, Level.FINER);
	}
	
	public static void trace(String objStr, String msg) {
		log(objStr, msg, Level.FINER);
	}

}
