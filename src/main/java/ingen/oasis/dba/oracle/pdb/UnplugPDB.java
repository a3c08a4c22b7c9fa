/*
 * Detaches a named pluggable database in order: it closes the database, writes its description to
 * strPDB.xml, then drops it while keeping its data files.
 */
package ingen.oasis.dba.oracle.pdb;

import java.sql.Connection;
import java.sql.Statement;

public class UnplugPDB extends Base {

    public UnplugPDB(Connection conn) {
        super(conn);
    }

    public void unplug(String strPDB) throws Exception {
        try (Statement stmt = conn.createStatement()) {
            // An exception at any step skips the steps after it.
            execute(stmt,"alter pluggable database "+strPDB+" close immediate");
            execute(stmt,"alter pluggable database "+strPDB+" unplug into '"+strPDB+".xml'");
            execute(stmt,"drop pluggable database "+strPDB+" keep datafiles");
        }
    }

}
