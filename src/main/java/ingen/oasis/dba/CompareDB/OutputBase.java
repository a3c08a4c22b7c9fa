/*
 * Base for the comparison outputs: every callback is a no-op, so a subclass overrides only the
 * cases it handles, and setup returning true means ready to run. It also builds the SQL the
 * subclasses share: a SELECT of one row by its primary key, taken from a TableRows cursor, and an
 * INSERT from a result set row.
 */
package ingen.oasis.dba.CompareDB;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;

import norian.sql.Quote;
import norian.sql.RawConnect;
import norian.sql.parser.definition.ColumnDefinition;
import norian.sql.parser.definition.PKColumn;
import norian.sql.parser.definition.TableDefinition;

public class OutputBase {

    Quote q = Quote.getDefault();

    public boolean setup(Component cmp) { return true; }

    public void matched(TableDefinition td, TableRows trDB1, TableRows trDB2) throws Exception {}

    public void matchedDB1Only(TableDefinition td, TableRows tr) throws Exception { }

    public void matchedDB2Only(TableDefinition td, TableRows tr) throws Exception { }

    public void completedCompare() { }

    public String getInsert(TableDefinition td, ResultSet rset) throws SQLException {
        // No column list is written, so the VALUES order must match the table's column order,
        // which is the same order getSelect selects them in.
        String strQuery = "INSERT INTO " + td.getTableName() + " VALUES(";
        int nCol = 1;
        for(ColumnDefinition c: td.getColumns()) {
            if (nCol > 1) {
                strQuery += ", ";
            }
            // INTEGER is written bare, IMAGE as quoted bytes, and every other type, listed or not,
            // as a quoted string.
            switch(c.getType().toUpperCase()) {
                case "INTEGER":
                    // getInt gives 0 for NULL, so wasNull tells them apart.
                    int n = rset.getInt(nCol);
                    strQuery += rset.wasNull() ? "NULL" : "" + n;
                break;
                case "IMAGE":
                    strQuery += q.quote(rset.getBytes(nCol));
                break;
                case "VARCHAR":
                case "TEXT":
                case "CHAR":
                default:
                    strQuery += q.quote(rset.getString(nCol));
            }
            nCol++;
        }
        strQuery += ")";
        return strQuery;
    }

    public String getSelect(TableDefinition td, TableRows tr) throws SQLException {
        String strQuery = "SELECT ";
        boolean bFirst = true;
        for(ColumnDefinition c: td.getColumns()) {
            if (bFirst) {
                bFirst = false;
            }
            else {
                strQuery += ", ";
            }
            strQuery += getColumnName(c.getColumnName(), tr);
        }
        strQuery += " FROM " + td.getTableName() + " ";
        strQuery += getWhere(td, tr);
        return strQuery;
    }

    public String getWhere(TableDefinition td, TableRows tr) throws SQLException {
        String strQuery = "";
        int nCol = 1;
        // Key values come from columns 1..n of tr's current row, in primary key order, as
        // TableRows.open selects them. Example: key (A, B) on a row holding 7 and x gives WHERE A
        // equal to the quoted 7 AND B equal to the quoted x. A table without key columns gets an
        // empty string and so no WHERE.
        for(PKColumn pk: td.getPrimaryKeyColumns()) {
            if (nCol == 1) {
                strQuery += " WHERE ";
            }
            else {
                strQuery += " AND ";
            }
            strQuery += getColumnName(pk.getColumnName(), tr) + " = " + q.quote(tr.getStringValue(nCol));
            nCol++;
        }
        return strQuery;
    }

    /**
     * The column name as TableRows.open writes it for tr's database: upper case for Oracle, and
     * the names that clash with SQL keywords double-quoted.
     */
    String getColumnName(String strName, TableRows tr) throws SQLException {
        if (RawConnect.getInstance().isType("Oracle", tr.getConnection())) {
            strName = strName.toUpperCase();
        }
        if (strName.equalsIgnoreCase("DEFAULT") || strName.equalsIgnoreCase("SHUTDOWN") || strName.equalsIgnoreCase("KILL")) {
            strName = "\"" + strName + "\"";
        }
        return strName;
    }

}
