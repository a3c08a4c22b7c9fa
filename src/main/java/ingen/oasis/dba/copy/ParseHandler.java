/*
 * The SQL parser's table callbacks feed a Copy: each accepted TableDefinition becomes a new
 * CopyTable panel added through dbcp.addTable(). A table is rejected if setNoBigTables(true) was
 * called and its name is on the fixed no-big-table list. Otherwise it is accepted if hsTables is
 * empty or holds its upper-case name. Insert and GO callbacks do nothing; the update, delete,
 * on-error and version callbacks throw UnsupportedOperationException.
 */
package ingen.oasis.dba.copy;

import java.util.HashSet;

import norian.sql.parser.IHandler;
import norian.sql.parser.definition.DeleteDefinition;
import norian.sql.parser.definition.InsertDefinition;
import norian.sql.parser.definition.TableDefinition;
import norian.sql.parser.definition.UpdateDefinition;

public class ParseHandler implements IHandler {
	Copy dbcp;
	boolean bNoBigTables = false;
	/**
	 * An empty set accepts every table; otherwise evaluateTable() compares the upper-cased table
	 * name with the entries, so they must be in upper case to match.
	 */
	HashSet<String> hsTables = new HashSet<>();
	HashSet<String> hsNoBigTables = new HashSet<>();
	/**
	 * These names are matched case-insensitively because setNoBigTables() stores them upper-cased.
	 */
	String[] astrNoBigTables = {
		"CHSC_PO_Attachments",
		"CHSC_Quote_Attachments",
		"CHSC_Project_Attachments",
		"INGEN_MANIFEST_INDEX",
		"INGEN_MANIFEST",
		"INGEN_MANIFEST_FILES"
	};

	/**
	 * The set is filled and each name printed whichever flag is passed, but evaluateTable() checks
	 * it only when the flag is true; being a set, a repeat call adds no duplicates.
	 */
	public void setNoBigTables(boolean noBigTables) {
		this.bNoBigTables = noBigTables;
		for (String str: astrNoBigTables) {
		  // Reassigning the loop variable leaves the array itself unchanged.
		  str = str.toUpperCase();
		  System.out.println("Will not copy " + str);
		  hsNoBigTables.add(str);
		}
	}
	/**
	 * Creates the parse handler
	 */
	public ParseHandler(Copy dbcp) {
		this.dbcp = dbcp;
	}

	@Override
	public void evaluateTable(TableDefinition td) throws Exception {
		// With no big tables set, the tables listed for it are not copied.
		if (bNoBigTables && hsNoBigTables.contains(td.getTableName().toUpperCase())) {
			return;
		}
		// This comes after the big-table check, so a listed big table is dropped even if hsTables
		// names it.
		if (hsTables.isEmpty()) {
			// on an empty set, do all
			dbcp.addTable(new CopyTable(dbcp, td));
		}
		else {
			if (hsTables.contains(td.getTableName().toUpperCase()) == true) {
				dbcp.addTable(new CopyTable(dbcp, td));
			}
		}
	}

	@Override
	public void evaluateInsert(InsertDefinition id) throws Exception {
		// nothing
	}

	@Override
	public void evaluateUpdate(UpdateDefinition ud) throws Exception {
		// The parser therefore fails on any UPDATE statement in its input.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void evaluateDelete(DeleteDefinition dd) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void evaluateGO() throws Exception {
		// do nothing
	}

	@Override
	public void evaluateOnError(String string) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void evaluateVersion(String string) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
