/*
 * Tests ServiceForwardingDAO, whose rows are found by device MAC, IP, port and protocol. The tests
 * cover adding rows and the duplicate rule, updates, server-port checks and range clearing,
 * deletes, and the lookup through device groups. The service helper sets the parent MAC to the
 * device's own MAC and uses protocol 1, which shows as TCP.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.model.ServiceForwarding;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
public class ServiceForwardingDAOTest
{
	private ServiceForwardingDAO dao = new ServiceForwardingDAO();

	public static ServiceForwarding service(String mac, int serverPort, String ip, int port)
	{
		ServiceForwarding obj = new ServiceForwarding();
		obj.setName("PLC");
		obj.setMac(mac);
		obj.setParentMac(mac);
		obj.setIp(ip);
		obj.setPort(port);
		obj.setServerPort(serverPort);
		obj.setProtocol(1);
		return obj;
	}

	@Test
	void addsUpdatesAndDeletesServiceForwarding()
	{
		String mac = "00:90:e8:00:00:01";
		assertTrue(dao.add(service(mac, 5001, "192.168.127.1", 502)));
		// A second add that differs only in its server port, 5002, collides on that key and
		// answers false.
		assertFalse(dao.add(service(mac, 5002, "192.168.127.1", 502)), "the same device, IP, port and protocol");
		assertTrue(dao.add(service(mac, 5003, "192.168.127.2", 502)));

		ServiceForwarding obj = dao.getDevice(mac, "192.168.127.1", 502, 1);
		assertEquals(5001, obj.getServerPort());
		assertEquals("TCP", obj.getProtocolStr());
		obj.setName("Meter");
		obj.setServerPort(5010);
		assertTrue(dao.update(obj));
		assertEquals("Meter", dao.getDevice(mac, "192.168.127.1", 502, 1).getName());
		assertTrue(dao.updateServerPort(5011, mac, "192.168.127.1", 502, 1));
		// isPortMarked asks whether any row uses the server port; 5010 was replaced by 5011
		// through updateServerPort.
		assertTrue(dao.isPortMarked(5011));
		assertFalse(dao.isPortMarked(5010));
		// Both rows share the parent MAC that the helper set.
		assertEquals(2, dao.getDeviceByParent(mac).size());
		assertEquals(2, dao.getAll().size());

		assertTrue(dao.del(mac, "192.168.127.1", 502, 1));
		assertFalse(dao.del(mac, "192.168.127.1", 502, 1));
		// delAll removes the remaining row of that MAC.
		assertTrue(dao.delAll(mac));
		assertTrue(dao.getAll().isEmpty());
	}

	@Test
	void setsToZeroTheServerPortsOutsideARange()
	{
		dao.add(service("00:90:e8:00:00:01", 4999, "192.168.127.1", 502));
		dao.add(service("00:90:e8:00:00:01", 5100, "192.168.127.2", 502));
		dao.add(service("00:90:e8:00:00:01", 5201, "192.168.127.3", 502));

		// Server ports 4999 and 5201 lie outside 5000..5200 and become 0, while 5100 stays.
		dao.removePorts(5000, 5200);

		assertEquals(0, dao.getDevice("00:90:e8:00:00:01", "192.168.127.1", 502, 1).getServerPort());
		assertEquals(5100, dao.getDevice("00:90:e8:00:00:01", "192.168.127.2", 502, 1).getServerPort());
		assertEquals(0, dao.getDevice("00:90:e8:00:00:01", "192.168.127.3", 502, 1).getServerPort());
	}

	@Test
	void findsTheServicesOfTheDevicesOfAGroup() throws Exception
	{
		new DeviceDAO().addDevice(DeviceDAOTest.device("00:90:e8:00:00:01", 4001, 4201, 4401));
		new DeviceDAO().addDevice(DeviceDAOTest.device("00:90:e8:00:00:02", 4002, 4202, 4402));
		dao.add(service("00:90:e8:00:00:01", 5001, "192.168.127.1", 502));
		dao.add(service("00:90:e8:00:00:02", 5002, "192.168.127.1", 502));
		// Only the second device joins group 7, by its id, so only its 5002 service is found; the
		// list needs a cast to ServiceForwarding.
		new DeviceGroupDAO().add(7, new DeviceDAO().getDevice("00:90:e8:00:00:02").getDeviceId());

		assertEquals(1, dao.getServiceByGroup("7").size());
		assertEquals(5002, ((ServiceForwarding) dao.getServiceByGroup("7").get(0)).getServerPort());
	}
}
