/*
 * An SWT Text widget that puts the current local time in front of each appended string and also
 * sends the combined string to the debug log; it replaces SWT's subclass check so that this class
 * can be created.
 */
package com.iw.tool;

import com.peldara.iw.LazyLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class IwTextArea extends Text {

    final static String PACKAGE_PREFIX="org.eclipse.swt.widgets.";
    final static String PACKAGE_PREFIX_IW="com.iw.tool";
    /**
     * Accepts a class that sits directly in the SWT widgets package, or any class whose full name
     * contains the tool package string anywhere.
     */
    static public boolean isValidClass(Class clazz) {
    	String name = clazz.getName();
    	int index = name.lastIndexOf('.');
    	boolean ret = name.substring(0, index + 1).equals(PACKAGE_PREFIX);
    	boolean ret_iw = name.contains(PACKAGE_PREFIX_IW);
    	return ret||ret_iw;
    }   

	public IwTextArea(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void append(String string) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_time = sdf.format(Calendar.getInstance().getTime());
		// The timestamp is joined to the text with no separator.
		String showString=str_time + string;

		super.append(showString);

		LazyLog.debug(this, showString);
	}
    /**
     * SWT runs this check when the widget is constructed, and the default check rejects subclasses
     * of Text.
     */
    protected void checkSubclass () {
        if (!isValidClass (getClass ())) SWT.error (SWT.ERROR_INVALID_SUBCLASS);
    }


}
