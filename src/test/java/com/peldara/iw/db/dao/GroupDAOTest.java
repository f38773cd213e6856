/*
 * Tests GroupDAO: adding groups by time id, renaming and updating them, writing the group tree as
 * XML, deleting a group with its descendants, and relating devices to group time ids. The static
 * helpers group, tree and child are shared with the DeviceGroupDAO and UserGroupDAO tests.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.model.Group;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
class GroupDAOTest
{
	private GroupDAO dao = new GroupDAO();

	/**
	 * Answers the time id that add returns.
	 */
	static long group(String name, long timeId, long parentTimeId, int level)
	{
		Group g = new Group(name);
		g.setTime_id(timeId);
		g.setParent_time_id(parentTimeId);
		g.setLevel(level);
		return new GroupDAO().add(g);
	}

	/**
	 * A(1) > A1(2) > A1a(3), and B(1)
	 */
	static void tree()
	{
		group("A", 1, 0, 1);
		group("A1", 2, 1, 2);
		group("A1a", 3, 2, 3);
		group("B", 4, 0, 1);
	}

	/**
	 * The child group element of that name, or null
	 */
	static Element child(Element parent, String name)
	{
		// Searches only the direct group children; deeper levels are reached by chaining calls.
		for (Element e : parent.elements("group"))
		{
			if (e.attributeValue("GROUP_NAME").equals(name))
				return e;
		}
		return null;
	}

	@Test
	void addsRenamesUpdatesAndFindsGroups()
	{
		Group g = new Group("Plant");
		long timeId = dao.add(g);
		// Group("Plant") has no time id set, so add must make one.
		assertTrue(timeId > 0, "a new group gets a time id");
		assertTrue(dao.isGrpTimeIdExist(timeId));
		assertTrue(dao.updateGroupName(timeId, "Plant 1"));
		assertTrue(dao.isNameExist("Plant 1"));
		assertFalse(dao.isNameExist("Plant"));

		g = dao.getGroupByTimeId(timeId);
		g.setLevel(2);
		g.setParent_time_id(9);
		assertTrue(dao.updateGroup(g));
		assertEquals(2, dao.getGroupByTimeId2(timeId).getLevel());
		// In this test the parent time id 9 names no group, yet the row is still found by that
		// field alone.
		assertEquals(1, dao.getGroupsByParentId(9).size());
		assertEquals(1, dao.getGroupsByLevel(2).size());
		assertEquals(g.getId(), dao.getGroupId("Plant 1"));
		// An unknown name gives -1 rather than throwing.
		assertEquals(-1, dao.getGroupId("Plant"));
		assertEquals(1, dao.getAll().size());
		assertTrue(dao.cleanTable());
	}

	@Test
	void writesTheGroupTreeAsXml() throws Exception
	{
		tree();
		// From level 1 the tree holds A and B at the top, A1 under A and A1a under A1, following
		// the parent time ids.
		String xml = dao.getGroupFullTreeXMLByLevel(DocumentHelper.createDocument().addElement("groups"), 1);

		Element root = DocumentHelper.parseText(xml).getRootElement();
		assertEquals(2, root.elements().size());
		assertNotNull(child(child(child(root, "A"), "A1"), "A1a"));
		assertTrue(child(root, "B").elements().isEmpty());
		assertEquals(2, dao.getChildGroupsInLevel(0, 1).size());
		assertEquals("A1a", dao.getChildGroupsInLevel(1, 3).get(0).getName(), "a grandchild at the level asked");
		// Counts every descendant of A, both A1 and its child A1a.
		assertEquals(2, dao.getFullChildGroupsByParentTimeid(1).size());
	}

	@Test
	void deletesAGroupWithItsChildren()
	{
		tree();
		// Deleting time id 1 removes A together with A1 and A1a, leaving only B.
		assertTrue(dao.del(1));
		assertEquals(1, dao.getAll().size());
		assertEquals("B", dao.getAll().get(0).getName());
		assertFalse(dao.delSelfById(1));
	}

	@Test
	void relatesADeviceToAGroupOnce()
	{
		new DeviceDAO().addDevice(DeviceDAOTest.device("00:90:e8:00:00:01", 4001, 4201, 4401));
		assertEquals(1, dao.addDeviceGroup(5, "00:90:e8:00:00:01"));
		assertTrue(dao.isRelationExist(5, "00:90:e8:00:00:01"));
		assertEquals(-1, dao.addDeviceGroup(5, "00:90:e8:00:00:01"), "the relation exists already");
		assertEquals(1, dao.getDevicesUseTime(5).size());
		assertEquals(1, dao.getAllDevices().size());

		// removeDeviceUsedTime answers the rows it removed, 1 and then 0; removeDevice then drops
		// each relation of the MAC, here the one to 6.
		assertEquals(1, dao.removeDeviceUsedTime(5, "00:90:e8:00:00:01"));
		assertEquals(0, dao.removeDeviceUsedTime(5, "00:90:e8:00:00:01"));
		dao.addDeviceGroup(6, "00:90:e8:00:00:01");
		assertEquals(1, dao.removeDevice("00:90:e8:00:00:01"));
		assertTrue(dao.getDevicesUseTime(6).isEmpty());
	}
}
