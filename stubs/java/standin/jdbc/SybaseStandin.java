/*
 * Stand-in for a SQL Anywhere server (the program's "Sybase") on this machine: a small JDBC driver
 * over H2 for jdbc:sybase:Tds:host:port. Plain, not a rebuild of SQL Anywhere.
 */
package standin.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * The catalogue holds SYSFILE, the table SA_CONN_INFO, whose rows call sa_conn_info() answers, and
 * DBSPACE_PROPERTY, which the function DB_EXTENDED_PROPERTY(property, dbspace) reads.
 */
public class SybaseStandin extends StandinDriver
{
	static
	{
		register(new SybaseStandin());
	}

	static final Pattern PAT_CONN_INFO = Pattern.compile("\\s*CALL\\s+SA_CONN_INFO\\s*\\(\\s*\\)\\s*;?\\s*", FLAGS);

	static final String[] CATALOGUE = {
		"CREATE TABLE SYSFILE (FILE_ID INT, FILE_NAME VARCHAR(1024), DBSPACE_NAME VARCHAR(128), STORE_TYPE INT DEFAULT 1, DBSPACE_ID INT)",
		"CREATE TABLE DBSPACE_PROPERTY (DBSPACE_NAME VARCHAR(128), PROPERTY_NAME VARCHAR(64), PROPERTY_VALUE VARCHAR(1024), PRIMARY KEY (DBSPACE_NAME, PROPERTY_NAME))",
		"CREATE ALIAS DB_EXTENDED_PROPERTY FOR 'standin.jdbc.SybaseStandin.extendedProperty'",
		"CREATE TABLE SA_CONN_INFO (Number INT, Name VARCHAR(255), UserID VARCHAR(255), DBNumber INT DEFAULT 0, LastReqTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
			+ " ReqType VARCHAR(255), CommLink VARCHAR(255) DEFAULT 'TCPIP', NodeAddr VARCHAR(255), ClientPort INT, ServerPort INT,"
			+ " BlockedOn INT DEFAULT 0, LockRowID BIGINT DEFAULT 0, LockIndexID INT, LockTable VARCHAR(255), UncommitOps INT DEFAULT 0)",
	};

	public SybaseStandin()
	{
		super("sybase", "jdbc:sybase:Tds:([^:/]+):(\\d+)", "SQL Anywhere", "MSSQLServer", "SA_CONN_INFO");
	}

	/**
	 * Fresh rows: the system dbspace, whose file is the H2 file itself, and the translog.
	 */
	@Override
	void createCatalogue(Connection conn, File fileBase) throws SQLException
	{
		for (String strSQL : CATALOGUE)
		{
			run(conn, strSQL);
		}
		String strFile = fileBase.getPath() + ".mv.db";
		run(conn, "INSERT INTO SYSFILE VALUES (0, ?, 'system', 1, 0)", strFile);
		run(conn, "INSERT INTO DBSPACE_PROPERTY VALUES ('system', 'PageSize', '4096'), ('system', 'File', ?), ('translog', 'PageSize', '4096'), ('translog', 'File', ?)",
			strFile, fileBase.getPath() + ".log");
	}

	@Override
	String apply(Session session, String strSQL)
	{
		// sa_conn_info() answers with only the rows put into SA_CONN_INFO; connections add none,
		// unlike SQL Anywhere, which lists every connection to the server.
		return PAT_CONN_INFO.matcher(strSQL).matches() ? "SELECT * FROM SA_CONN_INFO ORDER BY Number" : strSQL;
	}

	/**
	 * DB_EXTENDED_PROPERTY(property, dbspace): the DBSPACE_PROPERTY value, names ignoring case, or
	 * null. A FileSize the table lacks is the File's present length in pages.
	 */
	public static String extendedProperty(Connection conn, String strProperty, String strDBSpace) throws SQLException
	{
		String str = property(conn, strDBSpace, strProperty);
		String strFile = property(conn, strDBSpace, "File");
		String strPageSize = property(conn, strDBSpace, "PageSize");
		if (str == null && "FileSize".equalsIgnoreCase(strProperty) && strFile != null && strPageSize != null)
		{
			str = Long.toString(new File(strFile).length() / Long.parseLong(strPageSize));
		}
		return str;
	}

	static String property(Connection conn, String strDBSpace, String strProperty) throws SQLException
	{
		Object[] aRow = row(conn, "SELECT PROPERTY_VALUE FROM DBSPACE_PROPERTY WHERE UPPER(DBSPACE_NAME) = UPPER(?) AND UPPER(PROPERTY_NAME) = UPPER(?)", strDBSpace, strProperty);
		return aRow == null ? null : (String) aRow[0];
	}
}
