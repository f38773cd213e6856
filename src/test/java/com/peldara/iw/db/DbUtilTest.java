package com.peldara.iw.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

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
			assertEquals(14, rs.getInt(1));

			rs = db.queryBy("SELECT DATA_PORT FROM DEVICE_IMPORT WHERE DEVICE_MAC = ?", "00:90:e8:00:00:01");
			assertTrue(rs.next());
			assertEquals(4001, rs.getInt(1));

			assertTrue(db.cleanTable("DEVICE_IMPORT"));
			assertFalse(db.cleanTable("DEVICE_IMPORT"), "an empty table has nothing to clean");
		}
		finally
		{
			db.close();
		}
		assertEquals("0", TestDatabase.column("SELECT COUNT(*) FROM DEVICE_IMPORT").get(0));
	}

	@Test
	void destroyingThePoolLetsTheNextCallRegisterItAgain() throws Exception
	{
		new DbUtil().close();
		assertEquals(1, ProxoolFacade.getAliases().length);

		DbUtil.destoryConnectionPool();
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
