/*
 * Reads and writes device_import rows, each holding a device MAC with a data port and a command
 * port. get and update find rows by device_mac; add inserts one row, while addAll inserts a list
 * inside a single transaction. Each method uses a DbUtil created for that call and closed in
 * finally, and errors are logged and turned into false, null or a possibly partial list.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.ImportDevice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ImportDeviceDAO {

	/**
	 * Maps the current row. On error it logs and still returns the object, with whatever fields
	 * were set before the failing column.
	 */
	public ImportDevice setDevice(ResultSet rs) {
		ImportDevice obj = new ImportDevice();
		try {
			obj.setDeviceId(rs.getInt("device_import_id"));
			obj.setMac(rs.getString("device_mac"));
			obj.setDataPort(rs.getInt("data_port"));
			obj.setCmdPort(rs.getInt("cmd_port"));
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		}
		return obj;
	}
	
	/**
	 * Sets both ports on every row with this MAC; false when none matched or on error.
	 */
	public boolean update(ImportDevice obj){
		DbUtil util = new DbUtil();
		try{
			Connection con = util.getConnection();
			String sql = "update device_import set data_port = ?, cmd_port = ? where device_mac = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, obj.getDataPort());
			pstmt.setInt(2, obj.getCmdPort());
			pstmt.setString(3, obj.getMac());
			if(pstmt.executeUpdate() <= 0)
				return false;
			return true;
			
		}catch(Exception e){
			LazyLog.warning(this, e.toString());
		}finally{
			util.close();
		}
		return false;
	}
	
	/**
	 * All import rows; rows read before an error are kept.
	 */
	public List<ImportDevice> getAll(){
		List<ImportDevice> list = new ArrayList<ImportDevice>();
		DbUtil util = new DbUtil();
		try{
			String sql = "select * from device_import";
			ResultSet rs = util.query(sql);
			while(rs.next()){
				list.add(setDevice(rs));
			}
		}catch(Exception e){
			LazyLog.warning(this, e.toString());
		}finally{
			util.close();
		}
		return list;
	}
	
	/**
	 * Reads the same four columns as setDevice; returns null when no row has this MAC or on error.
	 */
	public ImportDevice get(String mac){
		ImportDevice device = new ImportDevice();
		DbUtil util = new DbUtil();
		try{
			Connection con = util.getConnection();
			String sql = "select * from device_import where device_mac = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, mac);
			ResultSet rs = pstmt.executeQuery();
			if(!rs.next())
				return null;
			device.setDeviceId(rs.getInt("device_import_id"));
			device.setMac(rs.getString("device_mac"));
			device.setDataPort(rs.getInt("data_port"));
			device.setCmdPort(rs.getInt("cmd_port"));
			return device;
		}catch(Exception e){
			LazyLog.warning(this, e.toString());
		}finally{
			util.close();
		}
		return null;
	}
	
	/**
	 * Auto-commit is turned off so the whole list is committed together. Any failing insert rolls
	 * back every row of the batch and returns false. An empty list commits nothing and returns
	 * true.
	 */
	public boolean addAll(List<ImportDevice> devices)
	{
		DbUtil util = new DbUtil();
		Connection con = util.getConnection();
		try{
			String sql = "insert into device_import(device_mac,data_port,cmd_port) values(?,?,?)";
			con.setAutoCommit(false);
			PreparedStatement pstmt = con.prepareStatement(sql);
			for(int i=0;i<devices.size();i++){
				ImportDevice device = devices.get(i);
				pstmt.setString(1, device.getMac());
				pstmt.setInt(2, device.getDataPort());
				pstmt.setInt(3, device.getCmdPort());
				pstmt.executeUpdate();
			}
			con.commit();
			return true;
		}catch(Exception e){
			try {
				// A failed rollback is ignored so the original exception is still the one logged.
				con.rollback();
			} catch (Exception e1) {
			}
			LazyLog.warning(this, e.toString());
		}finally{
			util.close();
		}
		
		return false;
	}
	
	/**
	 * Single insert under the connection's default commit mode; true only when a row was inserted.
	 */
	public boolean add(ImportDevice device)
	{
		DbUtil util = new DbUtil();
		try{
			String sql = "insert into device_import(device_mac,data_port,cmd_port) values(?,?,?)";
			Connection con = util.getConnection();
			PreparedStatement pstmt = con.prepareStatement(sql);
			
			pstmt.setString(1, device.getMac());
			pstmt.setInt(2, device.getDataPort());
			pstmt.setInt(3, device.getCmdPort());
			if(pstmt.executeUpdate() > 0){
				pstmt.close();
				return true;
			}
			pstmt.close();
		}catch(Exception e){
			LazyLog.warning(this, e.toString());
		}finally{
			util.close();
		}
		
		return false;
	}
	
}
