package com.iw.tool;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Static validation and widget helpers shared by the dialogs.
 */
public class Utils
{
	/**
	 * To decide whether window exist
	 * 
	 * @param windowName
	 * @return
	 */
	public static boolean isWindowExist(String windowName)
	{
		// Uses SWT's internal Win32 binding, so this runs only on Windows. A null class name
		// matches any window whose title equals windowName exactly, and 0 means none was found.
		long hWnd = OS.FindWindow(null, new TCHAR(0, windowName, true));
		if (hWnd != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * To deal with Text tab select feature Select text while app get focus from Tab Just ignore if
	 * widget is not a text type
	 * 
	 * @param list
	 */
	static public void setTabSelect(List list)
	{
		for (int i = 0; i < list.size(); ++i)
		{
			// Non-Text entries are skipped, so a mixed list of controls is accepted.
			if (!(list.get(i) instanceof Text))
				continue;
			Text textField = (Text) list.get(i);
			textField.addFocusListener(new FocusAdapter() {

				public void focusGained(FocusEvent evt)
				{
					try
					{
						// The source is the Text this listener was added to. The catch only guards
						// the cast.
						Text text = (Text) evt.getSource();
						text.selectAll();
					}
					catch (ClassCastException cse)
					{
						// Do nothing
					}
				}
			});
		}
	}

	/**
	 * Decide a port is valid
	 * 
	 * @param port
	 * @return
	 */
	public static boolean portValid(String port)
	{
		// Null, empty or non-numeric input returns false, as does any value outside 1..65535.
		try
		{
			int value = Integer.parseInt(port);
			if (value < 1 || value > 65535)
				return false;
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * 
	 * Verify Port number.
	 * 
	 * @param port Port number
	 * @param msg The name of the Port
	 * @param shell parent shell
	 * @param control This should be a Text object
	 * @return
	 */
	public static boolean portValid(int port, String msg, Shell shell, Control control)
	{
		// valid port range is 1~65535
		boolean show = false;

		// Port 0 is rejected along with anything above 65535.
		if (port < 1 || port > 65535)
			show = true;

		if (show)
		{
			MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
			mb.setMessage(SString.STR("STR_THE_VALUE_OF") + " " + msg + " "
				+ SString.STR("STR_IS_INVAILD"));
			mb.setText(SString.STR("NORMAL_WARNING"));
			mb.open();
			control.setFocus();
			return false;
		}
		return true;
	}

	/**
	 * 
	 * Verify IP Address.
	 * 
	 * @param ip
	 * @return
	 */
	public static boolean ipValid(String ip)
	{
		try
		{
			// IPv4
			String[] digits = ip.split("\\.");
			if (digits.length != 4)
				return false;

			// value from 1~254
			for (String num : digits)
			{
				int value = Integer.parseInt(num); // if exception: return false
				if (value <= 0 || value >= 255)
					return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Input format 00:11:22:33:44:55
	 * 
	 * @param mac
	 * @return
	 */
	public static boolean macValid(String mac)
	{
		// format
		if (mac.length() != 17)
		{
			return false;
		}
		String[] digi = mac.split(":");
		if (digi.length != 6)
		{
			return false;
		}

		for (String str : digi)
		{
			char[] chs = str.toCharArray();

			try
			{
				// check if chars are hex
				int value = Integer.parseInt(String.valueOf(chs[0]), 16);
				if (value < 0 || value > 15)
					return false;

				int value2 = Integer.parseInt(String.valueOf(chs[1]), 16);
				if (value2 < 0 || value2 > 15)
					return false;

				// if hex error: return false
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return true;
	}
}
