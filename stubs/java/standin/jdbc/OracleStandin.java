/*
 * Stand-in for an Oracle server (root container and PDBs) on this machine: a small JDBC driver over
 * H2 in Oracle mode for jdbc:oracle:thin:@//host:port[/service]. Plain, not a rebuild of Oracle.
 */
package standin.jdbc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catalogue holds V$SESSION, V$LOCKED_OBJECT, DBA_OBJECTS, CDB_DATA_FILES, V$PDBS, V$DATABASE,
 * V$RECOVERY_FILE_DEST and V$BACKUP_FILES as tables, and DBA_DATA_FILES, DBA_PDBS and V$PDB as views
 * showing the session's current container (H2 variable @CON_ID). The statements H2 cannot run
 * (PDBs, session disconnects, tablespaces) are applied to these tables, and CREATE USER, GRANT and
 * the like are taken without effect; either way they are committed at once, as Oracle's DDL commits.
 */
public class OracleStandin extends StandinDriver
{
	static
	{
		register(new OracleStandin());
	}

	static final String NAME = "(\"[^\"]+\"|[\\w$#]+)";
	static final Pattern PAT_DISCONNECT = Pattern.compile("ALTER\\s+SYSTEM\\s+(?:DISCONNECT|KILL)\\s+SESSION\\s+'\\s*(\\d+)\\s*,\\s*(\\d+)\\s*'(\\s+(POST_TRANSACTION|IMMEDIATE))*", FLAGS);
	static final Pattern PAT_CREATE = Pattern.compile("CREATE\\s+PLUGGABLE\\s+DATABASE\\s+" + NAME + "\\s+ADMIN\\s+USER\\s+\\S+\\s+IDENTIFIED\\s+BY\\s+(\"[^\"]*\"|\\S+)(?:\\s+CREATE_FILE_DEST\\s*=\\s*'([^']+)')?", FLAGS);
	static final Pattern PAT_PLUG = Pattern.compile("CREATE\\s+PLUGGABLE\\s+DATABASE\\s+" + NAME + "\\s+USING\\s+'([^']+)'(\\s+NOCOPY)?(\\s+TEMPFILE\\s+REUSE)?", FLAGS);
	static final Pattern PAT_OPEN = Pattern.compile("ALTER\\s+PLUGGABLE\\s+DATABASE\\s+" + NAME + "\\s+(OPEN(?:\\s+READ\\s+(WRITE|ONLY))?|CLOSE(?:\\s+IMMEDIATE)?)", FLAGS);
	static final Pattern PAT_UNPLUG = Pattern.compile("ALTER\\s+PLUGGABLE\\s+DATABASE\\s+" + NAME + "\\s+UNPLUG\\s+INTO\\s+'([^']+)'", FLAGS);
	static final Pattern PAT_DROP = Pattern.compile("DROP\\s+PLUGGABLE\\s+DATABASE\\s+" + NAME + "(?:\\s+(KEEP|INCLUDING)\\s+DATAFILES)?", FLAGS);
	static final Pattern PAT_CONTAINER = Pattern.compile("ALTER\\s+SESSION\\s+SET\\s+CONTAINER\\s*=\\s*" + NAME, FLAGS);
	static final Pattern PAT_TABLESPACE = Pattern.compile("CREATE\\s+(BIGFILE\\s+)?TABLESPACE\\s+" + NAME + "(?:\\s+DATAFILE\\s+'([^']+)'(?:\\s+SIZE\\s+(\\d+[KMGT]?))?(?:\\s+AUTOEXTEND\\s+(ON|OFF)(?:\\s+NEXT\\s+(\\d+[KMGT]?))?)?)?", FLAGS);
	static final Pattern PAT_DEFAULT_TS = Pattern.compile("ALTER\\s+DATABASE\\s+DEFAULT\\s+TABLESPACE\\s+" + NAME, FLAGS);
	static final Pattern PAT_NO_EFFECT = Pattern.compile("(ALTER\\s+DATABASE\\s+OPEN|CREATE\\s+USER|GRANT|ALTER\\s+PROFILE|ADMINISTER\\s+KEY\\s+MANAGEMENT)\\s.*|ALTER\\s+DATABASE\\s+OPEN", FLAGS);

