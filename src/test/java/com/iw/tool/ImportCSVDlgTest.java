/*
 * Checks the CSV import dialog against the test database. Before each test, one device with data,
 * command and telnet ports 4001, 4201 and 4401 is stored and the dialog is opened from the main
 * window. Tab 0 imports user ports as MAC, data, command, telnet; tab 1 imports service forwarding
 * as MAC, server port, protocol, name, IP, device port. Each import writes a fresh temporary file,
 * presses that tab's Import button and returns the message shown, and view reads back the rows
 * listed for the devices or the services.
 */
package com.iw.tool;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.TestDatabase;
import com.peldara.iw.db.dao.DeviceDAO;
import com.peldara.iw.db.dao.DeviceDAOTest;
import com.peldara.iw.db.dao.ServiceForwardingDAO;
import com.peldara.iw.model.Device;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(TestDatabase.class)
class ImportCSVDlgTest
{
	private static final String KNOWN = "00:90:e8:00:00:01";
	private Shell dialog;

	@TempDir
	Path dir;

	@BeforeEach
	void open() throws Exception
	{
		new DeviceDAO().addDevice(DeviceDAOTest.device(KNOWN, 4001, 4201, 4401));
		dialog = Ui.openDialog(SString.STR("BTN_IMPORT_CSV"), SString.STR("T_IMPPORT_USER_FORWARD"));
	}

	@AfterEach
	void exit() throws Exception
	{
		Ui.exitCentralTool();
	}

	/**
	 * Imports the lines as a file through the tab's Import button, and answers the message shown
	 */
	private String importFile(int tab, String... lines) throws Exception
	{
		// nanoTime keeps the names apart, so several imports in one test never reuse a file.
		Path file = Files.write(dir.resolve("import" + System.nanoTime() + ".csv"), List.of(lines));
		// Each tab holds three text fields and the file path is the first, so tab 0 uses field 0
		// and tab 1 uses field 3; the Import button is picked by the same tab index.
		Ui.setText(Ui.find(dialog, Text.class, null, tab * 3), file.toString());
		Ui.click(dialog, SString.STR("BTN_IMPORT"), tab);
		return Ui.dismissMessage();
	}

	private static String line(int number, String key)
	{
		// Builds the expected per-line message: line(2, key) gives the line label, 2, then that
		// key's text, separated by spaces.
		return SString.STR("L_LINE") + " " + number + " " + SString.STR(key);
	}

	/**
	 * Opens the view from the tab and answers the rows of its devices' or its services' table
	 */
	private List<String> view(int tab, int table) throws Exception
	{
		Ui.click(dialog, SString.STR("BTN_VIEW"), tab);
		Shell view = Ui.shell(SString.STR("T_VIEW_DEVICE"));
		Table rows = Ui.find(view, Table.class, null, table);
		// Each row becomes its first two columns joined by a comma, the MAC and the port.
		List<String> texts = Ui.sync(() -> java.util.Arrays.stream(rows.getItems())
			.map(item -> item.getText(0) + "," + item.getText(1)).toList());
		Ui.click(view, SString.STR("BTN_CLOSE"));
		Ui.waitFor("the view closes", () -> Ui.sync(() -> view.isDisposed()));
		return texts;
	}

	@Test
	void importsUserPorts() throws Exception
	{
		Text file = Ui.find(dialog, Text.class, null, 0);
		// Field 0's grandparent is wider than 400 pixels only once the first tab's page has been
		// laid out.
		assertTrue(Ui.sync(() -> file.getParent().getParent().getSize().x > 400), "the first tab shows its page");
		assertEquals(SString.STR("STR_IMPORT") + " 2 " + SString.STR("STR_RECORDS"),
			importFile(0, KNOWN + ",4011,4211,4411", "00:90:E8:00:00:02, 4002, 4202, 4402"));

		Device known = new DeviceDAO().getDevice(KNOWN);
		assertEquals(4211, known.getCmdPort());
		assertEquals(2, new DeviceDAO().getAll().size());
		assertEquals(List.of(KNOWN + ",4011", "00:90:e8:00:00:02,4002"), view(0, 0));
	}

