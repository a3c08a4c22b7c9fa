/*
 * Starts the instance mounted, switches the database to archivelog mode, opens it, and then sets
 * the recovery area size limit both in memory and in the server parameter file.
 */
package ingen.oasis.dba.oracle.sqlplus;

import java.awt.Component;

public class SetArchiveMode extends SQLPlusExecBase{

	
	public SetArchiveMode(Component cmp) {
		super(cmp);
	}

	@Override
	public int exec() {
		return runSQLPlus(
				  "Set archivelog mode."					// Title
				, 	"STARTUP MOUNT;\n"
					+ "ALTER DATABASE ARCHIVELOG;\n"
					+ "ALTER DATABASE OPEN;\n"
					+ "ALTER SYSTEM SET DB_RECOVERY_FILE_DEST_SIZE=10000G SCOPE=BOTH;\n"
				  + "EXIT;\n"
				);
	}
}
