/*
 * Stand-in for SWT's Win32 org.eclipse.swt.internal.win32.TCHAR, which Utils.isWindowExist uses
 * and which does not exist in SWT for GTK: it only holds the text.
 */
package org.eclipse.swt.internal.win32;

public class TCHAR
{
	private String string;

	/**
	 * Ignores codePage and terminate, unlike SWT, which appends a null terminator when terminate
	 * is true.
	 */
	public TCHAR(int codePage, String string, boolean terminate)
	{
		this.string = string;
	}

	public String toString()
	{
		return string;
	}
}
