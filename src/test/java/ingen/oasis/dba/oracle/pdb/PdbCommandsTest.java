package ingen.oasis.dba.oracle.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ingen.oasis.dba.Gui;
import ingen.oasis.dba.TestDb;
import ingen.oasis.dba.oracle.sqlplus.SetArchiveMode;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JPanel;

import norian.sql.RawConnect;
import norian.sql.SQL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The PDB command classes against the Oracle stand-in, and SetArchiveMode through the
 * sqlplus stand-in.
 */
public class PdbCommandsTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		Gui.closeAll();
	}
	static Connection connect() throws Exception
	{
		return RawConnect.getInstance().tryConnect("OracleThin", "localhost", "1521/commands", "sys AS SYSDBA", "pw", null);
	}
	static String mode(Connection conn) throws Exception
	{
		// Gives null once oasis3 has no row, as after the unplug.
		return SQL.getString(conn, "SELECT OPEN_MODE FROM V$PDBS WHERE NAME = 'OASIS3'");
	}

	@Test
	void pdbCommands() throws Exception
	{
		File dirStandin = TestDb.freshStandins();
		File dir = new File(dirStandin, "newpdb");
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Stdout is captured with autoflush, and the finally block restores it even when an
		// assertion fails.
		System.setOut(new PrintStream(bytes, true));
		try (Connection conn = connect(); Connection connInit = connect())
		{
			new CreatePDB(conn).create("pdbadmin", "Secret1", dir.getPath());
			assertEquals("MOUNTED", mode(conn));
			assertTrue(new File(dir, "system01.dbf").isFile());
			new OpenPDB(conn).open("oasis3");
			assertEquals("READ WRITE", mode(conn));
			// InitPDB works on the second connection; afterwards the data files of OASIS3 must
			// cover exactly these three tablespaces.
			new InitPDB(connInit).init("oasis3", "Secret2");
			assertEquals("OATTACHMENTS,ODATA,SYSTEM", SQL.getString(conn, "SELECT LISTAGG(TABLESPACE_NAME, ',') WITHIN GROUP (ORDER BY TABLESPACE_NAME)"
					+ " FROM CDB_DATA_FILES f JOIN V$PDBS p ON p.CON_ID = f.CON_ID WHERE p.NAME = 'OASIS3'"));
			// A session row so showConnections has a user to list, committed before Base reads it.
			try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO V$SESSION (SID, SERIAL#, USERNAME, STATUS) VALUES (?, ?, ?, ?)"))
			{
				stmt.setInt(1, 41);
				stmt.setInt(2, 7);
				stmt.setString(3, "APPUSER");
				stmt.setString(4, "INACTIVE");
				stmt.executeUpdate();
			}
			conn.commit();
			Base base = new Base(conn);
			base.showPDBs(conn);
			base.showConnections(conn);
			base.showPDBOpenMode(conn);
			// ClosePDB's method is named open, but it brings the PDB back to MOUNTED.
			new ClosePDB(conn).open("oasis3");
			assertEquals("MOUNTED", mode(conn));
			new OpenPDB(conn).open("oasis3");
			new UnplugPDB(conn).unplug("oasis3");
			assertNull(mode(conn));
			assertTrue(new File(dirStandin, "oasis3.xml").isFile());
		}
		finally
		{
			System.setOut(out);
		}
		String str = bytes.toString();
		// The CREATE statement is echoed with the password masked, and neither password appears
		// anywhere in the output.
		assertTrue(str.contains("CREATE PLUGGABLE DATABASE oasis3 ADMIN USER pdbadmin IDENTIFIED BY ****\n") && !str.contains("Secret"), str);
		assertTrue(str.contains("PDB_NAME\tSTATUS\tLOGGING\t\n") && str.contains("\nOASIS3\tNORMAL\tLOGGING\t\n"), str);
		assertTrue(str.contains("USERNAME\tSTATUS\tSCHEMANAME\t") && str.contains("\nAPPUSER\tINACTIVE\t"), str);
		assertTrue(str.contains("NAME\tOPEN_MODE\tRESTRICTED\tOPEN_TIME\t\n") && str.contains("\nOASIS3\tREAD WRITE\tNO\t"), str);
	}

	@Test
	void setArchiveMode() throws Exception
	{
		JPanel panel = Gui.edt(() ->
		{
			JFrame frm = new JFrame("owner");
			JPanel p = new JPanel();
			frm.add(p);
			frm.pack();
			frm.setVisible(true);
			return p;
		});
		// Starts at -2 so the final wait passes only once exec has stored its result.
		AtomicInteger nRC = new AtomicInteger(-2);
		// Gui.later queues exec instead of calling it here, leaving the test thread free to follow
		// the dialog while exec runs.
		Gui.later(() -> nRC.set(new SetArchiveMode(panel).exec()));
		Window w = Gui.window("Set archivelog mode.");
		Gui.waitLabel(w, "Completed normally (rc=0)");
		// The dialog is owned by the frame that holds the panel.
		assertSame(panel.getTopLevelAncestor(), w.getOwner());
		String str = Gui.text(w);
		assertTrue(str.contains("SQL> STARTUP MOUNT;\ndone\nSQL> ALTER DATABASE ARCHIVELOG;\ndone\nSQL> ALTER DATABASE OPEN;\ndone\nSQL> ALTER SYSTEM") && str.contains("SQL> EXIT;\ndone\nRC=0\n"), str);
		Gui.click(w, "Close");
		// exec's result is awaited only after Close is pressed.
		Gui.waitFor("exec to return", () -> nRC.get() == 0);
	}
}
