/*
 * Stores and looks up service forwarding entries in the virtualsocket table, where a row is
 * identified by the parent MAC, IP, device port and protocol of the forwarded device. setDevice
 * turns each result row into a ServiceForwarding, and every lookup uses it; add calls getDevice to
 * refuse an entry whose identity already exists. Each method opens its own DbUtil and closes it in
 * finally, and errors are logged through LazyLog and reported as false, null or a partial list.
 * server_port is the column that isPortMarked, updateServerPort and removePorts read or rewrite.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.ServiceForwarding;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ServiceForwardingDAO {
	/**
	 * Copies the row's columns into a new object, with virtual_id becoming the id. A failing
	 * getter is logged and the object is returned with the fields set so far, so the result is
	 * never null.
	 */
	private ServiceForwarding setDevice(ResultSet rs) {
		ServiceForwarding device = new ServiceForwarding();
		try {
			device.setId(rs.getInt("virtual_id"));
			device.setName(rs.getString("device_name"));
			device.setDesc(rs.getString("device_desc"));
			device.setIp(rs.getString("ip"));
			device.setMac(rs.getString("mac"));
			device.setPort(rs.getInt("port"));
			device.setParentMac(rs.getString("parent_mac"));
			device.setServerPort(rs.getInt("server_port"));
			device.setProtocol(rs.getInt("protocol"));
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		}
		return device;
	}

	/**
	 * check if a port is marked
	 * @param port
	 */
	public boolean isPortMarked(int port) {
		DbUtil util = new DbUtil();
		try {
			ResultSet rs = util.query("SELECT 1 FROM virtualsocket WHERE server_port = "
					+ port);
			// Any row using this server port counts, whatever its parent or device.
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			// A database error also yields false, which callers cannot tell apart from an unused
			// port.
			return false;
		} finally {
			util.close();
		}
	}

	/**
	 * update serverport ,condition : pmac ,tcp port,and protocol of device
	 * 
	 * @param serverPort
	 * @param parentMac
	 * @param ip
	 * @param port
	 * @param protocol
	 */
	public boolean updateServerPort(int serverPort, String parentMac,
			String ip, int port, int protocol) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "update virtualsocket set server_port = ? where parent_mac = ? and ip = ? and port = ? and protocol = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, serverPort);
			pstmt.setString(2, parentMac);
			pstmt.setString(3, ip);
			pstmt.setInt(4, port);
			pstmt.setInt(5, protocol);
			// False when no row has that identity, as well as on error.
			int rowCount = pstmt.executeUpdate();
			if (rowCount > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			util.close();
		}

	}

	public List<ServiceForwarding> getAll() {
		DbUtil util = new DbUtil();
		List<ServiceForwarding> list = new ArrayList<ServiceForwarding>();
		try {
			ResultSet rs = util.query("select * from virtualsocket");
			// Rows keep the order the database returns; an SQLException part way through keeps the
			// rows already added.
			while (rs.next()) {
				ServiceForwarding device = setDevice(rs);
				if (device != null) {
					list.add(device);
				}
			}
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return list;
	}
	public boolean add(ServiceForwarding device){
		// Duplicate check on the four identity columns; getDevice also returns null when its own
		// query fails, and in that case the insert is still tried.
		ServiceForwarding temp = this.getDevice(device.getParentMac(), device.getIp(), device.getPort(), device.getProtocol());
		if(temp != null){
			//claim the device is already exsit
			return false;
		}
		boolean flag = true;
		DbUtil util = new DbUtil();
       Connection con = null;
       try
       {
           con = util.getConnection();
           // Without a connection nothing is inserted and false is returned.
           if(con == null)
           {
               return false;
           }

           // virtual_id is not in the column list, so the entry's own id is not written.
           String sql = "INSERT INTO virtualsocket(device_name,mac,port,ip,device_desc,parent_mac,server_port,protocol) VALUES(?,?,?,?,?,?,?,?)";
           PreparedStatement ps = con.prepareStatement(sql);

           ps.setString(1, device.getName());
           ps.setString(2, device.getMac());
           ps.setInt(3, device.getPort());
           ps.setString(4, device.getIp());
           ps.setString(5, device.getDesc());
           ps.setString(6, device.getParentMac());
           ps.setInt(7, device.getServerPort());
           ps.setInt(8, device.getProtocol());
           int result = ps.executeUpdate();
           if(result == 0)
           {
               return false;
           }

           ps.close();

       }
       catch (SQLException e)
       {
    	   // Only SQLException is caught here; other runtime exceptions leave the method after
    	   // util.close runs.
    	   LazyLog.warning(this, e.toString());
           return false;
       }finally {
		util.close();
	}
		return flag;
	}
	public boolean del(String mac, String ip, int devicePort, int protocol) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "delete from virtualsocket where parent_mac = ? and ip = ? and port = ? and protocol = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, mac);
			pstmt.setString(2, ip);
			pstmt.setInt(3, devicePort);
			pstmt.setInt(4, protocol);
			// Removes only rows matching all four identity values; false when none matched or on
			// error.
			int rowCount = pstmt.executeUpdate();
			if (rowCount > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			util.close();
		}

	}

	/**
	 * delete all socket forwarding of parent device
	 * 
	 * @param mac
	 * @return
	 */
	public boolean delAll(String mac) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "delete from virtualsocket where parent_mac = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, mac);
			// A parent with no entries also gives false, so false alone does not mean the delete
			// failed.
			int rowCount = pstmt.executeUpdate();
			if (rowCount > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			util.close();
		}

	}

	public boolean update(ServiceForwarding obj) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			// Only name, description and server port change; mac, parent_mac, ip, port and
			// protocol stay as stored, and the last four select the row.
			String sql = "update virtualsocket set device_name = ?,device_desc = ?,server_port=?  where ip = ? and parent_mac = ? and port = ? and protocol = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, obj.getName());
			pstmt.setString(2, obj.getDesc());
			pstmt.setInt(3, obj.getServerPort());
			pstmt.setString(4, obj.getIp());
			pstmt.setString(5, obj.getParentMac());
			pstmt.setInt(6, obj.getPort());
			pstmt.setInt(7, obj.getProtocol());
			int rowCount = pstmt.executeUpdate();
            if(rowCount > 0)
            	return true;
            else
            	return false;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			util.close();
		}
	}

	public List<ServiceForwarding> getDeviceByParent(String macAddress) {
		DbUtil util = new DbUtil();
		List<ServiceForwarding> list = new ArrayList<ServiceForwarding>();
		try {
			ResultSet rs = util.queryBy(
					"SELECT * FROM virtualsocket WHERE parent_mac = ?",
					macAddress);
			// Each row is mapped by setDevice; an error keeps the entries read so far.
			while (rs.next()) {
				ServiceForwarding device = setDevice(rs);
				list.add(device);
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * condition : ip,tcp port and mac of device
	 * 
	 * @param parentMac
	 * @param ip
	 * @param port
	 * @param protocol
	 * @return device
	 */
	public ServiceForwarding getDevice(String parentMac, String ip, int port,
			int protocol) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "select * from  virtualsocket where ip = ? and parent_mac = ? and port = ? and protocol = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, ip);
			pstmt.setString(2, parentMac);
			pstmt.setInt(3, port);
			pstmt.setInt(4, protocol);
			ResultSet rs = pstmt.executeQuery();
			// Only the first matching row is mapped; null means no match or a failed query.
			if (rs.next()) {
				return setDevice(rs);
			} else {
				return null;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return null;
		} finally {
			util.close();
		}
	}

	/**
	 * reset to 0 every server port outside the range [start, end]
	 * 
	 * @param start
	 * @param end
	 */
	public void removePorts(int start, int end) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			// With start 5000 and end 6000, ports 4999 and 6001 become 0 while 5000 and 6000 stay.
			// If start is above end, every row matches and all server ports become 0.
			String sql = "update virtualsocket set server_port = 0 where server_port < ? or server_port > ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, start);
			pstmt.setInt(2, end);
			pstmt.executeUpdate();
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
	}
	public List getServiceByGroup(String gid){
		DbUtil util = new DbUtil();
		List<ServiceForwarding> list = new ArrayList<ServiceForwarding>();
		try {
			// A gid that is not a decimal integer throws here, and the method returns an empty
			// list.
			int groupId = Integer.parseInt(gid);
			Connection con = util.getConnection();
			// Joins the group to its devices through device_group, then matches each device's
			// mac_address against parent_mac, so the entries of every device in the group come
			// back.
			String sql = "select vs.* from virtualsocket vs, device_group dg, device dev where dg.device_id = dev.device_id and vs.parent_mac = dev.mac_address and dg.group_id = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, groupId);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				list.add(setDevice(rs));
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally{
			util.close();
		}
		return list;
	}

}
