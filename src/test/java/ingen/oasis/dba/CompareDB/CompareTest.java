/*
 * JUnit tests of the Compare Databases dialog against two databases built once by
 * CopyTest.database. Each database holds rows the other lacks, and only the first has the licence.
 * open drives the dialog as a user would. compare clicks Compare, waits for the worker thread th,
 * and then reads every label. Each test checks counts, matched and one-sided totals, the INSERT
 * scripts or the merge workbook. Gui.closeAll after each test disposes every window, so the next
 * test finds only its own dialog.
 */
package ingen.oasis.dba.CompareDB;

import static ingen.oasis.dba.copy.CopyTest.LICENCE;
import static ingen.oasis.dba.copy.CopyTest.OASIS;
import static ingen.oasis.dba.copy.CopyTest.database;
import static ingen.oasis.dba.copy.CopyTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ingen.oasis.dba.Gui;
import ingen.oasis.dba.TestDb;
import norian.sql.parser.Parser;
import norian.util.ThreadBottle;

/**
 * Tools > Compare Databases, on two databases of the PostgreSQL test server.
 */
public class CompareTest
{
	static final String MANUF = "CHSC_MANUFACTURERS", CARRIER = "CHSC_CARRIER", ACCOUNT = "CHSC_ACCOUNT";
	static String strDB1, strDB2;
	@TempDir
	File dir;

	/**
	 * Keys 1 2 3 5 against 2 3 4 (DB2 ends first), AAAA BBBB against BBBB CCCC DDDD (DB1 ends
	 * first) and accounts 9 10 against 10 (integer order across 9 to 10).
	 */
	@BeforeAll
	static void databases() throws Exception
	{
		// Only DB1 gets the licence row. Manufacturer 5 has a null active flag, which later
		// appears as NULL in the script and as an empty cell in the workbook.
		strDB1 = database("cmp_db1", OASIS, LICENCE, row(MANUF, 1, "Acme", 1), row(MANUF, 2, "Bravo", 1),
			row(MANUF, 3, "Charlie", 1), row(MANUF, 5, "Echo", null), row(CARRIER, "AAAA", "Alpha"),
			row(CARRIER, "BBBB", "Beta"), row(ACCOUNT, 9, "Nine", 1), row(ACCOUNT, 10, "Ten", 1));
		strDB2 = database("cmp_db2", OASIS, row(MANUF, 2, "Bravo Inc", 1), row(MANUF, 3, "Charlie", 1),
			row(MANUF, 4, "Delta", 1), row(CARRIER, "BBBB", "Beta"), row(CARRIER, "CCCC", "Gamma"),
			row(CARRIER, "DDDD", "Delta"), row(ACCOUNT, 10, "Ten", 1));
	}
	@AfterEach
	void close() throws Exception
	{
		Gui.closeAll();
	}
	/**
	 * Opens the dialog as the Tools menu does, fills both connections, picks the processor and
	 * clicks the named check boxes.
	 */
	static Compare open(String strProcessor, String... astrClicks) throws Exception
	{
		// edt waits for activate to return, so open depends on activate not blocking while the
		// dialog stays open.
		Gui.edt(() ->
		{
			Compare.activate(new JFrame());
			return null;
		});
		// Waits up to Gui.TIMEOUT for the dialog to show.
		Compare dlg = (Compare) Gui.window("Compare Databases");
		Gui.edt(() ->
		{
			TestDb.fillConnection(dlg, "DB1", strDB1);
			TestDb.fillConnection(dlg, "DB2", strDB2);
			Gui.<JComboBox<?>>field(dlg, "cmbProcessor").setSelectedItem(strProcessor);
			return null;
		});
		// Clicks come after the processor is chosen. Each click waits for its button and then
		// queues the press.
		for (String str : astrClicks)
		{
			Gui.click(dlg, str);
		}
		return dlg;
	}
	/**
	 * Clicks Compare, answers the save dialog with file when given, waits for the compare thread
	 * and returns the status lines.
	 */
	static String compare(Compare dlg, File file) throws Exception
	{
		// The click is only queued, so the save dialog has to be polled for rather than expected
		// at once.
		Gui.click(dlg, "Compare");
		if (file != null)
		{
			AtomicReference<JFileChooser> ref = new AtomicReference<JFileChooser>();
			Gui.waitFor("save dialog", () ->
			{
				for (Window w : Window.getWindows())
				{
					// Keeps the last showing chooser across all windows; a chooser that is not
					// showing leaves the previous choice in place.
					Gui.all(w, JFileChooser.class).forEach(fc -> ref.set(w.isShowing() ? fc : ref.get()));
				}
				return ref.get() != null;
			});
			Gui.edt(() ->
			{
				ref.get().setSelectedFile(file);
				ref.get().approveSelection();
				return null;
			});
		}
		// Waits for a Close button and then joins the compare thread th, so the status labels are
		// final when they are read.
		Gui.find(dlg, AbstractButton.class, b -> "Close".equals(b.getText()));
		dlg.th.join();
		return Gui.labels(dlg);
	}

