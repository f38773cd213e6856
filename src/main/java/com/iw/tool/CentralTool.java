/*
 * Builds and runs the tool's main window. Two labels show whether the database and web servers are
 * up, and a read-only combo picks which of this machine's IPv4 addresses is stored as
 * server_ip_oncell in the settings file. Two buttons open the user-port and CSV-import dialogs.
 * open builds the widgets, reads the addresses, fills the combo and shows the status, then starts
 * a MonitorService that is given this object. That service runs on its own thread, so the setters
 * only store flags, and each public method that changes a widget posts its work through asyncExec
 * to the window's thread.
 */
package com.iw.tool;

import com.peldara.iw.LazyLog;
import com.peldara.iw.db.DbUtil;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.ini4j.Ini;

/**
 * The main window of the central tool: shows the state of the OCM servers, the IP that OnCell
 * devices use, and opens the dialogs that edit the database
 */
public class CentralTool
{
	private Display display;
	/**
	 * Stays null until createSShell runs, and asyncExec calls isDisposed on it, so nothing may be
	 * posted before open has built the window.
	 */
	private Shell sShell = null;
	private Label databaseStatusLabel;
	private Label webStatusLabel;
	private Combo interfaceCombo;
	private Button userPortButton;
	private Button importButton;
	private IwTextArea textArea;

	/**
	 * Created in open once the shell exists, and told to stop in confirmExit.
	 */
	private MonitorService monitor;
	/**
	 * These three flags are written by the setters and read by updateServerUI; serverStart alone
	 * decides whether the two dialog buttons are enabled.
	 */
	private boolean databaseServerStarted = false;
	private boolean webServerStarted = false;
	private boolean serverStart = false;
	/**
	 * Starts empty, so if the first address lookup fails the combo is filled with nothing;
	 * isNetworkInformationChanged compares a fresh lookup against this list.
	 */
	private List<String> networkCardIps = new ArrayList<String>();

	/**
	 * Runs the SWT event loop on the calling thread until the window is disposed, which happens
	 * when a Close event is let through by confirmExit.
	 */
	public static void main(String[] args)
	{
		Display display = Display.getDefault();
		CentralTool thisClass = new CentralTool();
		thisClass.open();
		while (!thisClass.sShell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * Order matters: the shell must exist before the reload and status calls post their work, and
	 * the monitor starts last so its first updates find every widget in place.
	 */
	public void open()
	{
		display = Display.getDefault();
		createSShell();
		loadNetworkCard();
		reloadInterfaceSelectionComboBox();
		updateServerUI();
		sShell.open();
		monitor = new MonitorService(this);
		monitor.start();
	}

	/**
	 * Lays out a fixed 480x400 window with absolute bounds; every text comes from an SString key,
	 * so a key with no text shows the key itself.
	 */
	private void createSShell()
	{
		sShell = new Shell();
		sShell.setText(SString.STR("T_CENTRAL_TOOL"));
		sShell.setSize(480, 400);

		Group statusGroup = new Group(sShell, SWT.NONE);
		statusGroup.setText(SString.STR("T_SERVER_STATUS"));
		statusGroup.setBounds(10, 10, 220, 95);

		Label databaseLabel = new Label(statusGroup, SWT.NONE);
		databaseLabel.setText(SString.STR("L_DATABASE_SERVER"));
		databaseLabel.setBounds(10, 30, 120, 20);

		databaseStatusLabel = new Label(statusGroup, SWT.NONE);
		databaseStatusLabel.setBounds(135, 30, 75, 20);

		Label webLabel = new Label(statusGroup, SWT.NONE);
		webLabel.setText(SString.STR("L_WEB_SERVER"));
		webLabel.setBounds(10, 58, 120, 20);

		webStatusLabel = new Label(statusGroup, SWT.NONE);
		webStatusLabel.setBounds(135, 58, 75, 20);

		Group interfaceGroup = new Group(sShell, SWT.NONE);
		interfaceGroup.setText(SString.STR("T_ONCELL_IP"));
		interfaceGroup.setBounds(240, 10, 220, 95);

		interfaceCombo = new Combo(interfaceGroup, SWT.READ_ONLY);
		interfaceCombo.setBounds(10, 35, 200, 30);
		// SWT sends this event only for the user's choices, not for the select call in
		// reloadInterfaceSelectionComboBox, so refilling the list never rewrites the settings
		// file.
		interfaceCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				saveOnCellIp(interfaceCombo.getText());
			}
		});

