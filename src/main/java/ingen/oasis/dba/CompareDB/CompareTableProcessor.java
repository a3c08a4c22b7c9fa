/*
 * Compares one table between two databases on its own thread, either row by row or only by row
 * counts. The constructor picks the mode, and prep or start can override it before handing this
 * processor to cpdb.start. run opens one connection to each database and closes both when it
 * finishes. The full compare walks two cursors sorted by primary key side by side, reports each
 * key to the OutputBase as matched, DB1 only or DB2 only, and writes progress to cptb.
 */
package ingen.oasis.dba.CompareDB;

import java.sql.Connection;

import norian.sql.SQL;
import norian.sql.parser.definition.TableDefinition;
import norian.util.Debug;
import norian.util.NString;

public class CompareTableProcessor implements Runnable {

    Compare cpdb;
    CompareTable cptb;
    TableDefinition td;
    OutputBase ob;

    /**
     * True selects the full row compare; false makes run compare row counts only.
     */
    boolean bStart = false;
    /**
     * Sum of both tables' row counts, set by compare; it stays -1 until then, and updateCounts
     * shows no percent while it is not positive.
     */
    int nRowCount = -1;
    /**
     * Rows consumed from both cursors together; a matched key adds two, one from each side.
     */
    int nCount = 0;
    int nMatch = 0, nDB1Only = 0, nDB2Only = 0;

    public CompareTableProcessor(Compare cpdb, CompareTable cptb, TableDefinition td, OutputBase ob) {
        this.cpdb = cpdb;
        this.cptb = cptb;
        this.td = td;
        this.ob = ob;
        // Manual release and skipped big tables leave bStart false, so run only compares counts
        // unless start is called.
        if (cpdb.isManualRelease()) {
        }
        else if (cpdb.isNoBigTables() && isBigTable()) {
        }
        else {
            bStart = true;
        }
    }

    public boolean isBigTable() {
        String str = td.getTableName().toUpperCase();
        // Any name containing ATTACHMENT counts as big; the other names must match exactly after
        // upper-casing.
        return (str.contains("ATTACHMENT")
                || str.equals("CHSC_IMAGE")
                || str.equals("CHSC_PAGE")
                || str.equals("TEXT_SEARCH")
                || str.equals("PIPELINE_ANALYSIS")
                || str.equals("PIPELINE_ANALYSIS_KEYCHAIN")
                || str.equals("PIPELINE_TRANSACTIONS")
                || str.equals("METRIC_SNAPSHOT")
                || str.equals("CHSC_MANUFACTURERPARTSLISTDATA")
                || str.equals("INGEN_MANIFEST_FILES")
                );
    }

    @Override
    public void run() {
        try (Connection connDB1 = cpdb.getDB1Connection();
                Connection connDB2 = cpdb.getDB2Connection();
                ) {
            if (bStart) {
                compare(connDB1, connDB2);
            }
            else {
                compareCounts(connDB1, connDB2);
            }
        }
        catch(Exception ex) {
            cptb.setError(ex);
            Debug.getInstance().log(ex);
        }
    }

    public void prep() {
        bStart = false;
        cpdb.start(this);
    }

    public void start() {
        bStart = true;
        cpdb.start(this);
    }

    void compareCounts(Connection connDB1, Connection connDB2) throws Exception {
        String strQuery = "SELECT COUNT(*) FROM " + td.getTableName();
        int nDB1 = SQL.getInt(connDB1, strQuery);
        int nDB2 = SQL.getInt(connDB2, strQuery);
        String strPercent = "";
        if (nDB1 > 0) {
            // In long, since nDB2 * 100 passes the int range above 21 million rows.
            long nPercent = nDB2 * 100L / nDB1;
            strPercent = " (" + nPercent + "%)";
        }
        cptb.setMessage("DB1=" + nDB1 + ", DB2=" + nDB2 + strPercent);
    }

    public void updateCounts(String str) {
        String strPercent = "";
        if (nRowCount > 0) {
            // Example: 1000 rows in each table gives nRowCount 2000; after 500 matched keys nCount
            // is 1000, so 50% is shown.
            long nPercent = nCount * 100L / nRowCount;
            strPercent = " (" + nPercent + "%)";
        }
        cptb.setMessage(str + strPercent + " matched " + nMatch + " DB1 only " + nDB1Only + " DB2 only " + nDB2Only);
    }

    void compare(Connection connDB1, Connection connDB2) throws Exception {
        cptb.setMessage("RUNNING");
        try (
                TableRows rowsDB1 = new TableRows(connDB1, td);
                TableRows rowsDB2 = new TableRows(connDB2, td);
                ) {
            cptb.setMessage("Getting row count ...");
            // Both counts are summed because nCount advances once for every row read from either
            // side.
            nRowCount = rowsDB1.getRowCount() + rowsDB2.getRowCount();
            rowsDB1.open();
            rowsDB2.open();
            // Each cursor is stepped once before the loop, so getKey and isEnd already describe
            // the first row.
            rowsDB1.next();
            rowsDB2.next();
            nMatch = 0;
            nDB1Only = 0;
            nDB2Only = 0;
            // Merge walk: both result sets are ordered by primary key, so the side with the lower
            // key has a row the other lacks and only that side advances, while equal keys advance
            // both. Rows pair up only if the key order NString.compare gives agrees with the
            // database's ORDER BY.
            while(!rowsDB1.isEnd() && !rowsDB2.isEnd()) {
                int n = NString.compare(rowsDB1.getKey(), rowsDB2.getKey());
                if (n < 0) {
                    ob.matchedDB1Only(td, rowsDB1);
                    nDB1Only++;
                    rowsDB1.next();
                    nCount++;
                }
                else if (n > 0) {
                    ob.matchedDB2Only(td, rowsDB2);
                    nDB2Only++;
                    rowsDB2.next();
                    nCount++;
                }
                else {
                    ob.matched(td, rowsDB1, rowsDB2);
                    nMatch++;
                    rowsDB1.next();
                    rowsDB2.next();
                    nCount += 2;
                }
                if (nCount % 1000 == 0) {
                    updateCounts("Compare both");
                }
            }
            // Once one side ends, every row left on the other side has no partner.
            while(!rowsDB1.isEnd()) {
                ob.matchedDB1Only(td, rowsDB1);
                nDB1Only++;
                rowsDB1.next();
                nCount++;
                if (nCount % 1000 == 0) {
                    updateCounts("Compare DB1 Only");
                }
            }
            while(!rowsDB2.isEnd()) {
                ob.matchedDB2Only(td, rowsDB2);
                nDB2Only++;
                rowsDB2.next();
                nCount++;
                if (nCount % 1000 == 0) {
                    updateCounts("Compare DB2 Only");
                }
            }
            updateCounts("Done");
        }
        catch(Exception ex) {
            cptb.setError(ex);
            Debug.getInstance().log("While evaluating table: " + td.getTableName() + " ERR: " + ex);
        }

    }

}
