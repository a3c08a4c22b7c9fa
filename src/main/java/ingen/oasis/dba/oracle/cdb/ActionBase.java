/*
 * Runs one action against a pluggable database as a Runnable. run opens a new connection to the
 * PDB's CDB, shows the action as running, and calls the subclass's doIt. It then shows the text
 * doIt returns and refreshes the CDB. Any exception is shown instead, and the PDB's action text
 * records the failure.
 */
package ingen.oasis.dba.oracle.cdb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import norian.swing.Message;

abstract public class ActionBase implements Runnable {
   PDBSummary pdb;

   public ActionBase(PDBSummary pdb) {
      this.pdb = pdb;
   }

   /**
    * Prints each SQL statement and the boolean from Statement.execute to standard output; true
    * means the statement produced a result set.
    */
   protected void execute(Statement stmt, String sql) throws SQLException {
      System.out.println(sql);
      boolean result = stmt.execute(sql);
      System.out.println("  result: " + result);
   }

   public PDBSummary getPDB() {
      return pdb;
   }

   abstract public String getCommandDescription();
   abstract protected String doIt(Connection conn) throws Exception ;

   public String getPDBName() {
      return getPDB().getPDBName();
   }



   public void run() {
      // The connection is closed by try-with-resources whether doIt returns or throws.
      try (Connection conn = pdb.getCDB().newConnection()) {

         pdb.setAction("Running " + getCommandDescription());
         String strRC = doIt(conn);

         Message.msg(pdb, "Action " + getCommandDescription(), strRC);
         pdb.setAction("Command complete");
         pdb.getCDB().refresh();

      } catch (Exception ex) {
         Message.msg(pdb, "Error " + getCommandDescription(), ex);
         pdb.setAction("Exception running command");
      }

   }


}