	/**
	 * The data-file columns an unplug writes into the manifest and a plug reads back.
	 */
	static final String[] FILE_COLUMNS = { "TABLESPACE_NAME", "FILE_NAME", "BYTES", "STATUS", "AUTOEXTENSIBLE", "MAXBYTES", "INCREMENT_BY", "USER_BYTES", "ONLINE_STATUS" };
	static final long MB = 1024L * 1024;
	static final String CURRENT = "COALESCE(@CON_ID, 1)";

	/**
	 * V$SESSION, V$LOCKED_OBJECT and the other V$ and DBA tables hold only the rows put into them,
	 * and V$DATABASE always reports NOARCHIVELOG. Opening a connection adds no session row, unlike
	 * Oracle, where every connected session appears in V$SESSION.
	 */
	static final String[] CATALOGUE = {
		"CREATE TABLE V$SESSION (SID INT, SERIAL# INT DEFAULT 1, USERNAME VARCHAR(128), SCHEMANAME VARCHAR(128), OSUSER VARCHAR(128), MACHINE VARCHAR(64),"
			+ " PORT INT DEFAULT 0, PROGRAM VARCHAR(84), MODULE VARCHAR(64), BLOCKING_SESSION INT, STATUS VARCHAR(8) DEFAULT 'ACTIVE', SERVER VARCHAR(9) DEFAULT 'DEDICATED',"
			+ " PREV_EXEC_START TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PROCESS VARCHAR(24), EVENT VARCHAR(64), WAIT_CLASS VARCHAR(64), STATE VARCHAR(19), SERVICE_NAME VARCHAR(64))",
		"CREATE TABLE V$LOCKED_OBJECT (SESSION_ID INT, OBJECT_ID INT)",
		"CREATE TABLE DBA_OBJECTS (OBJECT_ID INT, OBJECT_NAME VARCHAR(128))",
		"CREATE TABLE CDB_DATA_FILES (TABLESPACE_NAME VARCHAR(30), FILE_NAME VARCHAR(513), BYTES BIGINT, STATUS VARCHAR(9) DEFAULT 'AVAILABLE',"
			+ " AUTOEXTENSIBLE VARCHAR(3) DEFAULT 'NO', MAXBYTES BIGINT DEFAULT 0, INCREMENT_BY BIGINT DEFAULT 0, USER_BYTES BIGINT,"
			+ " ONLINE_STATUS VARCHAR(7) DEFAULT 'ONLINE', CON_ID INT DEFAULT 1)",
		"CREATE VIEW DBA_DATA_FILES AS SELECT TABLESPACE_NAME, FILE_NAME, BYTES, STATUS, AUTOEXTENSIBLE, MAXBYTES, INCREMENT_BY, USER_BYTES, ONLINE_STATUS"
			+ " FROM CDB_DATA_FILES WHERE CON_ID = " + CURRENT,
		"CREATE TABLE V$DATABASE (LOG_MODE VARCHAR(12))",
		"CREATE TABLE V$RECOVERY_FILE_DEST (NAME VARCHAR(513), SPACE_LIMIT BIGINT, SPACE_USED BIGINT, SPACE_RECLAIMABLE BIGINT, NUMBER_OF_FILES BIGINT, CON_ID INT DEFAULT 0)",
		"CREATE TABLE V$BACKUP_FILES (COMPLETION_TIME TIMESTAMP)",
		"CREATE TABLE V$PDBS (CON_ID INT, NAME VARCHAR(128), OPEN_MODE VARCHAR(10), RESTRICTED VARCHAR(3), OPEN_TIME TIMESTAMP, STATUS VARCHAR(10))",
		"CREATE VIEW DBA_PDBS AS SELECT CON_ID PDB_ID, NAME PDB_NAME, STATUS, 'LOGGING' LOGGING FROM V$PDBS WHERE " + CURRENT + " IN (1, CON_ID)",
		"CREATE VIEW V$PDB AS SELECT NAME, OPEN_MODE, RESTRICTED, OPEN_TIME, CON_ID FROM V$PDBS WHERE " + CURRENT + " IN (1, CON_ID)",
		"INSERT INTO V$DATABASE VALUES ('NOARCHIVELOG')",
		"INSERT INTO V$PDBS VALUES (2, 'PDB$SEED', 'READ ONLY', 'NO', CURRENT_TIMESTAMP, 'NORMAL')",
	};

