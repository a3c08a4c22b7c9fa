/*
 * Drives the PostgreSQL Admin frame and its Installation and Database helpers against real
 * PostgreSQL programs from OASIS_PG_BIN. Before each test the folder of links is rebuilt, and the
 * stored directory in oasis.properties and the service file are removed, so nothing carries over.
 * After each test every server started in a DIRS folder is stopped with pg_ctl. Tests unpack the
 * bundled empty database with newDb, open the frame through show, and compare the status text read
 * by Gui.labels.
 */
package ingen.oasis.dba.postgresql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ingen.oasis.dba.Gui;
import ingen.oasis.dba.TestDb;
import istad.sql.DBA;

import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import norian.sql.SQL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * PostgreSQL Admin with Debian's PostgreSQL linked into ~/lib/pgsql/bin; the
 * databases it starts listen on port 5432 and are stopped after each test.
 */
public class PostgreSQLTest
{
	static final String HOME = System.getProperty("user.home");
	/**
	 * stopAll calls the pg_ctl in this folder directly, not the pg_ctl.exe linked for the frame.
	 */
	static final String BIN = System.getenv("OASIS_PG_BIN");
	static final File FILE_SERVICE = new File(HOME, ".oasis/standin/services/PostgreSQL-OASIS");
	/**
	 * Folders where tests run a server; stopAll stops only those that hold a postmaster.pid.
	 */
	static final String[] DIRS = { "pgstart", "pgrules", "pgold", "pgnew", "pgrun", "pgsvc", "pgdump", "pgstd" };

	@BeforeAll
	static void portFree() throws Exception
	{
		stopAll();
		// With the servers stopped, connecting to 5432 must be refused, because the started
		// databases listen on that port.
		assertThrows(IOException.class, () -> new Socket("localhost", 5432).close(), "port 5432 in use");
	}
	@BeforeEach
	void setUp() throws Exception
	{
		install();
		new File(HOME, ".oasis/oasis.properties").delete();
		FILE_SERVICE.delete();
	}
	@AfterEach
	void tearDown() throws Exception
	{
		Gui.closeAll();
		stopAll();
	}
	/**
	 * ~/lib/pgsql/bin: links to Debian's PostgreSQL programs and the pg_ctl.exe stand-in.
	 */
	static void install() throws Exception
	{
		File dirBin = new File(HOME, "lib/pgsql/bin");
		TestDb.delete(dirBin);
		dirBin.mkdirs();
		for (File file : new File(BIN).listFiles())
		{
			// Every program is linked under ~/lib/pgsql/bin, and pg_ctl.exe is then added from
			// stubs/bin, resolved against the working folder.
			Files.createSymbolicLink(new File(dirBin, file.getName()).toPath(), file.toPath());
		}
		Files.createSymbolicLink(new File(dirBin, "pg_ctl.exe").toPath(), Paths.get("stubs/bin/pg_ctl.exe").toAbsolutePath());
	}
	static void stopAll() throws Exception
	{
		for (String str : DIRS)
		{
			File dir = new File(HOME, str);
			if (new File(dir, "postmaster.pid").exists())
			{
				// Fast mode disconnects clients instead of waiting for them; output is discarded,
				// and waitFor keeps the next test from starting before the server is down.
				new ProcessBuilder(BIN + "/pg_ctl", "stop", "-m", "fast", "-D", dir.getPath())
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
			}
		}
	}
	/**
	 * A new folder with the bundled empty database, unpacked as Create Database does.
	 */
	static Database newDb(String strName) throws Exception
	{
		File dir = new File(HOME, strName);
		TestDb.delete(dir);
		Database db = new Database(dir);
		// unzipDB lays the bundled empty database into the fresh folder.
		new Installation().unzipDB(db);
		return db;
	}
	/**
	 * The frame as main opens it: from the stored directory (null) or the one given.
	 */
	static PostgreSQL show(File dir) throws Exception
	{
		Gui.edt(() ->
		{
			// activate runs on the event thread, and the frame is then looked up by its title.
			if (dir == null)
			{
				PostgreSQL.activate();
			}
			else
			{
				PostgreSQL.activate(dir);
			}
			return null;
		});
		return (PostgreSQL) Gui.window("PostgreSQL Admin");
	}
	static String status(PostgreSQL pg) throws Exception
	{
		Gui.edt(() ->
		{
			// refresh runs on the event thread, and the labels are then read one per line.
			pg.refresh();
			return null;
		});
		return Gui.labels(pg);
	}
	static String user(Connection conn) throws Exception
	{
		// try (conn) closes the connection passed in, so callers can open one inline.
		try (conn)
		{
			return SQL.getString(conn, "SELECT current_user");
		}
	}
	static String installed()
	{
		// First status line once the installation under ~/lib/pgsql is found.
		return "Installation: " + HOME + "/lib/pgsql\n";
	}

