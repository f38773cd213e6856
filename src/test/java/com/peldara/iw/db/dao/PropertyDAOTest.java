/*
 * Tests PropertyDAO on the seeded PROPERTY table: lookup by key, adding and updating a key, and
 * saving the port ranges and control ports in array order.
 */
package com.peldara.iw.db.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.model.Property;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
class PropertyDAOTest
{
	private PropertyDAO dao = new PropertyDAO();

	@Test
	void readsAddsAndUpdatesProperties()
	{
		// The reset seeds one row for each key of Property.PortField and of
		// PropertyDAO.ControlPortsField.
		assertEquals(Property.PortField.length + PropertyDAO.ControlPortsField.length, dao.getAll().size());
		assertEquals("4001", dao.getByKey("DATA_PORT_START").getValue());
		assertNull(dao.getByKey("NO_SUCH_KEY"));

		dao.add("LANGUAGE", "en");
		dao.update("LANGUAGE", "zh");
		assertEquals("zh", dao.getByKey("LANGUAGE").getValue());
	}

	@Test
	void savesThePortRangesInTheOrderOfPortField()
	{
		int[] ports = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// Value i is saved under PortField[i], so 1 lands under the first key and 8 under the
		// eighth.
		assertTrue(dao.updateAllPort(ports));
		for (int i = 0; i < ports.length; i++)
			assertEquals(String.valueOf(ports[i]), dao.getByKey(Property.PortField[i]).getValue());
	}

	@Test
	void readsAndSavesTheControlPorts()
	{
		assertEquals("63201", dao.getControlPorts().get(0).getValue());

		int[] ports = { 63301, 63302, 63303, 63304, 63305, 63306 };
		// The six values replace the control ports in getControlPorts order; the first was seeded
		// as 63201.
		assertTrue(dao.updateControlPorts(ports));
		for (int i = 0; i < ports.length; i++)
			assertEquals(String.valueOf(ports[i]), dao.getControlPorts().get(i).getValue());
	}
}
