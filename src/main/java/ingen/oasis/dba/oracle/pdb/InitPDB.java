/*
 * Prepares a pluggable database for use. It creates a user with the container's name, grants it
 * roles and unlimited quota, and adds two autoextending bigfile tablespaces, with odata as the
 * default.
 */
package ingen.oasis.dba.oracle.pdb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class InitPDB extends Base {

    public InitPDB(Connection conn) {
        super(conn);
    }

    public void init(String strPDB,String strPassword) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            // This must run first so that every later statement acts inside strPDB. Any failing
            // statement throws and skips the rest.
            execute(stmt,"alter session set container="+strPDB);
            execute(stmt,"create user "+strPDB+" identified by "+strPassword);
            execute(stmt,"grant connect, resource, dba to "+strPDB);
            execute(stmt,"grant create session to "+strPDB);
            execute(stmt,"grant sysdba to SYSTEM");
            execute(stmt,"grant unlimited tablespace to "+strPDB);
            execute(stmt,"create bigfile tablespace odata datafile '"+strPDB+"_odata.dbf' size 100M autoextend on");
            execute(stmt,"alter database default tablespace odata");
            execute(stmt,"create bigfile tablespace oattachments datafile '"+strPDB+"_oattachments.dbf' size 100M autoextend on next 500M");
        }
    }

}
