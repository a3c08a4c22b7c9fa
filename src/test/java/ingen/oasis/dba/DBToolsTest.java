/*
 * End-to-end tests of the DBTools main window, whose preferences live in an encrypted ControlFile
 * under the tests' home. prefs deletes and rewrites that file with numbered SelectConnection keys.
 * start runs DBTools.main and waits for its window, and tiles polls the labels until each
 * connection's tile reports ok. or an error. Other tests drive the Connection Manager table
 * through its real cell editors, the Manage Instance dialogs against a fresh PostgreSQL database,
 * and the command output window. Setting Preferences.one to null makes the next getInstance read
 * the file again, which is how saved and cancelled edits are checked.
 */
package ingen.oasis.dba;

import static ingen.oasis.dba.SelectConnection_model.COLS;
import static ingen.oasis.dba.SelectConnection_model.COL_Default;
import static ingen.oasis.dba.SelectConnection_model.COL_Kind;
import static ingen.oasis.dba.SelectConnection_model.COL_Name;
import static ingen.oasis.dba.SelectConnection_model.COL_Password;
import static ingen.oasis.dba.SelectConnection_model.COL_Port;
import static ingen.oasis.dba.SelectConnection_model.COL_Server;
import static ingen.oasis.dba.SelectConnection_model.COL_User;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ingen.oasis.dba.oracle.OracleDatabaseSummary;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import norian.io.ControlFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DBTools main window: start, Refresh, the single DBKind settings and the Connection Manager.
 */
public class DBToolsTest
{
	static final String TITLE = "OASIS Oracle Database Manager";
	/**
	 * Prefix of the connection keys: connection n has Name.n, Kind.n and so on, and one Count key
	 * covers them all.
	 */
	static final String KEY = "istad.sql.SelectConnection.";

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
	 * Fresh encrypted preferences holding the connections "Name|Kind|Server|Port|User|Pass".
	 */
	static ControlFile prefs(String... astr) throws Exception
	{
		// the tests' home folder, which a user's home always is
		new File(System.getProperty("user.home")).mkdirs();
		// Removes earlier preferences, so each test starts from only what it puts in.
		new File(System.getProperty("user.home"), ".oasis/preferences.ocf").delete();
		// Drops the cached instance so that getInstance reads the emptied file.
		Preferences.one = null;
		ControlFile cf = Preferences.getInstance().getControlFile();
		for (int n = 0; n < astr.length; n++)
		{
			put(cf, n, astr[n]);
		}
		cf.save();
		return cf;
	}

	static void put(ControlFile cf, int n, String str)
	{
		// The string must have six parts in aKey order, or a[i] fails.
		String[] a = str.split("\\|");
		String[] aKey = { "Name", "Kind", "Server", "Port", "User", "Pass" };
		for (int i = 0; i < aKey.length; i++)
		{
			cf.set(KEY + aKey[i] + "." + n, a[i]);
		}
		// Count becomes n + 1, so entries must be put in index order. For example, put with n = 2
		// sets Count to 3.
		cf.set(KEY + "Count", n + 1);
	}

	/**
	 * Starts DBTools through its main.
	 */
	static Window start() throws Exception
	{
		DBTools.main(new String[0]);
		return Gui.window(TITLE);
	}

	/**
	 * Waits until n tiles show "ok." or "ERROR:"; fails on an error.
	 */
	static String tiles(Window w, int n) throws Exception
	{
		Gui.waitFor(n + " tiles loaded", () ->
		{
			try
			{
				// Counts the label lines that are exactly ok. or start with ERROR:. An exception
				// thrown while windows change counts as not yet done.
				return Gui.labels(w).lines().filter(s -> s.equals("ok.") || s.startsWith("ERROR:")).count() == n;
			}
			catch (Exception ex)
			{
				return false;
			}
		});
		String str = Gui.labels(w);
		// Error tiles still count toward n, so the wait ends, and the test then fails here with
		// every label shown.
		assertFalse(str.contains("ERROR:"), str);
		return str;
	}

