/*
 * Seeds each server with the rows a summary tile reads, then starts the DBTools window from saved
 * prefs and compares each tile's label lines and name colour. The expected strings show how the
 * counts are worked out: blocked sessions, total connections, and sizes from data files. Each test
 * then refreshes the tile once more and checks that the refresh only changes the tile on the event
 * thread and leaves the same lines. The standin folder is cleared once for the class, and windows
 * are closed after each test.
 */
package ingen.oasis.dba;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ingen.oasis.dba.microsoft.SQLServerSummary;
import ingen.oasis.dba.oracle.OracleDatabaseSummary;
import ingen.oasis.dba.sybase.SybaseDatabaseSummary;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import norian.sql.RawConnect;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The summary tiles of the DBTools window for Oracle, SQL Server and Sybase, over the stand-ins.
 */
public class TilesTest
{
	/**
	 * Creates the licence table; the row inserted after it supplies the "Licensed to ... DBID:"
	 * line of a tile.
	 */
	static final String LICENCE = "CREATE TABLE CHSC_SOFTWARE (DatabaseID VARCHAR(20), LIC_TO VARCHAR(80))";

	@BeforeAll
	static void standins() throws Exception
	{
		TestDb.freshStandins();
	}

	@AfterEach
	void close() throws Exception
	{
		Gui.closeAll();
	}

	/**
	 * Runs the statements on the server, as a user's SQL tool would, and commits.
	 */
	static void seed(String strKind, String strPort, String strUser, String... astrSQL) throws Exception
	{
		// Every server kind is reached with the password "pw"; the statements run in order and are
		// committed together at the end.
		try (Connection conn = RawConnect.getInstance().tryConnect(strKind, "localhost", strPort, strUser, "pw", null);
				Statement stmt = conn.createStatement())
		{
			for (String str : astrSQL)
			{
				stmt.executeUpdate(str);
			}
			conn.commit();
		}
	}

	/**
	 * The tile's labels, and whether its name is red.
	 */
	static String tile(Container c) throws Exception
	{
		// The first JLabel of a tile is its name label; red=true in the expected strings matches
		// the tiles that report blocked connections.
		return Gui.labels(c) + "red=" + Gui.edt(() -> Gui.all(c, JLabel.class).get(0).getForeground().equals(Color.red));
	}

	/**
	 * Another refresh of a shown tile changes it on the event thread only, to the same lines.
	 */
	static void refreshesOnEventThread(JComponent c, Runnable refresh) throws Exception
	{
		String str = tile(c);
		// Records the tile from here on; the final assertion requires the recorded list to be
		// empty.
		List<String> al = Gui.offEventThread(c);
		Gui.edt(() ->
		{
			refresh.run();
			return null;
		});
		// The refresh runs on the tile's "th" thread, so joining it makes sure the second read
		// happens after the refresh has finished.
		Gui.<Thread>field(c, "th").join(Gui.TIMEOUT);
		assertEquals(str, tile(c));
		assertEquals("[]", al.toString());
	}

	@Test
	void oracleTiles() throws Exception
	{
		// 1L << 30 is 1073741824 bytes, the unit shown as GB in the tiles.
		long nGB = 1L << 30;
		// The CDB seed: sessions 10, 11 and 12 belong to APP, and 11 is blocked by 10; the data
		// files are 2 GB under CON_ID 1 and 3 GB under CON_ID 3.
		seed("Oracle Thin", "1521/tilecdb", "sys AS SYSDBA",
			"INSERT INTO V$SESSION (SID, USERNAME, SCHEMANAME, OSUSER, MACHINE, BLOCKING_SESSION) VALUES (1, 'SYS', 'SYS', 'oracle', 'db', NULL),"
				+ " (10, 'APP', 'APP', 'u', 'pc', NULL), (11, 'APP', 'APP', 'u', 'pc', 10), (12, 'APP', 'APP', 'v', 'pc', NULL)",
			"INSERT INTO CDB_DATA_FILES (TABLESPACE_NAME, FILE_NAME, BYTES, USER_BYTES, CON_ID) VALUES ('USERS', 'u.dbf', " + 2 * nGB + ", " + 2 * nGB + ", 1),"
				+ " ('OASIS', 'o.dbf', " + 3 * nGB + ", " + 3 * nGB + ", 3)");
		seed("Oracle Thin", "1521/tilepdb", "oasis", LICENCE, "INSERT INTO CHSC_SOFTWARE VALUES ('4711', 'Acme Clinic')",
			"INSERT INTO CDB_DATA_FILES (TABLESPACE_NAME, FILE_NAME, BYTES, USER_BYTES, CON_ID) VALUES ('USERS', 'u.dbf', " + nGB + ", " + nGB + ", 1),"
				+ " ('OASIS', 'o.dbf', " + 4 * nGB + ", " + 4 * nGB + ", 3)");
		// Each pref is name|kind|server|port|user|password, the same fields that seed uses.
		DBToolsTest.prefs("Cdb|Oracle Thin|localhost|1521/tilecdb|sys AS SYSDBA|pw", "Pdb|Oracle Thin|localhost|1521/tilepdb|oasis|pw");
		Window w = DBToolsTest.start();
		DBToolsTest.tiles(w, 2);
		// "Total connections: 3" counts only the APP sessions 10 to 12, not SYS session 1.
		// "Database size: 5 GB" is 2 GB plus 3 GB, so every data file row counts for the CDB.
		assertEquals("Cdb Oracle Container DB localhost:1521/tilecdb\nok.\n1 BLOCKED CONNECTIONS! Total connections: 3\nDatabase size: 5 GB\nred=true",
			tile(Gui.all(w, OracleDatabaseSummary.class).get(0)));
		// No sessions were seeded on tilepdb, so the count is 0. Of its files (1 GB under CON_ID
		// 1, 4 GB under CON_ID 3), only the 1 GB row appears in the size.
		assertEquals("Pdb Oracle Pluggable DB localhost:1521/tilepdb\nok.\nLicensed to Acme Clinic   DBID: 4711\nTotal connections: 0\nDatabase size: 1 GB\nred=false",
			tile(Gui.all(w, OracleDatabaseSummary.class).get(1)));
		OracleDatabaseSummary t = Gui.all(w, OracleDatabaseSummary.class).get(1);
		refreshesOnEventThread(t, t::refresh);
	}

