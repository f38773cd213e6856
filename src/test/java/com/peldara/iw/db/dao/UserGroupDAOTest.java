/*
 * Tests UserGroupDAO, which grants group time ids to users. The tests cover granting and revoking,
 * the deletes that reach descendant groups and child users, and the XML trees a user is shown.
 * groups gives a fresh root element, and tree parses what the DAO writes.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;

import static com.peldara.iw.db.dao.GroupDAOTest.child;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
class UserGroupDAOTest
{
	private UserGroupDAO dao = new UserGroupDAO();

	/**
	 * Groups A(1) > A1(2) > A1a(3) and B(1); the power user admin, and operator under admin
	 * granted A1
	 */
	@BeforeEach
	void seed() throws Exception
	{
		GroupDAOTest.tree();
		UserDAOTest.user("admin", 100, 0, 0);
		UserDAOTest.user("operator", 200, 100, 1);
		dao.addUserGroup(200, 2);
	}

	private static Element tree(String xml) throws Exception
	{
		return DocumentHelper.parseText(xml).getRootElement();
	}

	private static Element groups()
	{
		return DocumentHelper.createDocument().addElement("groups");
	}

	@Test
	void grantsAndRevokesGroups()
	{
		// Grants B, time id 4, beside A1.
		assertTrue(dao.addUserGroup(200, 4));
		assertEquals(2, dao.getGroupsByUserTimeId(200).size());
		assertEquals(1, dao.getGroupsByUserAndLevel(200, 2).size());
		// The lowest level number granted: B sits at level 1, A1 at level 2.
		assertEquals(1, dao.getUserLowestLevel(200));
		// A1a, at level 3, is reached through the granted A1.
		assertEquals("A1a", dao.getGroupsByOwnerAndLevel(200, 3).get(0).getName());
		assertEquals(2, dao.getAll().size());

		assertTrue(dao.delUserGroup(200, 4));
		assertEquals(1, dao.getGroupsByUserTimeId(200).size());
		// Deleting group 1 also revokes the grant of its child A1.
		assertTrue(dao.delGroup(1));
		assertTrue(dao.getGroupsByUserTimeId(200).isEmpty());
		dao.addUserGroup(200, 4);
		// Revokes the grants of user 100 and of the operator under it, here the B granted again.
		assertTrue(dao.delUser(100));
		assertTrue(dao.getAll().isEmpty(), "a user's children lose their groups too");
	}

	@Test
	void showsAUserTheGroupsGrantedWithTheirPath() throws Exception
	{
		Element root = tree(dao.getGroupTreeXMLByUser(groups(), 200));
		assertEquals(1, root.elements().size());
		Element a = child(root, "A");
		// A is shown but not granted, while the granted group and the groups below it are shown
		// true.
		assertEquals("false", a.attributeValue("VISABLE"), "the path to a granted group");
		assertEquals("true", child(a, "A1").attributeValue("VISABLE"));
		assertEquals("true", child(child(a, "A1"), "A1a").attributeValue("VISABLE"));
	}

	@Test
	void showsAPowerUserTheWholeTree() throws Exception
	{
		// admin has power 0, so it sees both top groups and the full depth under A.
		Element root = tree(dao.getGroupTreeXMLByUser(groups(), 100));
		assertEquals(2, root.elements().size());
		assertNotNull(child(child(child(root, "A"), "A1"), "A1a"));
	}

	@Test
	void showsAUserTheGroupsItsParentCouldGrant() throws Exception
	{
		Element root = tree(dao.getReverseGroupTreeXMLByUser(groups(), 200));
		// B, which the operator was not granted, comes back marked true.
		assertEquals("true", child(root, "B").attributeValue("VISABLE"));
		assertEquals("", dao.getReverseGroupTreeXMLByUser(groups(), 100), "a power user has nothing to be granted");
	}
}
