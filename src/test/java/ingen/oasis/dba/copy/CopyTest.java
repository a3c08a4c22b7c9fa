/*
 * Drives the Database Copy dialog between databases created fresh on the PostgreSQL test server
 * and checks two things: the status labels, and the rows that reach the target. Helpers build
 * source databases from a SQL script resource plus parameterised INSERT rows, then open and fill
 * the dialog the way the Tools menu does. A test clicks Copy and waits on the dialog's copy thread
 * before it reads the labels or queries the target. The tests cover licence and table checks,
 * merging into existing rows, the No Big Tables and attachment-year filters, manual release, and
 * ParseHandler on its own.
 */
package ingen.oasis.dba.copy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ingen.oasis.dba.Gui;
import ingen.oasis.dba.TestDb;
import istad.sql.DBA;
import norian.sql.parser.Parser;
import norian.util.ThreadBottle;

/**
 * Tools > Copy Database, between databases of the PostgreSQL test server.
 */
public class CopyTest
{
	public static final String OASIS = "/istad/chs/OASIS.sql";
	static final String SMALL = "small.sql", MANUF = "CHSC_MANUFACTURERS", ATT = "CHSC_PO_ATTACHMENTS";
	/**
	 * A licence row with DatabaseID DB1; the copy refuses a source without one.
	 */
	public static final Object[] LICENCE = row("CHSC_SOFTWARE", "DB1", "Acme");

