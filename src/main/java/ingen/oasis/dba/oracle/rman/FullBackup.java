/*
 * Runs RMAN to back up the whole database together with its archived redo logs, then ends the RMAN
 * session.
 */
package ingen.oasis.dba.oracle.rman;

import java.awt.Component;

public class FullBackup extends RMANExecBase {

	public FullBackup(Component cmp) {
		super(cmp);
	}

	@Override
	public int exec() {
		return runRMAN(
				  "FULL Database Backup"					// Title
				, 	"BACKUP DATABASE PLUS ARCHIVELOG;\n"
				  + "EXIT;\n"
				);
	}
}
