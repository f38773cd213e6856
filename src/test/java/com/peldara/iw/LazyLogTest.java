/*
 * Writes an INFO record and a DEBUG record through LazyLog, then reads every log file back to
 * check the line format and that the INFO level keeps the DEBUG record out.
 */
package com.peldara.iw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LazyLogTest
{
	private static String logText() throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (File file : new File(LazyLog.getCurPath()).listFiles())
		{
			// Gathers every rolled log file and skips the .lck files beside them.
			if (file.getName().startsWith(LazyLog.LOG_FILE_NAME) && !file.getName().endsWith(".lck"))
				text.append(Files.readString(file.toPath()));
		}
		return text.toString();
	}

	@Test
	void writesOneLineRecordsAtTheLevelOfSettings() throws Exception
	{
		assertEquals(10, LazyLog.getLogFileSizeMbytes());
		assertEquals(5, LazyLog.getLogfileCount());
		assertEquals(LazyLog.LOG_LEVEL_INFO, LazyLog.loadLogfileLevel());

		// A nanoTime tag tells this run's lines apart from any that earlier runs left in the
		// files.
		String id = String.valueOf(System.nanoTime());
		LazyLog.info("LazyLogTest", "monitor started " + id);
		LazyLog.debug("LazyLogTest", "below the level " + id);

		String text = logText();
		// Expects a timestamp of the form yyyy/MM/dd HH:mm:ss.SSS, then the level, the tag and the
		// message, ended by a line break.
		assertTrue(text.matches("(?s).*\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO LazyLogTest monitor started " + id + "\\R.*"), text);
		assertFalse(text.contains("below the level " + id));
	}
}
