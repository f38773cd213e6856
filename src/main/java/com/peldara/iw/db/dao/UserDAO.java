/*
 * Reads user accounts from LOGIN_USER_VIEW and writes them to LOGIN_USER, with setUser mapping one
 * view row to a User for every read method. USER_TIME_ID is the key for profile updates, deletes
 * and lookups by id. USER_PARENT_ID holds a parent's time id, so a user's children are found by
 * that value. Each call opens its own DbUtil and closes it in finally, and errors are logged
 * through LazyLog and become -1, false, null or the rows read so far.
 */
package com.peldara.iw.db.dao;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;
import com.peldara.iw.model.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserDAO {
	public List<User> getAll() {
		DbUtil util = new DbUtil();
		List<User> list = new ArrayList<User>();
		try {
			// Sorted by USER_POWER. Only SQLException is caught, so a NumberFormatException from
			// setUser propagates after util.close.
			ResultSet rs = util
					.query("select * from LOGIN_USER_VIEW ORDER BY USER_POWER");
			while (rs.next()) {
				list.add(setUser(rs));
			}
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return list;
	}
	
	public List<User> getUsersByUserPower(int userPower)
	{
		DbUtil util = new DbUtil();
		List<User> list = new ArrayList<User>();
		try {
			ResultSet rs = util
					.query("select * from LOGIN_USER_VIEW WHERE USER_POWER = " + userPower);
			while (rs.next()) {
				list.add(setUser(rs));
			}
		} catch (SQLException e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return list;
	}

	/**
	 * The view must supply all ten columns. USER_ENABLE is read as text and parsed, so a null or
	 * non-numeric value throws NumberFormatException rather than SQLException.
	 */
	public User setUser(ResultSet rs) throws SQLException {
		User user = new User();
		user.setLoginAccount(rs.getString("LOGIN_NAME"));
		user.setPassword(rs.getString("LOGIN_PWD"));
		user.setId(rs.getInt("LOGIN_USER_ID"));
		user.setUserTimeId(rs.getLong("USER_TIME_ID"));
		user.setUserName(rs.getString("USER_NAME"));
		user.setUserPower(rs.getInt("USER_POWER"));
		user.setParentTimeId(rs.getLong("USER_PARENT_ID"));
		user.setParentName(rs.getString("PARENT_NAME"));
		user.setParentAccount(rs.getString("PARENT_ACCOUNT"));
		user.setUserEnable(Integer.parseInt(rs.getString("USER_ENABLE")));
		return user;
	}

	public long addUser(User user) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "INSERT INTO LOGIN_USER(LOGIN_NAME, LOGIN_PWD, USER_TIME_ID, USER_PARENT_ID, USER_NAME, USER_POWER, USER_ENABLE) VALUES(?,?,?,?,?,?,?)";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setString(1, String.valueOf(user.getLoginAccount()));
			// When the id is 0, generateTime_id is called before the id is bound at parameter 3,
			// and whatever getUserTimeId returns afterwards is both stored and returned.
			if(user.getUserTimeId() == 0)
			{
				user.generateTime_id();
    		}
			
			pstmt.setString(2, user.getPassword());
			pstmt.setLong(3, user.getUserTimeId());
			pstmt.setLong(4, user.getParentTimeId());
			pstmt.setString(5, user.getUserName());
			pstmt.setInt(6, user.getUserPower());
			pstmt.setInt(7, user.getUserEnable());
			int result = pstmt.executeUpdate();
			// -1 marks failure, both here and on any exception.
			if(result == 0)
				return -1;
			else
				return user.getUserTimeId();

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
			return -1;
		} finally {
			util.close();
		}
	}
	
	public boolean updateUserProfile(User user)
	{
		DbUtil util = new DbUtil();
		try {
			// Only password, display name and enabled flag change; login name, power and parent
			// stay as stored.
			String sql = "UPDATE LOGIN_USER SET LOGIN_PWD = ?, USER_NAME=?, USER_ENABLE=? WHERE USER_TIME_ID = ?";
			PreparedStatement ps = util.getPS(sql);
			ps.setString(1, user.getPassword());
			ps.setString(2, user.getUserName());
			ps.setString(3, String.valueOf(user.getUserEnable()));
			ps.setLong(4, user.getUserTimeId());
			int res = ps.executeUpdate();
			if (res <= 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return false;
		
	}

	public boolean updatePassword(String name, String password) {
		// The name must not be null. It is trimmed and lower-cased before matching, so " Admin "
		// updates the row whose LOGIN_NAME is "admin".
		String loginName = name.trim().toLowerCase();
		DbUtil util = new DbUtil();
		try {
			String sql = "UPDATE LOGIN_USER SET LOGIN_PWD = ? WHERE LOGIN_NAME = ?";
			PreparedStatement ps = util.getPS(sql);
			ps.setString(1, password);
			ps.setString(2, loginName);
			int res = ps.executeUpdate();
			if (res <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return false;
	}

	public User getUser(String userName) {
		DbUtil util = new DbUtil();
		User user = null;
		try {
			ResultSet rs = util
					.queryBy(
							"select * from LOGIN_USER_VIEW where USER_ENABLE = '1' AND LOGIN_NAME = ? ",
							userName);
			if (rs.next()) {
				user = setUser(rs);
			}

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return user;
	}
	
	public User getUserByTimeId(long userTimeId) {
		
		// The id is passed to queryBy as its decimal string.
		String timeIdStr = String.valueOf(userTimeId);
		DbUtil util = new DbUtil();
		User user = null;
		try {
			ResultSet rs = util
					.queryBy(
							"select * from LOGIN_USER_VIEW where USER_TIME_ID = ? ",
							timeIdStr);
			if (rs.next()) {
				user = setUser(rs);
			}

		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return user;
	}
	
	public List<User> getUsersByParentIdAndPower(long parentTimeId, int power) {
		
		List<User> userList = new ArrayList<User>();
		DbUtil util = new DbUtil();
		// An exception from getConnection here escapes the method, since it lies outside the try
		// and its finally.
		Connection con = util.getConnection();
		
		try {
			// Returns only direct children with exactly this power; grandchildren are not
			// followed.
			String sql = "select * from LOGIN_USER_VIEW where USER_PARENT_ID = ? AND USER_POWER = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, parentTimeId);
			pstmt.setInt(2, power);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				userList.add(setUser(rs));
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return userList;
	}
	
	public List<User> getUserByParentId(long parentTimeId) {
		List<User> userList = new ArrayList<User>();
		DbUtil util = new DbUtil();
		Connection con = util.getConnection();
		
		try {
			// All direct children of the parent, ordered by USER_POWER.
			String sql = "select * from LOGIN_USER_VIEW where USER_PARENT_ID = ? ORDER BY USER_POWER";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, parentTimeId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				userList.add(setUser(rs));
			}
		} catch (Exception e) {
			LazyLog.warning(this, e.toString());
		} finally {
			util.close();
		}
		return userList;
	}

	public boolean deleteUser(long userTimeId) {
		DbUtil util = new DbUtil();
		try {
			Connection con = util.getConnection();
			String sql = "DELETE FROM LOGIN_USER WHERE USER_TIME_ID = ?";
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setLong(1, userTimeId);
			// False when no user has this id, as well as on error.
			int res = pstmt.executeUpdate();
			if (res == 0)       return false;
			else                return true;
		} catch (Exception e) {
			LazyLog.warning(this,"del user e=" + e.toString());
		} finally {
			util.close();
		}
		return false;
	}
	
	
}
