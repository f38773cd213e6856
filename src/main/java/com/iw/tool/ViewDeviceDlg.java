package com.iw.tool;

import com.peldara.iw.db.dao.DeviceDAO;
import com.peldara.iw.db.dao.ServiceForwardingDAO;
import com.peldara.iw.model.Device;
import com.peldara.iw.model.ServiceForwarding;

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
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(560, 460);
		shell.setText(SString.STR("T_VIEW_DEVICE"));

		Label deviceLabel = new Label(shell, SWT.NONE);
		deviceLabel.setText(SString.STR("L_DEVICES"));
		deviceLabel.setBounds(10, 10, 200, 18);

		Table deviceTable = createTable(10, 30, new String[] { "L_MAC_ADDRESS", "L_DATA_PORT",
			"L_CMD_PORT", "L_TELNET_PORT" });
		for (Device obj : new DeviceDAO().getAll())
		{
			TableItem item = new TableItem(deviceTable, SWT.NONE);
			item.setText(new String[] { obj.getMacAddress(), String.valueOf(obj.getDataPort()),
				String.valueOf(obj.getCmdPort()), String.valueOf(obj.getTelnetPort()) });
		}

		Label serviceLabel = new Label(shell, SWT.NONE);
		serviceLabel.setText(SString.STR("L_SERVICE_FORWARDING"));
		serviceLabel.setBounds(10, 195, 200, 18);

		Table serviceTable = createTable(10, 215, new String[] { "L_MAC_ADDRESS", "L_SERVICE_PORT",
			"L_PROTOCOL", "L_NAME", "L_IP", "L_DEVICE_PORT" });
		for (ServiceForwarding obj : new ServiceForwardingDAO().getAll())
		{
			TableItem item = new TableItem(serviceTable, SWT.NONE);
			item.setText(new String[] { obj.getParentMac(), String.valueOf(obj.getServerPort()),
				obj.getProtocolStr(), obj.getName(), obj.getIp(), String.valueOf(obj.getPort()) });
		}

		Button closeButton = new Button(shell, SWT.NONE);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				shell.dispose();
			}
		});
		closeButton.setBounds(472, 390, 70, 25);
		closeButton.setText(SString.STR("BTN_CLOSE"));
	}

	private Table createTable(int x, int y, String[] columnKeys)
	{
		Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBounds(x, y, 532, 160);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (String key : columnKeys)
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(SString.STR(key));
			column.setWidth(532 / columnKeys.length);
		}
		return table;
	}
}
