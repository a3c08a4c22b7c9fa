/*
 * Exercises the Oracle CDB and PDB windows against the Oracle server in the ~/.oasis/standin
 * folder, with one service name per test so their data stays apart. Helpers seed V$SESSION and
 * other views as SYSDBA and open a window by double-clicking a summary tile. They wait on each
 * component's "th" field for background refreshes and actions, and answer the message boxes that
 * appear. The refreshing helper captures the current thread before a step and waits until a new
 * one replaces it, so a check always reads the state after the refresh that the step triggers. The
 * last three tests call path handling and input checks directly, without a server.
 */
package ingen.oasis.dba.oracle.cdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ingen.oasis.dba.Gui;
import ingen.oasis.dba.TestDb;
import ingen.oasis.dba.oracle.OracleDatabaseSummary;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import norian.sql.RawConnect;
import norian.sql.SQL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Oracle CDB window, its menus and PDB panels, and the Oracle PDB window, opened from summary
 * tiles against the Oracle stand-in (one service per test); then the rules they rest
 * on.
 */
public class OracleCDBTest
{
	/**
	 * 1L << 30 bytes, the unit the windows show as GB.
	 */
	static final long GB = 1L << 30;

	/**
	 * Unlike Runnable, run may throw checked exceptions, so steps can call the helpers directly.
	 */
	interface Step
	{
		void run() throws Exception;
	}