		userPortButton = new Button(sShell, SWT.NONE);
		userPortButton.setText(SString.STR("BTN_USER_PORT"));
		userPortButton.setBounds(10, 115, 140, 28);
		userPortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				UserPortDlg dlg = new UserPortDlg(sShell);
				// Each dialog opens 40 pixels right of and below the window's corner; a window at
				// (100, 200) puts it at (140, 240).
				dlg.x = sShell.getLocation().x + 40;
				dlg.y = sShell.getLocation().y + 40;
				dlg.open();
			}
		});

		importButton = new Button(sShell, SWT.NONE);
		importButton.setText(SString.STR("BTN_IMPORT_CSV"));
		importButton.setBounds(160, 115, 140, 28);
		importButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				ImportCSVDlg dlg = new ImportCSVDlg(sShell);
				dlg.x = sShell.getLocation().x + 40;
				dlg.y = sShell.getLocation().y + 40;
				dlg.open();
			}
		});

		Button exitButton = new Button(sShell, SWT.NONE);
		exitButton.setText(SString.STR("BTN_EXIT"));
		exitButton.setBounds(370, 115, 90, 28);
		exitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				// close sends SWT.Close, so the Exit button goes through the same confirmation as
				// closing from the title bar.
				sShell.close();
			}
		});

		textArea = new IwTextArea(sShell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		textArea.setBounds(10, 155, 450, 205);

		// Setting doit to false cancels the close, leaving the window and the monitor running.
		sShell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event)
			{
				event.doit = confirmExit();
			}
		});
	}

	/**
	 * Asks before the program ends; on OK stops the monitor and releases the pool and the log
	 */
	private boolean confirmExit()
	{
		confirmWin win = new confirmWin(sShell, SString.STR("STR_EXIT_CONFIRM"));
		win.centerOnScreen(sShell.getBounds());
		win.open();
		if (!win.confirm)
			return false;

		// The stop flag is set before the pool and the log are released; this method does not wait
		// for the monitor's thread to end.
		monitor.setStopFlag(true);
		DbUtil.destroyConnectionPool();
		LazyLog.destroy();
		return true;
	}

	/**
	 * Stores the chosen IP as server_ip_oncell in settings.ini
	 */
	private void saveOnCellIp(String ip)
	{
		try
		{
			// The file is the settings file name under the canonical working directory. If it is
			// missing or unreadable, IOException is only logged, so the combo shows the new choice
			// while the file keeps the old one.
			Ini ini = new Ini(new File(new File(".").getCanonicalPath(), OcmConfig.INI_FILE_NAME_STR));
			ini.put(OcmConfig.INI_SERVER_SECTION_STR, OcmConfig.INI_SERVER_IP_ONCELL_STR, ip);
			// store writes back to the file the Ini was loaded from, keeping its other sections
			// and keys.
			ini.store();
			LazyLog.info(this, "server_ip_oncell is " + ip);
		}
		catch (IOException e)
		{
			LazyLog.warning(this, "save server_ip_oncell e=" + e.toString());
		}
	}

	/**
	 * This machine's IPv4 addresses
	 */
	private List<String> getNetworkCardIps() throws IOException
	{
		List<String> ips = new ArrayList<String>();
		// Every interface the system reports is scanned, loopback included, and only IPv4
		// addresses are kept, as dotted strings.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			for (InetAddress address : Collections.list(ni.getInetAddresses()))
			{
				if (address instanceof Inet4Address)
					ips.add(address.getHostAddress());
			}
		}
		Collections.sort(ips);
		return ips;
	}

	/**
	 * Answers false and keeps the previous list when the lookup fails.
	 */
	public boolean loadNetworkCard()
	{
		try
		{
			networkCardIps = getNetworkCardIps();
			return true;
		}
		catch (IOException e)
		{
			LazyLog.warning(this, "loadNetworkCard e=" + e.toString());
			return false;
		}
	}

	/**
	 * True when the current addresses differ from those last loaded; the stored list itself
	 * changes only through loadNetworkCard.
	 */
	public boolean isNetworkInformationChanged() throws IOException
	{
		return !getNetworkCardIps().equals(networkCardIps);
	}

	public void reloadInterfaceSelectionComboBox()
	{
		// A copy, so a later loadNetworkCard can't change the list while the posted code walks it.
		final List<String> ips = new ArrayList<String>(networkCardIps);
		asyncExec(new Runnable() {
			public void run()
			{
				// The stored IP is read when the posted code runs, so a choice saved just before
				// is picked up.
				String onCellIp = OcmConfig.getIniData(OcmConfig.INI_SERVER_SECTION_STR,
					OcmConfig.INI_SERVER_IP_ONCELL_STR);
				interfaceCombo.removeAll();
				for (String ip : ips)
				{
					interfaceCombo.add(ip);
				}
				// indexOf gives -1 when the stored IP is not among the addresses, and SWT ignores
				// an out-of-range index, so the combo then shows nothing selected.
				interfaceCombo.select(ips.indexOf(onCellIp));
			}
		});
	}

	public void appendStringForTextArea(final String str)
	{
		asyncExec(new Runnable() {
			public void run()
			{
				textArea.append(str);
			}
		});
	}

	public void updateServerUI()
	{
		// The flags are copied on the caller's thread before posting, so one update shows one
		// consistent set even if the setters run again before it is drawn.
		final boolean dbStarted = databaseServerStarted;
		final boolean webStarted = webServerStarted;
		final boolean started = serverStart;
		asyncExec(new Runnable() {
			public void run()
			{
				databaseStatusLabel.setText(SString.STR(dbStarted ? "STR_STARTED" : "STR_STOPPED"));
				webStatusLabel.setText(SString.STR(webStarted ? "STR_STARTED" : "STR_STOPPED"));
				userPortButton.setEnabled(started);
				importButton.setEnabled(started);
			}
		});
	}

	/**
	 * Runs on the window's thread, which the monitor's thread may not touch
	 */
	private void asyncExec(Runnable runnable)
	{
		// Checked here so nothing is queued once the window is gone, and again inside because the
		// window can close between posting and running.
		if (sShell.isDisposed())
			return;
		display.asyncExec(new Runnable() {
			public void run()
			{
				if (!sShell.isDisposed())
					runnable.run();
			}
		});
	}

	public Shell getSShell()
	{
		return sShell;
	}

	/**
	 * Only stores the flag; the label changes after the next updateServerUI.
	 */
	public void setDatabaseServerStarted(boolean databaseServerStarted)
	{
		this.databaseServerStarted = databaseServerStarted;
	}

	public void setWebServerStarted(boolean webServerStarted)
	{
		this.webServerStarted = webServerStarted;
	}

	public void setServerStart(boolean serverStart)
	{
		this.serverStart = serverStart;
	}
}