	public OracleStandin()
	{
		super("oracle", "jdbc:oracle:thin:@//([^:/]+):(\\d+)(?:/(.+))?", "Oracle", "Oracle", "V$PDBS");
	}

	/**
	 * The root's SYSTEM data file goes in a folder beside the H2 file: the CDB folder.
	 */
	@Override
	void createCatalogue(Connection conn, File fileBase) throws SQLException
	{
		for (String strSQL : CATALOGUE)
		{
			run(conn, strSQL);
		}
		File dirCDB = new File(fileBase.getPath() + "_oradata");
		dirCDB.mkdirs();
		addFile(conn, 1, "SYSTEM", new File(dirCDB, "system01.dbf"), 800 * MB, true, 10 * MB, false);
	}

	static SQLException ora(int nCode, String strText)
	{
		return new SQLException(String.format("ORA-%05d: %s", nCode, strText), "99999", nCode);
	}

	/**
	 * An unquoted name is upper case, as Oracle takes it.
	 */
	static String name(String str)
	{
		return str.startsWith("\"") ? str.substring(1, str.length() - 1) : str.toUpperCase(Locale.ROOT);
	}

	/**
	 * "100M" in bytes; null gives nDefault.
	 */
	static long bytes(String str, long nDefault)
	{
		if (str == null)
		{
			return nDefault;
		}
		int nShift = "KMGT".indexOf(Character.toUpperCase(str.charAt(str.length() - 1))) + 1;
		String strDigits = nShift > 0 ? str.substring(0, str.length() - 1) : str;
		return Long.parseLong(strDigits) << (10 * nShift);
	}

	/**
	 * The V$PDBS row (CON_ID, OPEN_MODE, STATUS) of the named PDB; bAlter refuses the seed.
	 */
	static Object[] pdb(Connection conn, String strPDB, boolean bAlter) throws SQLException
	{
		Object[] aRow = row(conn, "SELECT CON_ID, OPEN_MODE, STATUS FROM V$PDBS WHERE NAME = ?", strPDB);
		if (aRow == null)
		{
			throw ora(65011, "Pluggable database " + strPDB + " does not exist.");
		}
		if (bAlter && strPDB.equals("PDB$SEED"))
		{
			throw ora(65017, "seed pluggable database may not be dropped or altered");
		}
		return aRow;
	}

	static void mustBeClosed(Object[] aPDB, String strPDB) throws SQLException
	{
		if (!"MOUNTED".equals(aPDB[1]))
		{
			throw ora(65025, "Pluggable database " + strPDB + " is not closed on all instances.");
		}
	}

	static void mustBeNew(Connection conn, String strPDB) throws SQLException
	{
		if (row(conn, "SELECT 1 FROM V$PDBS WHERE NAME = ?", strPDB) != null)
		{
			throw ora(65012, "Pluggable database " + strPDB + " already exists.");
		}
	}

	static int nextContainer(Connection conn) throws SQLException
	{
		return ((Number) row(conn, "SELECT COALESCE(MAX(CON_ID), 2) + 1 FROM V$PDBS")[0]).intValue();
	}

