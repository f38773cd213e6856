/*
 * Tests DeviceGroupDAO on the group tree A(1) > A1(2) > A1a(3) and B(4), given by time id, with
 * two devices added before each test. It checks that joining a group sets the device's group owner
 * and that findParentAdd joins only the direct parent. It also checks that leaving or deleting a
 * group hands the devices up to the parent.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.model.DeviceGroup;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
class DeviceGroupDAOTest
{
	private static final String MAC = "00:90:e8:00:00:01";
	private DeviceGroupDAO dao = new DeviceGroupDAO();
	private DeviceDAO deviceDao = new DeviceDAO();

	@BeforeEach
	void seed() throws Exception
	{
		GroupDAOTest.tree();
		deviceDao.addDevice(DeviceDAOTest.device(MAC, 4001, 4201, 4401));
		deviceDao.addDevice(DeviceDAOTest.device("00:90:e8:00:00:02", 4002, 4202, 4402));
	}

	@Test
	void addsADeviceToAGroupAndItsParent()
	{
		assertTrue(dao.add(MAC, 3));
		assertEquals(3, deviceDao.getDevice(MAC).getGroupOwner());
		// Adds the parent with time id 2 but not the grandparent 1, as the next three checks show.
		assertTrue(dao.findParentAdd(MAC, 3));

		assertTrue(dao.findDeviceGroup(MAC, 3));
		assertTrue(dao.findDeviceGroup(MAC, 2));
		assertFalse(dao.findDeviceGroup(MAC, 1));
		assertEquals(MAC, dao.getDevicesByTimeId(2).get(0).getMacAddress());
		assertEquals(1, dao.getNotAssignDevicesByGroupTimeId(2).size(), "the device now belongs to the parent");
		// Asked with time id 0, the first device listed is the second one, which joined no group.
		assertEquals("00:90:e8:00:00:02", dao.getNotAssignDevicesByGroupTimeId(0).get(0).getMacAddress());
		assertEquals(1, dao.getParentNotAssignDevicesByGroupTimeId(1).size(), "devices of A's parent, the root");
	}

	@Test
	void removesADeviceFromAGroupAndItsChildren()
	{
		dao.add(MAC, 1);
		dao.add(MAC, 2);
		dao.add(MAC, 3);

		// Removing the device from 2 also removes it from the child 3 but keeps the parent 1,
		// which becomes its owner.
		assertTrue(dao.delDeviceFromGroup(MAC, 2));

		assertTrue(dao.findDeviceGroup(MAC, 1));
		assertFalse(dao.findDeviceGroup(MAC, 2));
		assertFalse(dao.findDeviceGroup(MAC, 3));
		assertEquals(1, deviceDao.getDevice(MAC).getGroupOwner(), "the device goes to the parent group");
	}

	@Test
	void handsTheDevicesOfADeletedGroupToItsParent()
	{
		dao.add(MAC, 1);
		dao.add(MAC, 2);
		dao.add("00:90:e8:00:00:02", 3);

		// Deleting 2 moves the owner of the devices in 2 and in its child 3 up to 1.
		assertTrue(dao.delGroup(2));

		assertEquals(1, deviceDao.getDevice(MAC).getGroupOwner());
		assertEquals(1, deviceDao.getDevice("00:90:e8:00:00:02").getGroupOwner(), "a child group's devices go up too");
		assertTrue(dao.getDevicesByTimeId(2).isEmpty());
		assertTrue(dao.getDevicesByTimeId(3).isEmpty());
		assertEquals(1, dao.getDevicesByTimeId(1).size());
		assertTrue(dao.delDeviceGroupByMacAddress(MAC));
		assertTrue(dao.getDevicesByTimeId(1).isEmpty());
	}

	@Test
	void relatesDevicesAndGroupsById()
	{
		int deviceId = deviceDao.getDevice(MAC).getDeviceId();
		// This add takes the group id first and the device id second; it answers 1 for a new
		// relation and -1 for a duplicate.
		assertEquals(1, dao.add(8, deviceId));
		assertEquals(-1, dao.add(8, deviceId));
		assertTrue(dao.isRelationExist(deviceId, 8));
		assertEquals(String.valueOf(deviceId), dao.getDeviceIdByGroupId(8).get(0));
		int otherId = deviceDao.getDevice("00:90:e8:00:00:02").getDeviceId();
		dao.add(8, otherId);
		// The list must hold both ids as text, in this order.
		assertEquals(List.of(String.valueOf(deviceId), String.valueOf(otherId)), dao.getDeviceIdByGroupId(8));

		DeviceGroup relation = dao.getAll().get(0);
		relation.setGroupId(9);
		dao.update(relation);
		assertEquals(9, dao.get(relation.getDeviceGroupId()).getGroupId());
		assertTrue(dao.cleanTable());
		assertTrue(dao.getAll().isEmpty());
	}
}
