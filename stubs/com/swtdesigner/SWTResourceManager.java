/*
 * Stand-in for SWT Designer's com.swtdesigner.SWTResourceManager, which is not served by any
 * package registry: only getFont, the member that confirmWin calls.
 */
package com.swtdesigner;

import java.util.HashMap;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager
{
	private static HashMap<String, Font> fontMap = new HashMap<String, Font>();

	/**
	 * The Font for these values, made once and kept
	 */
	public static Font getFont(String name, int size, int style)
	{
		String key = name + "|" + size + "|" + style;
		Font font = fontMap.get(key);
		if (font == null || font.isDisposed())
		{
			font = new Font(Display.getCurrent(), name, size, style);
			fontMap.put(key, font);
		}
		return font;
	}
}
