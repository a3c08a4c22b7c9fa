/*
 * Base for RMAN jobs: each subclass passes a title and a script to runRMAN, which starts rman and
 * hands both, with the stored parent component, to EXECAndShowOutput.
 */
package ingen.oasis.dba.oracle.rman;

import ingen.oasis.dba.EXECAndShowOutput;

import java.awt.Component;

public abstract class RMANExecBase {

		Component cmp;

		public RMANExecBase(Component cmp) {
			this.cmp = cmp;
		}

		public abstract int exec();

		protected int runRMAN(String strTitle, String strSQL) {
			// The command is rman target=/, which connects to the local target database through
			// operating-system authentication, so no credentials appear in the arguments.
			String strs[] = new String[2];
			strs[0] = "rman";
			strs[1] = "target=/";

			return EXECAndShowOutput.activate(cmp, strTitle, strs, strSQL);
		}
	}
