/*
 * Closes the named PDB with CLOSE IMMEDIATE through ActionBase's run, and returns a message saying
 * its users are offline.
 */
package ingen.oasis.dba.oracle.cdb;

import java.sql.Connection;
import java.sql.Statement;

public class ClosePDB extends ActionBase {

   public ClosePDB(PDBSummary pdb) {
      super(pdb);
   }

   @Override
   public String getCommandDescription() {
      return "Close PDB " + getPDBName() + " for users";
   }

   @Override
   protected String doIt(Connection conn) throws Exception {
      try (Statement stmt = conn.createStatement()) {
         // IMMEDIATE does not wait for open sessions to end first.
         execute(stmt, "alter pluggable database " + getPDBName() + " CLOSE IMMEDIATE");
      }
      return "CLOSED PDB " + getPDBName() + " users are OFFLINE!";
   }
}
