/*
 * Stand-in for a Microsoft SQL Server on this machine: a small JDBC driver over H2 in MSSQLServer
 * mode for jdbc:sqlserver://host:port. Plain, not a rebuild of SQL Server.
 */
package standin.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * The catalogue holds sys.database_files and the table SP_WHO, whose rows the statement sp_who
 * answers.
 */
public class SQLServerStandin extends StandinDriver
{
	static
	{
		register(new SQLServerStandin());
	}

	static final Pattern PAT_SP_WHO = Pattern.compile("\\s*(EXEC(UTE)?\\s+)?SP_WHO\\s*;?\\s*", FLAGS);

	static final String[] CATALOGUE = {
		"CREATE SCHEMA IF NOT EXISTS SYS",
		"CREATE TABLE SYS.DATABASE_FILES (NAME VARCHAR(128), SIZE INT)",
		"CREATE TABLE SP_WHO (SPID INT, ECID INT DEFAULT 0, STATUS VARCHAR(30) DEFAULT 'sleeping', LOGINAME VARCHAR(128), HOSTNAME VARCHAR(128),"
			+ " BLK INT DEFAULT 0, DBNAME VARCHAR(128), CMD VARCHAR(16) DEFAULT 'AWAITING COMMAND', REQUEST_ID INT DEFAULT 0)",
		"INSERT INTO SYS.DATABASE_FILES VALUES ('master', 512), ('mastlog', 256)",
	};

	public SQLServerStandin()
	{
		super("sqlserver", "jdbc:sqlserver://([^:/;]+):(\\d+)", "Microsoft SQL Server", "MSSQLServer", "SP_WHO");
	}

	/**
	 * Fresh rows: the data and log file of the login's default database, sizes in 8 KB pages.
	 */
	@Override
	void createCatalogue(Connection conn, File fileBase) throws SQLException
	{
		for (String strSQL : CATALOGUE)
		{
			run(conn, strSQL);
		}
	}

	@Override
	String apply(Session session, String strSQL)
	{
		// sp_who answers with only the rows put into SP_WHO; connections add none, whereas SQL
		// Server lists every current session.
		return PAT_SP_WHO.matcher(strSQL).matches()
			? "SELECT SPID, ECID, STATUS, LOGINAME, HOSTNAME, BLK, DBNAME, CMD, REQUEST_ID FROM SP_WHO ORDER BY SPID, ECID" : strSQL;
	}
}
