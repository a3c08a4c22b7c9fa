/*
 * Unplugs a pluggable database: doIt closes it, writes its XML manifest under the CDB file base,
 * then drops it while keeping its datafiles, and returns a message for the caller.
 */
package ingen.oasis.dba.oracle.cdb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class UnplugPDB extends ActionBase {

    public UnplugPDB(PDBSummary pdb) {
        super(pdb);
    }

    @Override
    public String getCommandDescription() {
        return("Unplug PDB " + getPDBName() + " for users");
    }

        /**
         * Closes the PDB, unplugs it into an XML manifest and drops it, keeping the datafiles
         */
        @Override
        protected String doIt(Connection conn) throws Exception  {

       String strPDB = getPDBName();
       
        try (Statement stmt = conn.createStatement()) {
 
            String strCDBFileBase = pdb.getCDB().getCDBFileBase();
            char chPathDelim = pdb.getCDB().getPathDelimeter();
            
            // Same manifest path that PlugPDB reads, so a PDB unplugged here can be plugged back
            // in by name.
            String strXMLFileName = strCDBFileBase + chPathDelim + strPDB
                    + chPathDelim + strPDB + ".xml";
            
            String strP12Name = strCDBFileBase + chPathDelim + strPDB
                    + chPathDelim + strPDB + ".p12";

             // A failed close is only printed, so the unplug is still attempted; errors from the
             // next statements propagate.
             try {
                execute(stmt, "alter pluggable database " + strPDB + " close immediate");
             } catch (SQLException ex) {
                 System.out.println("Ignored error: " + ex);
             }
           
            execute(stmt, "alter pluggable database " + strPDB + " unplug into '" + strXMLFileName + "'");
            // Runs only after the unplug has written the manifest; keeping the datafiles leaves
            // them in place for a later NOCOPY plug.
            execute(stmt, "drop pluggable database " + strPDB + " keep datafiles");
        }
          
    return ("Unplugged PDB " + getPDBName() + ".");
    }}