	/**
	 * The folder of a container's SYSTEM data file (for the root: the CDB folder); without one, the
	 * root's, and without that the stand-in folder.
	 */
	static File folder(Connection conn, int nContainer) throws SQLException
	{
		Object[] aRow = row(conn, "SELECT FILE_NAME FROM CDB_DATA_FILES WHERE CON_ID = ? AND TABLESPACE_NAME = 'SYSTEM'", nContainer);
		if (aRow != null)
		{
			return resolve((String) aRow[0]).getAbsoluteFile().getParentFile();
		}
		return nContainer == 1 ? getFolder() : folder(conn, 1);
	}

	/**
	 * Records a data file and puts an empty file in its place (the stand-in keeps no data in it).
	 */
	static void addFile(Connection conn, int nContainer, String strTS, File file, long nBytes, boolean bAuto, long nNext, boolean bBig) throws SQLException
	{
		run(conn, "INSERT INTO CDB_DATA_FILES (TABLESPACE_NAME, FILE_NAME, BYTES, AUTOEXTENSIBLE, MAXBYTES, INCREMENT_BY, USER_BYTES, CON_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
			strTS, file.getPath(), nBytes, bAuto ? "YES" : "NO", bAuto ? (bBig ? 35184372064256L : 34359721984L) : 0L,
			bAuto ? nNext / 8192 : 0L, nBytes - MB, nContainer);
		try
		{
			file.createNewFile();
		}
		catch (IOException ex)
		{
			throw ora(1119, "error in creating database file '" + file + "': " + ex.getMessage());
		}
	}

	@Override
	String apply(Session session, String strSQL) throws SQLException
	{
		Connection conn = session.conn;
		String str = strSQL.trim();
		if (str.endsWith(";"))
		{
			throw ora(911, "invalid character");
		}
		Matcher m;
		if ((m = PAT_DISCONNECT.matcher(str)).matches())
		{
			int nSID = Integer.parseInt(m.group(1));
			// Only the V$SESSION row, its locked objects and the blocks it caused are removed; no
			// connection is ended, unlike Oracle, where the killed session's next call fails.
			if (run(conn, "DELETE FROM V$SESSION WHERE SID = ? AND SERIAL# = ?", nSID, Integer.parseInt(m.group(2))) == 0)
			{
				throw ora(30, "User session ID does not exist.");
			}
			run(conn, "DELETE FROM V$LOCKED_OBJECT WHERE SESSION_ID = ?", nSID);
			run(conn, "UPDATE V$SESSION SET BLOCKING_SESSION = NULL WHERE BLOCKING_SESSION = ?", nSID);
		}
		else if ((m = PAT_CREATE.matcher(str)).matches())
		{
			String strPDB = name(m.group(1));
			mustBeNew(conn, strPDB);
			int nContainer = nextContainer(conn);
			File dir = m.group(3) == null ? new File(folder(conn, 1), strPDB) : resolve(m.group(3));
			dir.mkdirs();
			run(conn, "INSERT INTO V$PDBS VALUES (?, ?, 'MOUNTED', 'NO', NULL, 'NEW')", nContainer, strPDB);
			addFile(conn, nContainer, "SYSTEM", new File(dir, "system01.dbf"), 300 * MB, true, 10 * MB, false);
		}
		else if ((m = PAT_PLUG.matcher(str)).matches())
		{
			plug(conn, name(m.group(1)), resolve(m.group(2)));
		}
		else if ((m = PAT_OPEN.matcher(str)).matches())
		{
			boolean bOpen = m.group(2).toUpperCase(Locale.ROOT).startsWith("OPEN");
			String strMode = !bOpen ? "MOUNTED" : "ONLY".equalsIgnoreCase(m.group(3)) ? "READ ONLY" : "READ WRITE";
			if (m.group(1).equalsIgnoreCase("ALL"))
			{
				for (Object[] aRow : rows(conn, "SELECT NAME FROM V$PDBS WHERE NAME <> 'PDB$SEED' AND STATUS <> 'UNPLUGGED' AND (OPEN_MODE = 'MOUNTED') = ?", bOpen))
				{
					openClose(conn, (String) aRow[0], strMode);
				}
			}
			else
			{
				openClose(conn, name(m.group(1)), strMode);
			}
		}
		else if ((m = PAT_UNPLUG.matcher(str)).matches())
		{
			unplug(conn, name(m.group(1)), resolve(m.group(2)));
		}
		else if ((m = PAT_DROP.matcher(str)).matches())
		{
			String strPDB = name(m.group(1));
			Object[] aPDB = pdb(conn, strPDB, true);
			mustBeClosed(aPDB, strPDB);
			if ("INCLUDING".equalsIgnoreCase(m.group(2)))
			{
				for (Object[] aRow : rows(conn, "SELECT FILE_NAME FROM CDB_DATA_FILES WHERE CON_ID = ?", aPDB[0]))
				{
					new File((String) aRow[0]).delete();
				}
			}
			run(conn, "DELETE FROM CDB_DATA_FILES WHERE CON_ID = ?", aPDB[0]);
			run(conn, "DELETE FROM V$PDBS WHERE CON_ID = ?", aPDB[0]);
		}
		else if ((m = PAT_CONTAINER.matcher(str)).matches())
		{
			String strPDB = name(m.group(1));
			session.nContainer = strPDB.equals("CDB$ROOT") ? 1 : ((Number) pdb(conn, strPDB, false)[0]).intValue();
			run(conn, "SET @CON_ID = ?", session.nContainer);
		}
		else if ((m = PAT_TABLESPACE.matcher(str)).matches())
		{
			createTablespace(conn, session.nContainer, m);
		}
		else if ((m = PAT_DEFAULT_TS.matcher(str)).matches())
		{
			// Only the tablespace's existence is checked; no default is recorded anywhere, so
			// nothing afterwards reflects the change as it would in Oracle.
			if (row(conn, "SELECT 1 FROM CDB_DATA_FILES WHERE CON_ID = ? AND TABLESPACE_NAME = ?", session.nContainer, name(m.group(1))) == null)
			{
				throw ora(959, "tablespace '" + name(m.group(1)) + "' does not exist");
			}
		}
		else if (!PAT_NO_EFFECT.matcher(str).matches())
		{
			return strSQL;
		}
		if (!conn.getAutoCommit())
		{
			conn.commit();
		}
		return null;
	}

