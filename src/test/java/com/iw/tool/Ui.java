package com.iw.tool;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the program's windows from the test thread as a user would. One SWT display serves the
 * whole test run, on a thread of its own, where CentralTool's main runs each time a test starts it.
 */
class Ui
{
	/**
	 * Created once by display(); its thread runs the event loop for every test.
	 */
	private static Display display;
	/**
	 * True while CentralTool.main runs; it is written on the UI thread and read by the test
	 * thread.
	 */
	private static volatile boolean mainRunning = false;

	static synchronized Display display()
	{
		if (display == null)
		{
			CountDownLatch ready = new CountDownLatch(1);
			Thread thread = new Thread(() -> {
				// getDefault on this thread makes it the UI thread; the latch holds callers until
				// the field is set.
				display = Display.getDefault();
				ready.countDown();
				// The loop never ends and survives any Throwable, so one failing task does not
				// stop the UI for later tests. The daemon flag lets the JVM exit.
				while (true)
				{
					try
					{
						if (!display.readAndDispatch())
							display.sleep();
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}, "ui");
			thread.setDaemon(true);
			thread.start();
			try
			{
				ready.await();
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		return display;
	}

	/**
	 * Starts the program as its main does and answers its window
	 */
	static Shell startCentralTool() throws Exception
	{
		// A short check interval lets status changes show within the waits.
		MonitorService.checkInterval = 300;
		// main's event loop runs nested inside this task until its window is disposed, and the
		// outer loop is blocked meanwhile.
		display().asyncExec(() -> {
			mainRunning = true;
			try
			{
				CentralTool.main(new String[0]);
			}
			finally
			{
				mainRunning = false;
			}
		});
		return shell(SString.STR("T_CENTRAL_TOOL"));
	}

	/**
	 * Opens a dialog from the program's window with the button of that text, once the database
	 * shows started
	 */
	static Shell openDialog(String button, String title) throws Exception
	{
		Shell main = startCentralTool();
		Button open = find(main, Button.class, button, 0);
		waitFor("the database shows started", () -> sync(() -> open.getEnabled()));
		click(main, button);
		return shell(title);
	}

	static void setText(Text text, String value)
	{
		sync(() -> {
			text.setText(value);
			return null;
		});
	}

	static boolean isMainRunning()
	{
		return mainRunning;
	}

	/**
	 * Ends the program through its Exit button, if it still runs
	 */
	static void exitCentralTool() throws Exception
	{
		// There is nothing to do when a test has already ended the program.
		if (!mainRunning)
			return;
		click(shell(SString.STR("T_CENTRAL_TOOL")), SString.STR("BTN_EXIT"));
		click(shell(SString.STR("T_CONFIRM")), SString.STR("BTN_OK"));
		waitFor("main ends", () -> !mainRunning);
	}

	static <T> T sync(Supplier<T> supplier)
	{
		Object[] result = new Object[1];
		// Blocks until the supplier has run on the UI thread; the array carries its result out of
		// the lambda.
		display().syncExec(() -> result[0] = supplier.get());
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		// Gives up after 20 seconds, polling every 100 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting until " + what);
			Thread.sleep(100);
		}
	}

	/**
	 * Waits for the open window of that title
	 */
	static Shell shell(String title) throws InterruptedException
	{
		Shell[] found = new Shell[1];
		waitFor("a window titled " + title + " is open", () -> (found[0] = sync(() -> {
			for (Shell shell : display.getShells())
			{
				// Only visible windows count, so disposed or hidden ones with the same title are
				// skipped.
				if (shell.isVisible() && shell.getText().equals(title))
					return shell;
			}
			return null;
		})) != null);
		return found[0];
	}

	/**
	 * The index-th widget of that type under the parent, counting those whose text is that text
	 * when text is not null
	 */
	static <T extends Control> T find(Composite parent, Class<T> type, String text, int index)
	{
		return sync(() -> search(parent, type, text, new int[] { index }));
	}

	private static <T extends Control> T search(Composite parent, Class<T> type, String text, int[] index)
	{
		for (Control child : parent.getChildren())
		{
			if (type.isInstance(child))
			{
				String childText = child instanceof Button ? ((Button) child).getText()
					: child instanceof Label ? ((Label) child).getText() : null;
				// index counts down only on matches. Children are searched right after their
				// parent, so the order is depth-first in creation order.
				if ((text == null || text.equals(childText)) && index[0]-- == 0)
					return type.cast(child);
			}
			if (child instanceof Composite)
			{
				T found = search((Composite) child, type, text, index);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Presses the (index-th) button of that text under the parent; a check button changes its state
	 */
	static void click(Composite parent, String text)
	{
		click(parent, text, 0);
	}

	static void click(Composite parent, String text, int index)
	{
		Button button = find(parent, Button.class, text, index);
		assertNotNull(button, "a button " + text);
		// Queued rather than run with syncExec, because a listener may open a modal dialog whose
		// loop would not return until that dialog closes.
		display().asyncExec(() -> {
			// A check button is flipped first, since notifyListeners leaves the selection as it is
			// and the listener reads it.
			if ((button.getStyle() & SWT.CHECK) != 0)
				button.setSelection(!button.getSelection());
			button.notifyListeners(SWT.Selection, new Event());
		});
	}

	private static Object modalDialog()
	{
		try
		{
			// A MessageBox is not a Control, so the open one is read through SWT's non-public
			// getModalDialog.
			Method modal = Display.class.getDeclaredMethod("getModalDialog");
			modal.setAccessible(true);
			return modal.invoke(display);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits for a message box, answers its message and closes it with the Escape key
	 */
	static String dismissMessage() throws InterruptedException
	{
		String[] message = new String[1];
		waitFor("a message box shows", () -> (message[0] = sync(() -> modalDialog() instanceof MessageBox
			? ((MessageBox) modalDialog()).getMessage() : null)) != null);
		Thread.sleep(300);
		sync(() -> {
			Event key = new Event();
			key.keyCode = SWT.ESC;
			key.character = SWT.ESC;
			key.type = SWT.KeyDown;
			// post sends the keys as system input, which reaches the native message box.
			display.post(key);
			key.type = SWT.KeyUp;
			return display.post(key);
		});
		// getModalDialog answers null once the box is gone.
		waitFor("the message box closes", () -> sync(() -> modalDialog()) == null);
		return message[0];
	}
}
