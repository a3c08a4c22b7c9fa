/*
 * Finds a PostgreSQL toolset and runs its command-line programs as child processes to set up,
 * start, stop, back up and configure an application database. The constructor picks the install
 * directory once. It tries a pgsql folder under the user's home lib directory first, then a pgsql
 * folder beside the runtime reported by the JVM installation. Each operation builds an argument
 * array for one program and hands it to run, which waits for the exit code while two Listener
 * threads copy the child's output into the debug log. processCreateStandardDatabase chains the
 * setup steps, starting the server before createdb and psql need to connect to it.
 */
package ingen.oasis.dba.postgresql;

import ingen.oasis.core.SystemIntalizer;
import ingen.oasis.core.jvm.OASISInstallation;
import ingen.oasis.core.jvm.OASISJVM;

import istad.util.PreferencesIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import norian.io.RWFile;
import norian.io.TempFile;
import norian.io.ZipFileUtil;
import norian.util.Debug;
import norian.util.NString;
import norian.util.OS;

public class Installation {
	
	File fileHomeDir = new File(System.getProperty("user.home"));
	/**
	 * Holds home/lib here, but the constructor appends pgsql, so after construction it names
	 * either home/lib/pgsql or runtime/pgsql.
	 */
	File filePostgreSQLInstallDir = new File(fileHomeDir, "lib");
	/**
	 * Set only by the constructor; hasInstallation and every tool path depend on it.
	 */
	File filePostgreSQLInstallDirBin;

	public Installation() {// Constructor
		filePostgreSQLInstallDir = new File(filePostgreSQLInstallDir, "pgsql");
		filePostgreSQLInstallDirBin = new File(filePostgreSQLInstallDir, "bin");
		// If the runtime installation is not valid, both fields keep the home/lib/pgsql paths, and
		// hasInstallation then reports false.
		if(!filePostgreSQLInstallDirBin.isDirectory()) {// Not installed under the home lib directory?
			OASISInstallation install = OASISJVM.getInstance().getInstallation();
			if(install.isValidInstallation()) {// Runtime Installed?
				File fileJavaExe = install.getJavaExecutable();// bin/java
				// Three parent steps: for /opt/rt/jre/bin/java this reaches /opt/rt, so the tools
				// are looked for in /opt/rt/pgsql/bin.
				filePostgreSQLInstallDir = fileJavaExe.getParentFile();// bin
				filePostgreSQLInstallDir = filePostgreSQLInstallDir.getParentFile();// java home
				filePostgreSQLInstallDir = filePostgreSQLInstallDir.getParentFile();// runtime
				filePostgreSQLInstallDir = new File(filePostgreSQLInstallDir, "pgsql");
				filePostgreSQLInstallDirBin = new File(filePostgreSQLInstallDir, "bin");
			}
		}
	}

	public boolean hasInstallation() {
		return filePostgreSQLInstallDirBin.isDirectory();
	}

	public File getInstallationDir() {
		return filePostgreSQLInstallDir;
	}

