/*
 * Creates a pluggable database named oasis3 with strPDB as its admin user and the given password,
 * and sets CREATE_FILE_DEST to strDirectory so its files are placed there.
 */
package ingen.oasis.dba.oracle.pdb;

import java.sql.Connection;
import java.sql.Statement;

public class CreatePDB extends Base {

    public CreatePDB(Connection conn) {
        super(conn);
    }

    public void create(String strPDB,String strPassword,String strDirectory) throws Exception {
        try (Statement stmt = conn.createStatement()) {
            execute(stmt,"CREATE PLUGGABLE DATABASE oasis3 ADMIN USER "+strPDB+" IDENTIFIED BY "+strPassword+"\n"+
            "  CREATE_FILE_DEST='"+strDirectory+"'");
        }
    }

}