	@Test
	void sqlServerTile() throws Exception
	{
		// Session 52 is blocked by 51 and session 53 by 52, so two are blocked out of three. SQL
		// Server's file size column counts 8 KB pages, so 655360 pages is 5 GB.
		seed("SQL Server", "41403", "sa", LICENCE, "INSERT INTO CHSC_SOFTWARE VALUES ('815', 'Acme Labs')",
			"INSERT INTO SP_WHO (SPID, LOGINAME, HOSTNAME, BLK, DBNAME) VALUES (51, 'app', 'ws1', 0, 'oasis'), (52, 'app', 'ws2', 51, 'oasis'), (53, 'app', 'ws3', 52, 'oasis')",
			"INSERT INTO SYS.DATABASE_FILES VALUES ('oasis', 655360)");
		DBToolsTest.prefs("Mss|SQL Server|localhost|41403|sa|pw");
		Window w = DBToolsTest.start();
		DBToolsTest.tiles(w, 1);
		// The master and mastlog lines at 0 GB are not from the seed rows; they appear in the
		// expected text next to the seeded oasis file.
		assertEquals("Mss SQL Server localhost:41403\nok.\nLicensed to Acme Labs   DBID: 815\n2 BLOCKED CONNECTIONS! Total connections: 3\n"
			+ "master   0 GB\nmastlog   0 GB\noasis   5 GB\nred=true", tile(Gui.all(w, SQLServerSummary.class).get(0)));
		SQLServerSummary t = Gui.all(w, SQLServerSummary.class).get(0);
		refreshesOnEventThread(t, t::refresh);
	}

	@Test
	void sybaseTile() throws Exception
	{
		// Connection 2 is blocked on connection 1, giving 1 blocked out of 2. The FileSize values
		// are page counts: at 4096 bytes per page, 262144, 524288 and 131072 pages give 1, 2 and
		// 0.5 GB.
		seed("Sybase", "41404", "dba", LICENCE, "INSERT INTO CHSC_SOFTWARE VALUES ('99', 'Acme Care')",
			"INSERT INTO SA_CONN_INFO (Number, Name, UserID, BlockedOn) VALUES (1, 'c1', 'DBA', 0), (2, 'c2', 'APP', 1)",
			"INSERT INTO SYSFILE VALUES (1, '/data/oasis.db', 'oasis_data', 1, 1)",
			"INSERT INTO DBSPACE_PROPERTY VALUES ('system', 'FileSize', '262144'), ('oasis_data', 'PageSize', '4096'), ('oasis_data', 'FileSize', '524288'),"
				+ " ('translog', 'FileSize', '131072')");
		DBToolsTest.prefs("Syb|Sybase|localhost|41404|dba|pw");
		Window w = DBToolsTest.start();
		DBToolsTest.tiles(w, 1);
		// The spaces without a PageSize row come out at the same 4096-byte page size as
		// oasis_data.
		assertEquals("Syb Sybase localhost:41404\nok.\nLicensed to Acme Care   DBID: 99\n1 BLOCKED CONNECTIONS! Total connections: 2\n"
			+ "system 1GB\noasis_data 2GB\ntranslog 0.5GB\nred=true", tile(Gui.all(w, SybaseDatabaseSummary.class).get(0)));
		SybaseDatabaseSummary t = Gui.all(w, SybaseDatabaseSummary.class).get(0);
		refreshesOnEventThread(t, t::refresh);
	}
}
