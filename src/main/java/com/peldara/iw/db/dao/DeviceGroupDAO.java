/*
 * Reads and writes the DEVICE_GROUP link table that ties devices to groups, and queries
 * DEVICE_GROUP_VIEW and DEVICE_OWNER_VIEW. It also updates the OWNER column of DEVICE. Every
 * method that touches the database creates its own DbUtil, works on the connection from it and
 * closes it in a finally block, so no connection is shared between calls. Two key styles coexist:
 * integer device_id/group_id pairs, and MAC address plus group time id. Hierarchy methods use
 * GroupDAO to find parents or children: delGroup and the delDeviceFromGroup chain walk down the
 * subtree, and findParentAdd reaches one level up. Most failures are logged through LazyLog and
 * returned as false, null, 0 or an empty list instead of being thrown.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.Device;
import com.peldara.iw.model.DeviceGroup;
import com.peldara.iw.model.Group;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceGroupDAO {
    /**
     * Builds a DeviceGroup from the current row of rs, letting DeviceDAO and GroupDAO each read
     * their own columns from that same row. The cursor must already sit on a row and is not moved
     * here. A null rs gives null.
     */
    public DeviceGroup setDeviceGroup(ResultSet rs) {

        if (rs == null)
            return null;
        DeviceGroup deviceGrp = new DeviceGroup();
        DeviceDAO deviceDao = new DeviceDAO();
        GroupDAO groupDao = new GroupDAO();
        deviceGrp.setDevice(deviceDao.setDevice(rs));
        deviceGrp.setGroup(groupDao.setGroup(rs));
        return deviceGrp;

    }

    /**
     * Deletes every DEVICE_GROUP row in one transaction with auto-commit off. On an empty table
     * executeUpdate returns 0, so the method returns false before reaching commit. Any exception
     * is logged and also gives false.
     */
    public boolean cleanTable() {

        DbUtil util = new DbUtil();
        try {
            Connection con = util.getConnection();
            con.setAutoCommit(false);
            String sql = "DELETE FROM DEVICE_GROUP";
            PreparedStatement pstmt = con.prepareStatement(sql);
            
            if (pstmt.executeUpdate() == 0)
                return false;
            con.commit();
            return true;

        } catch (Exception e) {
            LazyLog.warning(
                    this,
                    "clean groups" + " e=" + e.toString());
            return false;
        } finally {
            util.close();
        }

    }

    /**
     * Loads all device_group rows as DeviceGroup objects that hold only the three integer ids; the
     * nested device and group objects stay unset. The list exists before the try, so a failure
     * mid-read returns the rows collected so far.
     */
    public List<DeviceGroup> getAll() {
        List<DeviceGroup> list = new ArrayList<DeviceGroup>();
        DbUtil util = new DbUtil();
        try {
            ResultSet rs = util.query("select * from device_group");
            while (rs.next()) {
                DeviceGroup obj = new DeviceGroup();
                obj.setDeviceGroupId(rs.getInt("device_group_id"));
                obj.setDeviceId(rs.getInt("device_id"));
                obj.setGroupId(rs.getInt("group_id"));
                list.add(obj);
            }
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
        } finally {
            util.close();
        }
        return list;
    }

    /**
     * Maps each DEVICE_GROUP_VIEW row for the group time id to a Device through
     * DeviceDAO.setDevice. An error is logged and yields the partial or empty list.
     */
    public List<Device> getDevicesByTimeId(long groupTimeId) {
        List<Device> list = new ArrayList<Device>();
        DbUtil util = new DbUtil();
        try {
            Connection con = util.getConnection();
            String sql = "SELECT * from DEVICE_GROUP_VIEW WHERE "
                    + "GROUP_TIME_ID = ? ";

            PreparedStatement ps = con.prepareStatement(sql);
            ps.setLong(1, groupTimeId);
            ResultSet rs = ps.executeQuery();
            DeviceDAO deviceDao = new DeviceDAO();
            while (rs.next()) {
                Device obj = deviceDao.setDevice(rs);
                list.add(obj);
            }
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
        } finally {
            util.close();
        }
        return list;

    }

    /**
     * Lists devices in DEVICE_OWNER_VIEW whose OWNER equals the given group time id. A non-zero id
     * must resolve to a group through GroupDAO, or an empty list returns before any query runs. Id
     * 0 is the root level.
     */
    public List<Device> getNotAssignDevicesByGroupTimeId(long groupTimeId) {
        List<Device> list = new ArrayList<Device>();
        DbUtil util = new DbUtil();

        Group groupObj = null;
        int treeLevel = 0;
        if (groupTimeId != 0) {
            GroupDAO groupDao = new GroupDAO();
            groupObj = groupDao.getGroupByTimeId(groupTimeId);

            if (groupObj == null)
                return list;
            treeLevel = groupObj.getLevel();
        } else {
            treeLevel = 0;
        }

        try {
            Connection con = util.getConnection();
            String sql = "SELECT * from DEVICE_OWNER_VIEW WHERE "
                    + "OWNER = ? ";
            // the root level also covers devices without any owner
            if (groupTimeId == 0) {
                sql = "SELECT * from DEVICE_OWNER_VIEW WHERE "
                        + "(OWNER = ? or OWNER is null)";
            }


            PreparedStatement ps = con.prepareStatement(sql);
            // Both SQL variants have exactly one placeholder, so this one binding serves either.
            // With id 0 the query matches rows whose OWNER is 0 as well as rows whose OWNER is
            // NULL.
            ps.setLong(1, groupTimeId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                DeviceDAO deviceDao = new DeviceDAO();
                Device obj = deviceDao.setDevice(rs);
                list.add(obj);
            }
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
        } finally {
            util.close();
        }
        return list;
    }

    /**
     * Looks up the group and delegates to getNotAssignDevicesByGroupTimeId with its parent time
     * id. An unknown group gives an empty list. A top-level group whose parent id is 0 lands in
     * the root case, which includes ownerless devices.
     */
    public List<Device> getParentNotAssignDevicesByGroupTimeId(long groupTimeId) {
        List<Device> list = new ArrayList<Device>();

        GroupDAO groupDao = new GroupDAO();
        Group groupObj = groupDao.getGroupByTimeId(groupTimeId);
        if (groupObj == null)
            return list;
        list = getNotAssignDevicesByGroupTimeId(groupObj.getParent_time_id());
        return list;
    }

    /**
     * Fetches one link row by its primary key and fills only the integer ids. No matching row, or
     * any error, gives null.
     */
    public DeviceGroup get(int id) {
        DbUtil util = new DbUtil();
        try {
            String sql = "select * from device_group where device_group_id =  "
                    + id;
            ResultSet rs = util.query(sql);
            if (!rs.next())
                return null;

            DeviceGroup g = new DeviceGroup();
            g.setDeviceGroupId(rs.getInt("device_group_id"));
            g.setDeviceId(rs.getInt("device_id"));
            g.setGroupId(rs.getInt("group_id"));
            return g;
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
            return null;
        } finally {
            util.close();
        }
    }

    /**
     * Collects DEVICE_ID from each link row of the group id, read with getString. The raw List
     * therefore holds String elements. Errors leave it partial or empty.
     */
    public List getDeviceIdByGroupId(long gid) {
        DbUtil util = new DbUtil();
        List<String> list = new ArrayList<String>();
        try {
            String sql = "select * from device_group where group_id =  "
                    + gid;
            ResultSet rs = util.query(sql);
            while (rs.next()) {
                list.add(rs.getString("DEVICE_ID"));
            }
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
        } finally {
            util.close();
        }
        return list;
    }

    /**
     * Rewrites device_id and group_id on the row whose device_group_id matches g. It returns true
     * only when a row changed, so an unknown id gives false.
     */
    public boolean update(DeviceGroup g) {
        DbUtil util = new DbUtil();
        try {
            Connection con = util.getConnection();

            String sql = "update device_group set device_id  = ?, group_id = ? where device_group_id = ?";

            PreparedStatement ps = con.prepareStatement(sql);
            ps.setInt(1, g.getDeviceId());
            ps.setInt(2, g.getGroupId());
            ps.setInt(3, g.getDeviceGroupId());
            return ps.executeUpdate() > 0;
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
            return false;
        } finally {
            util.close();
        }
    }

    /**
     * Inserts a link from g's device and group ids and leaves device_group_id to the database.
     * Unlike add(int, int), it does not check for an existing pair first.
     */
    public boolean add(DeviceGroup g) {
        DbUtil util = new DbUtil();
        try {
            Connection con = util.getConnection();
            String sql = "insert into device_group(device_id,group_id) values(?,?)";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setInt(1, g.getDeviceId());
            ps.setInt(2, g.getGroupId());

            return ps.executeUpdate() > 0;
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
            return false;
        } finally {
            util.close();
        }
    }

    /**
     * Returns true when at least one DEVICE_GROUP row holds both ids, and false when none does or
     * the query fails. The parameter order (deviceId, groupId) is the reverse of add(int groupId,
     * int deviceId).
     */
    public boolean isRelationExist(int deviceId, int groupId) {
        DbUtil util = new DbUtil();
        try {
            ResultSet rs = util.query("SELECT * FROM DEVICE_GROUP WHERE GROUP_ID = " + groupId + "  AND DEVICE_ID = "
                    + deviceId);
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
     * Makes sure the device is also linked to the parent of the given group. A parent time id of 0
     * means there is nothing above, so the result is true. Otherwise the string-keyed add runs
     * only when findDeviceGroup misses the link, and that add also sets the device's OWNER to the
     * parent. grp is dereferenced directly, so the group must exist.
     */
    public boolean findParentAdd(String mac, long groupTimeId) {
        GroupDAO grpDao = new GroupDAO();

        Group grp = grpDao.getGroupByTimeId(groupTimeId);
        if (grp.getParent_time_id() == 0) {
            return true;
        }
        boolean found = findDeviceGroup(mac, grp.getParent_time_id());
        boolean addSuccess = true;
        if (!found)
            addSuccess = add(mac, grp.getParent_time_id());
        return addSuccess;
    }

    /**
     * Counts DEVICE_GROUP_VIEW rows that match both the group time id and the MAC, and returns
     * true when the count is above zero. An error is logged and reported as false, which callers
     * treat the same as "not linked".
     */
    public boolean findDeviceGroup(String mac, long groupTimeId) {
        DbUtil util = new DbUtil();

        try {
            Connection con = util.getConnection();
            String sql = "SELECT count(*) as cnt from DEVICE_GROUP_VIEW WHERE "
                    + "GROUP_TIME_ID = ? and MAC_ADDRESS = ?";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setLong(1, groupTimeId);
            ps.setString(2, mac);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                int count = rs.getInt(1);
                if (count > 0)
                    return true;
            }
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
        } finally {
            util.close();
        }
        return false;
    }

    /**
     * Links a MAC to a group and makes that group the device's OWNER, inside one transaction. The
     * connection is obtained before the try, so only failures after that point reach the rollback.
     */
    public boolean add(String mac, long groupTimeId) {
        DbUtil util = new DbUtil();
        Connection con = util.getConnection();
        try {
            int result = 0;
            con.setAutoCommit(false);
            String sql = "";
            PreparedStatement ps = null;

            // findDeviceGroup runs through a separate DbUtil, not through con. The link insert is
            // skipped when that check already sees the pair, but the owner update below still
            // runs.
            if (!findDeviceGroup(mac, groupTimeId)) {
                sql = "INSERT INTO DEVICE_GROUP(DEVICE_MACADDRESS,GROUP_TIME_ID) VALUES(?,?)";
                ps = con.prepareStatement(sql);
                ps.setString(1, mac);
                ps.setLong(2, groupTimeId);
                result = ps.executeUpdate();
                ps.close();
            }

            sql = "Update DEVICE SET OWNER = ? WHERE MAC_ADDRESS = ?";
            ps = con.prepareStatement(sql);
            ps.setLong(1, groupTimeId);
            ps.setString(2, mac);
            result = ps.executeUpdate();
            ps.close();
            // Commit comes only after both statements, so a failing owner update rolls back a
            // freshly inserted link as well. The method then returns false.
            con.commit();
            return true;
        } catch (Exception e) {
            try {
                con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            LazyLog.warning(this, e.toString());
            return false;
        } finally {
            util.close();
        }
    }

    /**
     * Returns -1 when isRelationExist already finds the pair. Otherwise it returns the
     * executeUpdate row count, normally 1, or 0 when the insert throws. Example: add(5, 9) checks
     * isRelationExist(9, 5), that is device 9 in group 5, and inserts DEVICE_ID 9, GROUP_ID 5.
     */
    public int add(int groupId, int deviceId) {
        if (isRelationExist(deviceId, groupId)) {
            return -1;
        }
        DbUtil util = new DbUtil();
        try {
            int result = 0;
            Connection con = util.getConnection();

            String sql = "INSERT INTO DEVICE_GROUP(DEVICE_ID,GROUP_ID) VALUES(?,?)";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setInt(1, deviceId);
            ps.setInt(2, groupId);
            result = ps.executeUpdate();
            ps.close();
            return result;
        } catch (Exception e) {
            LazyLog.warning(this, e.toString());
        } finally {
            util.close();
        }

        return 0;
    }

    // Removes child groups recursively and hands this group's devices over to its parent group.
    public boolean delGroup(long groupTimeId) {
        GroupDAO grpDao = new GroupDAO();
        DeviceDAO deviceDao = new DeviceDAO();

        // selfGroup is used only after the recursion, to find the parent that inherits devices. It
        // must not be null at that point.
        Group selfGroup = grpDao.getGroupByTimeId(groupTimeId);

        List<Group> grpList = grpDao.getGroupsByParentId(groupTimeId);

        // Children are processed depth first, before this group's own devices. Once a child call
        // has moved its devices to this group, the owner lookup below also picks them up and
        // passes them one level higher. Example: with 1 > 2 > 3, deleting 2 first sets group 3's
        // devices to owner 2, then moves all of group 2's devices to owner 1.
        Iterator<Group> grpIt = grpList.iterator();
        while (grpIt.hasNext()) {
            Group grpTmp = grpIt.next();
            delGroup(grpTmp.getTime_id());
        }

        // Each device owned by this group gets the parent's time id as its new owner. A top-level
        // group hands its devices to owner 0.
        List<Device> devices = deviceDao.getDeviceByOwnerId(groupTimeId);
        Iterator<Device> itera = devices.iterator();

        while (itera.hasNext()) {
            Device dev = itera.next();
            deviceDao.updateOwner(dev.getMacAddress(),
                    selfGroup.getParent_time_id());
        }


        // Only this group's link rows are removed here. The return value covers this group alone;
        // results of the recursive calls above are discarded.
        return delDeviceGroupByGroupTimeId(groupTimeId);

    }

    /**
     * Removes every link of the MAC across all groups in its own transaction. It returns true even
     * when no row matched, and false after a rollback on error.
     */
    public boolean delDeviceGroupByMacAddress(String mac) {
        DbUtil util = new DbUtil();
        Connection con = null;
        try {
            con = util.getConnection();
            con.setAutoCommit(false);
            String sql = "DELETE FROM DEVICE_GROUP WHERE DEVICE_MACADDRESS = ?";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setString(1, mac);
            ps.executeUpdate();
            con.commit();
            return true;
        } catch (Exception e) {
            try {
                if (con != null)
                    con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            LazyLog.warning(this,
                    "delDeviceGroupByMacAddress" + " e=" + e.toString());
            return false;
        } finally {
            util.close();
        }
    }

    /**
     * Removes every link row of the group time id in its own transaction. It returns true
     * regardless of how many rows went, and false after a rollback on error.
     */
    public boolean delDeviceGroupByGroupTimeId(long groupTimeId) {
        DbUtil util = new DbUtil();
        Connection con = null;
        try {
            con = util.getConnection();
            con.setAutoCommit(false);
            String sql = "DELETE FROM DEVICE_GROUP WHERE GROUP_TIME_ID = ?";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setLong(1, groupTimeId);
            ps.executeUpdate();
            con.commit();
            return true;
        } catch (Exception e) {
            try {
                if (con != null)
                    con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            LazyLog.warning(this, "delDeviceGroupByGroupTimeId"
                    + " e=" + e.toString());
            return false;
        } finally {
            util.close();
        }
    }

    /**
     * Runs delDeviceFromGroupProc for each direct child. That method calls back here first, so the
     * pair walks the whole subtree under groupTimeId. Per-child results are ignored, and this
     * method returns true in every case.
     */
    public boolean findChildAndDel(String mac, long groupTimeId) {
        GroupDAO grpDao = new GroupDAO();


        List<Group> groupList = grpDao.getGroupsByParentId(groupTimeId);
        Iterator<Group> it = groupList.iterator();
        while (it.hasNext()) {
            Group gp = it.next();
            delDeviceFromGroupProc(mac, gp.getTime_id());
        }
        return true;

    }

    /**
     * Sets the device's owner to the group's parent, then strips its links from this group and
     * every descendant. Example: with groups 1 > 2 > 3, calling with group 2 sets OWNER to 1 and
     * deletes the MAC's links for 2 and 3. The group must exist.
     */
    public boolean delDeviceFromGroup(String mac, long groupTimeId) {
        GroupDAO grpDao = new GroupDAO();
        DeviceDAO devDao = new DeviceDAO();

        Group grpObj = grpDao.getGroupByTimeId(groupTimeId);

        devDao.updateOwner(mac, grpObj.getParent_time_id());
        return delDeviceFromGroupProc(mac, groupTimeId);
    }

    public boolean delDeviceFromGroupProc(String mac, long groupTimeId) {
        // Descendants are cleared first, so deletion runs bottom-up. Each level uses its own
        // connection and commit, so a failure at one level leaves the levels already committed in
        // place.
        findChildAndDel(mac, groupTimeId);

        DbUtil util = new DbUtil();
        Connection con = null;
        try {
            con = util.getConnection();
            con.setAutoCommit(false);

            String sql = "DELETE FROM DEVICE_GROUP WHERE GROUP_TIME_ID = ? and DEVICE_MACADDRESS = ?";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setLong(1, groupTimeId);
            ps.setString(2, mac);
            ps.executeUpdate();
            con.commit();

            return true;
        } catch (Exception e) {

            try {
                if (con != null)
                    con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            LazyLog.warning(this, "del group e=" + e.toString());

            return false;
        } finally {
            util.close();
        }
    }

}
