/*
 * Builds a modal dialog with two read-only tables: every stored device with its MAC, data, command
 * and telnet ports, then every stored service forwarding with its parent MAC, service port,
 * protocol, name, IP and device port. open builds the widgets through createContents, then runs
 * the event loop until the shell is disposed. Both tables come from createTable, which takes each
 * entry as a row of strings and its column titles from SString keys.
 */
package com.iw.tool;

import com.peldara.iw.db.dao.DeviceDAO;
import com.peldara.iw.db.dao.ServiceForwardingDAO;
import com.peldara.iw.model.Device;
import com.peldara.iw.model.ServiceForwarding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows the stored devices with their user ports, and the stored service forwarding
 */
public class ViewDeviceDlg extends Dialog
{
	protected Object result;
	protected Shell shell;

	public ViewDeviceDlg(Shell parent, int style)
	{
		super(parent, style);
	}

	public Object open()
	{
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// The loop holds the caller inside open until the dialog's shell is disposed, by the close
		// button or the window trim; sleep stops it spinning when no events are pending.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return result;
	}

	protected void createContents()
	{
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open; the fixed 560x460 size is what the absolute bounds below are laid out for.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(560, 460);
		shell.setText(SString.STR("T_VIEW_DEVICE"));

		Label deviceLabel = new Label(shell, SWT.NONE);
		deviceLabel.setText(SString.STR("L_DEVICES"));
		deviceLabel.setBounds(10, 10, 200, 18);

		// Each device gives one row of four strings, in the same order as the column keys passed
		// to createTable; ports go through String.valueOf because table cells take text only.
		List<String[]> devices = new ArrayList<String[]>();
		for (Device obj : new DeviceDAO().getAll())
		{
			devices.add(new String[] { obj.getMacAddress(), String.valueOf(obj.getDataPort()),
				String.valueOf(obj.getCmdPort()), String.valueOf(obj.getTelnetPort()) });
		}
		// At y 30 the table sits under its label (10 plus 18 high) and, 160 high, ends at 190,
		// just above the second label at 195.
		createTable(30, new String[] { "L_MAC_ADDRESS", "L_DATA_PORT", "L_CMD_PORT", "L_TELNET_PORT" },
			devices);

		Label serviceLabel = new Label(shell, SWT.NONE);
		serviceLabel.setText(SString.STR("L_SERVICE_FORWARDING"));
		serviceLabel.setBounds(10, 195, 200, 18);

		List<String[]> services = new ArrayList<String[]>();
		for (ServiceForwarding obj : new ServiceForwardingDAO().getAll())
		{
			services.add(new String[] { obj.getParentMac(), String.valueOf(obj.getServerPort()),
				obj.getProtocolStr(), obj.getName(), obj.getIp(), String.valueOf(obj.getPort()) });
		}
		// This table starts at 215 and ends at 375, above the close button at 390.
		createTable(215, new String[] { "L_MAC_ADDRESS", "L_SERVICE_PORT", "L_PROTOCOL", "L_NAME",
			"L_IP", "L_DEVICE_PORT" }, services);

		Button closeButton = new Button(shell, SWT.NONE);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				shell.dispose();
			}
		});
		// 472 plus 70 gives 542, the right edge of both tables (10 plus 532).
		closeButton.setBounds(472, 390, 70, 25);
		closeButton.setText(SString.STR("BTN_CLOSE"));
	}

	/**
	 * A table of these rows under the column titles of these keys, each column as wide as its texts
	 */
	private void createTable(int y, String[] columnKeys, List<String[]> rows)
	{
		Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(10, y, 532, 160);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Columns are created before rows so each row's strings fall into the columns by index.
		for (String key : columnKeys)
		{
			new TableColumn(table, SWT.NONE).setText(SString.STR(key));
		}
		for (String[] row : rows)
		{
			new TableItem(table, SWT.NONE).setText(row);
		}
		// Packing after the rows are in sizes each column to its widest text, title included.
		for (TableColumn column : table.getColumns())
		{
			column.pack();
		}
	}
}