	@BeforeAll
	static void fresh() throws Exception
	{
		TestDb.freshStandins();
	}
	@AfterEach
	void tearDown() throws Exception
	{
		// An Auto Disconnect loop left running by a test is interrupted and awaited here, so it
		// cannot kill sessions in the next test.
		Thread th = autoDisconnectThread();
		if (th != null)
		{
			th.interrupt();
			th.join(Gui.TIMEOUT);
		}
		Gui.closeAll();
	}
	/**
	 * Runs strSQL as SYSDBA on service strSvc: with values as parameters, else as a statement.
	 */
	static void sql(String strSvc, String strSQL, Object... ao) throws Exception
	{
		try (Connection conn = RawConnect.getInstance().tryConnect("OracleThin", "localhost", "1521/" + strSvc, "sys AS SYSDBA", "pw", null))
		{
			// Without values the SQL runs as a plain statement, which is how the CREATE and ALTER
			// PLUGGABLE DATABASE commands are sent.
			if (ao.length == 0)
			{
				try (Statement stmt = conn.createStatement())
				{
					stmt.execute(strSQL);
				}
			}
			else
			{
				try (PreparedStatement stmt = conn.prepareStatement(strSQL))
				{
					for (int n = 0; n < ao.length; n++)
					{
						stmt.setObject(n + 1, ao[n]);
					}
					stmt.executeUpdate();
				}
			}
			conn.commit();
		}
	}
	static String get(String strSvc, String strQuery) throws Exception
	{
		try (Connection conn = RawConnect.getInstance().tryConnect("OracleThin", "localhost", "1521/" + strSvc, "sys AS SYSDBA", "pw", null))
		{
			return SQL.getString(conn, strQuery);
		}
	}
	static void session(String strSvc, int nSID, String strUser, String strStatus, Integer nBlocker, int nMinutesIdle) throws Exception
	{
		sql(strSvc, "INSERT INTO V$SESSION (SID, USERNAME, SCHEMANAME, STATUS, BLOCKING_SESSION, PREV_EXEC_START) VALUES (?, ?, ?, ?, ?, ?)",
				nSID, strUser, strUser, strStatus, nBlocker, new Timestamp(System.currentTimeMillis() - nMinutesIdle * 60000L));
	}
	static File folder(String strSvc)
	{
		// For example, service cdbplug maps to
		// ~/.oasis/standin/oracle_localhost_1521_cdbplug_oradata.
		return new File(System.getProperty("user.home"), ".oasis/standin/oracle_localhost_1521_" + strSvc + "_oradata").getAbsoluteFile();
	}
	/**
	 * The text names exactly these killed sessions.
	 */
	static void kills(String str, String... astrSession)
	{
		Gui.has(str, astrSession);
		// Counting the "Killed user" lines makes sure no session beyond the named ones was killed.
		assertEquals(astrSession.length, str.split("Killed user", -1).length - 1, str);
	}
	static void mouse(Component c, int nClicks)
	{
		// A MOUSE_CLICKED event at (1,1) with the given click count: 2 opens windows, 1 fires a
		// panel action.
		Gui.later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, nClicks, false)));
	}
	static Thread th(Object o)
	{
		try
		{
			// Reads the private "th" field; checked exceptions are wrapped so this can be used
			// inside waitFor conditions.
			return Gui.field(o, "th");
		}
		catch (Exception ex)
		{
			throw new IllegalStateException(ex);
		}
	}
	/**
	 * Waits for o's last background thread (refresh, action, create or plug).
	 */
	static void join(Object o) throws Exception
	{
		Thread th = th(o);
		if (th != null)
		{
			th.join(Gui.TIMEOUT);
		}
	}
	/**
	 * Runs the step, which makes the window (CDB or PDB) refresh, and waits for that refresh.
	 */
	static void refreshing(Object w, Step step) throws Exception
	{
		// The thread is captured before the step so that the wait below only ends when a newer
		// refresh thread has taken its place. Joining the old, finished one would return at once.
		Thread th = th(w);
		step.run();
		Gui.waitFor("a refresh", () -> th(w) != th);
		join(w);
	}
	static Thread autoDisconnectThread()
	{
		for (Thread th : Thread.getAllStackTraces().keySet())
		{
			// Finds the loop thread by a stack frame in AutoDisconnectInactive.run; null when no
			// such thread exists.
			if (Arrays.toString(th.getStackTrace()).contains("AutoDisconnectInactive.run"))
			{
				return th;
			}
		}
		return null;
	}
	/**
	 * Shows the summary tile of a connection and double-clicks it once its refresh ended.
	 */
	static void openFromTile(String strSvc, String strUser) throws Exception
	{
		OracleDatabaseSummary tile = Gui.edt(() ->
		{
			// The tile is built and shown on the event thread in its own frame. It is named
			// "Tile", which becomes the prefix of the window titles looked up later.
			OracleDatabaseSummary t = new OracleDatabaseSummary("Tile", "localhost", "1521/" + strSvc, strUser, "pw");
			JFrame frm = new JFrame("tiles");
			frm.add(t);
			frm.pack();
			frm.setVisible(true);
			return t;
		});
		// Waits for the tile's first refresh, so the double click acts on a loaded tile.
		join(tile);
		mouse(tile, 2);
	}
	static OracleCDB cdb(String strSvc) throws Exception
	{
		openFromTile(strSvc, "sys AS SYSDBA");
		// A SYSDBA tile opens the Container DB window, and its title joins the tile name, the
		// window kind and host:port/service.
		OracleCDB cdb = (OracleCDB) Gui.window("Tile Oracle Container DB localhost:1521/" + strSvc);
		join(cdb);
		return cdb;
	}
	static PDBSummary pdb(OracleCDB cdb, String strPDB) throws Exception
	{
		return Gui.find(cdb, PDBSummary.class, p -> p.getPDBName().equals(strPDB));
	}
	/**
	 * Clicks a PDB panel's action, answers "Do it" and the result; returns both texts once the
	 * refresh after it ended.
	 */
	static String act(OracleCDB cdb, String strPDB, String strAction) throws Exception
	{
		PDBSummary pdb = pdb(cdb, strPDB);
		StringBuilder sb = new StringBuilder();
		refreshing(cdb, () ->
		{
			mouse(Gui.find(pdb, JLabel.class, l -> strAction.equals(l.getText())), 1);
			// The first answer confirms the action and the second closes the result box. The PDB
			// panel's thread is then joined inside the step, so the CDB refresh that follows is
			// the one awaited.
			sb.append(Gui.answer("Alter PDB?", "Do it")).append(Gui.answer("Action ", "OK"));
			join(pdb);
		});
		return sb.toString();
	}
	/**
	 * Clicks a CDB menu item that shows a message and then refreshes.
	 */
	static String menu(OracleCDB cdb, String strItem, String strTitle) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		refreshing(cdb, () ->
		{
			Gui.click(cdb, strItem);
			sb.append(Gui.answer(strTitle, "OK"));
		});
		return sb.toString();
	}

	/**
	 * The CDB window from a SYSDBA tile's double click; Refresh and Close.
	 */
	@Test
	void cdbWindow() throws Exception
	{
		String strSvc = "cdbwindow";
		session(strSvc, 61, "C##APP", "ACTIVE", null, 0);
		// Session 62 is blocked by 61, which gives the "1 BLOCKED CONNECTIONS!" line.
		session(strSvc, 62, "C##APP", "ACTIVE", 61, 0);
		// A 10 GB limit with 2.5 GB used gives "2 GB of 10 GB (25%)": 2.5 of 10 is 25%, and the GB
		// figure drops the half.
		sql(strSvc, "INSERT INTO V$RECOVERY_FILE_DEST (NAME, SPACE_LIMIT, SPACE_USED, SPACE_RECLAIMABLE, NUMBER_OF_FILES) VALUES (?, ?, ?, ?, ?)",
				"/fra", 10 * GB, 5 * GB / 2, GB, 7);
		sql(strSvc, "INSERT INTO V$BACKUP_FILES VALUES (?)", Timestamp.valueOf("2024-05-01 10:00:00"));
		// USER_BYTES of 3 GB out of 5 GB BYTES gives the "60%" in the USERS line.
		sql(strSvc, "INSERT INTO CDB_DATA_FILES (TABLESPACE_NAME, FILE_NAME, BYTES, USER_BYTES) VALUES (?, ?, ?, ?)", "USERS", "/u/users01.dbf", 5 * GB, 3 * GB);
		sql(strSvc, "CREATE PLUGGABLE DATABASE PMOUNTED ADMIN USER PMOUNTED IDENTIFIED BY pw");
		OracleCDB cdb = cdb(strSvc);
		String str = Gui.labels(cdb);
		Gui.has(str, "CDB Folder: " + folder(strSvc) + "\n", "\n1 BLOCKED CONNECTIONS! Total connections: 2\n", "Backups - ARCHIVELOG NOT active: NOARCHIVELOG",
				"Recovery Area: /fra", "Useage: 2 GB of 10 GB (25%)", "Reclaimable: 1 GB", "Last backup: 2024-05-01 10:00",
				"Table Spaces - Database size: 5 GB", "USERS   5 GB and 60% no auto extend", "Pluggable Database: PMOUNTED", "\nMOUNTED\n", "\nok.\n");
		// The seed PDB is never listed as a pluggable database panel.
		assertFalse(str.contains("PDB$SEED"), str);
		sql(strSvc, "UPDATE V$DATABASE SET LOG_MODE = 'ARCHIVELOG'");
		// no recovery area limit set
		sql(strSvc, "UPDATE V$RECOVERY_FILE_DEST SET SPACE_LIMIT = 0");
		refreshing(cdb, () -> Gui.click(cdb, "Refresh"));
		// After the change the window reports ARCHIVELOG as active, and the zero limit shows as 0
		// GB and 0%.
		Gui.has(Gui.labels(cdb), "Backups - ARCHIVELOG mode active", "Useage: 2 GB of 0 GB (0%)", "\nok.\n");
		Gui.click(cdb, "Close");
		Gui.waitFor("closing the CDB window", () -> !cdb.isShowing());
	}

	/**
	 * The CDB menu: Open Database, and the sqlplus and rman stand-ins' output.
	 */
	@Test
	void cdbMenu() throws Exception
	{
		OracleCDB cdb = cdb("cdbmenu");
		Gui.click(cdb, "Open Database");
		Gui.has(Gui.answer("Open Database", "OK"), "Database now open for queries");
		Gui.click(cdb, "Shutdown Database");
		// Gui.exec reads the output window with the given title, showing the tool that was run and
		// the commands it was given.
		Gui.has(Gui.exec("SHUTTING DOWN ORACLE DATABASE!"), "CMD: sqlplus", "SQL> SHUTDOWN IMMEDIATE;\ndone\nSQL> EXIT;");
		Gui.click(cdb, "Startup Database");
		Gui.has(Gui.exec("Startup ORACLE Database"), "SQL> STARTUP MOUNT;", "SQL> ALTER PLUGGABLE DATABASE ALL OPEN READ WRITE;");
		Gui.click(cdb, "Full Database Backup");
		Gui.has(Gui.exec("FULL Database Backup"), "CMD: rman", "RMAN> BACKUP DATABASE PLUS ARCHIVELOG;");
		Gui.click(cdb, "Archive Log Backup");
		Gui.has(Gui.exec("Backup Archive Log"), "RMAN> BACKUP ARCHIVELOG ALL;");
	}

	/**
	 * New PDB: each step listed, and the open PDB with its two tablespaces after the refresh.
	 */
	@Test
	void newPDB() throws Exception
	{
		OracleCDB cdb = cdb("cdbnewpdb");
		Gui.click(cdb, "New PDB");
		Window w = Gui.window("Create New PDB");
		// Fields are filled by the text of their labels.
		Gui.fill(w, "New PDB Name: ", "TEST2");
		Gui.fill(w, "Password: ", "Secret2");
		Gui.click(w, "Create");
		Gui.waitLabel(w, "PDB TEST2 created and ready for OASIS table creation.");
		join(w);
		Gui.has(Gui.labels(w), "Starting create ... \nOpening database ...\nChanging user permissions ...\nCreating tablespace for data ...\n"
				+ "Creating tablespace for attachments ...\nPDB TEST2");
		refreshing(cdb, () -> Gui.click(w, "Close"));
		Gui.has(Gui.labels(pdb(cdb, "TEST2")), "\nREAD WRITE\n", "\nODATA ", "\nOATTACHMENTS ");
		// The attachments tablespace's data file is created in a folder named after the PDB,
		// inside the CDB folder.
		assertTrue(new File(folder("cdbnewpdb"), "TEST2/TEST2_oattachments.dbf").isFile());
	}

	/**
	 * Plug in PDB, with the PDB panel's Unplug writing the manifest the plug reads.
	 */
	@Test
	void unplugAndPlugInPDB() throws Exception
	{
		sql("cdbplug", "CREATE PLUGGABLE DATABASE PPLUG ADMIN USER PPLUG IDENTIFIED BY pw");
		OracleCDB cdb = cdb("cdbplug");
		Gui.has(act(cdb, "PPLUG", "Unplug PDB"), "About to 'Unplug PDB PPLUG for users'", "Unplugged PDB PPLUG.");
		assertFalse(Gui.labels(cdb).contains("Pluggable Database: PPLUG"));
		// The manifest is written at PPLUG/PPLUG.xml inside the CDB folder, and Plug in PDB then
		// reads it by the PDB name alone.
		assertTrue(new File(folder("cdbplug"), "PPLUG/PPLUG.xml").isFile());
		Gui.click(cdb, "Plug in PDB");
		Window w = Gui.window("Plug in positioned PDB");
		Gui.fill(w, "Unplugged PDB Name: ", "PPLUG");
		Gui.click(w, "Create");
		Gui.waitLabel(w, "PDB PPLUG plugged in and ready for for use.");
		join(w);
		Gui.has(Gui.labels(w), "Plugging in PDB ... \nOpening database ...\n");
		refreshing(cdb, () -> Gui.click(w, "Close"));
		Gui.has(Gui.labels(pdb(cdb, "PPLUG")), "\nREAD WRITE\n");
	}

	/**
	 * The PDB menu's disconnects: each message names exactly the sessions it disconnected; one
	 * Auto pass, then closing the window ends it.
	 */
	@Test
	void cdbDisconnectMenus() throws Exception
	{
		String strSvc = "cdbdisconnect";
		sql(strSvc, "CREATE PLUGGABLE DATABASE D1 ADMIN USER A IDENTIFIED BY pw");
		sql(strSvc, "CREATE PLUGGABLE DATABASE D2 ADMIN USER A IDENTIFIED BY pw");
		// Sessions 31 and 41 are INACTIVE for 60 minutes, 32 is ACTIVE, and 42 has been idle for
		// only 1 minute. Session 50 belongs to the common user C##ROOT.
		session(strSvc, 31, "D1", "INACTIVE", null, 60);
		session(strSvc, 32, "D1", "ACTIVE", null, 60);
		session(strSvc, 41, "D2", "INACTIVE", null, 60);
		session(strSvc, 42, "D2", "INACTIVE", null, 1);
		session(strSvc, 50, "C##ROOT", "INACTIVE", null, 60);
		OracleCDB cdb = cdb(strSvc);
		// Disconnect Inactive kills only 31 and 41: session 42 is under the ten-minute line, and
		// 50 is not in a PDB.
		kills(menu(cdb, "Disconnect Inactive", "Disconnected ina"), "Killed user D1 session 31,1", "Killed user D2 session 41,1");
		kills(menu(cdb, "DISCONNECT ALL", "Disconnected all"), "Killed user D1 session 32,1", "Killed user D2 session 42,1");
		// The one connection left is C##ROOT session 50, which neither menu item touches.
		Gui.has(Gui.labels(cdb), "\nTotal connections: 1\n");
		session(strSvc, 33, "D1", "INACTIVE", null, 60);
		session(strSvc, 34, "D1", "ACTIVE", null, 60);
		refreshing(cdb, () -> Gui.click(cdb, "Refresh"));
		// The menu item is read now so its text and enabled state can be checked while the loop
		// runs and after it ends.
		JMenuItem mi = Gui.field(cdb, "miAutoDisconnectInactive");
		Gui.click(cdb, "Auto Disconnect Inactive");
		Gui.waitFor("the auto disconnect thread", () -> autoDisconnectThread() != null);
		Thread th = autoDisconnectThread();
		// the pass is over when the loop itself sleeps (H2 may sleep inside a pass)
		Gui.waitFor("a pass, then the sleep", () -> Arrays.stream(th.getStackTrace()).filter(f -> !f.getClassName().equals("java.lang.Thread"))
				.findFirst().map(f -> f.getClassName().endsWith("AutoDisconnectInactive")).orElse(false));
		assertEquals("ACTIVE: Auto Disconnect Inactive", mi.getText());
		assertFalse(mi.isEnabled());
		// One pass removed inactive session 33 and left active session 34.
		assertEquals("34", get(strSvc, "SELECT LISTAGG(SID, ',') FROM V$SESSION WHERE USERNAME = 'D1'"));
		// closing the window ends the loop
		Gui.click(cdb, "Close");
		th.join(Gui.TIMEOUT);
		assertFalse(th.isAlive());
		join(cdb);
		// Once the loop has ended, the item gets back its plain text and is enabled again.
		assertEquals("Auto Disconnect Inactive", mi.getText());
		assertTrue(mi.isEnabled());
	}

	/**
	 * The PDB panel's actions (Unplug: with Plug in PDB): each action as the next refresh shows it.
	 */
	@Test
	void pdbActions() throws Exception
	{
		String strSvc = "cdbactions";
		sql(strSvc, "CREATE PLUGGABLE DATABASE ACT ADMIN USER A IDENTIFIED BY pw");
		sql(strSvc, "ALTER PLUGGABLE DATABASE ACT OPEN READ WRITE");
		sql(strSvc, "CREATE PLUGGABLE DATABASE GONE ADMIN USER A IDENTIFIED BY pw");
		session(strSvc, 21, "ACT", "ACTIVE", null, 60);
		// Session 22 is blocked by 21. Session 23 is inactive for 60 minutes, and 24 is active and
		// fresh.
		session(strSvc, 22, "ACT", "ACTIVE", 21, 0);
		session(strSvc, 23, "ACT", "INACTIVE", null, 60);
		session(strSvc, 24, "ACT", "ACTIVE", null, 0);
		OracleCDB cdb = cdb(strSvc);
		// One blocked session among four; each action below lowers the total: killing 21 gives 3,
		// killing 23 gives 2, and killing 22 and 24 gives 0.
		Gui.has(Gui.labels(pdb(cdb, "ACT")), "Connections - 1 BLOCKED CONNECTIONS! Total connections: 4");
		kills(act(cdb, "ACT", "Disconnect Blockers"), "Killed user ACT session 21,1");
		Gui.has(Gui.labels(pdb(cdb, "ACT")), "Connections - Total connections: 3");
		kills(act(cdb, "ACT", "Disconnect Inactive"), "Killed user ACT session 23,1");
		Gui.has(Gui.labels(pdb(cdb, "ACT")), "Connections - Total connections: 2");
		String str = act(cdb, "ACT", "Disconnect ALL");
		Gui.has(str, "About to 'Disconnect all sessions in PDB ACT'");
		kills(str, "Killed user ACT session 22,1", "Killed user ACT session 24,1");
		Gui.has(Gui.labels(pdb(cdb, "ACT")), "Connections - Total connections: 0\n", "\nREAD WRITE\n");
		Gui.has(act(cdb, "ACT", "Close PDB"), "CLOSED PDB ACT users are OFFLINE!");
		Gui.has(Gui.labels(pdb(cdb, "ACT")), "\nMOUNTED\n");
		Gui.has(act(cdb, "ACT", "Open PDB"), "OPened PDB ACT for users.");
		Gui.has(Gui.labels(pdb(cdb, "ACT")), "\nREAD WRITE\n");
		// GONE's system data file exists before the drop, and the test checks that the drop
		// deletes it.
		File file = new File(folder(strSvc), "GONE/system01.dbf");
		assertTrue(file.isFile());
		Gui.has(act(cdb, "GONE", "Drop (delete) PDB"), "Dropped PDB GONE.");
		assertFalse(Gui.labels(cdb).contains("Pluggable Database: GONE"));
		assertFalse(file.exists());
	}

	/**
	 * A PDB title's double click: the Connect dialog prefilled for the PDB's service, keeping the
	 * CDB's domain.
	 */
	@Test
	void pdbTitleOpensConnect() throws Exception
	{
		sql("cdbtitle.corp.example", "CREATE PLUGGABLE DATABASE PTITLE ADMIN USER A IDENTIFIED BY pw");
		OracleCDB cdb = cdb("cdbtitle.corp.example");
		mouse(Gui.find(pdb(cdb, "PTITLE"), JLabel.class, l -> "Pluggable Database: PTITLE".equals(l.getText())), 2);
		Window w = Gui.window("Connect to Instance");
		// The fields read: server, port/service with the CDB service's domain suffix appended to
		// the PDB name, the PDB name as user, and an empty password.
		assertEquals("localhost\n1521/PTITLE.corp.example\nPTITLE\n\n", Gui.text(w));
		assertEquals("Oracle Thin", Gui.find(w, JComboBox.class, c -> true).getSelectedItem());
		Gui.click(w, "Cancel");
		Gui.waitFor("closing Connect", () -> !w.isShowing());
	}

	/**
	 * The Oracle PDB window: its menus act on PDB oasis2 of the window's server.
	 */
	@Test
	void pdbWindow() throws Exception
	{
		String strSvc = "pdbwindow";
		// Lists, in name order, the tablespaces whose data files belong to PDB OASIS2, matched
		// through CON_ID.
		String strFiles = "SELECT LISTAGG(TABLESPACE_NAME, ',') WITHIN GROUP (ORDER BY TABLESPACE_NAME) FROM CDB_DATA_FILES f JOIN V$PDBS p ON p.CON_ID = f.CON_ID WHERE p.NAME = 'OASIS2'";
		sql(strSvc, "CREATE PLUGGABLE DATABASE oasis2 ADMIN USER oasis2 IDENTIFIED BY oasis");
		// The licence row is created on the service itself and shows up in the PDB window's
		// licence line.
		sql(strSvc, "CREATE TABLE CHSC_SOFTWARE (DatabaseID VARCHAR(20), LIC_TO VARCHAR(80))");
		sql(strSvc, "INSERT INTO CHSC_SOFTWARE VALUES (?, ?)", "DB13", "Test Clinic");
		session(strSvc, 71, "OASIS2", "ACTIVE", null, 0);
		openFromTile(strSvc, "oasis2");
		Window w = Gui.window("Tile Oracle Pluggable DB localhost:1521/" + strSvc);
		join(w);
		Gui.has(Gui.labels(w), "Licensed to Test Clinic   DBID: DB13", "Connections - Total connections: 1", "Table Spaces - Database size: 0 GB", "\nok.\n");
		// Records the window from here on; the list must stay empty through the refresh that
		// follows.
		List<String> al = Gui.offEventThread(w);
		refreshing(w, () -> Gui.click(w, "Refresh"));
		Gui.has(Gui.labels(w), "Licensed to Test Clinic   DBID: DB13", "\nok.\n");
		assertEquals("[]", al.toString());
		Gui.click(w, "Open Database");
		Gui.has(Gui.answer("Open Database", "OK"), "Database now open for queries");
		Gui.click(w, "Open DB");
		// The menu actions run on the event thread and show nothing on success.
		Gui.edt(() -> null);
		assertEquals("READ WRITE", get(strSvc, "SELECT OPEN_MODE FROM V$PDBS WHERE NAME = 'OASIS2'"));
		Gui.click(w, "Init OASIS DB");
		Gui.edt(() -> null);
		assertEquals("OATTACHMENTS,ODATA,SYSTEM", get(strSvc, strFiles));
		Gui.click(w, "Unplug");
		Gui.edt(() -> null);
		// After the unplug, OASIS2 has no V$PDBS row, so the query returns null.
		assertNull(get(strSvc, "SELECT OPEN_MODE FROM V$PDBS WHERE NAME = 'OASIS2'"));
		// This manifest lands beside the CDB folder as oasis2.xml, not in a PDB subfolder.
		assertTrue(new File(folder(strSvc).getParentFile(), "oasis2.xml").isFile());
		Gui.click(w, "Close");
		Gui.waitFor("closing the PDB window", () -> !w.isShowing());
	}

	/**
	 * The CDB folder, delimiter and Oracle file system flag from the root's SYSTEM data file.
	 */
	@Test
	void cdbPathSplit() throws Exception
	{
		OracleCDB cdb = Gui.edt(() -> new OracleCDB(null));
		// Each case gives the SYSTEM file path, then the expected folder and delimiter. The base
		// is the path up to the last delimiter. The Windows path uses a backslash, and the +DATA
		// path uses a slash and is the only one flagged as the Oracle file system.
		String[][] aastr = { { "/u01/oradata/CDB1/system01.dbf", "/u01/oradata/CDB1", "/" },
				{ "C:\\app\\oradata\\ORCL\\SYSTEM01.DBF", "C:\\app\\oradata\\ORCL", "\\" }, { "+DATA/ORCL/DATAFILE/system.257", "+DATA/ORCL/DATAFILE", "/" } };
		for (String[] astr : aastr)
		{
			Gui.edt(() ->
			{
				cdb.setCDBSystemPath(astr[0]);
				return null;
			});
			assertEquals(astr[1], cdb.getCDBFileBase());
			assertEquals(astr[2].charAt(0), cdb.getPathDelimeter());
			assertEquals(astr[0].startsWith("+DATA"), cdb.isOracleFS());
		}
		// For a name with no '/' in it, dropFileName gives null.
		assertNull(cdb.dropFileName("system01.dbf", '/'));
	}

	/**
	 * New PDB refuses a blank or non-alphanumeric name and a blank or double-quoted password; Plug
	 * in PDB refuses the name too. Neither starts its thread.
	 */
	@Test
	void pdbNameAndPasswordChecks() throws Exception
	{
		CreatePDB dlg = Gui.edt(() -> new CreatePDB(null));
		// Each case gives a name, a password and the message expected. A hyphen counts as a bad
		// name just like a blank one, and a double quote in the password gets its own message.
		String[][] aastr = { { " ", "pw", "Must specify PDB name" }, { "A-1", "pw", "Must specify PDB name" },
				{ "TEST", "a\"b", "Invalid password" }, { "TEST", " ", "Must specify password" } };
		for (String[] astr : aastr)
		{
			Gui.fill(dlg, "New PDB Name: ", astr[0]);
			Gui.fill(dlg, "Password: ", astr[1]);
			// startCreate is posted to the event thread so the test thread stays free to answer
			// the message box it shows.
			Gui.later(dlg::startCreate);
			Gui.answer(astr[2], "OK");
		}
		// None of the four refused inputs set the th field, so no create thread was started.
		assertNull(th(dlg));
		PlugPDB plug = Gui.edt(() -> new PlugPDB(null));
		Gui.fill(plug, "Unplugged PDB Name: ", "A-1");
		Gui.later(plug::startCreate);
		Gui.answer("Must specify PDB name", "OK");
		assertNull(th(plug));
	}
}
