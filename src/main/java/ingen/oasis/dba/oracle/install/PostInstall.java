/*
 * Finishes an install through SQL*Plus: it runs the daily and weekly backup schedules, creates the
 * common user c##admin with the saved admin password and SYSDBA rights, restarts the database into
 * archive log mode with a recovery area limit, and sets the HTTPS port.
 */
package ingen.oasis.dba.oracle.install;

import ingen.oasis.dba.Preferences;
import ingen.oasis.dba.oracle.sqlplus.SQLPlusExecBase;
import ingen.oasis.dba.oracle.wsch.DailyBackup;
import ingen.oasis.dba.oracle.wsch.WeeklyBackup;

import norian.swing.Message;

public class PostInstall extends SQLPlusExecBase 
	{

	public PostInstall(java.awt.Component cmp) 
    	{
		super(cmp);
		}

	@Override
	public int exec() 
		{
		// Both schedules run before the SQL, and their return values are not checked.
		new DailyBackup(getComponent()).exec();
		new WeeklyBackup(getComponent()).exec();

		// c##admin gets the OracleAdminPassword setting, the password the install saves for its
		// connection.
		String strPassword;
		try 
			{
			strPassword = Preferences.getInstance().getOracleAdminPassword();
			}
		catch (Exception ex) 
			{
			Message.msg(getComponent(), "Error reading the admin password setting", ex);
			// When the password cannot be read, the method returns at once without running
			// SQL*Plus.
			return -1;
			}
		// Archive log mode can only be switched while the database is mounted, which is why it is
		// shut down and mounted before ALTER DATABASE ARCHIVELOG and opened afterwards.
		return runSQLPlus("Post install setup",
			"create user c##admin identified by " + strPassword + " container=all;\n" +
			"grant connect to c##admin;\n" +
			"grant sysdba to c##admin container=all;\n" +
			"SHUTDOWN IMMEDIATE;\n" +
			"STARTUP MOUNT;\n" +
			"ALTER DATABASE ARCHIVELOG;\n" +
			"ALTER SYSTEM SET DB_RECOVERY_FILE_DEST_SIZE=10000G SCOPE=BOTH;\n" +
			"ALTER DATABASE OPEN;\n" +
			"exec DBMS_XDB_CONFIG.SETHTTPSPORT(5500);\n" +
			"EXIT;\n"
		);
		}
	}
