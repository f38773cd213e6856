/*
 * Tests ImportDeviceDAO on a reset database: single and batch adds, listing, and update and lookup
 * keyed by MAC.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.model.ImportDevice;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
class ImportDeviceDAOTest
{
	static ImportDevice device(String mac, int dataPort, int cmdPort)
	{
		ImportDevice obj = new ImportDevice();
		obj.setMac(mac);
		obj.setDataPort(dataPort);
		obj.setCmdPort(cmdPort);
		return obj;
	}

	@Test
	void addsListsAndUpdatesImportedDevices()
	{
		ImportDeviceDAO dao = new ImportDeviceDAO();
		assertTrue(dao.add(device("00:90:e8:00:00:01", 4001, 4201)));
		assertTrue(dao.addAll(List.of(device("00:90:e8:00:00:02", 4002, 4202), device("00:90:e8:00:00:03", 4003, 4203))));
		assertEquals(3, dao.getAll().size());

		// Update finds the row by its MAC and changes the ports; an unknown MAC updates nothing
		// and answers false.
		assertTrue(dao.update(device("00:90:e8:00:00:02", 4012, 4212)));
		assertEquals(4212, dao.get("00:90:e8:00:00:02").getCmdPort());
		assertNull(dao.get("00:90:e8:00:00:09"));
		assertFalse(dao.update(device("00:90:e8:00:00:09", 1, 2)));
	}
}
