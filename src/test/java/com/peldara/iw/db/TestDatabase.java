package com.peldara.iw.db;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * A Derby network server in the test JVM on localhost:1527, its files in the tests' folder, with the
 * database management_run made from the shipped schema.sql; as an extension, started before a
 * test class and reset before each test, started again on the same database if a test stopped it
 */
public class TestDatabase implements BeforeAllCallback, BeforeEachCallback
{
	public static final String URL = "jdbc:derby://localhost:1527/" + DbUtil.RUN_DB;
	private static NetworkServerControl server;
	private static List<String> statements;

	public void beforeAll(ExtensionContext context) throws Exception
	{
		start();
	}

	public void beforeEach(ExtensionContext context) throws Exception
	{
		start();
		reset();
	}

	public static synchronized void start() throws Exception
	{
		// Starting while the server runs does nothing, so beforeAll and beforeEach can both call
		// it.
		if (server != null)
			return;
		File home = new File("derby");
		// statements is null only on the first start in the JVM. Only then is the folder wiped and
		// derby.system.home set, so a restart after stop keeps the database.
		if (statements == null)
		{
			deleteAll(home);
			home.mkdirs();
			System.setProperty("derby.system.home", home.getAbsolutePath());
		}
		server = new NetworkServerControl(InetAddress.getByName("localhost"), 1527);
		server.start(null);
		// Ping is retried every 100 ms, 102 tries in all (about ten seconds), before the last
		// failure is thrown.
		for (int i = 0;; i++)
		{
			try
			{
				server.ping();
				break;
			}
			catch (Exception e)
			{
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
		if (statements != null)
			return;
		try (InputStream in = TestDatabase.class.getResourceAsStream("/schema.sql"))
		{
			statements = new ArrayList<String>();
			// Comment lines are stripped first, so a semicolon inside a comment does not split a
			// statement.
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String sql : text.split(";"))
			{
				if (!sql.isBlank())
					statements.add(sql.trim());
			}
		}
		// create=true appears only on this first connection; later URLs expect the database to
		// exist.
		execute(URL + ";create=true", statements);
	}

	public static synchronized void stop() throws Exception
	{
		// statements stays set, so the next start reuses the database without running schema.sql
		// again.
		server.shutdown();
		server = null;
	}

	/**
	 * Empties every table and seeds it again as schema.sql does
	 */
	public static void reset() throws Exception
	{
		List<String> sqls = new ArrayList<String>();
		for (String sql : statements)
		{
			// The table name is the third word of each CREATE TABLE. All deletes are queued before
			// any insert, so no seed row is removed by a later delete.
			if (sql.startsWith("CREATE TABLE "))
				sqls.add("DELETE FROM " + sql.split("\\s+")[2]);
		}
		for (String sql : statements)
		{
			if (sql.startsWith("INSERT "))
				sqls.add(sql);
		}
		execute(URL, sqls);
	}

	public static void execute(String url, List<String> sqls) throws Exception
	{
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement())
		{
			for (String sql : sqls)
				st.execute(sql);
		}
	}

	/**
	 * The first column of each row the query answers, as text
	 */
	public static List<String> column(String sql) throws Exception
	{
		List<String> values = new ArrayList<String>();
		try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
				values.add(rs.getString(1));
		}
		return values;
	}

	private static void deleteAll(File file)
	{
		// listFiles answers null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
				deleteAll(child);
		}
		file.delete();
	}
}
