/*
 * Gives JDBC access to a Derby database over a Proxool connection pool registered once per
 * process, on the first DbUtil construction. Each instance holds one connection from the pool and
 * at most one open statement and result set; cleanCommand closes them before each new query or
 * statement, so a ResultSet from query or queryBy is only usable until the next call on the same
 * instance. Callers finish with close, and destroyConnectionPool removes the pool so a later
 * constructor registers it again.
 */
package com.peldara.iw.db;

import com.peldara.iw.LazyLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

public class DbUtil {
	public static String OLD_DB = "management";
	public static String INSTALL_DB = "management_install";
	public static String RUN_DB = "management_run";
	public static String BACK_DB = "management_backup";
	private static String driverName = "org.apache.derby.jdbc.ClientDriver";
	private static String uri = "jdbc:derby://localhost:1527/";
	
	private static String dbName = DbUtil.RUN_DB;
	public static String DB_ALIAS = "central_tool";
	public static final String CONN_POOL_ALIAS = "proxool." + DB_ALIAS;
	
	private String user = null;
	private String pwd = null;
	
	private Connection conn = null;
	private ResultSet rs = null;
	private PreparedStatement pstmt = null;

	/**
	 * Shared by all instances; set by the constructor after a successful pool registration and
	 * cleared by destroyConnectionPool.
	 */
	private static boolean init = false;
	
	
	public DbUtil() {
		if( init == false && true == loadDriver() )
		{
			init = true;
		}
	}
	
	public ResultSet query(String sql) {
		if (getConnection() == null) {
			return null;
		}
		cleanCommand();
		try {
			// On SQLException rs stays null after cleanCommand, so the caller gets null both when
			// no connection is available and when the SQL fails.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rs;
	}

	public ResultSet queryBy(String sql, String param) {
		if (getConnection() == null) {
			return null;
		}
		cleanCommand();
		try {
			pstmt = conn.prepareStatement(sql);
			// Binds param to the single first placeholder; a statement with more placeholders
			// fails at execute, and the exception is printed with rs returned as null.
			pstmt.setString(1, param);
			rs = pstmt.executeQuery();
			pstmt.getMetaData();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	public static boolean loadDriver() {
		try {

			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			Properties info = new Properties();
			info.setProperty("proxool.maximum-connection-count", "20");
			info.setProperty("proxool.minimum-connection-count", "10");
			info.setProperty("proxool.simultaneous-build-throttle", "10");

			info.setProperty("house-keeping-sleep-time", "90000"); 
			info.setProperty("prototype-count" , "5");  
			info.setProperty("maximum-active-time" , "30000"); 

			info.setProperty("proxool.house-keeping-test-sql", "select count(*) from PROPERTY");  
			String url = CONN_POOL_ALIAS + ":" + driverName + ":" + uri + dbName;
			ProxoolFacade.registerConnectionPool(url, info);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public Connection getConnection() {
		// The first connection obtained is kept for the lifetime of the instance, so all
		// statements on it share one connection.
		if( conn != null){
			 return conn;
		}
		// one retry when the pool cannot hand out a connection
		try {
			conn = DriverManager.getConnection(CONN_POOL_ALIAS);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn = DriverManager.getConnection(CONN_POOL_ALIAS);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return conn;
	}

	public void cleanCommand() {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {

		}
		try {
			if (pstmt != null)
				pstmt.close();
		} catch (Exception e) {

		}
		rs = null;
		pstmt = null;
	}

	public PreparedStatement getPS(String sql) {
		if (pstmt != null) {
			cleanCommand();
		}
		try {
			// Returns null when preparing fails; the caller binds parameters and runs the
			// statement, which cleanCommand or close releases later.
			pstmt = getConnection().prepareStatement(sql);
		} catch (SQLException e) {

		}
		return pstmt;
	}

	public boolean cleanTable(String tableName) {
		if (getConnection() == null) {
			return false;
		}

		try {
			String sql = "DELETE FROM " + tableName;
			pstmt = conn.prepareStatement(sql);
			// Returns false when no rows were deleted, so an already empty table looks the same as
			// a failure. The table name goes into the SQL text as given.
			if( pstmt.executeUpdate() == 0 ){
				return false;
			}
			
			return true;
		} catch (Exception e) {
			LazyLog.warning(this, "sql exception, clean  " + tableName+" e="+e.toString());
		}
		return false;
	}

	
	public void close() {
		cleanCommand();
		try {
			if(conn != null){
				// conn is not cleared, so getConnection on this instance afterwards returns the
				// closed connection rather than a new one.
				conn.close();
			}
		} catch (SQLException e) {
			
		}

	}
	
	public static void destroyConnectionPool(){
		LazyLog.trace("destroyConnectionPool", "destroyConnectionPool");
		if( init == false ){
			return;
		}
		
		// The constructor re-registers the pool only if init was reset; here it is still true, and
		// this instance is used only to check that a live connection can be obtained before
		// shutdown.
		DbUtil util = new DbUtil();
		Connection conn = util.getConnection();
		try {
			if( conn == null || conn.isClosed() ){
				return;
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			ProxoolFacade.removeConnectionPool(DbUtil.DB_ALIAS);
			ProxoolFacade.shutdown();
			
			init = false;
		} catch (ProxoolException e) {
			LazyLog.warning("DbUtil.destroyConnectionPool", "ProxoolFacade.removeConnectionPool run fail!!");
			e.printStackTrace();
		}
	}
}