	@Test
	void startListsTilesAndRefreshRebuilds() throws Exception
	{
		ControlFile cf = prefs("Cdb|Oracle Thin|localhost|1521/start|sys AS SYSDBA|pw", "Mss|SQL Server|localhost|41401|sa|pw");
		Window w = start();
		String str = tiles(w, 2);
		assertTrue(str.contains("Cdb Oracle Container DB localhost:1521/start\n"), str);
		assertTrue(str.contains("Mss SQL Server localhost:41401\n"), str);
		// The Release line must carry the oasis-dba version read from pom.xml.
		Matcher m = Pattern.compile("<artifactId>oasis-dba</artifactId>\\s*<version>([^<]+)<").matcher(Files.readString(Path.of("pom.xml")));
		assertTrue(m.find());
		assertTrue(str.contains("\nRelease: " + m.group(1) + "\n"), str);

		// A third connection at index 2 raises Count to 3, and Refresh must add its tile.
		put(cf, 2, "Syb|Sybase|localhost|41402|dba|sql");
		cf.save();
		JMenuItem mi = Gui.find(w, JMenuItem.class, x -> "Refresh".equals(x.getText()));
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), mi.getAccelerator());
		Gui.click(w, "Refresh");
		str = tiles(w, 3);
		assertTrue(str.contains("Syb Sybase localhost:41402\n"), str);
		// There is still only one OracleDatabaseSummary after Refresh, so the rebuild replaced the
		// old tiles instead of adding to them.
		assertEquals(1, Gui.all(w, OracleDatabaseSummary.class).size());

		// Count 0 leaves the numbered keys in place but lists no connection.
		cf.set(KEY + "Count", 0);
		cf.save();
		Gui.click(w, "Refresh");
		javax.swing.JPanel pnl = Gui.field(w, "pnlContent");
		// isValid checks that the panel was laid out again after being emptied, not just emptied.
		Gui.waitFor("the emptied list laid out", () -> pnl.getComponentCount() == 0 && pnl.isValid());
	}

	@Test
	void singleDBKindSettings() throws Exception
	{
		ControlFile cf = prefs();
		// The single-connection keys. prefs() with no arguments leaves Count unset.
		cf.set("DBKind", "OracleThin");
		cf.set("DBServer", "localhost");
		cf.set("DBPort", "1521/kind");
		cf.set("DBUser", "sys AS SYSDBA");
		cf.save();
		Window w = start();
		assertTrue(tiles(w, 1).contains("localhost Oracle Container DB localhost:1521/kind\n"));
		assertEquals(1, Gui.all(w, OracleDatabaseSummary.class).size());

		// An Informix kind gives the message label and no Oracle tile.
		cf.set("DBKind", "Informix");
		cf.save();
		Gui.click(w, "Refresh");
		Gui.waitLabel(w, "No database connection information: Informix");
		assertEquals(0, Gui.all(w, OracleDatabaseSummary.class).size());
	}

	/**
	 * Edits one cell through the table's own editor.
	 */
	static void edit(JTable t, int nRow, int nCol, Object o)
	{
		// Opens the real editor, so the value reaches the model through it as a user's edit would.
		t.editCellAt(nRow, nCol);
		Component c = t.getEditorComponent();
		if (c instanceof JCheckBox)
		{
			((JCheckBox) c).setSelected((Boolean) o);
		}
		else if (c instanceof JComboBox)
		{
			((JComboBox<?>) c).setSelectedItem(o);
		}
		else
		{
			((JTextField) c).setText((String) o);
		}
		// Editing may already have ended after a selection, so stopCellEditing is called only
		// while editing remains.
		if (t.isEditing())
		{
			t.getCellEditor().stopCellEditing();
		}
	}

	static JTable manager(Window w) throws Exception
	{
		Gui.click(w, "Connection Manager");
		return Gui.find(Gui.window("Connection Manager"), JTable.class, x -> true);
	}

	static String rows(JTable t) throws Exception
	{
		return Gui.edt(() ->
		{
			StringBuilder sb = new StringBuilder();
			for (int r = 0; r < t.getRowCount(); r++)
			{
				for (int c = 0; c < t.getColumnCount(); c++)
				{
					// Reads the model rather than the renderer, so the password shows as stored.
					// The line ends after column COLS - 1.
					sb.append(t.getModel().getValueAt(r, c)).append(c < COLS - 1 ? "|" : "\n");
				}
			}
			return sb.toString();
		});
	}

	static void press(String strButton) throws Exception
	{
		Gui.click(Gui.window("Connection Manager"), strButton);
		Gui.waitFor("closing", () -> !Gui.isShowing("Connection Manager"));
	}

	@Test
	void connectionManagerSavesEncryptedAndCancelDrops() throws Exception
	{
		ControlFile cf = prefs("Alpha|PostgreSQL|pghost|5432/oasis_db|oasis|pw-a");
		// Alpha is the default before the edits.
		cf.set(KEY + "Default.0", true);
		cf.save();
		Window w = start();
		JTable t = manager(w);
		Window dlg = Gui.window("Connection Manager");
		// Two Adds create rows 1 and 2.
		Gui.click(dlg, "Add");
		Gui.click(dlg, "Add");
		Object[] aKinds = Gui.edt(() ->
		{
			// Makes Beta the default. The expected rows show Alpha turned false, so only one row
			// keeps the default.
			edit(t, 1, COL_Default, true);
			edit(t, 1, COL_Name, "Beta");
			// Opens the Kind editor once, only to read its list of kinds.
			t.editCellAt(1, COL_Kind);
			JComboBox<?> cmb = (JComboBox<?>) t.getEditorComponent();
			Object[] a = new Object[cmb.getItemCount()];
			for (int n = 0; n < a.length; n++)
			{
				a[n] = cmb.getItemAt(n);
			}
			edit(t, 1, COL_Kind, "Oracle Thin");
			edit(t, 1, COL_Server, "dbhost");
			edit(t, 1, COL_Port, "1521/orcl");
			edit(t, 1, COL_User, "sys AS SYSDBA");
			edit(t, 1, COL_Password, "s3cret-pw");
			edit(t, 2, COL_Name, "Gamma");
			// Selects Gamma for Remove.
			t.setRowSelectionInterval(2, 2);
			return a;
		});
		assertEquals("[Sybase, Oracle Thin, SQL Server, PostgreSQL]", java.util.Arrays.toString(aKinds));
		Gui.click(dlg, "Remove");
		Gui.edt(() ->
		{
			// After the removal, row 1 is Beta, and Up moves it above Alpha.
			t.setRowSelectionInterval(1, 1);
			return null;
		});
		Gui.click(dlg, "Up");
		String strRows = "true|Beta|Oracle Thin|dbhost|1521/orcl|sys AS SYSDBA|s3cret-pw\nfalse|Alpha|PostgreSQL|pghost|5432/oasis_db|oasis|pw-a\n";
		// Up is only queued by click, so the new order is polled for.
		Gui.waitFor("rows moved", () ->
		{
			try
			{
				return rows(t).equals(strRows);
			}
			catch (Exception ex)
			{
				return false;
			}
		});
		press("Ok");

		// Read as ISO-8859-1 so every byte maps to a char. No name, password or key prefix may
		// appear in plain text.
		String strFile = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".oasis/preferences.ocf").toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(strFile.contains("Beta") || strFile.contains("s3cret-pw") || strFile.contains("SelectConnection"));

		// Forces the next manager to read the saved file again.
		Preferences.one = null;
		JTable t2 = manager(w);
		assertEquals(strRows, rows(t2));
		// The password column renders one bullet per character: nine for s3cret-pw.
		assertEquals("\u2022".repeat(9), Gui.edt(() -> ((JLabel) t2.prepareRenderer(t2.getCellRenderer(0, COL_Password), 0, COL_Password)).getText()));
		Gui.edt(() ->
		{
			edit(t2, 0, COL_Name, "Changed");
			return null;
		});
		// Cancel must drop the rename, so after a fresh read the rows are as saved.
		press("Cancel");
		Preferences.one = null;
		assertEquals(strRows, rows(manager(w)));
		press("Cancel");
	}

	static String area(Window w, String strName) throws Exception
	{
		// Text areas are found by component name.
		javax.swing.JTextArea ta = Gui.find(w, javax.swing.JTextArea.class, x -> strName.equals(x.getName()));
		return Gui.edt(() -> ta.getText());
	}

	/**
	 * Types strSQL into the dialog's taSQL, presses Run and waits for taResult to start with
	 * strResult.
	 */
	static void run(Window w, String strSQL, String strResult) throws Exception
	{
		javax.swing.JTextArea ta = Gui.find(w, javax.swing.JTextArea.class, x -> "taSQL".equals(x.getName()));
		Gui.edt(() ->
		{
			ta.setText(strSQL);
			return null;
		});
		Gui.click(w, "Run");
		Gui.waitFor(strResult, () ->
		{
			try
			{
				return area(w, "taResult").startsWith(strResult);
			}
			catch (Exception ex)
			{
				return false;
			}
		});
	}

	static void closeDialog(String strTitle) throws Exception
	{
		Gui.click(Gui.window(strTitle), "Close");
		Gui.waitFor("closing " + strTitle, () -> !Gui.isShowing(strTitle));
	}

	@Test
	void manageInstanceRunsShowsAndLicence() throws Exception
	{
		// Creates the database and returns the port to connect on.
		String strPort = TestDb.freshDatabase("dbtoolstest_mi");
		try (java.sql.Connection conn = TestDb.connect("dbtoolstest_mi"); java.sql.Statement stmt = conn.createStatement())
		{
			// The licence row read by the Manage Instance heading and by the License dialog.
			stmt.execute("CREATE TABLE CHSC_SOFTWARE (DatabaseID VARCHAR(20), LIC_TO VARCHAR(80))");
			stmt.execute("INSERT INTO CHSC_SOFTWARE VALUES ('7301', 'Acme Clinic')");
		}
		// Empty preferences; the connection is entered in the dialog instead.
		prefs();
		Window w = start();
		Gui.click(w, "Manage Instance");
		Window dlg = Gui.window("Connect to Instance");
		JComboBox<?> cmb = Gui.find(dlg, JComboBox.class, x -> true);
		Gui.edt(() ->
		{
			cmb.setSelectedItem("PostgreSQL");
			return null;
		});
		Gui.fill(dlg, "Server", "localhost");
		Gui.fill(dlg, "Port", strPort);
		Gui.fill(dlg, "User", TestDb.USER);
		Gui.fill(dlg, "Password", TestDb.USER);
		Gui.click(dlg, "Ok");
		Window mi = Gui.window("Manage Instance");
		// The heading joins DatabaseID and LIC_TO.
		Gui.waitLabel(mi, "Database 7301  licensed to Acme Clinic");

		Gui.click(mi, "Run Query to Alter Database");
		// Two statements in one run; the result only has to start with Done.
		run(Gui.window("Run SQL"), "CREATE TABLE run_note (n INT, note VARCHAR(20)); INSERT INTO run_note VALUES (5, 'five')", "Done");
		closeDialog("Run SQL");
		try (java.sql.Connection conn = TestDb.connect("dbtoolstest_mi"))
		{
			// A separate connection confirms that the created table and row are visible outside
			// the dialog.
			assertEquals("five", norian.sql.SQL.getString(conn, "SELECT note FROM run_note WHERE n = 5"));
		}

		Gui.click(mi, "Show Results After Running Query");
		Window wShow = Gui.window("Show Query");
		run(wShow, "SELECT n, note FROM run_note", "1 row(s)");
		JTable t = Gui.find(wShow, JTable.class, x -> "table".equals(x.getName()));
		assertEquals("5|five", Gui.edt(() -> t.getValueAt(0, 0) + "|" + t.getValueAt(0, 1)));
		closeDialog("Show Query");

		Gui.click(mi, "License Manager");
		JTable tLic = Gui.find(Gui.window("License"), JTable.class, x -> true);
		// One row, with DatabaseID and LIC_TO in the first two columns.
		assertEquals("1:7301|Acme Clinic", Gui.edt(() -> tLic.getRowCount() + ":" + tLic.getValueAt(0, 0) + "|" + tLic.getValueAt(0, 1)));
		closeDialog("License");
	}

	/**
	 * The command window of the sqlplus, rman, schtasks and service commands: standard error, however
	 * much, shows with the output.
	 */
	@Test
	void commandWindow() throws Exception
	{
		AtomicInteger nRC = new AtomicInteger(99);
		// Started with later because activate returns only when the window closes. 200000 bytes on
		// standard error must be read while the command runs, or the command could block.
		Gui.later(() -> nRC.set(EXECAndShowOutput.activate(null, "Standard error", new String[] { "sh", "-c", "yes err | head -c 200000 >&2; echo done" }, null)));
		// The error lines and the output's done both appear, followed by RC=0.
		Gui.has(Gui.exec("Standard error"), "err\nerr\n", "done\nRC=0\n");
		// 99 means activate has not yet returned; it then returns the exit code once the window is
		// closed.
		Gui.waitFor("the exit code", () -> nRC.get() == 0);
	}
}
