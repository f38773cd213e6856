/*
 * Runs DbUtil through its Proxool pool against the Derby server that TestDatabase starts and
 * resets. The tests cover a prepared insert, plain and one-parameter queries, table cleaning,
 * failing queries, and destroying the pool and registering it again. Each test closes what it
 * opens in a finally block and then checks the committed data over a connection of its own.
 */
package com.peldara.iw.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.logicalcobwebs.proxool.ProxoolFacade;

@ExtendWith(TestDatabase.class)
class DbUtilTest
{
	@Test
	void queriesWritesAndCleansThroughThePool() throws Exception
	{
		DbUtil db = new DbUtil();
		try
		{
			PreparedStatement ps = db.getPS("INSERT INTO DEVICE_IMPORT(DEVICE_MAC, DATA_PORT, CMD_PORT) VALUES(?,?,?)");
			ps.setString(1, "00:90:e8:00:00:01");
			ps.setInt(2, 4001);
			ps.setInt(3, 4201);
			assertEquals(1, ps.executeUpdate());

			ResultSet rs = db.query("SELECT COUNT(*) FROM PROPERTY");
			assertTrue(rs.next());
			// After a reset PROPERTY holds 14 seeded rows, the same count PropertyDAOTest reads as
			// the lengths of the two property key arrays together.
			assertEquals(14, rs.getInt(1));

			rs = db.queryBy("SELECT DATA_PORT FROM DEVICE_IMPORT WHERE DEVICE_MAC = ?", "00:90:e8:00:00:01");
			assertTrue(rs.next());
			assertEquals(4001, rs.getInt(1));

			// cleanTable answers true only when it deleted rows, so the second call on the now
			// empty table answers false.
			assertTrue(db.cleanTable("DEVICE_IMPORT"));
			assertFalse(db.cleanTable("DEVICE_IMPORT"), "an empty table has nothing to clean");
		}
		finally
		{
			db.close();
		}
		// Read over a separate connection after close, so the count shows only what DbUtil
		// committed.
		assertEquals("0", TestDatabase.column("SELECT COUNT(*) FROM DEVICE_IMPORT").get(0));
	}

	@Test
	void cleansATableAsItsFirstCall() throws Exception
	{
		// The row goes in over a plain connection before the DbUtil exists, so cleanTable is the
		// first call the DbUtil makes.
		TestDatabase.execute(TestDatabase.URL, List.of("INSERT INTO DEVICE_IMPORT(DEVICE_MAC) VALUES('00:90:e8:00:00:01')"));
		DbUtil db = new DbUtil();
		try
		{
			assertTrue(db.cleanTable("DEVICE_IMPORT"));
		}
		finally
		{
			db.close();
		}
		assertEquals("0", TestDatabase.column("SELECT COUNT(*) FROM DEVICE_IMPORT").get(0));
	}

	@Test
	void aFailingQueryAnswersNoResultOfAnEarlierOne() throws Exception
	{
		DbUtil db = new DbUtil();
		// Built with the driver class, the server URL, the database name, the user and the
		// password given directly.
		com.peldara.iw.db.dao.DbUtil given = new com.peldara.iw.db.dao.DbUtil("org.apache.derby.jdbc.ClientDriver",
			"jdbc:derby://localhost:1527/", DbUtil.RUN_DB, "tool", "secret");
		try
		{
			assertEquals("tool", given.getConnection().getMetaData().getUserName(), "the database and user given");
			assertTrue(db.query("SELECT 1 FROM APP.PROPERTY").next());
			// Each failing query comes right after a succeeding one and must still answer null.
			assertNull(db.query("SELECT 1 FROM NO_SUCH_TABLE"));
			assertTrue(db.queryBy("SELECT 1 FROM APP.PROPERTY WHERE P_KEY = ?", "DATA_PORT_START").next());
			assertNull(db.queryBy("SELECT 1 FROM NO_SUCH_TABLE WHERE P_KEY = ?", "DATA_PORT_START"));
			assertTrue(given.query("SELECT 1 FROM APP.PROPERTY").next());
			assertNull(given.query("SELECT 1 FROM NO_SUCH_TABLE"));
			assertTrue(given.queryBy("SELECT 1 FROM APP.PROPERTY WHERE P_KEY = ?", "DATA_PORT_START").next());
			assertNull(given.queryBy("SELECT 1 FROM NO_SUCH_TABLE WHERE P_KEY = ?", "DATA_PORT_START"));
		}
		finally
		{
			db.close();
			given.close();
		}
	}

	@Test
	void destroyingThePoolLetsTheNextCallRegisterItAgain() throws Exception
	{
		new DbUtil().close();
		// Making a DbUtil registers exactly one pool alias with Proxool.
		assertEquals(1, ProxoolFacade.getAliases().length);

		DbUtil.destroyConnectionPool();
		assertEquals(0, ProxoolFacade.getAliases().length);

		DbUtil db = new DbUtil();
		try
		{
			ResultSet rs = db.query("SELECT COUNT(*) FROM PROPERTY");
			assertTrue(rs.next());
		}
		finally
		{
			db.close();
		}
	}
}
