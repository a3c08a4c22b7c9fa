/*
 * Holds the connection settings and directory of one PostgreSQL database, opens JDBC connections
 * through RawConnect, and writes a backup batch script from a resource template. Every setting has
 * a default that setters may override before connect or updateBackupScript run.
 */
package ingen.oasis.dba.postgresql;

import java.io.File;
import java.sql.Connection;

import norian.io.LoadResource;
import norian.io.RWFile;
import norian.sql.RawConnect;
import norian.util.NString;

public class Database {
    
	/**
	 * Directory holding the database files; exists and hasFiles test it.
	 */
	File fileDBDirectory;
	File fileLogfile;
	String strAdminUser = "oasis_admin";
	String strAdminPassword = "postgres";
	String strHost = "localhost";
	String strPort = "5432";
	String strDB = "oasis_db";
	String strUser = "oasis";
	String strPassword = "oasis";
	
	public Database(File file) {
		this.fileDBDirectory = file;
		// The log file sits beside the directory, not inside it: C:\pg\data gives C:\pg\data.txt.
		this.fileLogfile = new File(file.getAbsoluteFile()+".txt");
	}
	
	public File getLogfile() {
		return fileLogfile;
	}
	
	public boolean hasFiles() {
		// list() returns null for a non-directory or on an I/O error, so those cases count as
		// having no files.
		return ( fileDBDirectory.list()!=null&&fileDBDirectory.list().length>0 );
	}

	public boolean exists() {
		// True only for a non-null path that is currently a directory; its contents are not
		// checked.
		return 
		fileDBDirectory != null
		&& fileDBDirectory.isDirectory()
		;
	}
	
	public void setDBDirectory(File file) {
		fileDBDirectory = file;
	}
	public File getDBDirectory() {
		return fileDBDirectory;
	}
	
	public String getAdminUser() {
		return strAdminUser;
	}

	public void setAdminUser(String strAdminUser) {
		this.strAdminUser = strAdminUser;
	}

	public String getAdminPassword() {
		return strAdminPassword;
	}

	public void setAdminPassword(String strAdminPassword) {
		this.strAdminPassword = strAdminPassword;
	}

	public String getUser() {
		return strUser;
	}
	
	public void setUser(String strUser) {
		this.strUser = strUser;
	}
	
	public String getPassword() {
		return strPassword;
	}
	
	public void setPassword(String strPassword) {
		this.strPassword = strPassword;
	}
	
	public String getHost() {
		return strHost;
	}
	public void setHost(String strHost) {
		this.strHost = strHost;
	}
	public String getPort() {
		return strPort;
	}
	public void setPort(String strPort) {
		this.strPort = strPort;
	}
	public String getDB() {
		return strDB;
	}
	public void setDB(String strDB) {
		this.strDB = strDB;
	}

	public Connection connect() throws Exception {
		// The database part is port and name joined by a slash, giving "5432/oasis_db" with the
		// defaults; connection failures are passed to the caller as exceptions.
		return RawConnect.getInstance().tryConnect(
				  "PostgreSQL"
				, getHost()
				, getPort()+"/"+getDB()
				, getUser()
				, getPassword()
				, null
				);
	}

	public File getBackupScriptPath(Installation install) {
		// The script is always named pg_backup.bat inside the database directory.
		return new File(getDBDirectory(), "pg_backup.bat");
	}

	public void updateBackupScript(
			Installation install
		, int nKeepBackupForDays
		, String strBackupDirectory
		) throws Exception {
		// The template is the pg_backup.bat resource next to this class; each $$ placeholder in it
		// is replaced with the current settings, and the number of days is written as plain
		// decimal, for example 7 gives "7".
		String strBatch = LoadResource.loadAsString(getClass(), "pg_backup.bat");
		File fileInstall = install.getInstallationDir();
		// $$pg_dump_exe receives the installation's own bin directory, not the
		// executable itself.
		File filePGSQL = new File(fileInstall, "bin");
		
		strBatch = NString.replaceAll(strBatch, "$$host", getHost());
		strBatch = NString.replaceAll(strBatch, "$$port", getPort());
		strBatch = NString.replaceAll(strBatch, "$$user", getUser());
		strBatch = NString.replaceAll(strBatch, "$$dbname", getDB());
		strBatch = NString.replaceAll(strBatch, "$$keep_days", "" + nKeepBackupForDays);
		strBatch = NString.replaceAll(strBatch, "$$dest_path", strBackupDirectory);
		strBatch = NString.replaceAll(strBatch, "$$pg_dump_exe", filePGSQL.getAbsolutePath());
		
		// Written to the same path that getBackupScriptPath returns; any read or write failure is
		// thrown to the caller.
		RWFile.writeString(getBackupScriptPath(install), strBatch);
	}

}
