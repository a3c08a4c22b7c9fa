/*
 * Runs RMAN against the local target to back up every archived redo log, then ends the session
 * with EXIT.
 */
package ingen.oasis.dba.oracle.rman;

import java.awt.Component;

public class ArchivelogBackup extends RMANExecBase {

	public ArchivelogBackup(Component cmp) {
		super(cmp);
	}

	@Override
	public int exec() {
		return runRMAN(
				  "Backup Archive Log"					// Title
				, 	"BACKUP ARCHIVELOG ALL;\n"
				  + "EXIT;\n"
				);
	}
}
