/*
 * Closes a named pluggable database immediately: open sends CLOSE IMMEDIATE for it through the
 * inherited execute, which echoes the statement and its result.
 */
package ingen.oasis.dba.oracle.pdb;

import java.sql.Connection;
import java.sql.Statement;

public class ClosePDB extends Base {

    public ClosePDB(Connection conn) {
        super(conn);
    }

    public void open(String strPDB) throws Exception {
        try (Statement stmt = conn.createStatement()) {
            execute(stmt,"alter pluggable database "+strPDB+" CLOSE IMMEDIATE");
        }
    }

}