	@Test
	void countsThenComparesReleasedTable() throws Exception
	{
		Compare dlg = open("Count");
		String str = compare(dlg, null);
		assertTrue(str.contains("Licensed to Acme   DBID: DB1\nTHREADS: 1\nStarting copy ...\n"), str);
		// Each percentage is DB2 against DB1: 3 of 4 manufacturers is 75%, and 3 of 2 carriers is
		// 150%.
		assertTrue(str.contains(MANUF + "\nDB1=4, DB2=3 (75%)\n") && str.contains(CARRIER + "\nDB1=2, DB2=3 (150%)\n")
			&& str.contains("CHSC_PAGE\nDB1=0, DB2=0\n"), str);
		// Finds a table's row by the table name of its processor's descriptor.
		CompareTable ct = Gui.find(dlg, CompareTable.class, x -> x.proc.td.getTableName().equals(MANUF));
		Gui.click(ct, "Start");
		// Keys 1 2 3 5 against 2 3 4: keys 2 and 3 match, 1 and 5 are only in DB1, and 4 is only
		// in DB2.
		Gui.waitLabel(ct, "Done (100%) matched 2 DB1 only 2 DB2 only 1");
	}

	@Test
	void mergesBothKeyCursors() throws Exception
	{
		// With the Manual Release box clicked, every table reaches Done without a Start press, as
		// the expected lines show.
		String str = compare(open("Count", "Manual Release"), null);
		// Accounts 9 10 against 10: 10 matches and 9 is only in DB1. CHSC_SOFTWARE holds only
		// DB1's licence row.
		for (String strLine : new String[] { MANUF + "\nDone (100%) matched 2 DB1 only 2 DB2 only 1\n",
			CARRIER + "\nDone (100%) matched 1 DB1 only 1 DB2 only 2\n",
			"CHSC_SOFTWARE\nDone (100%) matched 0 DB1 only 1 DB2 only 0\n",
			ACCOUNT + "\nDone (100%) matched 1 DB1 only 1 DB2 only 0\n",
			"CHSC_PROJECTROLE\nDone matched 0 DB1 only 0 DB2 only 0\n", "CHSC_PAGE\nDB1=0, DB2=0\n" })
		{
			assertTrue(str.contains(strLine), str);
		}
	}