	@Test
	void startShowsRunningDatabase() throws Exception
	{
		Database db = newDb("pgstart");
		Installation exe = new Installation();
		assertEquals(0, exe.start(db));
		try (Connection conn = db.connect())
		{
			// Loads the OASIS schema and one CHSC_SOFTWARE row; its DatabaseID is what the status
			// shows after Database is running.
			DBA.runDBScript(conn, str -> true, getClass().getResourceAsStream("/istad/chs/OASIS.sql"));
			try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO CHSC_SOFTWARE (DatabaseID, LIC_TO) VALUES (?, ?)"))
			{
				stmt.setString(1, "T4-DB-1");
				stmt.setString(2, "t4");
				stmt.executeUpdate();
			}
			conn.commit();
		}
		// Stores the directory so show(null) picks it up.
		exe.setDatabaseDirectory(db.getDBDirectory());
		assertEquals(installed() + "Database: " + db.getDBDirectory() + "\nDatabase is running: T4-DB-1\n", Gui.labels(show(null)));
	}

	@Test
	void refreshStatusRules() throws Exception
	{
		TestDb.delete(new File(HOME, "lib/pgsql"));
		PostgreSQL pg = Gui.edt(() -> new PostgreSQL());
		// With no installation the status is three lines, the first two a dash.
		assertEquals("-\n-\nInstallation not found.\n", status(pg));
		install();
		// Sets the frame's exe and db fields directly, stepping through each status rule without
		// the buttons.
		pg.exe = new Installation();
		assertEquals(installed() + "-\nDatabase directory not set\n", status(pg));
		File dir = new File(HOME, "pgrules");
		TestDb.delete(dir);
		pg.db = new Database(dir);
		assertEquals(installed() + dir + "\nDatabase directory not found or setup\n", status(pg));
		newDb("pgrules");
		Gui.edt(() ->
		{
			pg.setVisible(true);
			return null;
		});
		// The Refresh button path: the folder is now set up but no server runs, so the connect
		// fails.
		Gui.click(pg, "Refresh");
		Gui.waitLabel(pg, "Could not connect: database not started.");
		assertEquals(installed() + "Database: " + dir + "\nCould not connect: database not started.\n", Gui.labels(pg));
	}

	@Test
	void createDatabase() throws Exception
	{
		File dirOld = newDb("pgold").getDBDirectory();
		File dirNew = new File(HOME, "pgnew");
		TestDb.delete(dirNew);
		new Installation().setDatabaseDirectory(dirOld);
		PostgreSQL pg = show(null);
		Gui.click(pg, "Create Database");
		// Choosing Create on the warning goes on to the dialog, prefilled with the existing
		// folder.
		assertTrue(Gui.answer("Database already exists!", "Create").contains("already exists at " + dirOld + "."));
		Window w = Gui.window("Create OASIS Database");
		JTextField tf = Gui.find(w, JTextField.class, x -> true);
		assertEquals(dirOld.getPath(), Gui.edt(tf::getText));
		Gui.click(w, "Create");
		// Creating into a folder that already exists is refused.
		assertTrue(Gui.answer("Path already exists.", "OK").contains("should not be manipulated"));
		Gui.edt(() ->
		{
			tf.setText(dirNew.getPath());
			return null;
		});
		Gui.click(w, "Create");
		Gui.waitFor("Create OASIS Database to close", () -> !w.isShowing());
		assertTrue(new File(dirNew, "global/pg_control").isFile());
		Gui.waitLabel(pg, "Database: " + dirNew + "\n");
		// kept for the next start
		Gui.closeAll();
		PostgreSQL pg2 = show(null);
		Gui.waitLabel(pg2, "Database: " + dirNew + "\n");
		// The stored folder is now the new one, so the warning names it, and Cancel is chosen.
		Gui.click(pg2, "Create Database");
		assertTrue(Gui.answer("Database already exists!", "Cancel").contains("already exists at " + dirNew + "."));
	}

	@Test
	void setDatabaseDirectory() throws Exception
	{
		File dir = new File(HOME, "pgset");
		dir.mkdirs();
		PostgreSQL pg = show(null);
		Gui.click(pg, "Set Database Directory");
		JFileChooser fc = Gui.find(Gui.window("Select Database Directory"), JFileChooser.class, x -> true);
		Gui.edt(() ->
		{
			fc.setSelectedFile(dir);
			fc.approveSelection();
			return null;
		});
		Gui.waitLabel(pg, dir + "\nDatabase directory not found or setup");
		Properties props = new Properties();
		try (FileReader r = new FileReader(new File(HOME, ".oasis/oasis.properties")))
		{
			props.load(r);
		}
		// The chosen folder is saved under PostgreSQL-OASIS, and a new frame reads it back as its
		// database directory.
		assertEquals(dir.getPath(), props.getProperty("PostgreSQL-OASIS"));
		assertEquals(dir, Gui.edt(() -> new PostgreSQL()).db.getDBDirectory());
	}

	@Test
	void startStopDatabase() throws Exception
	{
		PostgreSQL pg = show(newDb("pgrun").getDBDirectory());
		Gui.waitLabel(pg, "Could not connect: database not started.");
		Gui.click(pg, "Start Database");
		// The bundled database has no OASIS tables, so a running server shows this status.
		Gui.waitLabel(pg, "Database is running - OASIS tables not found");
		Gui.click(pg, "Stop Database");
		Gui.waitLabel(pg, "Could not connect: database not started.");
	}

