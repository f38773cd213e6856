/*
 * Shows a modal dialog for editing four port ranges (data, command, forwarding/service and telnet)
 * and saving them. The constructor reads every stored property into portMap, and createContents
 * fills eight text fields from it. The Save listener checks the fields in a fixed order: every
 * field is an integer, no start is above its end, no two ranges share a port, and every value lies
 * in 1 to 65535. The first check that fails shows a warning, focuses the field and stops. Only
 * when all checks pass does it call updateAllPort and, if the checkbox is ticked, removePorts for
 * each range.
 */
package com.iw.tool;

import com.peldara.iw.db.dao.DeviceDAO;
import com.peldara.iw.db.dao.PropertyDAO;
import com.peldara.iw.db.dao.ServiceForwardingDAO;
import com.peldara.iw.model.Property;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserPortDlg extends Dialog
{

	protected Object result;
	protected Shell shell;
	private Text sEnd;
	private Text tEnd;
	private Text cEnd;
	private Text dEnd;
	private Text sStart;
	private Text tStart;
	private Text cStart;
	private Text dStart;

	/**
	 * Screen position applied in createContents. Set these before open(), because later changes do
	 * not move a shell that is already built.
	 */
	public int x;
	public int y;

	/**
	 * Maps each property key to its value and is filled once in the constructor. createContents
	 * reads only the eight *_PORT_START and *_PORT_END keys from it.
	 */
	HashMap<String, String> portMap = new HashMap<String, String>();

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 * @param style
	 */
	public UserPortDlg(Shell parent, int style)
	{
		super(parent, style);

		// If reading properties throws, the exception is dropped and portMap keeps only the
		// entries added before it. The missing fields then open blank through getOrDefault.
		try
		{
			PropertyDAO pDAO = new PropertyDAO();
			for (Property property : pDAO.getAll())
			{
				portMap.put(property.getKey(), property.getValue());
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public UserPortDlg(Shell parent)
	{
		this(parent, 0);
	}

	/**
	 * Open the dialog
	 * 
	 * @return the result
	 */
	public Object open()
	{
		// Widgets are built here, not in the constructor, so x and y set between construction and
		// open() take effect. The loop below blocks until a successful Save, Cancel or the
		// window's close box disposes the shell.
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

	/**
	 * Create contents of the dialog
	 */

	protected void createContents()
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(391, 259);
		shell.setText(SString.STR("T_USER_PORT_SETTING"));
		shell.setLocation(x, y);
		final Group portGroup = new Group(shell, SWT.NONE);
		portGroup.setBounds(10, 10, 365, 179);

		final Label dataPortRangeLabel = new Label(portGroup, SWT.NONE);
		dataPortRangeLabel.setText(SString.STR("L_DATA_PORT_RANGE"));
		dataPortRangeLabel.setBounds(10, 30, 120, 18);

		final Label cmdPortRangeLabel = new Label(portGroup, SWT.NONE);
		cmdPortRangeLabel.setText(SString.STR("L_CMD_PORT_RANGE"));
		cmdPortRangeLabel.setBounds(10, 67, 120, 18);

		final Label forwardingPortRangeLabel = new Label(portGroup, SWT.NONE);
		forwardingPortRangeLabel.setText(SString.STR("L_FORWARDING_PORT_RANGE"));
		forwardingPortRangeLabel.setBounds(10, 98, 154, 18);

		final Label telnetPortRangeLabel = new Label(portGroup, SWT.NONE);
		telnetPortRangeLabel.setText(SString.STR("L_TELNET_PORT_RANGE"));
		telnetPortRangeLabel.setBounds(10, 129, 110, 18);

		dStart = new Text(portGroup, SWT.BORDER);
		// Five characters fit the largest valid port, 65535. Larger or non-numeric text can still
		// be typed and is rejected on save.
		dStart.setTextLimit(5);
		dStart.setBounds(170, 28, 71, 18);
		dStart.setText(portMap.getOrDefault("DATA_PORT_START", ""));

		dEnd = new Text(portGroup, SWT.BORDER);
		dEnd.setTextLimit(5);
		dEnd.setBounds(275, 28, 71, 18);
		dEnd.setText(portMap.getOrDefault("DATA_PORT_END", ""));

		cStart = new Text(portGroup, SWT.BORDER);
		cStart.setTextLimit(5);
		cStart.setBounds(170, 62, 71, 18);
		cStart.setText(portMap.getOrDefault("CMD_PORT_START", ""));

		cEnd = new Text(portGroup, SWT.BORDER);
		cEnd.setTextLimit(5);
		cEnd.setBounds(275, 62, 71, 18);
		cEnd.setText(portMap.getOrDefault("CMD_PORT_END", ""));

		sStart = new Text(portGroup, SWT.BORDER);
		sStart.setTextLimit(5);
		sStart.setBounds(170, 96, 71, 18);
		sStart.setText(portMap.getOrDefault("SERVICE_PORT_START", ""));

		sEnd = new Text(portGroup, SWT.BORDER);
		sEnd.setTextLimit(5);
		sEnd.setBounds(275, 96, 71, 18);
		sEnd.setText(portMap.getOrDefault("SERVICE_PORT_END", ""));

		tStart = new Text(portGroup, SWT.BORDER);
		tStart.setTextLimit(5);
		tStart.setBounds(170, 130, 71, 18);
		tStart.setText(portMap.getOrDefault("TELNET_PORT_START", ""));

		tEnd = new Text(portGroup, SWT.BORDER);
		tEnd.setTextLimit(5);
		tEnd.setBounds(275, 130, 71, 18);
		tEnd.setText(portMap.getOrDefault("TELNET_PORT_END", ""));

		ArrayList<Text> tabSelect = new ArrayList<Text>();
		tabSelect.add(dStart);
		tabSelect.add(dEnd);
		tabSelect.add(cStart);
		tabSelect.add(cEnd);
		tabSelect.add(sStart);
		tabSelect.add(sEnd);
		tabSelect.add(tStart);
		tabSelect.add(tEnd);
		// Utils.setTabSelect adds a focus listener that selects the whole text when a field gains
		// focus, so typing replaces the old value.
		Utils.setTabSelect(tabSelect);

		final Label dataDashLabel = new Label(portGroup, SWT.NONE);
		dataDashLabel.setText("----");
		dataDashLabel.setBounds(250, 35, 20, 12);

		final Label cmdDashLabel = new Label(portGroup, SWT.NONE);
		cmdDashLabel.setText("----");
		cmdDashLabel.setBounds(250, 66, 26, 12);

		final Label forwardingDashLabel = new Label(portGroup, SWT.NONE);
		forwardingDashLabel.setText("----");
		forwardingDashLabel.setBounds(250, 100, 26, 12);

		final Label telnetDashLabel = new Label(portGroup, SWT.NONE);
		telnetDashLabel.setText("----");
		telnetDashLabel.setBounds(250, 134, 26, 12);

		final Label fromLabel = new Label(portGroup, SWT.NONE);
		fromLabel.setText(SString.STR("STR_FROM"));
		fromLabel.setBounds(187, 10, 35, 12);

		final Label toLabel = new Label(portGroup, SWT.NONE);
		toLabel.setText(SString.STR("STR_TO"));
		toLabel.setBounds(299, 10, 26, 12);

		// Its checked state is read only when saving, where it decides whether the removePorts
		// calls run.
		final Button removeButton = new Button(portGroup, SWT.CHECK);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{

			}
		});
		removeButton.setText(SString.STR("STR_REMOVE_REGIST_PORT"));
		removeButton.setBounds(10, 155, 161, 16);

		Button saveButton = new Button(shell, SWT.NONE);
		saveButton.addSelectionListener(new SelectionAdapter() {
			// Reports a bad value through a warning box and focus rather than an exception. Text
			// such as "-5" passes this check and is caught later by the 1 to 65535 check.
			public boolean checkInt(Text start)
			{
				try
				{
					Integer.parseInt(start.getText());
					return true;
				}
				catch (Exception e)
				{
					MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
					mb.setText(SString.STR("NORMAL_WARNING"));
					mb.setMessage(SString.STR("STR_PORT_NUM_INVAILD"));
					mb.open();
					start.setFocus();
				}
				return false;
			};

			public boolean checkStartEnd(Text txtStart, int start, int end)
			{
				// An equal start and end pass, which allows a one-port range. Only start > end is
				// rejected, with focus on the start field.
				if (start > end)
				{
					MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
					mb.setText(SString.STR("NORMAL_WARNING"));
					mb.setMessage(SString.STR("STR_PORT_RANGE_INVALID"));
					mb.open();
					txtStart.setFocus();
					return false;
				}
				return true;
			};

			// returns false when the two port ranges overlap
			public boolean checkRange(int dsValue, int deValue, int csValue, int ceValue)
			{
				// Both ends are inclusive. Data 1000-1500 against cmd 1500-2500 meets the second
				// test (1000<=1500, 1500<=2500, 1500>=1500) and counts as a conflict. Data
				// 1000-1499 fails all four tests and returns true.
				if (dsValue >= csValue && deValue <= ceValue)
					return false;
				if (dsValue <= csValue && deValue <= ceValue && deValue >= csValue)
					return false;
				if (dsValue >= csValue && dsValue <= ceValue && deValue >= ceValue)
					return false;
				if (dsValue <= csValue && deValue >= ceValue)
					return false;

				return true;
			};

			public void widgetSelected(final SelectionEvent e)
			{
				try
				{
					// Each field is parsed here only to confirm it is an integer, so the parseInt
					// calls below cannot throw.
					if (!checkInt(dStart))
						return;
					if (!checkInt(dEnd))
						return;
					if (!checkInt(cStart))
						return;
					if (!checkInt(cEnd))
						return;
					if (!checkInt(tStart))
						return;
					if (!checkInt(tEnd))
						return;
					if (!checkInt(sStart))
						return;
					if (!checkInt(sEnd))
						return;

					int dataStartValue = Integer.parseInt(dStart.getText());
					int dataEndValue = Integer.parseInt(dEnd.getText());
					int cmdStartValue = Integer.parseInt(cStart.getText());
					int cmdEndValue = Integer.parseInt(cEnd.getText());
					int serviceStartValue = Integer.parseInt(sStart.getText());
					int serviceEndValue = Integer.parseInt(sEnd.getText());
					int telnetStartValue = Integer.parseInt(tStart.getText());
					int telnetEndValue = Integer.parseInt(tEnd.getText());
					// The array order is telnet, data, cmd, service, which is not the on-screen
					// order. updateAllPort receives this array, and the removePorts calls below
					// pick ranges by index: 0-1 telnet, 2-3 data, 4-5 cmd and 6-7 service.
					int[] ports = { telnetStartValue, telnetEndValue, dataStartValue, dataEndValue,
						cmdStartValue, cmdEndValue, serviceStartValue, serviceEndValue };

					if (!checkStartEnd(dStart, dataStartValue, dataEndValue))
						return;
					if (!checkStartEnd(cStart, cmdStartValue, cmdEndValue))
						return;
					if (!checkStartEnd(sStart, serviceStartValue, serviceEndValue))
						return;
					if (!checkStartEnd(tStart, telnetStartValue, telnetEndValue))
						return;

					// One warning box serves all six overlap checks, which cover each pair of the
					// four ranges once. Focus goes to the start field of the first range in the
					// failing pair.
					MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
					mb.setText(SString.STR("NORMAL_WARNING"));
					mb.setMessage(SString.STR("STR_PORT_NUMBER_CONFLICT"));
					if (!checkRange(dataStartValue, dataEndValue, cmdStartValue, cmdEndValue))
					{
						mb.open();
						dStart.setFocus();
						return;
					}
					if (!checkRange(dataStartValue, dataEndValue, serviceStartValue,
						serviceEndValue))
					{
						mb.open();
						dStart.setFocus();
						return;
					}
					if (!checkRange(dataStartValue, dataEndValue, telnetStartValue, telnetEndValue))
					{
						mb.open();
						dStart.setFocus();
						return;
					}

					if (!checkRange(cmdStartValue, cmdEndValue, serviceStartValue, serviceEndValue))
					{
						mb.open();
						cStart.setFocus();
						return;
					}
					if (!checkRange(cmdStartValue, cmdEndValue, telnetStartValue, telnetEndValue))
					{
						mb.open();
						cStart.setFocus();
						return;
					}
					if (!checkRange(serviceStartValue, serviceEndValue, telnetStartValue,
						telnetEndValue))
					{
						mb.open();
						sStart.setFocus();
						return;
					}
					// Limits are checked after overlap. For example, data 0-0 with cmd 0-0 is
					// reported as a conflict, since checkRange(0,0,0,0) meets its first test,
					// before 0 is reported as out of range. These warnings are parented on the
					// parent window's shell, not on this dialog.
					if (!Utils.portValid(dataStartValue, SString.STR("STR_DATA_PORT"), getParent()
						.getShell(), dStart))
						return;
					if (!Utils.portValid(dataEndValue, SString.STR("STR_DATA_PORT"), getParent()
						.getShell(), dEnd))
						return;
					if (!Utils.portValid(cmdStartValue, SString.STR("STR_CMD_PORT"), getParent()
						.getShell(), cStart))
						return;
					if (!Utils.portValid(cmdEndValue, SString.STR("STR_CMD_PORT"), getParent().getShell(),
						cEnd))
						return;
					if (!Utils.portValid(serviceStartValue, SString.STR("STR_FORWARDING_PORT"),
						getParent().getShell(), sStart))
						return;
					if (!Utils.portValid(serviceEndValue, SString.STR("STR_FORWARDING_PORT"),
						getParent().getShell(), sEnd))
						return;
					if (!Utils.portValid(telnetStartValue, SString.STR("STR_TELNET_PORT"), getParent()
						.getShell(), tStart))
						return;
					if (!Utils.portValid(telnetEndValue, SString.STR("STR_TELNET_PORT"), getParent()
						.getShell(), tEnd))
						return;

					PropertyDAO pDAO = new PropertyDAO();
					// Removal runs only after a successful update and only with the checkbox
					// ticked. If updateAllPort returns false, nothing is removed and the dialog
					// stays open with a failure warning.
					boolean ret = pDAO.updateAllPort(ports);

					if (ret && removeButton.getSelection())
					{
						DeviceDAO deviceDao = new DeviceDAO();
						deviceDao.removePorts("TELNET_PORT", ports[0], ports[1]);
						deviceDao.removePorts("DATA_PORT", ports[2], ports[3]);
						deviceDao.removePorts("CMD_PORT", ports[4], ports[5]);

						ServiceForwardingDAO serviceDao = new ServiceForwardingDAO();
						serviceDao.removePorts(ports[6], ports[7]);
					}
					if (ret)
					{
						MessageBox ok = new MessageBox(shell, SWT.ICON_INFORMATION);
						ok.setText(SString.STR("NORMAL_MSG"));
						ok.setMessage(SString.STR("STR_SAVE_COMPLETE"));
						ok.open();
						// Disposing the shell ends the loop in open() and returns control to the
						// caller.
						shell.dispose();
					}
					else
					{
						MessageBox fail = new MessageBox(shell, SWT.ICON_WARNING);
						fail.setText(SString.STR("NORMAL_WARNING"));
						fail.setMessage(SString.STR("STR_SAVE_FAILED"));
						fail.open();
					}
				}
				catch (Exception e1)
				{
					// Any exception from the DAOs is only printed. No message is shown and the
					// dialog stays open.
					e1.printStackTrace();
				}
			}
		});
		saveButton.setBounds(242, 195, 58, 25);
		saveButton.setText(SString.STR("BTN_SAVE"));

		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				// Closes without saving, so no DAO is called.
				shell.dispose();
			}
		});
		cancelButton.setBounds(317, 195, 58, 25);
		cancelButton.setText(SString.STR("BTN_CANCEL"));

	}
}