	static void openClose(Connection conn, String strPDB, String strMode) throws SQLException
	{
		Object[] aPDB = pdb(conn, strPDB, true);
		boolean bOpen = !strMode.equals("MOUNTED");
		if ("UNPLUGGED".equals(aPDB[2]))
		{
			throw ora(65086, "cannot open/close the pluggable database");
		}
		if (bOpen && !"MOUNTED".equals(aPDB[1]))
		{
			throw ora(65019, "pluggable database " + strPDB + " already open");
		}
		if (!bOpen && "MOUNTED".equals(aPDB[1]))
		{
			throw ora(65020, "pluggable database " + strPDB + " already closed");
		}
		run(conn, "UPDATE V$PDBS SET OPEN_MODE = ?, OPEN_TIME = ?, STATUS = 'NORMAL' WHERE CON_ID = ?",
			strMode, bOpen ? new Timestamp(System.currentTimeMillis()) : null, aPDB[0]);
	}

	/**
	 * Without a DATAFILE clause the file goes, as Oracle-managed, into the container's folder.
	 */
	static void createTablespace(Connection conn, int nContainer, Matcher m) throws SQLException
	{
		String strTS = name(m.group(2));
		if (row(conn, "SELECT 1 FROM V$PDBS WHERE CON_ID = ? AND OPEN_MODE = 'MOUNTED'", nContainer) != null)
		{
			throw ora(1109, "database not open");
		}
		if (row(conn, "SELECT 1 FROM CDB_DATA_FILES WHERE CON_ID = ? AND TABLESPACE_NAME = ?", nContainer, strTS) != null)
		{
			throw ora(1543, "tablespace '" + strTS + "' already exists");
		}
		File file;
		boolean bAuto = true;
		if (m.group(3) == null)
		{
			// Oracle places the file this way only when DB_CREATE_FILE_DEST is set and otherwise
			// refuses a statement without DATAFILE; here the file is always placed in the
			// container's folder.
			file = new File(folder(conn, nContainer), strTS.toLowerCase(Locale.ROOT) + ".dbf");
		}
		else
		{
			file = resolve(m.group(3));
			bAuto = "ON".equalsIgnoreCase(m.group(5));
			if (!file.getAbsoluteFile().getParentFile().isDirectory())
			{
				throw ora(1119, "error in creating database file '" + file + "'");
			}
			if (file.exists())
			{
				throw ora(27038, "created file already exists: " + file);
			}
		}
		addFile(conn, nContainer, strTS, file, bytes(m.group(4), 100 * MB), bAuto, bytes(m.group(6), 8192), m.group(1) != null);
	}