	@AfterEach
	void close() throws Exception
	{
		Gui.closeAll();
	}
	/**
	 * An INSERT of one row into strTable, followed by its values.
	 */
	public static Object[] row(String strTable, Object... ao)
	{
		Object[] aoRow = new Object[ao.length + 1];
		// For example, row(T, 1, "a", 2) gives "INSERT INTO T VALUES (?, ?, ?)". At least one
		// value is needed: with none, repeat gets -1 and throws.
		aoRow[0] = "INSERT INTO " + strTable + " VALUES (" + "?, ".repeat(ao.length - 1) + "?)";
		System.arraycopy(ao, 0, aoRow, 1, ao.length);
		return aoRow;
	}
	/**
	 * A fresh database with the script's tables (none for null) and the rows; returns its Port text.
	 */
	public static String database(String strName, String strScript, Object[]... aaoRows) throws Exception
	{
		String strPort = TestDb.freshDatabase(strName);
		try (Connection conn = TestDb.connect(strName);
				InputStream is = strScript == null ? null : CopyTest.class.getResourceAsStream(strScript))
		{
			// The stream is null when no script is given or the resource is missing; the database
			// then stays empty of tables.
			if (is != null)
			{
				// The predicate accepts every statement, so the whole script is run.
				DBA.runDBScript(conn, str -> true, is);
			}
			for (Object[] ao : aaoRows)
			{
				try (PreparedStatement stmt = conn.prepareStatement((String) ao[0]))
				{
					for (int n = 1; n < ao.length; n++)
					{
						// JDBC parameters start at 1, which lines up with ao because ao[0] holds
						// the SQL text.
						stmt.setObject(n, ao[n]);
					}
					stmt.execute();
				}
			}
		}
		return strPort;
	}
	/**
	 * The rows, columns joined by "," and rows by ";".
	 */
	static String query(String strName, String strQuery) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		try (Connection conn = TestDb.connect(strName); ResultSet rset = conn.createStatement().executeQuery(strQuery))
		{
			while (rset.next())
			{
				for (int n = 1; n <= rset.getMetaData().getColumnCount(); n++)
				{
					// A comma goes before every column but the first, and a semicolon before the
					// first column of every row after the first. A NULL column is appended as the
					// text null, giving for example 1,Acme,1;2,Bravo,null.
					sb.append(n > 1 ? "," : sb.length() > 0 ? ";" : "").append(rset.getString(n));
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Opens the dialog as the Tools menu does, fills both PostgreSQL connections and 4 threads,
	 * then clicks the named check boxes.
	 */
	static Copy open(String strFrom, String strTo, String... astrClicks) throws Exception
	{
		Gui.edt(() ->
		{
			Copy.activate(new JFrame());
			return null;
		});
		// The dialog is found by its title after activate has shown it.
		Copy dlg = (Copy) Gui.window("Database Copy");
		Gui.edt(() ->
		{
			TestDb.fillConnection(dlg, "From", strFrom);
			TestDb.fillConnection(dlg, "To", strTo);
			// Four threads; the status text then reports "THREADS: 4".
			Gui.<JComboBox<?>>field(dlg, "cmbThreads").setSelectedItem("4");
			return null;
		});
		for (String str : astrClicks)
		{
			// Each name toggles the check box with that text, after the connections are filled.
			Gui.click(dlg, str);
		}
		return dlg;
	}
	/**
	 * Clicks Copy, waits for the copy thread and returns the status lines.
	 */
	static String copy(Copy dlg) throws Exception
	{
		Gui.click(dlg, "Copy");
		// The Close button appearing is the sign that the copy run has ended. Joining th then
		// makes sure the thread is done before the labels are read.
		Gui.find(dlg, AbstractButton.class, b -> "Close".equals(b.getText()));
		dlg.th.join();
		return Gui.labels(dlg);
	}
	static int count(String str, String strPart)
	{
		// The limit of -1 keeps trailing empty strings, so the piece count minus one is the number
		// of matches; for example, "aXbX" split on X gives three pieces and a count of 2. strPart
		// is read as a regex.
		return str.split(strPart, -1).length - 1;
	}

	@Test
	void copiesOasisTablesIntoEmptyDatabase() throws Exception
	{
		// Manufacturer 2 has a NULL third column, and the attachment carries a timestamp and two
		// bytes, so NULLs, dates and binary data all make the trip.
		String strFrom = database("copy_src", OASIS, LICENCE, row(MANUF, 1, "Acme", 1), row(MANUF, 2, "Bravo", null),
			row(MANUF, 3, "Charlie", 1), row(ATT, 7, "a.pdf", Timestamp.valueOf("2020-01-02 03:04:05"), new byte[] { 1, 2 }));
		String str = copy(open(strFrom, database("copy_dst", null)));
		assertTrue(str.contains("Licensed to Acme   DBID: DB1\nTo connection tested good\nTHREADS: 4\n"
			+ "Creating tables ...\nStarting copy ...\n"), str);
		assertTrue(str.contains(MANUF + "\nCopy complete 3 of 3 with 0 Errors (100%) and 0 reconnects and 0 skips\n"), str);
		// 33 tables: the 6 search and INGEN_MANIFEST ones are only counted
		assertEquals(27, count(str, "\nCopy complete "), str);
		// The 27 complete lines plus these 6 count-only lines cover all 33 tables.
		assertEquals(6, count(str, "\nFrom=0, To=0\n"), str);
		assertEquals("1,Acme,1;2,Bravo,null;3,Charlie,1", query("copy_dst", "SELECT * FROM " + MANUF + " ORDER BY 1"));
		// The bytes {1, 2} come back hex-encoded as 0102.
		assertEquals("7,a.pdf,2020-01-02 03:04:05,0102",
			query("copy_dst", "SELECT AttachmentID, FileName, CreateDate, encode(FileData, 'hex') FROM " + ATT));
		assertEquals("DB1,Acme", query("copy_dst", "SELECT * FROM CHSC_SOFTWARE"));
	}

	@Test
	void refusesSourceWithoutLicenceAndFilledTarget() throws Exception
	{
		String strTo = database("copy_full", OASIS, LICENCE);
		Copy dlg = open(database("copy_bare", OASIS), strTo);
		Gui.click(dlg, "Copy");
		// The messages come in this order: the source's missing licence, then the bad From
		// connection, then the To database that already holds OASIS tables.
		assertTrue(Gui.answer("Error", "Abort").contains("No License found in Software Table!"));
		assertTrue(Gui.answer("From connection information bad", "OK").contains("No OASIS tables in From database"));
		assertTrue(Gui.answer("To connection information bad", "OK")
			.contains("Found OASIS tables in To database - WILL NOT OVERWRITE!"));
		// No copy thread was started, and the Copy button stays enabled for another try.
		assertNull(dlg.th);
		assertTrue(Gui.edt(() -> Gui.<AbstractButton>field(dlg, "cmdCopy").isEnabled()));
	}

	@Test
	void mergeSkipsRowsAlreadyThere() throws Exception
	{
		String strFrom = database("copy_msrc", OASIS, LICENCE, row(MANUF, 1, "Acme", 1), row(MANUF, 2, "Bravo", 1),
			row(MANUF, 3, "Charlie", 1));
		// The target already holds manufacturer 2 and the licence row, so each of those tables
		// reports 1 skip and the existing values are kept.
		String strTo = database("copy_mdst", OASIS, LICENCE, row(MANUF, 2, "Old", 0));
		String str = copy(open(strFrom, strTo, "Create Tables", "Merge Data"));
		assertTrue(str.contains("To connection tested good\n"), str);
		assertTrue(str.contains(MANUF + "\nCopy complete 3 of 3 with 0 Errors (100%) and 0 reconnects and 1 skips\n"), str);
		assertTrue(str.contains("CHSC_SOFTWARE\nCopy complete 1 of 1 with 0 Errors (100%) and 0 reconnects and 1 skips\n"), str);
		// Row 2 keeps "Old,0" from the target rather than taking Bravo's values from the source.
		assertEquals("1,Acme,1;2,Old,0;3,Charlie,1", query("copy_mdst", "SELECT * FROM " + MANUF + " ORDER BY 1"));
	}

	@Test
	void filtersOnlyCountTheirTables() throws Exception
	{
		File fileSQL = new File(getClass().getResource(SMALL).toURI());
		// A timestamp three years back, which falls outside the two-year limit used further down.
		Timestamp tsOld = Timestamp.valueOf(LocalDateTime.now().minusYears(3));
		String strFrom = database("copy_fsrc", SMALL, LICENCE, row(ATT, 1, "old.pdf", tsOld, new byte[] { 9 }),
			row(ATT, 2, "new.pdf", new Timestamp(System.currentTimeMillis()), null), row("PAT_NOTES", 1, "note"),
			row("SEARCH_TERM", 1, "term"), row("INGEN_MANIFEST", 1, tsOld));
		String strTo = database("copy_fdst", null);
		// No Big Tables, tables from the chosen file, optional tables left out
		Copy dlg = open(strFrom, strTo, "No Big Tables");
		// fileSQL points the dialog at small.sql as the source of the tables to create.
		dlg.fileSQL = fileSQL;
		String str = copy(dlg);
		// Under No Big Tables, the attachments are counted (From=2) but not copied, like the
		// optional tables. Only the licence table is copied.
		for (String strLine : new String[] { "CHSC_SOFTWARE\nCopy complete 1 of 1 ", ATT + "\nFrom=2, To=0 (0%)\n",
			"PAT_NOTES\nFrom=1, To=0 (0%)\n", "SEARCH_TERM\nFrom=1, To=0 (0%)\n", "INGEN_MANIFEST\nFrom=1, To=0 (0%)\n" })
		{
			assertTrue(str.contains(strLine), str);
		}
		// Nothing reached the target for PAT_NOTES or the attachments.
		assertEquals("0,0", query("copy_fdst", "SELECT (SELECT COUNT(*) FROM PAT_NOTES), COUNT(*) FROM " + ATT));
		Gui.click(dlg, "Close");
		// Limit Attachment Years 2: only the attachment created 3 years ago
		Copy dlg2 = open(strFrom, strTo, "Create Tables");
		dlg2.fileSQL = fileSQL;
		Gui.edt(() ->
		{
			Gui.<JTextField>field(dlg2, "tfAttachmentYears").setText("2");
			return null;
		});
		str = copy(dlg2);
		assertTrue(str.contains(ATT + "\nCopy complete 1 of 1 with 0 Errors (100%)"), str);
		// Only attachment 1 arrives, with its single byte 9 shown as hex 09.
		assertEquals("1,09", query("copy_fdst", "SELECT AttachmentID, encode(FileData, 'hex') FROM " + ATT));
	}

	@Test
	void manualReleaseCopiesOnStart() throws Exception
	{
		String strFrom = database("copy_rsrc", SMALL, LICENCE, row("PAT_NOTES", 1, "note"),
			row(ATT, 1, "old.pdf", Timestamp.valueOf(LocalDateTime.now().minusYears(3)), null), row(ATT, 2, "new.pdf", new Timestamp(System.currentTimeMillis()), null));
		// Manual Release lists the tables without copying them, so each one reports To=0 until it
		// is started by hand.
		Copy dlg = open(strFrom, database("copy_rdst", null), "Manual Release");
		dlg.fileSQL = new File(getClass().getResource(SMALL).toURI());
		// Limit Attachment Years 2 holds for a table started by hand too
		Gui.edt(() ->
		{
			Gui.<JTextField>field(dlg, "tfAttachmentYears").setText("2");
			return null;
		});
		String str = copy(dlg);
		assertTrue(str.contains("CHSC_SOFTWARE\nFrom=1, To=0 (0%)\n") && str.contains("PAT_NOTES\nFrom=1, To=0 (0%)\n"), str);
		for (String strTable : new String[] { "PAT_NOTES", ATT })
		{
			// Finds each table's panel by its table name, starts it, and waits for its own
			// completion line.
			CopyTable ct = Gui.find(dlg, CopyTable.class, x -> x.td.getTableName().equals(strTable));
			Gui.click(ct, "Start");
			// Two attachments exist, but the panel reports 1 of 1, so the year limit has already
			// narrowed what it counts.
			Gui.waitLabel(ct, "Copy complete 1 of 1 with 0 Errors (100%)");
		}
		assertEquals("1,note", query("copy_rdst", "SELECT * FROM PAT_NOTES"));
		// The licence table was never started, so it stays empty even though its panel was listed.
		assertEquals("0", query("copy_rdst", "SELECT COUNT(*) FROM CHSC_SOFTWARE"));
	}

	/**
	 * With no big tables set on the parse handler, the tables it lists are not copied.
	 */
	@Test
	void noBigTablesHandlerLeavesListedTablesOut() throws Exception
	{
		// Built on the event thread with no owner; the thread bottle is set by hand before the
		// handler runs.
		Copy dlg = Gui.edt(() -> new Copy(null));
		dlg.tb = new ThreadBottle("copy", 1);
		ParseHandler h = new ParseHandler(dlg);
		h.setNoBigTables(true);
		// Two CREATE TABLE statements, each ended by a GO line, go through the parser into the
		// handler.
		new Parser(h).parse(new StringReader("CREATE TABLE " + ATT + " (ID INTEGER PRIMARY KEY)\nGO\nCREATE TABLE " + MANUF
			+ " (ID INTEGER PRIMARY KEY)\nGO\n"));
		// Only the manufacturers table gets a CopyTable panel; the attachments table is left out.
		assertEquals("[" + MANUF + "]", Gui.edt(() -> Gui.all(dlg, CopyTable.class).stream().map(x -> x.td.getTableName()).toList()).toString());
	}
}
