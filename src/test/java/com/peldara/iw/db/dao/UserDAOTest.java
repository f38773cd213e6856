/*
 * Tests UserDAO on a reset database: adding an admin and an operator under it, and lookups by
 * login, time id, parent and power. It also covers password and profile updates and deletion by
 * time id.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.model.User;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
class UserDAOTest
{
	private UserDAO dao = new UserDAO();

	/**
	 * Each user gets the password pw and the login in upper case as its user name, and is enabled.
	 */
	static long user(String login, long timeId, long parentTimeId, int power)
	{
		User user = new User();
		user.setLoginAccount(login);
		user.setPassword("pw");
		user.setUserName(login.toUpperCase());
		user.setUserTimeId(timeId);
		user.setParentTimeId(parentTimeId);
		user.setUserPower(power);
		user.setUserEnable(1);
		return new UserDAO().addUser(user);
	}

	@Test
	void addsUpdatesFindsAndDeletesUsers()
	{
		user("admin", 100, 0, 0);
		// Although passed time id 0, the operator comes back from addUser with a positive one.
		long timeId = user("operator", 0, 100, 1);
		assertTrue(timeId > 0, "a new user gets a time id");

		User operator = dao.getUser("operator");
		assertEquals(100, operator.getParentTimeId());
		assertEquals("ADMIN", dao.getUserByTimeId(100).getUserName());
		assertEquals(1, dao.getUsersByParentIdAndPower(100, 1).size());
		assertEquals(1, dao.getUserByParentId(100).size());
		assertEquals(1, dao.getUsersByUserPower(0).size());
		assertEquals("admin", dao.getAll().get(0).getLoginAccount());

		// The login is matched with its spaces trimmed and its case ignored.
		assertTrue(dao.updatePassword(" Operator ", "new"));
		assertEquals("new", dao.getUser("operator").getPassword());
		operator.setUserName("Night shift");
		operator.setUserEnable(0);
		assertTrue(dao.updateUserProfile(operator));
		assertNull(dao.getUser("operator"), "a disabled user does not log in");
		assertEquals("Night shift", dao.getUserByTimeId(timeId).getUserName());

		assertTrue(dao.deleteUser(timeId));
		// A second delete finds nothing and answers false.
		assertFalse(dao.deleteUser(timeId));
		assertNull(dao.getUserByTimeId(timeId));
	}
}
