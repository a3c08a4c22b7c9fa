/*
 * Mounts and opens the database through a SYSDBA SQL*Plus session, then opens all pluggable
 * databases read-write, and returns the launcher's result.
 */
package ingen.oasis.dba.oracle.sqlplus;

import java.awt.Component;

public class StartupDatabase extends SQLPlusExecBase {

	public StartupDatabase(Component cmp) {
		super(cmp);
	}

	@Override
	public int exec() {
		return runSQLPlus(
				  "Startup ORACLE Database"					// Title
				, 	"STARTUP MOUNT;\n"
					+ "ALTER DATABASE OPEN;\n"
					+ "ALTER PLUGGABLE DATABASE ALL OPEN READ WRITE;\n"
				  + "EXIT;\n"
				);
	}

}