	@Test
	void writesMissingRowScriptsAndMergePrepWorkbook() throws Exception
	{
		// dir is the save target, and a script is written there for each table that has rows
		// missing from DB2.
		compare(open("Copy Missing to DB2-GO", "Manual Release"), dir);
		String[] astr = dir.list();
		Arrays.sort(astr);
		// Only tables with DB1-only rows get a file: the licence row, account 9, carrier AAAA, and
		// manufacturers 1 and 5.
		assertEquals("[CHSC_ACCOUNT.sql, CHSC_CARRIER.sql, CHSC_MANUFACTURERS.sql, CHSC_SOFTWARE.sql]", Arrays.toString(astr));
		assertEquals("INSERT INTO CHSC_MANUFACTURERS VALUES(1, 'Acme', 1)\nGO\nINSERT INTO CHSC_MANUFACTURERS VALUES(5, 'Echo', NULL)\nGO\n",
			Files.readString(new File(dir, MANUF + ".sql").toPath()));
		assertEquals("INSERT INTO CHSC_CARRIER VALUES('AAAA', 'Alpha')\nGO\n", Files.readString(new File(dir, CARRIER + ".sql").toPath()));
		// Disposes the first dialog so that the next open finds the new one.
		Gui.closeAll();
		File file = new File(dir, "merge.xlsx");
		// Manual Release on 4 threads: the rows started by hand, then Close
		Compare dlg = open("Merge Prep");
		Gui.edt(() ->
		{
			// The private combo box is read by reflection and set on the event thread.
			Gui.<JComboBox<?>>field(dlg, "cmbThreads").setSelectedItem("4");
			return null;
		});
		compare(dlg, file);
		// Start is pressed only for these two tables, which is why the workbook has two sheets.
		for (String strTable : new String[] { MANUF, CARRIER })
		{
			Gui.click(Gui.find(dlg, CompareTable.class, x -> x.proc.td.getTableName().equals(strTable)), "Start");
		}
		Gui.click(dlg, "Close");
		// The workbook is read only after the dialog has stopped showing.
		Gui.waitFor("closing", () -> !dlg.isShowing());
		try (XSSFWorkbook wb = new XSSFWorkbook(Files.newInputStream(file.toPath())))
		{
			assertEquals(2, wb.getNumberOfSheets());
			StringBuilder sb = new StringBuilder();
			for (String strTable : new String[] { MANUF, CARRIER })
			{
				for (Row r : wb.getSheet(strTable))
				{
					for (int n = 0; n < r.getLastCellNum(); n++)
					{
						// DataFormatter gives each cell's shown text, and a null cell gives an
						// empty string.
						sb.append(n > 0 ? "," : "").append(new DataFormatter().formatCellValue(r.getCell(n)));
					}
					sb.append(';');
				}
			}
			// Rows follow key order. A DB1-only row stops after its DB1 cells, and a DB2-only row
			// leaves its DB1 cells empty.
			assertEquals("Matched,PK-ManufacturerID,DB1-ManufacturerName,DB1-Active,DB2-ManufacturerName,DB2-Active;"
				+ "DB1,1,Acme,1;Match,2,Bravo,1,Bravo Inc,1;Match,3,Charlie,1,Charlie,1;DB2,4,,,Delta,1;DB1,5,Echo,;"
				+ "Matched,PK-SCAC,DB1-SCAC,DB1-CarrierName,DB2-SCAC,DB2-CarrierName;"
				+ "DB1,AAAA,AAAA,Alpha;Match,BBBB,BBBB,Beta,BBBB,Beta;DB2,CCCC,,,CCCC,Gamma;DB2,DDDD,,,DDDD,Delta;",
				sb.toString());
		}
	}

	/**
	 * With no big tables set on the parse handler, the tables it lists are not compared.
	 */
	@Test
	void noBigTablesHandlerLeavesListedTablesOut() throws Exception
	{
		// Built on the event thread with a null parent and never shown.
		Compare dlg = Gui.edt(() -> new Compare(null));
		dlg.tb = new ThreadBottle("compare", 1);
		ParseHandler h = new ParseHandler(dlg, new OutputBase());
		h.setNoBigTables(true);
		// Two CREATE TABLE statements split by GO; only the second table should become a
		// CompareTable.
		new Parser(h).parse(new StringReader("CREATE TABLE INGEN_MANIFEST (ID INTEGER PRIMARY KEY)\nGO\nCREATE TABLE " + ACCOUNT
			+ " (ID INTEGER PRIMARY KEY)\nGO\n"));
		assertEquals("[" + ACCOUNT + "]", Gui.edt(() -> Gui.all(dlg, CompareTable.class).stream().map(x -> x.proc.td.getTableName()).toList()).toString());
	}
}
