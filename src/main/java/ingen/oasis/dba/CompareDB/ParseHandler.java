/*
 * Receives the statements a SQL parser reads and queues a CompareTable in Compare for each table
 * to be compared. Table definitions are filtered twice: by the big-table list when that is
 * switched on, and by hsTables when it is not empty. INSERT statements and GO are ignored, while
 * the update, delete, on-error and version callbacks throw.
 */
package ingen.oasis.dba.CompareDB;

import java.util.HashSet;

import norian.sql.parser.IHandler;
import norian.sql.parser.definition.DeleteDefinition;
import norian.sql.parser.definition.InsertDefinition;
import norian.sql.parser.definition.TableDefinition;
import norian.sql.parser.definition.UpdateDefinition;

public class ParseHandler implements IHandler {

    Compare dbcp;
    OutputBase ob;

    boolean bNoBigTables = false;
    /**
     * Upper-case table names to compare; empty means every table.
     */
    HashSet<String> hsTables = new HashSet<>();
    HashSet<String> hsNoBigTables = new HashSet<>();
    /**
     * setNoBigTables upper-cases these names into hsNoBigTables, so their case here does not
     * matter.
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
     * Fills the set even when b is false; only the flag decides whether evaluateTable consults it.
     * Repeated calls add nothing new, since the set drops duplicates, but they print the list
     * again.
     */
    public void setNoBigTables(boolean b) {
        bNoBigTables = b;
        for(String str: astrNoBigTables) {
            str = str.toUpperCase();
            System.out.println("Will not copy " + str);
            hsNoBigTables.add(str);
        }
    }

    public ParseHandler(Compare dbcp, OutputBase ob) {
        this.dbcp = dbcp;
        this.ob = ob;
    }

    @Override
    public void evaluateTable(TableDefinition td) throws Exception {
        // With no big tables set, the tables listed for it are not compared.
        if (bNoBigTables && hsNoBigTables.contains(td.getTableName().toUpperCase())) {
            return;
        }
        if (hsTables.isEmpty()
                || hsTables.contains(td.getTableName().toUpperCase())) {
            dbcp.addTable(new CompareTable(dbcp, td, ob));
        }
    }

    @Override
    public void evaluateInsert(InsertDefinition id) throws Exception {
        // Ignored
    }

    @Override
    public void evaluateUpdate(UpdateDefinition ud) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void evaluateDelete(DeleteDefinition dd) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void evaluateGO() throws Exception {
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
