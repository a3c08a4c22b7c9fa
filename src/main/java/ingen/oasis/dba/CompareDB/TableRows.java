/*
 * Streams one table's primary key values in key order from one connection, so two instances can be
 * walked side by side. getRowCount may be called before open. open runs the ordered query, and
 * each later next moves to a row and builds its key string until isEnd. The caller keeps ownership
 * of the connection: close releases only the statement and the result set.
 */
package ingen.oasis.dba.CompareDB;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import norian.sql.RawConnect;
import norian.sql.SQL;
import norian.sql.parser.definition.PKColumn;
import norian.sql.parser.definition.TableDefinition;
import norian.util.Debug;
import norian.util.NString;

public class TableRows implements Closeable {

    Connection conn;
    TableDefinition td;
    Statement stmt;
    ResultSet rset;
    int nColumnCount;
    /**
     * Stays -1 until getRowCount runs the COUNT(*) query once; later calls return the cached
     * value.
     */
    int nRowCount = -1;
    String strKey;
    int nRow;
    boolean bEnd = false;

    public TableRows(Connection conn, TableDefinition td) {
        this.conn = conn;
        this.td = td;
    }

    public int getRowCount() throws SQLException {
        if (nRowCount < 0) {
            nRowCount = SQL.getInt(conn, "SELECT COUNT(*) FROM " + td.getTableName());
        }
        return nRowCount;
    }

    public Connection getConnection() {
        return conn;
    }

    public void open() throws SQLException {
        String strList = null;
        nColumnCount = 0;
        // Column names get the same Oracle upper-casing and keyword quoting as
        // OutputBase.getColumnName, so the WHERE clauses built later name the same columns.
        for(PKColumn def: td.getPrimaryKeyColumns()) {
            if (strList == null) {
                strList = "";
            }
            else {
                strList += ", ";
            }
            String strName = def.getColumnName();
            if (RawConnect.getInstance().isType("Oracle", conn)) {
                strName = strName.toUpperCase();
            }
            if (strName.equalsIgnoreCase("DEFAULT")) {
                strName = "\"" + strName + "\"";
            }
            if (strName.equalsIgnoreCase("SHUTDOWN")) {
                strName = "\"" + strName + "\"";
            }
            if (strName.equalsIgnoreCase("KILL")) {
                strName = "\"" + strName + "\"";
            }

            strList += strName;
            nColumnCount++;
        }
        // The same list is both selected and ordered by, so result columns 1..n are the key
        // columns in key order.
        String strSelect = "SELECT " + strList + " FROM " + td.getTableName() + " ORDER BY " + strList;
        stmt = conn.createStatement();
        rset = stmt.executeQuery(strSelect);
        nRow = 0;
        strKey = null;
        bEnd = false;
    }

    public int getColumnCount() {
        return nColumnCount;
    }

    public String getStringValue(int nCol) throws SQLException {
        return rset.getString(nCol);
    }

    public boolean next() throws SQLException {
        // The key is cleared first, so after the last row getKey returns null.
        boolean b = rset.next();
        strKey = null;
        if (b) {
            nRow++;
            // Joins the NString.trim form of each key value with colons, so a two-column key gives
            // value1:value2.
            for(int nCol = 1; nCol <= nColumnCount; nCol++) {
                if (strKey == null) {
                    strKey = NString.trim(rset.getString(nCol));
                }
                else {
                    strKey += ":" + NString.trim(rset.getString(nCol));
                }
            }
        }
        else {
            bEnd = true;
        }
        return b;
    }

    public boolean isEnd() {
        return bEnd;
    }

    public String getKey() {
        return strKey;
    }

    public int getRow() {
        return nRow;
    }

    @Override
    public void close() {
        // Each close has its own catch, so a failure closing the result set still lets the
        // statement close; setting each to null makes a second close a no-op.
        try {
            if (rset != null) {
                rset.close();
                rset = null;
            }
        }
        catch(SQLException ex) {
            Debug.getInstance().log(ex);
        }
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        }
        catch(SQLException ex) {
            Debug.getInstance().log(ex);
        }
    }

}
