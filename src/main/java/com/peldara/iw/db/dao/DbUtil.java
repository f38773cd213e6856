package com.peldara.iw.db.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * Holds at most one connection, one statement and one result set per instance, so each new query
 * closes the result set from the previous one.
 */
public class DbUtil {
	public static String OLD_DB = "management";
	public static String INSTALL_DB = "management_install";
	public static String RUN_DB = "management_run";
	public static String BACK_DB = "management_backup";

	private String driverName = "org.apache.derby.jdbc.ClientDriver";
	private String uri = "jdbc:derby://localhost:1527/";
	private String dbName = RUN_DB;
	private String user = null;
	private String pwd = null;
	/**
	 * This default is the pool alias registered in loadDriver. The two must stay in step, or
	 * instances made with the no-argument constructor get no connection.
	 */
	private String connectionUrl = "proxool.central_tool";

	private Connection conn = null;

	private ResultSet rs = null;
	private PreparedStatement pstmt = null;

	private static boolean init = false;

	public DbUtil(String driver, String URI, String dbName, String user, String pwd) {
		this.driverName = driver;
		this.uri = URI;
		this.dbName = dbName;
		this.user = user;
		this.pwd = pwd;
		this.connectionUrl = URI + dbName;
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public DbUtil() {
		// The static flag registers the pool once per class load, and later instances reuse it.
		if (!init) {
			init = true;
			this.loadDriver();
		}
	}

	/*
	 * Runs a query on the shared connection; returns null when no connection is available.
	 */
	public ResultSet query(String sql) {
		if (this.getConnection() == null) {
			return null;
		}
		// This also closes any result set a caller still holds from this instance.
		this.cleanCommand();
		try {
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Stays null when preparing or executing fails, because cleanCommand has already cleared
		// it.
		return rs;
	}

	/*
	 * Runs a query with a single string parameter.
	 */
	public ResultSet queryBy(String sql, String param) {
		if (this.getConnection() == null) {
			return null;
		}
		this.cleanCommand();
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, param);
			rs = pstmt.executeQuery();
			pstmt.getMetaData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/*
	 * Registers the Proxool connection pool for the Derby database.
	 */
	public boolean loadDriver() {
		try {
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");

			Properties info = new Properties();
			info.setProperty("proxool.maximum-connection-count", "100");
			info.setProperty("proxool.minimum-connection-count", "10");
			info.setProperty("proxool.simultaneous-build-throttle", "10");
			info.setProperty("house-keeping-sleep-time", "90000");
			info.setProperty("prototype-count", "5");
			info.setProperty("maximum-active-time", "30000");
			info.setProperty("proxool.house-keeping-test-sql", "select count(*) from PROPERTY");
			String alias = "central_tool";
			String url = "proxool." + alias + ":" + driverName + ":" + uri + dbName;
			ProxoolFacade.registerConnectionPool(url, info);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * Returns the pooled connection, or one to the database and as the user given when created,
	 * retrying once if the first attempt fails.
	 */
	public Connection getConnection() {
		if (conn != null) {
			return conn;
		}
		try {
			// If the retry also fails, the error is swallowed and callers get null.
			conn = DriverManager.getConnection(connectionUrl, user, pwd);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn = DriverManager.getConnection(connectionUrl, user, pwd);
			} catch (Exception e2) {
			}
		}
		return conn;
	}

	/*
	 * Closes the current result set and statement.
	 */
	public void cleanCommand() {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
		}

		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (Exception e) {
		}
		// Both fields are cleared even when close fails, so the next call starts fresh.
		rs = null;
		pstmt = null;
	}

	/*
	 * Prepares a statement, releasing any previous one first.
	 */
	public PreparedStatement getPS(String sql) {
		if (pstmt != null) {
			this.cleanCommand();
		}
		try {
			pstmt = getConnection().prepareStatement(sql);
		} catch (SQLException e) {
		}
		return pstmt;
	}

	/*
	 * Releases the statement resources and closes the connection.
	 */
	public void close() {
		this.cleanCommand();
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
		}
	}
}
