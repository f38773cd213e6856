/*
 * Reads and writes key/value rows of the PROPERTY table. Each call opens its own DbUtil and closes
 * it in finally, whether the method returns, fails or throws. Failures are never thrown to the
 * caller: they are logged through LazyLog and become false, null or an empty list. Port settings
 * are stored as decimal strings under fixed key names and are written in bulk by pairing a key
 * array with an int array by index.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.Property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PropertyDAO {
	
	/**
	 * Writes ports[i] under Property.PortField[i] for each key, reusing one prepared statement.
	 * ports needs at least as many entries as PortField, or the loop throws part way through, the
	 * keys before it stay written, and false is returned. Row counts are not checked, so a key
	 * with no row still leaves the result true.
	 */
	public boolean updateAllPort(int[] ports){
		boolean flag = true;
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "UPDATE PROPERTY SET P_VALUE = ? WHERE P_KEY = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			for(int i=0; i<Property.PortField.length; i++){
				pstmt.setString(2, Property.PortField[i]);
				pstmt.setString(1, String.valueOf(ports[i]));
				pstmt.executeUpdate();
			}
		} catch (Exception e) {
			flag = false;
			LazyLog.warning(this,"updateAllPort exception="+e.toString());
		}finally{
			util.close();
		}
		return flag;
	}
	
	/**
	 * return Property ,  null while nonexist
	 * */
	public Property getByKey(String key){
		Property p = null;
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "select * from property where P_KEY = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, key);
			ResultSet rs = pstmt.executeQuery();
			// If several rows share the key, only the first is read; null is also returned when
			// the query fails.
			if(rs.next()){
				p = new Property();
				p.setKey(rs.getString("P_KEY"));
				p.setValue(rs.getString("P_VALUE"));
				p.setId(rs.getInt("PROPERTY_ID"));
			}
		} catch (Exception e) {
			LazyLog.warning(this, "getByKey e="+e.toString());
		} finally{
			util.close();
		}
		return p;
	}
	
	
	public List<Property> getAll(){
		List<Property> list = new ArrayList<Property>();
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "select * from property";
			PreparedStatement pstmt = con.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			// Every row becomes a Property; on an error the list keeps the rows read before it,
			// possibly none.
			while(rs.next()){
				Property p = new Property();
				p.setKey(rs.getString("P_KEY"));
				p.setValue(rs.getString("P_VALUE"));
				p.setId(rs.getInt("PROPERTY_ID"));
				list.add(p);
			}
		} catch (Exception e) {
			 LazyLog.warning(this,  "getAll e= " + e.toString());
		} finally{
			util.close();
		}
		return list;
	}
	
	
	
	/**
	 * 根據key值更新value
	 * @param key
	 * @param value
	 * */
	public boolean update(String key, String value){
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "update property set P_VALUE = ? where P_KEY = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, value);
			pstmt.setString(2, key);
			// True only when at least one row has the key; a missing key gives false and inserts
			// nothing, so new keys must go through add.
			return pstmt.executeUpdate() > 0;
		} catch (Exception e) {
			LazyLog.warning(this, "update property e="+e.toString());
			return false;
		}finally{
			util.close();
		}
	}
	
	/**
	 * 
	 * add a new set of property
	 * @param key
	 * @param value
	 * */
	public boolean add(String key, String value){
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "insert into property(P_VALUE,P_KEY) values(?,?)";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, value);
			pstmt.setString(2, key);
			// No lookup for an existing row with this key is made first.
			return pstmt.executeUpdate() > 0;
			
		} catch (Exception e) {
			LazyLog.warning(this, "add property e= " + e.toString());
			return false;
		}finally{
			util.close();
		}
	}
	/**
	 * Order matters: index i pairs with ports[i] in updateControlPorts, so ports needs six
	 * entries.
	 */
	public final static String[] ControlPortsField = { "SERVER_INFORMATION_PORT",
			"SERVER_CONTROL_PORT", "SERVER_DATA_PORT", "SERVER_CMD_PORT",
			"SERVER_TELENT_PORT", "SERVICE_FORWARDING_PORT" };
	
	public List<Property> getControlPorts(){
		List<Property> ports = new ArrayList<Property>();
		// One query per key, and missing keys are skipped; with no SERVER_DATA_PORT row the list
		// has five entries and the third is SERVER_CMD_PORT.
		for(int i=0; i<ControlPortsField.length; i++){
			Property obj = this.getByKey(ControlPortsField[i]);
			if(obj != null)
				ports.add(obj);
		}
		return ports;
	}
	public boolean updateControlPorts(int[] ports){
		boolean flag = true;
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "UPDATE PROPERTY SET P_VALUE = ? WHERE P_KEY = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			for(int i=0; i<ControlPortsField.length; i++){
				pstmt.setString(2, ControlPortsField[i]);
				pstmt.setString(1, String.valueOf(ports[i]));
				pstmt.executeUpdate();
			}
			// Reached only after all six updates ran without an exception; any exception skips it
			// and yields false.
			con.commit();
		} catch (Exception e) {
			flag = false;
			LazyLog.warning(this,"updateControlPorts"+e.toString());
		}finally{
			util.close();
		}
		return flag;
	}

}
