/*
 * Builds schtasks command lines that create weekday or Saturday tasks or delete a task by name,
 * and runs each through EXECAndShowOutput with the task name as the window title. Subclasses
 * choose the name, hour and command.
 */
package ingen.oasis.dba.oracle.wsch;

import ingen.oasis.dba.EXECAndShowOutput;

import java.awt.Component;

public abstract class SCHTasksExecBase {

		Component cmp;

		public SCHTasksExecBase(Component cmp) {
			this.cmp = cmp;
		}

		public abstract int exec();
		
		protected int schtasksDalily(String strTitle, int nHour, String strCommand) {
			// Whole hours only, with no zero padding: 17 gives "17:00" and 9 gives "9:00".
			String strHour = "" + nHour + ":00";
			String strs[] = new String[12];
			strs[0] = "schtasks";
			strs[1] = "/create";
			strs[2] = "/tn";
			strs[3] = strTitle;
			strs[4] = "/tr";
			// The full command, spaces and quotes included, is a single array element so it stays
			// the one value after /tr.
			strs[5] = strCommand;
			strs[6] = "/sc";
			// A weekly schedule limited to the five listed days gives a task that runs every
			// Monday to Friday.
			strs[7] = "weekly";
			strs[8] = "/d";
			strs[9] = "MON,TUE,WED,THU,FRI";
			strs[10] = "/st";
			strs[11] = strHour;

			// Null input: schtasks receives no script text, only the arguments.
			return EXECAndShowOutput.activate(cmp, strTitle, strs, null);
		}

		protected int schtasksSaturday(String strTitle, int nHour, String strCommand) {
			String strHour = "" + nHour + ":00";
			String strs[] = new String[12];
			strs[0] = "schtasks";
			strs[1] = "/create";
			strs[2] = "/tn";
			strs[3] = strTitle;
			strs[4] = "/tr";
			strs[5] = strCommand;
			strs[6] = "/sc";
			strs[7] = "weekly";
			strs[8] = "/d";
			// Same as schtasksDalily except the weekly schedule runs on Saturday only.
			strs[9] = "SAT";
			strs[10] = "/st";
			strs[11] = strHour;

			return EXECAndShowOutput.activate(cmp, strTitle, strs, null);
		}

		/**
		 * Removes the task named strTitle. No input text is passed to schtasks, so /f keeps it from
		 * asking to confirm.
		 */
		protected int schtasksDelete(String strTitle) {
			String strs[] = new String[5];
			strs[0] = "schtasks";
			strs[1] = "/delete";
			strs[2] = "/tn";
			strs[3] = strTitle;
			strs[4] = "/f";

			return EXECAndShowOutput.activate(cmp, strTitle, strs, null);
		}
	}
