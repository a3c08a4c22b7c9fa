/*
 * Opens a named pluggable database for reads and writes with one ALTER statement, which the
 * inherited execute echoes with its result.
 */
package ingen.oasis.dba.oracle.pdb;

import java.sql.Connection;
import java.sql.Statement;

public class OpenPDB extends Base {

    public OpenPDB(Connection conn) {
        super(conn);
    }

    public void open(String strPDB) throws Exception {
        try (Statement stmt = conn.createStatement()) {
            execute(stmt,"alter pluggable database "+strPDB+" OPEN READ WRITE");
        }
    }

}
