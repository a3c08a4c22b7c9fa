/*
 * Drops the named PDB along with its datafiles. It first tries to close it immediately, then runs
 * DROP PLUGGABLE DATABASE INCLUDING DATAFILES.
 */
package ingen.oasis.dba.oracle.cdb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DropPDB extends ActionBase {

   public DropPDB(PDBSummary pdb) {
      super(pdb);
   }

   @Override
   public String getCommandDescription() {
      return "DROP (and delete) PDB " + getPDBName();
   }

   @Override
   protected String doIt(Connection conn) throws Exception {

      String strPDB = getPDBName();
      try (Statement stmt = conn.createStatement()) {

         String strCDBFileBase = pdb.getCDB().getCDBFileBase();
         char chPathDelim = pdb.getCDB().getPathDelimeter();

         // If the close fails, for example because the PDB is already closed, the error is only
         // printed and the drop is still attempted; errors from the drop reach ActionBase.run.
         try {
            execute(stmt,"alter pluggable database " + strPDB + " close immediate");
         } catch (SQLException ex) {
            System.out.println("Ignored error: " + ex);
         }
         execute(stmt, "drop pluggable database " + strPDB + " INCLUDING datafiles");
      }
      return "Dropped PDB " + getPDBName() + ".";
   }
}
