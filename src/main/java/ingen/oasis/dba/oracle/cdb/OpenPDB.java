/*
 * Opens the named PDB read-write through ActionBase's run so users can connect, and returns a
 * confirmation message to show.
 */
package ingen.oasis.dba.oracle.cdb;

import java.sql.Connection;
import java.sql.Statement;

public class OpenPDB extends ActionBase {

   public OpenPDB(PDBSummary pdb) {
      super(pdb);
   }

   @Override
   public String getCommandDescription() {
      return "Open PDB " + getPDBName() + " for users";
   }

   @Override
   protected String doIt(Connection conn) throws Exception {

      try (Statement stmt = conn.createStatement()) {
         // If the PDB is already open this statement fails, and the error is shown by
         // ActionBase.run.
         execute(stmt, "alter pluggable database " + getPDBName() + " OPEN READ WRITE");
      }
      return "OPened PDB " + getPDBName() + " for users.";
   }
}
