/*
 * Writes each model under a fresh root with exportXML, parses the XML text back and imports the
 * written element into an empty copy. Each test then checks the element name and that every field
 * survives. Device, Group, Property and ServiceForwarding are covered, including the case changes
 * the MACs go through on the way.
 */
package com.peldara.iw.model;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class XMLIOTest
{
	/**
	 * Exports the model under a root, and imports the element it wrote into the copy
	 */
	private static Element roundTrip(XMLIO model, XMLIO copy) throws Exception
	{
		Element root = DocumentHelper.createDocument().addElement("root");
		model.exportXML(root);
		// Parsing the serialized text makes the import read only what was written out, not the
		// in-memory element.
		Element written = DocumentHelper.parseText(root.getDocument().asXML()).getRootElement().elements().get(0);
		copy.importFromXML(written);
		return written;
	}

	@Test
	void readsBackADevice() throws Exception
	{
		Device dev = new Device();
		dev.setDeviceId(3);
		// 9000000000 is above the int maximum of 2147483647, so only a long-valued field carries
		// it back.
		dev.setApId(9000000000L);
		dev.setMacAddress("00:90:E8:00:00:01");
		dev.setOpmode(10);
		dev.setLastConnected(Timestamp.valueOf("2023-11-14 15:04:05"));
		// The day is followed by a slash and the minutes and seconds are not zero-padded, so 04
		// shows as 4 and 05 as 5.
		assertEquals("2023/11/14/ 15:4:5", dev.getLastConnectedStr(), "an afternoon time keeps its hour");
		dev.setDataPort(4001);
		dev.setCmdPort(4201);
		dev.setTelnetPort(4401);
		dev.setWebConsolePwd("pw");
		dev.setNeedLogin(true);

		Device copy = new Device();
		assertEquals("DEVICE", roundTrip(dev, copy).getName());
		assertEquals(3, copy.getDeviceId());
		assertEquals(9000000000L, copy.getApId());
		// Written with upper-case hex, the MAC comes back in lower case.
		assertEquals("00:90:e8:00:00:01", copy.getMacAddress());
		assertEquals(10, copy.getOpmode());
		assertEquals(dev.getLastConnected(), copy.getLastConnected());
		assertEquals(4401, copy.getTelnetPort());
		assertEquals(4001, copy.getDataPort());
		assertEquals(4201, copy.getCmdPort());
		assertEquals("pw", copy.getWebConsolePwd());
		assertTrue(copy.isNeedLogin());
	}

	@Test
	void readsBackAGroup() throws Exception
	{
		Group group = new Group("Plant");
		group.setId(2);
		group.setTime_id(1700000000000L);
		group.setParent_time_id(1600000000000L);
		group.setLevel(2);
		group.setVisible(false);

		Group copy = new Group();
		assertEquals("D_GROUP", roundTrip(group, copy).getName());
		assertEquals(2, copy.getId());
		assertEquals("Plant", copy.getName());
		assertEquals(1700000000000L, copy.getTime_id());
		assertEquals(1600000000000L, copy.getParent_time_id());
		assertEquals(2, copy.getLevel());
		// Checks that a false visibility survives the trip as well.
		assertFalse(copy.isVisible());
	}

	@Test
	void readsBackAProperty() throws Exception
	{
		Property property = new Property();
		property.setId(4);
		property.setKey("DATA_PORT_START");
		property.setValue("4001");

		Property copy = new Property();
		assertEquals("PROPERTY", roundTrip(property, copy).getName());
		assertEquals(4, copy.getId());
		assertEquals("DATA_PORT_START", copy.getKey());
		assertEquals("4001", copy.getValue());
	}

	@Test
	void readsBackAServiceForwarding() throws Exception
	{
		ServiceForwarding service = new ServiceForwarding();
		service.setId(5);
		service.setName("PLC");
		service.setMac("00:90:e8:00:00:01");
		service.setParentMac("00:90:e8:00:00:01");
		service.setIp("192.168.127.1");
		service.setPort(502);
		service.setDesc("line 1");
		service.setServerPort(5001);
		service.setProtocol(1);

		ServiceForwarding copy = new ServiceForwarding();
		assertEquals("VIRTUAL_SOCKET", roundTrip(service, copy).getName());
		assertEquals(5, copy.getId());
		assertEquals("PLC", copy.getName());
		assertEquals(service.getUniqueStr(), copy.getUniqueStr());
		// The MAC set in lower case reads back upper-case through getParentMacUpperCase, and
		// protocol 1 reads back as TCP.
		assertEquals("00:90:E8:00:00:01", copy.getParentMacUpperCase());
		assertEquals("TCP", copy.getProtocolStr());
		assertEquals("line 1", copy.getDesc());
		assertEquals(5001, copy.getServerPort());
	}
}
