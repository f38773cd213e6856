/*
 * Reads and writes device rows. Each public method creates its own DbUtil, runs one SQL statement
 * through it and calls db.close() in a finally block. Reads go through DEVICE_MODEL_VIEW, or
 * DEVICE_GROUP_VIEW, and each row becomes a Device via setDevice; writes go to the device table,
 * matched by MAC address, device_id or OWNER. Most failures are logged through LazyLog and
 * returned as false, null or an empty or partial list rather than thrown. The OWNER column links
 * updateOwner, getDeviceByOwnerId and delDeviceByOwnGroup.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.Device;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceDAO {
	/**
	 * Column names of the three port fields. updatePort, isPortMarked and removePorts splice their
	 * field argument straight into the SQL text as a column name, so callers pass one of these;
	 * setDevice reads the same upper-case names back.
	 */
	public static class Field {
		public static final String Telnet_Port = "TELNET_PORT";
		public static final String Data_Port = "DATA_PORT";
		public static final String Cmd_Port = "CMD_PORT";
	}

	/**
	 * Returns every row of DEVICE_MODEL_VIEW as a Device, in result-set order; a SQLException
	 * stops the loop, is logged, and the devices read so far are returned.
	 */
	public List<Device> getAll() {
		DbUtil db = new DbUtil();
		Device obj = null;
		List<Device> list = new ArrayList<Device>();
		try {
			ResultSet rs = db.query("select * from DEVICE_MODEL_VIEW");
			// setDevice returns null for a row it cannot read, so the list can hold null entries.
			while (rs.next()) {
				obj = setDevice(rs);
				list.add(obj);
			}
			rs.close();
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
		} finally {
			db.close();
		}
		return list;

	}

	/**
	 * Inserts one row whose 16 placeholders follow the column list in order; device_id is not set
	 * here. Returns true only when the driver reports at least one inserted row.
	 */
	public boolean addDevice(Device device) {
		DbUtil db = new DbUtil();
		Connection con = null;
		System.out.println("addDevice" + device.getMacAddress());
		try {
			con = db.getConnection();
			// The only method here that checks for a missing connection before using it.
			if (con == null) {
				return false;
			}
			String sql = "INSERT INTO device(ap_id,hw_id,serial_no,firmware_ver,"
					+ "wan_ip,lan_ip,mac_address,server_name,last_connected,type,"
					+ "web_console_password,need_login,data_port,cmd_port,telnet_port,capbility) "
					+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement ps = con.prepareStatement(sql);

			ps.setLong(1, device.getApId());
			ps.setInt(2, device.getHwId());
			ps.setString(3, device.getSerialNo());
			ps.setString(4, device.getFirmwareVersion());
			ps.setString(5, device.getWanIP());
			ps.setString(6, device.getLanIP());
			ps.setString(7, device.getMacAddress());
			ps.setString(8, device.getServerName());
			ps.setTimestamp(9, device.getLastConnected());
			ps.setInt(10, device.getSerialPortType());
			ps.setString(11, device.getWebConsolePwd());

			// need_login is stored as an int flag, true as 1 and false as 0; setDevice reads any
			// non-zero value back as true.
			if (device.isNeedLogin()) {
				ps.setInt(12, 1);
			} else {
				ps.setInt(12, 0);
			}
			ps.setInt(13, device.getDataPort());
			ps.setInt(14, device.getCmdPort());
			ps.setInt(15, device.getTelnetPort());
			ps.setInt(16, device.getCapbility());

			// result counts inserted rows; a single-row INSERT gives 1 on success, so 0 means
			// nothing was written.
			int result = ps.executeUpdate();
			if (result != 0) {
				ps.close();
				con.close();
				System.out.println("addDevice success" + device.getMacAddress());
				return true;
			} else {
				ps.close();
				return false;
			}
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Sets one port column, named by field, for the device with this MAC. For example,
	 * updatePort(Field.Data_Port, mac, 4001) builds "UPDATE device SET DATA_PORT = ? ..." and
	 * returns true when at least one row matched. Any failure, including a null connection, is
	 * caught and logged and gives false.
	 */
	public boolean updatePort(String field, String mac, int port) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			String sql = "UPDATE device SET " + field + " = ? where mac_address = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setInt(1, port);
			ps.setString(2, mac);
			int rowCount = ps.executeUpdate();
			if (rowCount <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Stores ownerTimeId in the OWNER column of the device with this MAC; getDeviceByOwnerId and
	 * delDeviceByOwnGroup later match on that value.
	 */
	public boolean updateOwner(String mac, long ownerTimeId) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			String sql = "UPDATE device SET OWNER = ? where mac_address = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setLong(1, ownerTimeId);
			ps.setString(2, mac);
			int rowCount = ps.executeUpdate();
			if (rowCount <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Replaces the web console password of the device with this MAC; true when a row was updated.
	 */
	public boolean updateWebConsolePwd(String mac, String pwd) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			String sql = "UPDATE device SET web_console_password  = ? where mac_address = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, pwd);
			ps.setString(2, mac);

			int rowCount = ps.executeUpdate();
			if (rowCount > 0) {
				ps.close();
				return true;
			} else {
				ps.close();
				return false;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Does what updatePort does with Field.Telnet_Port, but the column is fixed in the SQL.
	 */
	public boolean updateTelnetPort(String mac, int port) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			String sql = "UPDATE device SET telnet_port = ? where mac_address = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setInt(1, port);
			ps.setString(2, mac);
			int rowCount = ps.executeUpdate();
			if (rowCount <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Tells whether any device already uses this port in the given column. For example,
	 * isPortMarked(Field.Cmd_Port, 4002) is true if some row has CMD_PORT 4002. Only the first row
	 * is checked. An error is logged and is also reported as false.
	 */
	public boolean isPortMarked(String field, int port) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			String sql = "SELECT 1 FROM device WHERE " + field + " = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, port);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Overwrites all 16 stored fields of the row found by device_id. Unlike the other updates,
	 * this one can change the MAC address itself. Returns true when a row matched.
	 */
	public boolean updateDevice(Device device) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {

			con = db.getConnection();
			String sql = "UPDATE device SET  ap_id = ? , "
					+ "hw_id = ? ,serial_no = ? ,firmware_ver = ? ,wan_ip = ? ,lan_ip = ? ,"
					+ "mac_address = ? ,server_name = ? ,last_connected = ?,type = ?, "
					+ "web_console_password = ?, need_login = ?, " + "data_port = ?, cmd_port = ?,telnet_port = ?, "
					+ "capbility = ?  " + " WHERE device_id = ?";

			PreparedStatement ps = con.prepareStatement(sql);
			ps.setLong(1, device.getApId());
			ps.setInt(2, device.getHwId());
			ps.setString(3, device.getSerialNo());
			ps.setString(4, device.getFirmwareVersion());
			ps.setString(5, device.getWanIP());
			ps.setString(6, device.getLanIP());
			ps.setString(7, device.getMacAddress());
			ps.setString(8, device.getServerName());
			ps.setTimestamp(9, device.getLastConnected());
			ps.setInt(10, device.getSerialPortType());
			ps.setString(11, device.getWebConsolePwd());
			if (device.isNeedLogin()) {
				ps.setInt(12, 1);
			} else {
				ps.setInt(12, 0);
			}

			ps.setInt(13, device.getDataPort());
			ps.setInt(14, device.getCmdPort());
			ps.setInt(15, device.getTelnetPort());
			ps.setInt(16, device.getCapbility());
			// Parameter 17 is the WHERE key; it comes after the 16 SET values, which keep the same
			// order as in addDevice.
			ps.setInt(17, device.getDeviceId());

			int rowCount = ps.executeUpdate();
			if (rowCount <= 0) {
				return false;
			} else {
				db.close();
				return true;
			}
		} catch (SQLException e) {
			LazyLog.warning(this, "updateDevice" + e.toString());
			System.out.println("ps.executeUpdate() error");
			return false;
		} finally {
			db.close();
		}

	}

	/**
	 * Copies the current row of rs into a new Device without moving the cursor, so callers must
	 * call next() first. It also reads device_model, firmware_group and OWNER, which addDevice
	 * does not write. Any read error, such as a missing column, is logged and gives null.
	 */
	public Device setDevice(ResultSet rs) {
		if (rs == null) {
			return null;
		}
		try {

			Device obj = new Device();
			obj.setDeviceId(rs.getInt("device_id"));
			obj.setApId(rs.getLong("ap_id"));
			obj.setHwId(rs.getInt("hw_id"));
			obj.setSerialNo(rs.getString("serial_no"));
			obj.setFirmwareVersion(rs.getString("firmware_ver"));
			obj.setWanIP(rs.getString("wan_ip"));
			obj.setLanIP(rs.getString("lan_ip"));
			obj.setMacAddress(rs.getString("mac_address"));
			obj.setServerName(rs.getString("server_name"));
			obj.setOpmode(rs.getInt("type"));
			obj.setDataPort(rs.getInt("DATA_PORT"));
			obj.setCmdPort(rs.getInt("CMD_PORT"));
			obj.setTelnetPort(rs.getInt("TELNET_PORT"));
			obj.setLastConnected(rs.getTimestamp("last_connected"));
			obj.setCapbility(rs.getInt("capbility"));
			obj.setDeviceModel(rs.getString("device_model"));
			obj.setFirmwareGroup(rs.getString("firmware_group"));
			// getLong returns 0 for a SQL NULL, so a device without an owner gets group owner 0.
			obj.setGroupOwner(rs.getLong("OWNER"));
			// 0 maps to false; any other value, for example 2, maps to true.
			if (rs.getInt("need_login") == 0) {
				obj.setNeedLogin(false);
			} else {
				obj.setNeedLogin(true);
			}
			obj.setWebConsolePwd(rs.getString("web_console_password"));
			return obj;
		} catch (Exception e) {
			LazyLog.warning(this, "setDevice e=" + e.toString());
			return null;
		}
	}

	/**
	 * Looks a device up by MAC in DEVICE_MODEL_VIEW and maps only the first matching row; null
	 * when none matches or on any error.
	 */
	public Device getDevice(String macAddress) {
		DbUtil db = new DbUtil();
		String sql = "SELECT * FROM DEVICE_MODEL_VIEW WHERE mac_address = ?";
		try {
			ResultSet rs = db.queryBy(sql, macAddress);
			if (rs.next()) {
				return setDevice(rs);
			} else {
				return null;
			}
		} catch (Exception e1) {
			LazyLog.warning(this, e1.toString());
			return null;
		} finally {
			db.close();
		}
	}

	/**
	 * Queries DEVICE_MODEL_VIEW without reading any rows, so an empty view still gives true. It
	 * gives false when db.query returns null or anything throws.
	 */
	public boolean nullGet() {
		DbUtil db = new DbUtil();
		try {
			ResultSet rs = db.query("SELECT 1 FROM DEVICE_MODEL_VIEW");
			if (rs == null) {
				return false;
			} else {
				rs.close();
				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			db.close();
		}
	}

	/**
	 * Sets the given port column to 0 in every row whose value lies outside start..end. For
	 * example, with start 5000 and end 5100, rows at 4999 or 5101 become 0, while rows at 5000 and
	 * 5100 stay. When start is positive, rows already at 0 match "< start" and are rewritten as 0.
	 * Errors are only logged.
	 */
	public void removePorts(String field, int start, int end) {
		DbUtil db = new DbUtil();
		try {
			Connection con = db.getConnection();
			String sql = "update device set " + field + "  = 0 where " + field + "  < ? or " + field + "  > ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, start);
			pstmt.setInt(2, end);
			pstmt.executeUpdate();
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes every device whose OWNER equals groupTimeId and returns true if at least one row was
	 * removed; an error is logged and falls through to false.
	 */
	public boolean delDeviceByOwnGroup(long groupTimeId) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			String sql = "DELETE FROM DEVICE WHERE OWNER = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, groupTimeId);
			int row = pstmt.executeUpdate();
			if (row <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			db.close();
		}
		return false;
	}

	/**
	 * Deletes by MAC inside an explicit transaction. Auto-commit is turned off, the delete is
	 * committed only when a row was removed, and any exception rolls it back.
	 */
	public boolean delDevice(String mac) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			con.setAutoCommit(false);
			String sql = "DELETE FROM DEVICE WHERE MAC_ADDRESS = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, mac);
			int row = pstmt.executeUpdate();
			// When no row matches, nothing is committed and false is returned.
			if (row <= 0) {
				return false;
			} else {
				con.commit();

				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			try {
				if (con != null) {
					con.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

		} finally {
			db.close();
		}
		return false;
	}

	/**
	 * Deletes by device_id without the explicit transaction that delDevice uses; true when a row
	 * was removed.
	 */
	public boolean removeDevice(int deviceId) {
		DbUtil db = new DbUtil();
		Connection con = null;
		try {
			con = db.getConnection();
			String sql = "DELETE FROM DEVICE WHERE DEVICE_ID = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, deviceId);
			int row = pstmt.executeUpdate();
			if (row <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			db.close();
		}
		return false;
	}

	/**
	 * Lists the devices whose OWNER equals ownerId; on error, the devices mapped so far are
	 * returned.
	 */
	public List<Device> getDeviceByOwnerId(long ownerId) {
		DbUtil db = new DbUtil();
		Device obj = null;
		List<Device> list = new ArrayList<Device>();
		try {
			String sql = "select * from DEVICE_MODEL_VIEW where OWNER = ?";
			Connection con = db.getConnection();
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, ownerId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				obj = this.setDevice(rs);
				list.add(obj);
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Reads DEVICE_GROUP_VIEW rows for a group id given as text. A gid of "12" is parsed to 12; a
	 * non-numeric gid throws NumberFormatException, which is caught and logged and leaves the list
	 * empty. Each row goes through setDevice, so the view needs every column setDevice reads, or
	 * the entries come back null.
	 */
	public List getDeviceByGroupTimeId(String gid) {
		DbUtil db = new DbUtil();
		Device obj = null;
		List<Device> list = new ArrayList<Device>();
		try {
			String sql = "select * from DEVICE_GROUP_VIEW where group_id = ?";
			Connection con = db.getConnection();
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, Integer.parseInt(gid));
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {

				obj = this.setDevice(rs);
				list.add(obj);
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			db.close();
		}
		return list;

	}

	/**
	 * Takes gid as getDeviceByGroupTimeId does, but joins device_group to DEVICE_MODEL_VIEW on
	 * device_id. Only devices listed in that group are returned, each with the full model-view
	 * columns.
	 */
	public List getDeviceByGroup(String gid) {
		DbUtil db = new DbUtil();
		Device obj = null;
		List<Device> list = new ArrayList<Device>();
		try {
			String sql = "select d.* from DEVICE_MODEL_VIEW d,device_group dg where dg.group_id = ? and dg.device_id = d.device_id";
			Connection con = db.getConnection();
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, Integer.parseInt(gid));
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				obj = this.setDevice(rs);
				list.add(obj);
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			db.close();
		}
		return list;

	}

}
