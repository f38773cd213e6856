/*
 * Checks the user-port dialog, whose eight fields hold the start and end of the data, command,
 * service forwarding and telnet port ranges. Before each test, one device with data, command and
 * telnet ports 4150, 4250 and 4450 and one service forwarding on port 5150 are stored, and then
 * the dialog is opened. The tests check that bad ranges are refused without saving anything. They
 * also check that saved ranges can clear registered ports outside them, and that ports are cleared
 * only when asked and only after the ranges are saved.
 */
package com.iw.tool;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.db.dao.DeviceDAO;
import com.peldara.iw.db.dao.DeviceDAOTest;
import com.peldara.iw.db.dao.PropertyDAO;
import com.peldara.iw.db.dao.ServiceForwardingDAO;
import com.peldara.iw.db.dao.ServiceForwardingDAOTest;
import com.peldara.iw.model.Device;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestDatabase.class)
class UserPortDlgTest
{
	private Shell dialog;

	@BeforeEach
	void open() throws Exception
	{
		new DeviceDAO().addDevice(DeviceDAOTest.device("00:90:e8:00:00:01", 4150, 4250, 4450));
		new ServiceForwardingDAO().add(ServiceForwardingDAOTest.service("00:90:e8:00:00:01", 5150, "192.168.127.1", 502));
		dialog = Ui.openDialog(SString.STR("BTN_USER_PORT"), SString.STR("T_USER_PORT_SETTING"));
	}

	@AfterEach
	void exit() throws Exception
	{
		Ui.exitCentralTool();
	}

	/**
	 * The range fields in the dialog's order: data, command, service forwarding, telnet; a start
	 * then its end
	 */
	private Text field(int index)
	{
		return Ui.find(dialog, Text.class, null, index);
	}

	private String save() throws Exception
	{
		Ui.click(dialog, SString.STR("BTN_SAVE"));
		return Ui.dismissMessage();
	}

	private static List<String> stored() throws Exception
	{
		// The values of every range start and end, ordered by key, for comparing before and after
		// refused saves.
		return TestDatabase.column("SELECT P_VALUE FROM PROPERTY WHERE P_KEY LIKE '%PORT_START' OR P_KEY LIKE '%PORT_END' ORDER BY P_KEY");
	}

	@Test
	void refusesBadRangesAndSavesNothing() throws Exception
	{
		List<String> before = stored();
		Ui.setText(field(0), "abc");
		assertEquals(SString.STR("STR_PORT_NUM_INVAILD"), save());

		Ui.setText(field(0), "4300");
		assertEquals(SString.STR("STR_PORT_RANGE_INVALID"), save());

		Ui.setText(field(0), "4001");
		Ui.setText(field(1), "4300");
		assertEquals(SString.STR("STR_PORT_NUMBER_CONFLICT"), save(), "data 4001-4300 overlaps command 4201-4400");

		Ui.setText(field(0), "0");
		Ui.setText(field(1), "4100");
		assertEquals(SString.STR("STR_THE_VALUE_OF") + " " + SString.STR("STR_DATA_PORT") + " " + SString.STR("STR_IS_INVAILD"), save());

		// None of the four refused saves stored anything, and the dialog stays open for
		// correction.
		assertEquals(before, stored());
		assertFalse(Ui.sync(() -> dialog.isDisposed()));
	}

	@Test
	void savesRangesAndRemovesThePortsOutsideThem() throws Exception
	{
		assertEquals("4001", Ui.sync(() -> field(0).getText()));
		assertEquals("5200", Ui.sync(() -> field(5).getText()));

		// New ends: data 4100 drops the device's 4150, command 4300 keeps 4250, service 5100 drops
		// 5150, and telnet 4500 keeps 4450. The check box clicked next asks for ports outside the
		// ranges to be cleared, which shows as 0 below.
		Ui.setText(field(1), "4100");
		Ui.setText(field(3), "4300");
		Ui.setText(field(5), "5100");
		Ui.setText(field(7), "4500");
		Ui.click(dialog, SString.STR("STR_REMOVE_REGIST_PORT"));
		assertEquals(SString.STR("STR_SAVE_COMPLETE"), save());

		Ui.waitFor("the dialog closes", () -> Ui.sync(() -> dialog.isDisposed()));
		PropertyDAO properties = new PropertyDAO();
		assertEquals("4100", properties.getByKey("DATA_PORT_END").getValue());
		assertEquals("4300", properties.getByKey("CMD_PORT_END").getValue());
		assertEquals("5100", properties.getByKey("SERVICE_PORT_END").getValue());
		assertEquals("4500", properties.getByKey("TELNET_PORT_END").getValue());
		Device dev = new DeviceDAO().getDevice("00:90:e8:00:00:01");
		assertEquals(0, dev.getDataPort());
		assertEquals(4250, dev.getCmdPort());
		assertEquals(4450, dev.getTelnetPort());
		assertEquals(0, new ServiceForwardingDAO().getAll().get(0).getServerPort());
	}

	@Test
	void removesNoPortsWhenTheRangesAreNotSaved() throws Exception
	{
		// The check constraint makes storing 4100 fail, so the save fails; the device keeping 4150
		// shows that no port is cleared when the ranges are not saved. The constraint is dropped
		// in finally so it does not outlast the test.
		TestDatabase.execute(TestDatabase.URL, List.of("ALTER TABLE PROPERTY ADD CONSTRAINT NOT_4100 CHECK (P_VALUE <> '4100')"));
		try
		{
			Ui.setText(field(1), "4100");
			Ui.click(dialog, SString.STR("STR_REMOVE_REGIST_PORT"));
			assertEquals(SString.STR("STR_SAVE_FAILED"), save());
		}
		finally
		{
			TestDatabase.execute(TestDatabase.URL, List.of("ALTER TABLE PROPERTY DROP CONSTRAINT NOT_4100"));
		}
		assertEquals(4150, new DeviceDAO().getDevice("00:90:e8:00:00:01").getDataPort());
	}

	@Test
	void keepsRegisteredPortsUnlessAsked() throws Exception
	{
		// Without the check box, 4150 stays even though it now lies outside 4001-4100.
		Ui.setText(field(1), "4100");
		assertEquals(SString.STR("STR_SAVE_COMPLETE"), save());
		assertEquals(4150, new DeviceDAO().getDevice("00:90:e8:00:00:01").getDataPort());
	}
}
