package com.iw.tool;

import com.peldara.iw.LazyLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The texts and settings of the tool, by key, from strings.properties
 */
public class SString
{
	private static Properties strings = new Properties();

	static
	{
		try (InputStream in = SString.class.getResourceAsStream("strings.properties"))
		{
			strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			LazyLog.severe("SString", "load strings.properties e=" + e.toString());
		}
	}

	/**
	 * The text of the key; the key itself when it has none
	 */
	public static String STR(String key)
	{
		return strings.getProperty(key, key);
	}

	public static int INT(String key)
	{
		return Integer.parseInt(STR(key));
	}
}
