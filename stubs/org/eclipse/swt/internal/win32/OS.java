/*
 * Stand-in for SWT's Win32 org.eclipse.swt.internal.win32.OS, which Utils.isWindowExist uses and
 * which does not run on Linux: FindWindow looks among the shells of the calling thread's SWT
 * display.
 */
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OS
{
	/**
	 * The handle of a shell with that title, or 0 when there is none
	 */
	public static long FindWindow(TCHAR lpClassName, TCHAR lpWindowName)
	{
		Display display = Display.getCurrent();
		if (display == null)
			return 0;
		for (Shell shell : display.getShells())
		{
			if (shell.getText().equals(lpWindowName.toString()))
				return shell.handle;
		}
		return 0;
	}
}