	public int initDB(Database db) throws Exception {// via Threads
		// initdb -D <database directory> -U <admin user>
		File fileBin = new File(filePostgreSQLInstallDirBin, "initdb");
		// The array length must equal the number of assignments; adding an argument without
		// enlarging it throws ArrayIndexOutOfBoundsException. The braces only scope the counter n.
		String[] args = new String[5];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "-D";
			args[n++] = db.getDBDirectory().getAbsolutePath();
			args[n++] = "-U";
			args[n++] = db.getAdminUser();
		}
		return run(args);
	}

	/**
	 * Builds a data directory by extracting an empty packaged archive from the classpath instead
	 * of running initdb. It returns 0 in all cases, so failures surface only as exceptions.
	 */
	public int unzipDB(Database db) throws Exception {
		int nRC = 0;
		File fileTemp = TempFile.createTempFile("PGDB_Empty.zip");
		try(InputStream is = getClass().getResourceAsStream("PGDB_Empty.zip")) {
			RWFile.write(fileTemp, is);
		}
		ZipFileUtil.unzip(db.getDBDirectory(), fileTemp);
		return nRC;
	}

	/**
	 * The -l option sends the server's own log to the database's logfile rather than to the
	 * Listener output.
	 */
	public int start(Database db) throws Exception {
		//C:\pgsql\bin>pg_ctl -D "C:\pgsql\data" -l logfile start
		File fileBin;
		if(OS.getInstance().isWindows()) {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl.exe");
		} else {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl");
		}
		String[] args = new String[6];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "-D";
			args[n++] = db.getDBDirectory().getAbsolutePath();
			args[n++] = "-l";
			args[n++] = db.getLogfile().getAbsolutePath();
			args[n++] = "start";
		}
		return run(args);
	}

	/**
	 * Windows only, so the .exe name is fixed. The service name must match the one used by
	 * removeWindowsService and the net start/stop commands. The service runs under the
	 * NetworkService account.
	 */
	public int installWindowsService(Database db) throws Exception {
		/**
		c:\pgsql\bin\pg_ctl.exe register -N PostgreSQL-OASIS -U "NT AUTHORITY\NetworkService" -D c:\pgsql\data
		*/
		File fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl.exe");
		String[] args = new String[8];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "register";
			args[n++] = "-N";
			args[n++] = "PostgreSQL-OASIS";
			args[n++] = "-U";
			args[n++] = "NT AUTHORITY\\NetworkService";
			args[n++] = "-D";
			args[n++] = db.getDBDirectory().getAbsolutePath();
		}
		return run(args);
	}

	public int removeWindowsService(Database db) throws Exception {
		/**
		c:\pgsql\bin\pg_ctl.exe unregister -N PostgreSQL-OASIS
		*/
		File fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl.exe");
		String[] args = new String[4];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "unregister";
			args[n++] = "-N";
			args[n++] = "PostgreSQL-OASIS";
		}
		return run(args);
	}

	/**
	 * Uses the Windows net command found on the search path, not a program from the PostgreSQL bin
	 * directory.
	 */
	public int startWindowsService() throws Exception {
		String[] args = new String[3];{
			int n = 0;
			args[n++] = "net";
			args[n++] = "start";
			args[n++] = "PostgreSQL-OASIS";
		}
		return run(args);
	}

	public int stopWindowsService() throws Exception {
		String[] args = new String[3];{
			int n = 0;
			args[n++] = "net";
			args[n++] = "stop";
			args[n++] = "PostgreSQL-OASIS";
		}
		return run(args);
	}

	public int stop(Database db) throws Exception {
		// if windows "C:\pgsql\bin\pg_ctl" stop -D "C:\pgsql\data"
		File fileBin;
		if(OS.getInstance().isWindows()) {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl.exe");
		} else {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl");
		}
		String[] args = new String[4];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "stop";
			args[n++] = "-D";
			args[n++] = db.getDBDirectory().getAbsolutePath();
		}
		return run(args);
	}

	/** pg_dump -U <user> -f <backup file> -Fc <database> */
	public int dump(Database db, File fileBackup) throws Exception {
		File fileBin;
		if(OS.getInstance().isWindows()) {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_dump.exe");
		} else {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_dump");
		}
		String[] args = new String[7];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "-U";
			args[n++] = db.getUser();
			args[n++] = "-f";
			args[n++] = fileBackup.getAbsolutePath();
			args[n++] = "-Fc";
			args[n++] = db.getDB();
		}
		return run(args);
	}

	public int restart(Database db) throws Exception {
		// if windows "C:\pgsql\bin\pg_ctl" restart -D "C:\pgsql\data"
		File fileBin;
		if(OS.getInstance().isWindows()) {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl.exe");
		} else {
			fileBin = new File(filePostgreSQLInstallDirBin, "pg_ctl");
		}
		String[] args = new String[4];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "restart";
			args[n++] = "-D";
			args[n++] = db.getDBDirectory().getAbsolutePath();
		}
		return run(args);
	}

	/**
	 * Runs as the admin user and creates the database named by getDB.
	 */
	public int createOASISDatabase(Database db) throws Exception {
		// if windows "C:\pgsql\bin\createdb" oasis
		File fileBin;
		if(OS.getInstance().isWindows()) {
			fileBin = new File(filePostgreSQLInstallDirBin, "createdb.exe");
		} else {
			fileBin = new File(filePostgreSQLInstallDirBin, "createdb");
		}
		String[] args = new String[4];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "-U";
			args[n++] = db.getAdminUser();
			args[n++] = db.getDB();
		}
		return run(args);
	}

	/**
	 * The exit code of createuser is discarded, so the result reflects only the psql script.
	 */
	public int createOASISUser(Database db) throws Exception {
		// if windows "C:\pgsql\bin\createuser.exe" oasis
		File fileBin;
		if(OS.getInstance().isWindows()) {
			fileBin = new File(filePostgreSQLInstallDirBin, "createuser.exe");
		} else {
			fileBin = new File(filePostgreSQLInstallDirBin, "createuser");
		}
		String[] args = new String[4];{
			int n = 0;
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "-l";
			args[n++] = "-s";
			args[n++] = db.getUser();
		}
		run(args);
		// The script is run by execute as the admin user. It switches to the application database,
		// then creates a login role with the password, creates a schema named after the user and
		// grants rights on both. Only the password passes through escapeLiteral.
		String strSQL = 
			"\\connect "+db.getDB()+"\n"+
			"CREATE ROLE "+db.getUser()+" WITH LOGIN PASSWORD '"+escapeLiteral(db.getPassword())+"';\n"+
			"CREATE SCHEMA "+db.getUser()+";\n"+
			"GRANT ALL PRIVILEGES ON DATABASE \""+db.getDB()+"\" to "+db.getUser()+";\n"+
			"GRANT ALL ON SCHEMA "+db.getUser()+" TO "+db.getUser()+";\n"+
			"";
		return execute(db, strSQL);
	}

	// Doubles single quotes so the value stays inside an SQL string literal
	static String escapeLiteral(String str) {
		// Example: O'Brien becomes O''Brien. Null input returns null.
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * Passes the SQL through a temp file with -f, so multi-line scripts and psql commands such as
	 * \connect work. It returns psql's exit code.
	 */
	public int execute(Database db, String strSQL) throws Exception {
		// if windows "C:\pgsql\bin\psql" oasis
		File fileBin;
		if(OS.getInstance().isWindows()) {
			fileBin = new File(filePostgreSQLInstallDirBin, "psql.exe");
		} else {
			fileBin = new File(filePostgreSQLInstallDirBin, "psql");
		}
		File fileTemp = TempFile.createTempFile("SQL.sql");
		RWFile.writeString(fileTemp, strSQL);
		String[] args = new String[7];{
			int n = 0;
			//">C:\pgsql\bin\psql.exe" -U postgres -d oasis -f <temp>.sql
			args[n++] = fileBin.getAbsolutePath();
			args[n++] = "-U";args[n++] = db.getAdminUser();
			args[n++] = "-d";args[n++] = db.getDB();
			args[n++] = "-f";args[n++] = fileTemp.getAbsolutePath();
		}
		return run(args);
	}

	/**
	 * exec passes the array straight to the OS without a shell, so paths with spaces need no
	 * quoting. Both streams are drained on their own threads because a child that fills an unread
	 * pipe can block, and then waitFor would never return. The Listeners may still be logging
	 * after this returns.
	 */
	int run(String[] args) throws Exception {
		Process proc = Runtime.getRuntime().exec(args);
		new Thread(new Listener(proc.getInputStream(), true)).start();
		new Thread(new Listener(proc.getErrorStream(), false)).start();
		int nRC = proc.waitFor();
		Debug.getInstance().log(args[0]+" RC="+nRC);
		return nRC;
	}
	/**
	 * Return codes are combined with OR, so the result is 0 only when every step returned 0.
	 * Nonzero codes merge (1|2 gives 3), so the value only signals failure. A nonzero step does
	 * not stop later steps; only an exception does.
	 */
	public int processCreateStandardDatabase(Database db) throws Exception {
		int nRC = 0;
		// set directory
		setDatabaseDirectory(db.getDBDirectory());
		// if windows "C:\pgsql\bin\initdb" -D "C:\pgsql\data" -U postgres
		nRC |= initDB(db);
		// if windows "C:\pgsql\bin\pg_ctl" -D "C:\pgsql\data" -l logfile start
		nRC |= start(db);
		// if windows "C:\pgsql\bin\createdb" oasis
		nRC |= createOASISDatabase(db);
		// if windows "C:\pgsql\bin\createuser.exe" oasis
		nRC |= createOASISUser(db);
		return nRC;
	}

	/**
	 * Loads the whole preferences table and saves it back, so other entries survive while this one
	 * key is replaced. getDatabaseDirectory reads the same key.
	 */
	public void setDatabaseDirectory(File fileDBDirectory) throws Exception {
		Hashtable hash = new Hashtable();
		PreferencesIO io = new PreferencesIO();
		io.setFileName(SystemIntalizer.getPreferencesPath());
		io.load(hash);
		hash.put("PostgreSQL-OASIS", NString.escapeSlashes(fileDBDirectory.getAbsolutePath()));
		io.save(hash);
	}

	/**
	 * Returns null when no directory has been recorded under the key.
	 */
	public File getDatabaseDirectory() throws Exception {
		File fileDBDirectory = null;
		Hashtable hash = new Hashtable();
		PreferencesIO io = new PreferencesIO();
		io.setFileName(SystemIntalizer.getPreferencesPath());
		io.load(hash);
		String strPGDB = (String)hash.get("PostgreSQL-OASIS");
		if(strPGDB != null) {
			fileDBDirectory = new File(strPGDB);
		}
		return fileDBDirectory;
	}

	/**
	 * Each instance owns one child stream and one temp file. The file is opened in the
	 * constructor, so a failure there is thrown from run's thread-creation line.
	 */
	public class Listener implements Runnable {

		InputStream is;
		boolean bStdout;
		File file;
		FileOutputStream fos;
	
		Listener(InputStream is, boolean bStdout) throws IOException {
			this.is = is;
			this.bStdout = bStdout;
			file = TempFile.createTempFile("batch", ".txt");
			fos = new FileOutputStream(file);
		}

		@Override
		public void run() {
			try {
				if(bStdout) {
					fos.write("Standard output:\n".getBytes());
				} else {
					fos.write("Standard error:\n".getBytes());
				}
				// Copies byte by byte until read returns -1, which happens when the child closes
				// the stream.
				for(int ch = is.read();ch>=0;ch = is.read()) {
					fos.write(ch);
				}
				fos.close();

				// The captured text is logged in one piece after the stream ends, so stdout and
				// stderr appear as separate blocks. The temp file is then deleted.
				String strFile = new String(RWFile.readBytes(file));
				Debug.getInstance().log(strFile);
				file.delete();
			} catch(Exception e) {}
		}
	}

}
