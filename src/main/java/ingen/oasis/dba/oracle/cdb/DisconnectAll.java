/*
 * Passes the action's connection and the PDB name to Connections and returns the text from its
 * disconnectAll as the message shown by ActionBase.run.
 */
package ingen.oasis.dba.oracle.cdb;

import ingen.oasis.dba.oracle.Connections;

import java.sql.Connection;

public class DisconnectAll extends ActionBase {
   public DisconnectAll(PDBSummary pdb) {
      super(pdb);
   }
   @Override
   public String getCommandDescription() {
      return "Disconnect all sessions in PDB " + getPDBName();
   }

   @Override
   protected String doIt(Connection conn) throws Exception {

      Connections conns = new Connections(conn, pdb.getPDBName());
      return conns.disconnectAll(conn);
   }
}
