/*
 * Stops the database with SHUTDOWN IMMEDIATE through a SYSDBA SQL*Plus session and returns the
 * launcher's result.
 */
package ingen.oasis.dba.oracle.sqlplus;

import java.awt.Component;

public class ShutdownDatabase extends SQLPlusExecBase {

	public ShutdownDatabase(Component cmp) {
		super(cmp);
	}

	@Override
	public int exec() {
		return runSQLPlus(
				  "SHUTTING DOWN ORACLE DATABASE!"					// Title
				, 	"SHUTDOWN IMMEDIATE;\n"
				  + "EXIT;\n"
				);
	}

}
