/*
 * Helper base for the PDB command classes. It holds the connection that subclasses run their
 * statements on, and echoes each statement with its boolean result to standard output. The show
 * methods print a fixed query as a tab-separated table, using the connection passed to them rather
 * than the stored one.
 */
package ingen.oasis.dba.oracle.pdb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class Base {

    /**
     * Set by the constructor and never closed here, so the caller that opened it still owns it.
     */
    Connection conn;

    public Base(Connection conn) {
        this.conn = conn;
    }

    public void execute(Statement stmt, String sql) throws SQLException {
        // passwords given with "identified by" are masked in the echoed statement
        System.out.println(sql == null ? null : sql.replaceAll("(?i)(identified\\s+by\\s+)\\S+", "$1****"));
        // JDBC returns true only when the first result is a result set, so DDL such as ALTER or
        // CREATE prints false on success.
        boolean result = stmt.execute(sql);
        System.out.println("  result: "+result);
    }

    public void showPDBs(Connection conn) throws SQLException {
        runQueryAndShowResults(conn,
            "SELECT PDB_NAME, STATUS, LOGGING FROM DBA_PDBS"
        );
    }

    /**
     * A comparison with a null user name is never true, so rows with a null user name are left
     * out.
     */
    public void showConnections(Connection conn) throws SQLException {
        runQueryAndShowResults(conn,
                        "select UserName, status, schemaname, osuser, process, machine, port, program, module, event, wait_class, state, service_name\n"+
                        "from v$session\n"+
                        "where username > ' '"
        );
    }

    public void showPDBOpenMode(Connection conn) throws SQLException {
        runQueryAndShowResults(conn,
            "SELECT NAME, OPEN_MODE, RESTRICTED, OPEN_TIME FROM V$PDB"
        );
    }

    /**
     * The first line holds the column names and each row follows on its own line, with a trailing
     * tab after every value. Values come through getString, so a SQL null prints as null, and an
     * empty result still prints the header line.
     */
    public void runQueryAndShowResults(Connection conn,String sql) throws SQLException {
        try (Statement stmt = conn.createStatement();
                ResultSet rset = stmt.executeQuery(sql)) {
            ResultSetMetaData rsmd = rset.getMetaData();
            for (int nCol = 1; nCol <= rsmd.getColumnCount(); nCol++) {
                System.out.print(rsmd.getColumnName(nCol));
                System.out.print("\t");
            }
            System.out.println();
            while (rset.next()) {
                for (int nCol = 1; nCol <= rsmd.getColumnCount(); nCol++) {
                    System.out.print( rset.getString(nCol) );
                    System.out.print("\t");
                }
                System.out.println();                
            }
        }
    }

}
