/*
 * Schedules a Saturday 17:00 Windows task that runs RMAN with a command file kept in the
 * configured Oracle home, logging to the same path plus .out. Only the task is created here; the
 * script file itself is not written.
 */
package ingen.oasis.dba.oracle.wsch;

import ingen.oasis.dba.Preferences;

import java.awt.Component;
import java.io.File;

import norian.io.ControlFile;
import norian.swing.Message;

public class WeeklyBackup extends SCHTasksExecBase {

	public WeeklyBackup(Component cmp) {
		super(cmp);
	}

	@Override
	public int exec() {
		try {
			String strFile = "oasis_weekly_backup.rman";

			ControlFile cf = Preferences.getInstance().getControlFile();
			// If the OracleHome lookup yields null, the File constructor throws
			// NullPointerException, which lands in the catch and makes exec return -1.
			File fileOracleHome = new File(cf.get("OracleHome", null));
			File fileScript = new File(fileOracleHome, strFile);
			
			// With OracleHome C:\oracle the task command is rman target=/ CMDFILE
			// "C:\oracle\oasis_weekly_backup.rman" LOG "C:\oracle\oasis_weekly_backup.rman.out".
			return schtasksSaturday(
					  "OASIS_WEEKLY_BACKUP"						// Title
					, 17															// Time (24 hour)
					, 	"rman "
						+ "target=/ CMDFILE \"" + fileScript + "\" LOG \"" + fileScript + ".out\""
			);
		}
		catch (Exception ex) {
			Message.msg(cmp, "Error setting up weekly backup", ex);
		}
		return -1;
	}
}
