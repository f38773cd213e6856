/*
 * Formats each java.util.logging record as one line of millisecond timestamp, level name, logger
 * name and formatted message, ended by the platform line separator; a record carrying a throwable
 * gets its full stack trace appended after that line.
 */
package com.peldara.iw;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: time, level, logger and message; a thrown exception's trace follows it
 */
public class OneLineFormatter extends Formatter {
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat per call, because that class is not thread-safe.
		sb.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		sb.append(" ").append(record.getLevel().getName());
		sb.append(" ").append(record.getLoggerName());
		sb.append(" ").append(formatMessage(record));
		sb.append(LINE_SEPARATOR);
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