	@Test
	void windowsService() throws Exception
	{
		File dir = newDb("pgsvc").getDBDirectory();
		PostgreSQL pg = show(dir);
		Gui.click(pg, "Create Service");
		assertTrue(Gui.answer("Service created", "OK").contains("Service created as PostgreSQL-OASIS"));
		// The service file holds the database folder on one of its lines.
		assertTrue(Files.readAllLines(FILE_SERVICE.toPath()).contains(dir.getPath()));
		Gui.click(pg, "Start Service");
		Gui.answer("Service started", "OK");
		Gui.waitLabel(pg, "Database is running - OASIS tables not found");
		// Connects as oasis/oasis to oasis_db while the service runs.
		assertEquals("oasis", user(DriverManager.getConnection("jdbc:postgresql://localhost:5432/oasis_db", "oasis", "oasis")));
		Gui.click(pg, "Stop Service");
		Gui.answer("Service sopped", "OK");
		Gui.waitLabel(pg, "Could not connect: database not started.");
		Gui.click(pg, "Remove Service");
		assertTrue(Gui.answer("Service removed", "OK").contains("Service PostgreSQL-OASIS removed"));
		assertFalse(FILE_SERVICE.exists());
	}

	@Test
	void dump() throws Exception
	{
		Database db = newDb("pgdump");
		assertEquals(0, new Installation().start(db));
		PostgreSQL pg = show(db.getDBDirectory());
		File file = new File(HOME, "pgdump.dmp");
		file.delete();
		Gui.click(pg, "DB Dump");
		JFileChooser fc = Gui.find(Gui.window("Database Dump"), JFileChooser.class, x -> true);
		Gui.edt(() ->
		{
			fc.setSelectedFile(file);
			fc.approveSelection();
			return null;
		});
		// The watcher must exist before the joins, since the loop skips a name with no live thread
		// and the check could otherwise run before the dump ends.
		Gui.waitFor("dump watcher", () -> thread("PostgreSQL Dump Watch") != null);
		for (String str : new String[] { "PostgreSQL Dump", "PostgreSQL Dump Watch" })
		{
			Thread th = thread(str);
			if (th != null)
			{
				th.join();
			}
		}
		assertTrue(Gui.labels(pg).endsWith("Database is running - OASIS tables not found\n"));
		// pg_restore -l lists the archive; exit code 0 and a custom-format header for oasis_db
		// show the dump file is readable.
		Process proc = new ProcessBuilder(BIN + "/pg_restore", "-l", file.getPath()).redirectErrorStream(true).start();
		String str = new String(proc.getInputStream().readAllBytes());
		assertEquals(0, proc.waitFor(), str);
		assertTrue(str.contains("dbname: oasis_db") && str.contains("Format: CUSTOM"), str);
	}
	static Thread thread(String strName)
	{
		// Returns the first live thread with that name, or null.
		for (Thread th : Thread.getAllStackTraces().keySet())
		{
			if (th.getName().equals(strName))
			{
				return th;
			}
		}
		return null;
	}

	@Test
	void createStandardDatabase() throws Exception
	{
		File dir = new File(HOME, "pgstd");
		TestDb.delete(dir);
		Database db = new Database(dir);
		Installation exe = new Installation();
		// Returns 0, stores the directory, and leaves a server that accepts oasis; the restart
		// must keep that true.
		assertEquals(0, exe.processCreateStandardDatabase(db));
		assertEquals(dir, exe.getDatabaseDirectory());
		assertEquals("oasis", user(db.connect()));
		assertEquals(0, exe.restart(db));
		assertEquals("oasis", user(db.connect()));
	}

	@Test
	void updateBackupScript() throws Exception
	{
		File dir = new File(HOME, "pgbak");
		dir.mkdirs();
		Database db = new Database(dir);
		db.setHost("dbhost");
		db.setPort("6543");
		db.setUser("bkuser");
		db.setDB("bkdb");
		// Writes pg_backup.bat for 14 days of retention into a Windows backup folder.
		db.updateBackupScript(new Installation(), 14, "D:\\Backups");
		String str = Files.readString(new File(dir, "pg_backup.bat").toPath());
		// No $$ left means every placeholder in the script was filled.
		assertFalse(str.contains("$$"), str);
		// The pg_dump line uses -w, this database's host, port and user, custom format and a
		// %STAMP% file name, and ends with CRLF.
		assertTrue(str.contains("\"" + new File(HOME, "lib/pgsql/bin") + "\\pg_dump.exe\" -w -h dbhost -p 6543 -U bkuser -Fc -f \"D:\\Backups\\bkdb_%STAMP%.backup\" bkdb\r\n"), str);
		// forfiles picks this database's backups in the folder that are 14 or more days old.
		assertTrue(str.contains("forfiles /p \"D:\\Backups\" /m bkdb_*.backup /d -14 "), str);
	}
}
