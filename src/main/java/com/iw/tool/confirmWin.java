/*
 * Shows a modal OK/Cancel box with the message given to the constructor and records the choice in
 * the public confirm field. The constructor builds the shell at once, so centerOnScreen can be
 * called before open(). open() then blocks until the shell is closed, after which the caller reads
 * confirm.
 */
package com.iw.tool;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class confirmWin extends Dialog
{
	protected Object result;
	protected Shell shell;
	public Shell sShell = null;

	public boolean confirm = false;
	public String msg;

	/**
	 * Create the dialog
	 */
	public confirmWin(Shell parent, int style, String text)
	{
		super(parent, style);
		// Starts as false, so closing through the title bar counts as Cancel.
		this.confirm = false;
		this.msg = text;

		// msg must be assigned before this call, because createContents copies it into the label.
		createSShell();
		createContents();
	}

	/**
	 * Create the dialog
	 * 
	 * @param parent
	 */
	public confirmWin(Shell parent, String msg)
	{
		this(parent, 0, msg);
	}

	/**
	 * Open the dialog
	 * 
	 * @return the result
	 */
	public Object open()
	{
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
	 * Center on Screen
	 * 
	 * @param screen
	 */
	public void centerOnScreen(Rectangle screen)
	{
		int screenH = screen.height;
		int screenW = screen.width;
		// The screen's origin is added, so a rectangle that does not start at 0,0 still works. For
		// a 1920x1080 screen at 0,0 and the 427x131 shell, integer division gives x = (1920-427)/2
		// = 746 and y = (1080-131)/2 = 474.
		int x = screen.x + (screenW - shell.getSize().x) / 2;
		int y = screen.y + (screenH - shell.getSize().y) / 2;

		shell.setLocation(x, y);
	}

	/**
	 * Create contents of the dialog
	 */
	protected void createContents()
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(427, 131);
		shell.setText(SString.STR("T_CONFIRM"));

		Button okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				// Closing ends the loop in open(), and the caller then reads confirm.
				confirm = true;
				shell.close();
			}
		});
		okButton.setText(SString.STR("BTN_OK"));
		okButton.setBounds(130, 67, 59, 22);

		Button cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e)
			{
				confirm = false;
				shell.close();
			}
		});
		cancelButton.setText(SString.STR("BTN_CANCEL"));
		cancelButton.setBounds(195, 67, 59, 22);

		Label confirmLabel = new Label(shell, SWT.NONE);
		confirmLabel.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NONE));
		confirmLabel.setBounds(17, 14, 388, 47);
		confirmLabel.setText(msg);
	}

	private void createSShell()
	{

	}
}