	/**
	 * Writes the PDB's catalogue rows (its name and data-file rows) as an XML properties file.
	 */
	static void unplug(Connection conn, String strPDB, File fileXML) throws SQLException
	{
		Object[] aPDB = pdb(conn, strPDB, true);
		mustBeClosed(aPDB, strPDB);
		Properties props = new Properties();
		props.setProperty("pdb.name", strPDB);
		int nFile = 0;
		for (Object[] aRow : rows(conn, "SELECT " + String.join(", ", FILE_COLUMNS) + " FROM CDB_DATA_FILES WHERE CON_ID = ? ORDER BY TABLESPACE_NAME", aPDB[0]))
		{
			nFile++;
			for (int n = 0; n < FILE_COLUMNS.length; n++)
			{
				if (aRow[n] != null)
				{
					props.setProperty("file." + nFile + "." + FILE_COLUMNS[n], aRow[n].toString());
				}
			}
		}
		try (OutputStream out = new FileOutputStream(fileXML))
		{
			props.storeToXML(out, "Stand-in PDB manifest");
		}
		catch (IOException ex)
		{
			throw ora(65026, "XML metadata file error : " + ex.getMessage());
		}
		run(conn, "UPDATE V$PDBS SET STATUS = 'UNPLUGGED' WHERE CON_ID = ?", aPDB[0]);
	}

	/**
	 * Reads a manifest an unplug wrote; its data files must still be in place, and are used where
	 * they are (NOCOPY and TEMPFILE REUSE are taken as given).
	 */
	static void plug(Connection conn, String strPDB, File fileXML) throws SQLException
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(fileXML))
		{
			props.loadFromXML(in);
		}
		catch (IOException ex)
		{
			throw ora(65026, "XML metadata file error : could not open " + fileXML + ": " + ex.getMessage());
		}
		if (props.getProperty("pdb.name") == null)
		{
			throw ora(65026, "XML metadata file error : " + fileXML + " is no PDB manifest");
		}
		mustBeNew(conn, strPDB);
		for (int nFile = 1; props.getProperty("file." + nFile + ".FILE_NAME") != null; nFile++)
		{
			if (!new File(props.getProperty("file." + nFile + ".FILE_NAME")).isFile())
			{
				throw ora(27041, "unable to open file " + props.getProperty("file." + nFile + ".FILE_NAME"));
			}
		}
		int nContainer = nextContainer(conn);
		run(conn, "INSERT INTO V$PDBS VALUES (?, ?, 'MOUNTED', 'NO', NULL, 'NEW')", nContainer, strPDB);
		for (int nFile = 1; props.getProperty("file." + nFile + ".FILE_NAME") != null; nFile++)
		{
			Object[] aValues = new Object[FILE_COLUMNS.length + 1];
			for (int n = 0; n < FILE_COLUMNS.length; n++)
			{
				aValues[n] = props.getProperty("file." + nFile + "." + FILE_COLUMNS[n]);
			}
			aValues[FILE_COLUMNS.length] = nContainer;
			run(conn, "INSERT INTO CDB_DATA_FILES (" + String.join(", ", FILE_COLUMNS) + ", CON_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", aValues);
		}
	}
}
