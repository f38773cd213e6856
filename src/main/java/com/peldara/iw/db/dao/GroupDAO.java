/*
 * Stores the group tree in D_GROUP and the links between devices and groups in DEVICE_GROUP. Each
 * group row is keyed by GROUP_TIME_ID, points to its parent through PARENT_TIME_ID and records its
 * depth in TREE_LEVEL. Every query or update runs through a DbUtil created for that call and
 * closed in a finally block. Tree walks (deletion, XML building, descendant listing) recurse by
 * running the per-parent query again for each child. Failures are logged through LazyLog and
 * turned into -1, 0, false, null or a partly filled list rather than thrown.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.Device;
import com.peldara.iw.model.Group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupDAO {

	/**
	 * Inserts the group and returns its time id, or -1 when no row was inserted or any exception
	 * occurs. When the caller's Group has a time id of 0, a new one is generated first, so the
	 * caller's object is changed and the generated value is the one returned.
	 */
	public long add(Group groupObj) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "INSERT INTO D_GROUP (GROUP_NAME, GROUP_TIME_ID, PARENT_TIME_ID, TREE_LEVEL) VALUES(?,?,?,?)";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, groupObj.getName());
			// The time id must be settled before it is bound as parameter 2, because the same
			// value is returned as the group's key at the end.
			if (groupObj.getTime_id() == 0) {
				groupObj.generateTime_id();
			}
			pstmt.setLong(2, groupObj.getTime_id());
			pstmt.setLong(3, groupObj.getParent_time_id());
			pstmt.setInt(4, groupObj.getLevel());

			if (pstmt.executeUpdate() == 0)
				return -1;

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return -1;
		} finally {
			util.close();
		}
		// Reached only after a successful insert, since both failure paths return -1 earlier.
		return groupObj.getTime_id();
	}

	/**
	 * Rewrites name, parent and level of the one row whose GROUP_TIME_ID matches the group; the
	 * time id itself is the lookup key and is not changed. Only this row is written, so
	 * descendants keep their stored TREE_LEVEL. Returns false when no row matches or on any
	 * exception.
	 */
	public boolean updateGroup(Group grp) {
		DbUtil util = new DbUtil();
		Connection con = null;
		try {
			con = util.getConnection();
			String sql = "UPDATE D_GROUP SET GROUP_NAME = ?, PARENT_TIME_ID = ?, TREE_LEVEL =? where GROUP_TIME_ID = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, grp.getName());
			ps.setLong(2, grp.getParent_time_id());
			ps.setInt(3, grp.getLevel());
			ps.setLong(4, grp.getTime_id());

			if (ps.executeUpdate() <= 0) {
				return false;
			}
			return true;

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			util.close();
		}

	}
	/**
	 * Renames only; true when at least one row with that time id was updated.
	 */
	public boolean updateGroupName(long groupTimeId,String groupName) {
		DbUtil util = new DbUtil();
		Connection con = null;
		try {
			con = util.getConnection();
			String sql = "UPDATE D_GROUP SET GROUP_NAME = ? where GROUP_TIME_ID = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, groupName);
			ps.setLong(2, groupTimeId);

			if (ps.executeUpdate() <= 0) {
				return false;
			}
			return true;

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return false;
		} finally {
			util.close();
		}

	}

	/**
	 * Adds the whole subtree under every group at the given level beneath root, then serialises
	 * the root's owning document. The root must already belong to a dom4j Document, and the
	 * returned XML also includes anything else that document holds.
	 */
	public String getGroupFullTreeXMLByLevel(org.dom4j.Element root, int level) {
		java.util.List<Group> childList = getGroupsByLevel(level);
		findNextLevel(root, childList);
		String outStr = root.getDocument().asXML();
		return outStr;
	}

	/**
	 * Depth-first build. Each group adds its own element under parentElement through
	 * Group.addViewChildNode, then its direct children are fetched and the method recurses with
	 * the new element as their parent. Siblings appear in GROUP_NAME order because the child query
	 * sorts by name, and each group costs one query.
	 */
	public void findNextLevel(org.dom4j.Element parentElement,
			java.util.List<Group> parentList) {
		if (parentList.size() <= 0) {
			return;
		}
		org.dom4j.Element childElement = null;

		java.util.List<Group> childList = new java.util.ArrayList<Group>();
		Iterator<Group> groupIt = parentList.iterator();
		while (groupIt.hasNext()) {
			Group group = groupIt.next();
			childElement = group.addViewChildNode(parentElement);
			childList = getGroupsByParentId(group.getTime_id());
			// A leaf would stop at the empty-list check on the next call anyway; skipping here
			// saves that call.
			if (childList.size() <= 0) {
				continue;
			}
			findNextLevel(childElement, childList);
		}
	}

	/**
	 * Deletes a group and all its descendants in post-order. For A with child B and grandchild C,
	 * del(A) calls del(B), which calls del(C); C is removed, then B, then A. The result reflects
	 * only the delete of this group's own row; failures on descendants are not passed up, and
	 * DEVICE_GROUP rows are not touched.
	 */
	public boolean del(long time_id) {
		List<Group> childGroups = getGroupsByParentId(time_id);
		Iterator<Group> it = childGroups.iterator();
		while (it.hasNext()) {
			Group childGroup = it.next();
			del(childGroup.getTime_id());
		}

		return delSelfById(time_id);
	}

	/**
	 * Deletes every group row. Returns false when the table was already empty, because zero
	 * affected rows is treated like an error.
	 */
	public boolean cleanTable() {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "DELETE FROM D_GROUP";
			PreparedStatement pstmt = con.prepareStatement(sql);

			if (pstmt.executeUpdate() == 0)
				return false;

		} catch (Exception e) {
			LazyLog.warning(this, "clean groups e=" + e.toString());
			return false;
		} finally {
			util.close();
		}
		return true;
	}

	/**
	 * Deletes only the one row, so any children keep a PARENT_TIME_ID that no longer exists; use
	 * del for a whole subtree. False when no row matched.
	 */
	public boolean delSelfById(long time_id) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "DELETE FROM D_GROUP WHERE GROUP_TIME_ID = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, time_id);
			if (pstmt.executeUpdate() == 0)
				return false;

		} catch (Exception e) {
			LazyLog.warning(this, "del group e=" + e.toString());
			return false;
		} finally {
			util.close();
		}
		return true;
	}

	/**
	 * Removes the link between one device and one group: 1 when at least one row was deleted, 0
	 * when none matched or on error.
	 */
	public int removeDeviceUsedTime(int time_id, String device_mac) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "DELETE FROM DEVICE_GROUP WHERE DEVICE_MACADDRESS = ? AND GROUP_TIME_ID = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, device_mac);
			pstmt.setInt(2, time_id);
			if (pstmt.executeUpdate() <= 0) {
				return 0;
			}
			return 1;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return 0;
		} finally {
			util.close();
		}
	}

	/**
	 * Removes the device from every group; returns 0 when it had no links as well as on error.
	 */
	public int removeDevice(String DeviceMac) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "DELETE FROM DEVICE_GROUP WHERE DEVICE_MACADDRESS = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, DeviceMac);
			if (pstmt.executeUpdate() <= 0)
				return 0;

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return 0;
		} finally {
			util.close();
		}

		return 1;

	}

	/**
	 * Returns every group in database order. Only SQLException is caught, and on it the rows read
	 * so far are returned.
	 */
	public List<Group> getAll() {
		DbUtil util = new DbUtil();
		List<Group> list = new ArrayList<Group>();
		try {

			ResultSet rs = util.query("SELECT * FROM D_GROUP");
			while (rs.next()) {
				Group g = setGroup(rs);
				list.add(g);
			}
			rs.close();
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * Groups stored at exactly this level, sorted by name; empty when none match.
	 */
	public List<Group> getGroupsByLevel(int level) {
		DbUtil util = new DbUtil();
		Connection con = util.getConnection();
		List<Group> list = new ArrayList<Group>();
		try {
			String sql = "SELECT * FROM D_GROUP WHERE TREE_LEVEL = ? ORDER BY GROUP_NAME ";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setInt(1, level);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Group g = setGroup(rs);
				list.add(g);
			}
			rs.close();
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * Direct children only, sorted by name; use getFullChildGroupsByParentTimeid for all
	 * descendants.
	 */
	public List<Group> getGroupsByParentId(long parentId) {
		DbUtil util = new DbUtil();
		Connection con = util.getConnection();
		List<Group> list = new ArrayList<Group>();
		try {
			String sql = "SELECT * FROM D_GROUP WHERE PARENT_TIME_ID = ? ORDER BY GROUP_NAME ";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setLong(1, parentId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Group g = setGroup(rs);
				list.add(g);
			}
			rs.close();
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * Returns all descendants of parentId, not the parent itself, in pre-order: each child is
	 * followed at once by its whole subtree, siblings by name. With children A (which has A1) and
	 * B, the result is A, A1, B.
	 */
	public List<Group> getFullChildGroupsByParentTimeid(long parentId) {
		DbUtil util = new DbUtil();
		Connection con = util.getConnection();
		List<Group> list = new ArrayList<Group>();
		try {
			String sql = "SELECT * FROM D_GROUP WHERE PARENT_TIME_ID = ? ORDER BY GROUP_NAME ";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setLong(1, parentId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Group g = setGroup(rs);
				list.add(g);

				// Appending the subtree right after g is what keeps the list in pre-order.
				List<Group> childList = getFullChildGroupsByParentTimeid(g.getTime_id());
				if (childList.size() > 0) {
					Iterator<Group> it = childList.iterator();
					while (it.hasNext()) {
						list.add(it.next());
					}
				}
			}
			rs.close();
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

	// 回傳指定level 的子群群
	public List<Group> getChildGroupsInLevel(long parentId, int level) {
		// A child stored at exactly the wanted level is collected without descending further; one
		// with a smaller level is searched recursively; one deeper is skipped. From a level-1
		// parent asking for level 3, a level-2 child is recursed into and its level-3 children
		// collected.
		DbUtil util = new DbUtil();
		Connection con = util.getConnection();
		List<Group> list = new ArrayList<Group>();
		try {
			String sql = "SELECT * FROM D_GROUP WHERE PARENT_TIME_ID = ? ORDER BY GROUP_NAME ";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setLong(1, parentId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Group g = setGroup(rs);
				if (g.getLevel() > level)
					continue;

				if (g.getLevel() == level) {
					list.add(g);
				} else {
					List<Group> rsGroups = new ArrayList<Group>();
					if (g.getLevel() < level) {
						rsGroups = getChildGroupsInLevel(g.getTime_id(), level);
					}
					if (rsGroups.size() > 0) {
						Iterator<Group> it = rsGroups.iterator();
						while (it.hasNext()) {
							list.add(it.next());
						}

					}

				}
			}
			rs.close();
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * First matching group, or null when none exists or a SQLException occurs.
	 */
	public Group getGroupByTimeId(long timeId) {
		DbUtil util = new DbUtil();
		Connection con = util.getConnection();
		Group groupObj = null;
		try {
			String sql = "SELECT * FROM D_GROUP WHERE GROUP_TIME_ID = ? ORDER BY GROUP_NAME ";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setLong(1, timeId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				groupObj = setGroup(rs);
			}
			rs.close();
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
			return groupObj;
		} finally {
			util.close();
		}
		return groupObj;
	}

	/**
	 * Copies the five group columns from the row the cursor is on; the caller must already have
	 * moved it with next(). On a SQLException it returns null, so list-building callers may then
	 * add a null entry.
	 */
	public Group setGroup(ResultSet rs) {
		Group g = new Group();
		try {
			g.setId(rs.getInt("GROUP_ID"));
			g.setName(rs.getString("GROUP_NAME"));
			g.setParent_time_id(rs.getLong("PARENT_TIME_ID"));
			g.setTime_id(rs.getLong("GROUP_TIME_ID"));
			g.setLevel(rs.getInt("TREE_LEVEL"));
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return g;
	}

	/**
	 * Devices linked to the group, joined on MAC address; only MAC address and server name are
	 * filled in on each Device.
	 */
	public List<Device> getDevicesUseTime(int groupTimeId) {
		List<Device> list = new ArrayList<Device>();
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "SELECT MAC_ADDRESS,SERVER_NAME from DEVICE d,DEVICE_GROUP dg WHERE dg.DEVICE_MACADDRESS = d.MAC_ADDRESS and dg.GROUP_TIME_ID = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setInt(1, groupTimeId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Device obj = new Device();
				obj.setMacAddress(rs.getString("MAC_ADDRESS"));
				obj.setServerName(rs.getString("SERVER_NAME"));
				list.add(obj);
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * Returns -1 when the link already exists, otherwise the insert's row count, or 0 on error.
	 * DEVICE_ID and GROUP_ID are filled by subqueries taking the smallest id with that MAC or time
	 * id; MIN over no rows yields NULL.
	 */
	public int addDeviceGroup(int groupTimeId, String deviceMac) {
		if (isRelationExist(groupTimeId, deviceMac))
			return -1;
		
		DbUtil util = new DbUtil();
		try {
			int result = 0;
			Connection con = util.getConnection();
			String sql = "INSERT INTO DEVICE_GROUP(DEVICE_ID,"
					+ " GROUP_ID, DEVICE_MACADDRESS, GROUP_TIME_ID) VALUES((SELECT MIN(DEVICE_ID) FROM DEVICE WHERE MAC_ADDRESS = ?),"
					+ "(SELECT MIN(GROUP_ID) FROM D_GROUP WHERE GROUP_TIME_ID = ?),?,?)";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, deviceMac);
			ps.setInt(2, groupTimeId);
			ps.setString(3, deviceMac);
			ps.setInt(4, groupTimeId);
			result = ps.executeUpdate();
			ps.close();
			return result;
		} catch (Exception ex) {
			LazyLog.warning(this, ex.toString());
		} finally {
			util.close();
		}
		return 0;
	}

	/**
	 * group_id of the first row with that name, or -1 when none exists or on any error.
	 */
	public int getGroupId(String groupName) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "SELECT * FROM d_group WHERE group_name = ? ORDER BY GROUP_NAME ";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, groupName);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt("group_id");
		} catch (Exception ex) {
			LazyLog.warning(this, ex.toString());
		} finally {
			util.close();
		}
		return -1;
	}

	/**
	 * Same lookup as getGroupByTimeId, but catches every Exception, not only SQLException, and
	 * returns null on a miss or error.
	 */
	public Group getGroupByTimeId2(long timeId) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "SELECT * FROM d_group WHERE GROUP_TIME_ID = ? ORDER BY GROUP_NAME ";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setLong(1, timeId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return setGroup(rs);
		} catch (Exception ex) {
			LazyLog.warning(this, ex.toString());
		} finally {
			util.close();
		}
		return null;
	}

	/**
	 * Every row of DEVICE_MODEL_VIEW mapped through DeviceDAO.setDevice; rows read before an error
	 * are kept.
	 */
	public List<Device> getAllDevices() {
		List<Device> list = new ArrayList<Device>();
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "select * from DEVICE_MODEL_VIEW";
			PreparedStatement ps = con.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			DeviceDAO deviceDao = null;
			while (rs.next()) {
				deviceDao = new DeviceDAO();
				Device device = deviceDao.setDevice(rs);
				list.add(device);
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * True when any group has this name. An error also gives false, so a database failure reads as
	 * the name being free.
	 */
	public boolean isNameExist(String name) {
		DbUtil util = new DbUtil();
		try {

			Connection con = util.getConnection();
			PreparedStatement ps = con
					.prepareStatement("SELECT 1 FROM D_GROUP WHERE GROUP_NAME = ? ORDER BY GROUP_NAME ");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return false;
	}

	/**
	 * True when a group with this time id exists; false on a miss and on any error.
	 */
	public boolean isGrpTimeIdExist(long name) {
		DbUtil util = new DbUtil();
		try {

			ResultSet rs = util
					.query("SELECT 1 FROM D_GROUP WHERE GROUP_TIME_ID = "
							+ name + " ");
			if (!rs.next()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return false;
	}

	/**
	 * True when a DEVICE_GROUP row links this group and device. An error gives false, so
	 * addDeviceGroup then goes on to attempt the insert.
	 */
	public boolean isRelationExist(int groupTimeId, String deviceMac) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT * FROM DEVICE_GROUP WHERE GROUP_TIME_ID = ? "
					+ " AND DEVICE_MACADDRESS = ? ");
			ps.setInt(1, groupTimeId);
			ps.setString(2, deviceMac);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return false;
			return true;

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return false;
	}

	/**
	 * Joins through group_id and device_id rather than time id and MAC. If several groups share
	 * the name, devices from all of them are returned.
	 */
	public List<Device> getDevicesByGroupName(String groupName) {
		List<Device> list = new ArrayList<Device>();
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "select d.* from device_group dg, d_group g, DEVICE_MODEL_VIEW d where g.group_name = ? and g.group_id = dg.group_id and dg.device_id = d.device_id";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, groupName);
			ResultSet rs = ps.executeQuery();
			DeviceDAO deviceDao = null;
			while (rs.next()) {
				deviceDao = new DeviceDAO();
				Device device = deviceDao.setDevice(rs);
				list.add(device);
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return list;
		} finally {
			util.close();
		}
		return list;
	}

}
