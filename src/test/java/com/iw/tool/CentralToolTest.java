/*
 * Starts the tool against the test database and checks its window. The status labels follow the
 * database and a listening web port. The chosen OnCell IP reaches the settings file and the
 * monitor. Closing asks first, then stops the monitor and destroys the pool, and the tool still
 * closes after the database has gone down. One test checks that repeated reads of a broken
 * settings file leave no file descriptors open. After each test the tool is ended through its Exit
 * button if it still runs.
 */
package com.iw.tool;

import static org.junit.jupiter.api.Assertions.*;

import com.peldara.iw.db.DbUtil;
import com.peldara.iw.db.TestDatabase;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.ServerSocket;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.logicalcobwebs.proxool.ProxoolFacade;

@ExtendWith(TestDatabase.class)
class CentralToolTest
{
	@AfterEach
	void exit() throws Exception
	{
		Ui.exitCentralTool();
	}

	static String status(Shell shell, int index)
	{
		// The status group's labels come first in the window as name, status, name, status, so 2 *
		// index + 1 picks the status labels: index 0 gives the database's at 1, and index 1 gives
		// the web server's at 3.
		Label label = Ui.find(shell, Label.class, null, 2 * index + 1);
		return Ui.sync(() -> label.getText());
	}

	@Test
	void startsAndFollowsTheServers() throws Exception
	{
		Shell shell = Ui.startCentralTool();
		Ui.waitFor("the database shows started", () -> status(shell, 0).equals(SString.STR("STR_STARTED")));
		assertEquals(SString.STR("STR_STOPPED"), status(shell, 1));
		Button userPort = Ui.find(shell, Button.class, SString.STR("BTN_USER_PORT"), 0);
		assertTrue(Ui.sync(() -> userPort.getEnabled()));
		assertTrue(new File(OcmConfig.INI_FILE_PATH).isFile(), "settings.ini is copied to the app data folder");
		assertTrue(Ui.sync(() -> Utils.isWindowExist(SString.STR("T_CENTRAL_TOOL"))));
		assertFalse(Ui.sync(() -> Utils.isWindowExist("no such window")));

		// A socket listening on the status port at the stored OnCell address plays the web server;
		// once it closes, the label must go back to stopped.
		try (ServerSocket web = new ServerSocket(MonitorService.getSystemStatusPort(), 5,
			InetAddress.getByName(OcmConfig.getIniData("SERVER", "server_ip_oncell"))))
		{
			Ui.waitFor("the web server shows started", () -> status(shell, 1).equals(SString.STR("STR_STARTED")));
		}
		Ui.waitFor("the web server shows stopped", () -> status(shell, 1).equals(SString.STR("STR_STOPPED")));
	}

	@Test
	void readsTheSettingsWithoutKeepingThemOpen() throws Exception
	{
		Path ini = Path.of("settings.ini");
		String text = Files.readString(ini);
		try
		{
			// A section header with no closing bracket makes the file fail to load. Twenty rounds
			// of both reads must open fewer than 10 new descriptors, so a file left open on each
			// failure would show. The count reads /proc, so the test needs Linux.
			Files.writeString(ini, "[SERVER\nweb_status_port=63206\n");
			int open = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 20; i++)
			{
				MonitorService.getSystemStatusPort();
				MonitorService.loadIniToVariable();
			}
			assertTrue(new File("/proc/self/fd").list().length < open + 10, "a settings file that fails to load is closed");
		}
		finally
		{
			Files.writeString(ini, text);
		}
	}

	@Test
	void storesTheChosenIpForOnCellDevices() throws Exception
	{
		Shell shell = Ui.startCentralTool();
		Combo combo = Ui.find(shell, Combo.class, null, 0);
		String stored = OcmConfig.getIniData("SERVER", "server_ip_oncell");
		Ui.waitFor("the combo shows " + stored, () -> stored.equals(Ui.sync(() -> combo.getText())));
		String[] items = Ui.sync(() -> combo.getItems());
		String ip = items[items.length - 1].equals(stored) ? items[0] : items[items.length - 1];

		Ui.display().asyncExec(() -> {
			combo.setText(ip);
			combo.notifyListeners(SWT.Selection, new Event());
		});
		Ui.waitFor("settings.ini holds " + ip, () -> ip.equals(OcmConfig.getIniData("SERVER", "server_ip_oncell")));
		Ui.waitFor("the monitor checks " + ip, () -> ip.equals(MonitorService.forOnCellIp));
	}

	@Test
	void asksBeforeItEnds() throws Exception
	{
		Shell shell = Ui.startCentralTool();
		Ui.click(shell, SString.STR("BTN_EXIT"));
		Ui.click(Ui.shell(SString.STR("T_CONFIRM")), SString.STR("BTN_CANCEL"));
		// Once the question is cancelled, only the main window is left and main keeps running.
		Ui.waitFor("the question closes", () -> Ui.sync(() -> Ui.display().getShells().length == 1));
		assertTrue(Ui.isMainRunning());

		Ui.exitCentralTool();
		Ui.waitFor("the monitor stops", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof MonitorService));
		assertEquals(0, ProxoolFacade.getAliases().length, "the pool is destroyed");
		assertTrue(Ui.sync(() -> shell.isDisposed()));
	}

	@Test
	void endsWhileTheDatabaseIsStopped() throws Exception
	{
		// The user-port dialog only opens once the database shows started, so it is answered
		// before the database is stopped.
		Shell dialog = Ui.openDialog(SString.STR("BTN_USER_PORT"), SString.STR("T_USER_PORT_SETTING"));
		Ui.click(dialog, SString.STR("BTN_CANCEL"));
		TestDatabase.stop();
		Shell shell = Ui.shell(SString.STR("T_CENTRAL_TOOL"));
		Ui.waitFor("the database shows stopped", () -> status(shell, 0).equals(SString.STR("STR_STOPPED")));
		// as the pool's house keeper does once its test query fails
		ProxoolFacade.killAllConnections(DbUtil.DB_ALIAS);

		Ui.exitCentralTool();
		assertTrue(Ui.sync(() -> shell.isDisposed()), "the window closes");
	}
}
