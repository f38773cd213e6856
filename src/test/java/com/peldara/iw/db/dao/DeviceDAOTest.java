/*
 * Exercises DeviceDAO on a freshly reset Derby database. The tests cover adding and reading
 * devices, updating single fields, port checks, and deleting by MAC, by owner or by id. They also
 * cover clearing ports outside a range and finding the devices of a group. The public device
 * helper builds the minimal Device that the other DAO tests add as well.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.model.Device;
import com.peldara.iw.model.DeviceGroup;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
public class DeviceDAOTest
{
	private DeviceDAO dao = new DeviceDAO();

	/**
	 * Sets only the MAC and the three ports, and leaves every other field as a new Device has it.
	 */
	public static Device device(String mac, int dataPort, int cmdPort, int telnetPort)
	{
		Device dev = new Device();
		dev.setMacAddress(mac);
		dev.setDataPort(dataPort);
		dev.setCmdPort(cmdPort);
		dev.setTelnetPort(telnetPort);
		return dev;
	}

	@Test
	void addsUpdatesAndDeletesDevices()
	{
		// The device is added with upper-case hex, yet found by the lower-case MAC.
		assertTrue(dao.addDevice(device("00:90:E8:00:00:01", 4001, 4201, 4401)));
		Device dev = dao.getDevice("00:90:e8:00:00:01");
		assertEquals(4201, dev.getCmdPort());

		dev.setServerName("line 1");
		dev.setDataPort(4002);
		assertTrue(dao.updateDevice(dev));
		assertTrue(dao.updatePort(DeviceDAO.Field.Cmd_Port, dev.getMacAddress(), 4202));
		assertTrue(dao.updateTelnetPort(dev.getMacAddress(), 4402));
		assertTrue(dao.updateWebConsolePwd(dev.getMacAddress(), "secret"));
		assertTrue(dao.updateOwner(dev.getMacAddress(), 77L));

		// The only device left, read back through getAll to see every update at once.
		dev = dao.getAll().get(0);
		assertEquals("line 1", dev.getServerName());
		assertEquals(4002, dev.getDataPort());
		assertEquals(4202, dev.getCmdPort());
		assertEquals(4402, dev.getTelnetPort());
		assertEquals("secret", dev.getWebConsolePwd());
		// isPortMarked asks whether any device holds the port in that field; 4401 no longer counts
		// once the telnet port has moved to 4402.
		assertTrue(dao.isPortMarked(DeviceDAO.Field.Telnet_Port, 4402));
		assertFalse(dao.isPortMarked(DeviceDAO.Field.Telnet_Port, 4401));
		assertEquals(1, dao.getDeviceByOwnerId(77L).size());
		// Answers false when no row has the MAC.
		assertFalse(dao.updatePort(DeviceDAO.Field.Cmd_Port, "00:90:e8:00:00:09", 4203), "no such device");

		assertTrue(dao.delDevice(dev.getMacAddress()));
		assertNull(dao.getDevice(dev.getMacAddress()));
		assertFalse(dao.delDevice(dev.getMacAddress()));

		dao.addDevice(device("00:90:e8:00:00:02", 4003, 4203, 4403));
		dao.addDevice(device("00:90:e8:00:00:03", 4004, 4204, 4404));
		dao.updateOwner("00:90:e8:00:00:02", 5L);
		// Deletes the devices whose owner is 5, which here is only the second one.
		assertTrue(dao.delDeviceByOwnGroup(5L));
		assertTrue(dao.removeDevice(dao.getDevice("00:90:e8:00:00:03").getDeviceId()));
		assertTrue(dao.getAll().isEmpty());
		assertTrue(dao.nullGet());
	}

	@Test
	void setsToZeroThePortsOutsideARange()
	{
		dao.addDevice(device("00:90:e8:00:00:01", 3999, 4201, 4401));
		dao.addDevice(device("00:90:e8:00:00:02", 4100, 4201, 4401));
		dao.addDevice(device("00:90:e8:00:00:03", 4201, 4201, 4401));

		// Data ports 3999 and 4201 lie outside 4000..4200 and become 0, while 4100 stays; the
		// third device's command port keeps 4201.
		dao.removePorts(DeviceDAO.Field.Data_Port, 4000, 4200);

		assertEquals(0, dao.getDevice("00:90:e8:00:00:01").getDataPort());
		assertEquals(4100, dao.getDevice("00:90:e8:00:00:02").getDataPort());
		assertEquals(0, dao.getDevice("00:90:e8:00:00:03").getDataPort());
		assertEquals(4201, dao.getDevice("00:90:e8:00:00:03").getCmdPort());
	}

	@Test
	void findsOnlyTheDevicesOfAGroup()
	{
		dao.addDevice(device("00:90:e8:00:00:01", 4001, 4201, 4401));
		dao.addDevice(device("00:90:e8:00:00:02", 4002, 4202, 4402));
		DeviceGroup relation = new DeviceGroup();
		relation.setDeviceId(dao.getDevice("00:90:e8:00:00:02").getDeviceId());
		relation.setGroupId(3);
		new DeviceGroupDAO().add(relation);

		// The group id goes in as text; group 4 has no relation and so no devices.
		List<Device> devices = dao.getDeviceByGroup("3");
		assertEquals(1, devices.size());
		assertEquals("00:90:e8:00:00:02", devices.get(0).getMacAddress());
		assertTrue(dao.getDeviceByGroup("4").isEmpty());
	}
}
