/*
 * Fills a spreadsheet with one sheet per table listed in MergePrepTables; every other table is
 * skipped. Each row holds a marker in column 0 (Match, DB1 or DB2), then the primary key values,
 * then the listed columns from DB1, then the same columns from DB2. The values are read again from
 * each database with a SELECT of the listed columns for the current key, and completedCompare
 * saves the workbook.
 */
package ingen.oasis.dba.CompareDB;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFileChooser;

import norian.sql.parser.definition.TableDefinition;
import norian.util.Debug;

public class MergePrep extends OutputBase {

    XLSFile xlsf;

    /**
     * Returns false when the dialog is cancelled or the XLSFile cannot be created.
     */
    public boolean setup(Component cmp) {
        JFileChooser fc = new JFileChooser();
        if (fc.showSaveDialog(cmp) == JFileChooser.APPROVE_OPTION) {
            try {
                xlsf = new XLSFile(fc.getSelectedFile());
            }
            catch(Exception ex) {
                Debug.getInstance().log(ex);
            }
        }
        return (xlsf != null);
    }

    public void completedCompare() {
        try {
            xlsf.save();
            xlsf = null;
        }
        catch(Exception ex) {
            Debug.getInstance().log(ex);
        }
    }

    @Override
    public void matched(TableDefinition td, TableRows trDB1, TableRows trDB2) throws Exception {
        if (MergePrepTables.getSelectList(td) == null) {
            return;
        }
        XLSLocation loc = xlsf.getLocationForTable(td);
        int nCol = 0;
        loc.setValue(nCol++, "Match");
        nCol = appendPKToRow(td, trDB1, loc, nCol);
        // The query is built from trDB1, including its column name casing, and is run on both
        // connections.
        String strQuery = getSelect(td, trDB1);
        try (
                Statement stmt = trDB1.getConnection().createStatement();
                ResultSet rset = stmt.executeQuery(strQuery);
                ) {
            while(rset.next()) {
                nCol = appendColumDataToRow(td, trDB1, loc, nCol);
            }
        }
        try (
                Statement stmt = trDB2.getConnection().createStatement();
                ResultSet rset = stmt.executeQuery(strQuery);
                ) {
            while(rset.next()) {
                nCol = appendColumDataToRow(td, trDB2, loc, nCol);
            }
        }
        // One spreadsheet row per matched key, advanced only after both halves are written.
        loc.nextRow();
    }

    @Override
    public void matchedDB1Only(TableDefinition td, TableRows tr) throws Exception {
        if (MergePrepTables.getSelectList(td) == null) {
            return;
        }
        String strQuery = getSelect(td, tr);
        try (
                Statement stmt = tr.getConnection().createStatement();
                ResultSet rset = stmt.executeQuery(strQuery);
                ) {
            while(rset.next()) {
                // Each DB1-only row leaves the DB2 block empty.
                XLSLocation loc = xlsf.getLocationForTable(td);
                int nCol = 0;
                loc.setValue(nCol++, "DB1");
                nCol = appendPKToRow(td, tr, loc, nCol);
                nCol = appendColumDataToRow(td, tr, loc, nCol);
                loc.nextRow();
            }
        }
    }

    @Override
    public void matchedDB2Only(TableDefinition td, TableRows tr) throws Exception {
        if (MergePrepTables.getSelectList(td) == null) {
            return;
        }
        String strQuery = getSelect(td, tr);
        try (
                Statement stmt = tr.getConnection().createStatement();
                ResultSet rset = stmt.executeQuery(strQuery);
                ) {
            while(rset.next()) {
                XLSLocation loc = xlsf.getLocationForTable(td);
                int nCol = 0;
                loc.setValue(nCol++, "DB2");
                nCol = appendPKToRow(td, tr, loc, nCol);
                // Skips the DB1 block so DB2 values line up under the DB2 headers. Example:
                // CHSC_CARRIER with one key column writes DB2 in column 0 and the key in 1, leaves
                // 2 and 3 empty, and puts SCAC and CarrierName in 4 and 5.
                nCol += MergePrepTables.getSelectList(td).length;
                nCol = appendColumDataToRow(td, tr, loc, nCol);
                loc.nextRow();
            }
        }
    }

    /**
     * Reads columns 1 to n of the cursor's current row, which TableRows.open selects as the
     * primary key columns in key order.
     */
    int appendPKToRow(TableDefinition td, TableRows tr, XLSLocation loc, int nStartColumn) throws SQLException {
        for(int nCol = 1; nCol <= td.getPrimaryKeyColumns().size(); nCol++) {
            loc.setValue(nStartColumn++, tr.getStringValue(nCol));
        }
        return nStartColumn;
    }

    /**
     * Runs its own query for tr's current key and writes the listed columns of the first row it
     * returns. The select list length sets the column count, so nStartCol always advances by that
     * length.
     */
    int appendColumDataToRow(TableDefinition td, TableRows tr, XLSLocation loc, int nStartCol) throws SQLException {
        String strDataQuery = getSelect(td, tr);
        try (
                Statement stmt = tr.getConnection().createStatement();
                ResultSet rset = stmt.executeQuery(strDataQuery);
                ) {
            rset.next();
            for(int nCol = 1; nCol <= MergePrepTables.getSelectList(td).length; nCol++) {
                loc.setValue(nStartCol++, rset.getString(nCol));
            }
        }
        return nStartCol;
    }

    @Override
    public String getSelect(TableDefinition td, TableRows tr) throws SQLException {
        return "SELECT " + MergePrepTables.getSelectListString(td) + " FROM " + td.getTableName()
                + getWhere(td, tr);
    }

}