	@Test
	void refusesBadUserPortFiles() throws Exception
	{
		assertEquals(line(2, "STR_DEVICE_INVAILD"), importFile(0, "00:90:e8:00:00:02,4002,4202,4402", "00:90:e8:00:00,4003,4203,4403"));
		assertEquals(line(1, "STR_USER_DATA_PORT_INVAILD"), importFile(0, "00:90:e8:00:00:02,70000,4202,4402"));
		assertEquals(line(1, "STR_USER_TELNET_PROT_INVAILD"), importFile(0, "00:90:e8:00:00:02,4002,4202,x"));
		assertEquals(line(1, "STR_ERROR_PORT_IS_DUPLICATE"), importFile(0, "00:90:e8:00:00:02,4002,4202,4002"));
		assertEquals(line(1, "STR_FORMAT_ERROR"), importFile(0, "00:90:e8:00:00:02,4002,4202,4402,4502"));
		assertEquals(line(2, "STR_FORMAT_ERROR"), importFile(0, "00:90:e8:00:00:02,4002,4202,4402", "00:90:e8:00:00:03,4003,4203"));
		assertEquals(line(2, "STR_DEVICE_MAC_DUPLICATE"), importFile(0, "00:90:e8:00:00:02,4002,4202,4402", "00:90:E8:00:00:02,4003,4203,4403"));
		assertEquals(SString.STR("L_DATA_PORT") + " 4002 " + SString.STR("STR_IS_DUPLICATE"),
			importFile(0, "00:90:e8:00:00:02,4002,4202,4402", "00:90:e8:00:00:03,4002,4203,4403"));
		// Line one's data port 4300 equals line two's command port, and the expected text ends
		// with a full stop.
		assertEquals(SString.STR("L_DATA_PORT") + " 4300 " + SString.STR("STR_IS_DUPLICATE_WITH") + " " + SString.STR("L_CMD_PORT") + " 4300.",
			importFile(0, "00:90:e8:00:00:02,4300,4202,4402", "00:90:e8:00:00:03,4003,4300,4403"), "the largest ports are checked too");
		// Line two's command port 4201 is already the stored device's; this message is expected
		// with no space after the line number.
		assertEquals(SString.STR("L_LINE") + " 2" + SString.STR("STR_USER_CMD_PROT_CONFLICT"),
			importFile(0, "00:90:e8:00:00:02,4002,4202,4402", "00:90:e8:00:00:03,4003,4201,4403"));

		Ui.setText(Ui.find(dialog, Text.class, null, 0), dir.resolve("none.csv").toString());
		Ui.click(dialog, SString.STR("BTN_IMPORT"), 0);
		assertTrue(Ui.dismissMessage().startsWith(SString.STR("STR_IMPORT_FAILED")), "a missing file is told");

		// The valid first lines of the refused files are not written either, and the stored device
		// keeps data port 4001.
		assertEquals(1, new DeviceDAO().getAll().size(), "nothing is written");
		assertEquals(4001, new DeviceDAO().getDevice(KNOWN).getDataPort());
	}

	@Test
	void importsAndUpdatesServiceForwarding() throws Exception
	{
		String[] lines = { KNOWN + ",5001,1,PLC,192.168.127.1,502", KNOWN + ",5002,1,Meter,192.168.127.2,502" };
		assertEquals(SString.STR("STR_IMPORT") + " 2 " + SString.STR("STR_RECORDS"), importFile(1, lines));
		assertEquals(2, new ServiceForwardingDAO().getAll().size());

		// Only the name and server port change; MAC, IP, device port and protocol match the stored
		// row, so it is updated and the count stays 2.
		lines[0] = KNOWN + ",5003,1,Press,192.168.127.1,502";
		assertEquals(SString.STR("STR_IMPORT") + " 2 " + SString.STR("STR_RECORDS"), importFile(1, lines));
		ServiceForwardingDAO dao = new ServiceForwardingDAO();
		assertEquals(2, dao.getAll().size());
		assertEquals("Press", dao.getDevice(KNOWN, "192.168.127.1", 502, 1).getName());
		assertEquals(5003, dao.getDevice(KNOWN, "192.168.127.1", 502, 1).getServerPort());
		// The updated row is still listed ahead of the other.
		assertEquals(List.of(KNOWN + ",5003", KNOWN + ",5002"), view(1, 1));
	}

	@Test
	void refusesBadServiceForwardingFiles() throws Exception
	{
		// Refused in turn: five fields instead of six, protocol 0, a device IP ending in .0, a
		// server port equal to the stored device's command port 4201, and device port 0.
		assertEquals(line(1, "STR_FORMAT_ERROR"), importFile(1, KNOWN + ",5001,1,PLC,192.168.127.1"));
		assertEquals(line(2, "STR_PROTOCOL_INVAILD"), importFile(1, KNOWN + ",5001,1,PLC,192.168.127.1,502", KNOWN + ",5002,0,PLC,192.168.127.2,502"));
		assertEquals(line(1, "STR_ETH_DEVICE_IP_INVAILD"), importFile(1, KNOWN + ",5001,1,PLC,192.168.127.0,502"));
		assertEquals(line(1, "STR_SERVICE_PORT_CONF"), importFile(1, KNOWN + ",4201,1,PLC,192.168.127.1,502"));
		assertEquals(line(1, "STR_DEVICE_POET_INVAILD"), importFile(1, KNOWN + ",5001,1,PLC,192.168.127.1,0"));
		assertTrue(new ServiceForwardingDAO().getAll().isEmpty(), "nothing is written");
	}
}
