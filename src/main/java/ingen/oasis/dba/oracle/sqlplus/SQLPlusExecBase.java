/*
 * Base for SQL*Plus jobs: subclasses pass a title and a script to runSQLPlus, which starts sqlplus
 * as SYSDBA and relays the title, script and stored parent component to EXECAndShowOutput,
 * returning its result.
 */
package ingen.oasis.dba.oracle.sqlplus;

import ingen.oasis.dba.EXECAndShowOutput;

import java.awt.Component;

public abstract class SQLPlusExecBase {

	Component cmp;

	public SQLPlusExecBase(Component cmp) {
		super();
		this.cmp = cmp;
	}
	
	public Component getComponent() {
		return cmp;
	}

	public abstract int exec();
	
	protected int runSQLPlus(String strTitle, String strSQL) {
		// Each token is its own array element, forming sqlplus / AS SYSDBA, an
		// operating-system-authenticated SYSDBA login.
		String strs[] = new String[4];
		strs[0] = "sqlplus";
		strs[1] = "/";
		strs[2] = "AS";
		strs[3] = "SYSDBA";
		
		return EXECAndShowOutput.activate(cmp, strTitle, strs, strSQL);
	}
}
