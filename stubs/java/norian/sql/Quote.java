/*
 * Small replacement for the outside library norian (norian.sql.Quote): only the members this
 * program calls.
 */
package norian.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;

/**
 * SQL literals in one database's dialect, chosen from the product name: Oracle, PostgreSQL, or
 * else Transact-SQL style (SQL Server, SQL Anywhere). Dates are written to the second in the
 * local time zone; null values give NULL.
 */
public class Quote
{
	static final int TSQL = 0, ORACLE = 1, POSTGRESQL = 2;
	final int nDialect;

	Quote(int nDialect)
	{
		this.nDialect = nDialect;
	}

	public static Quote getInstance(Connection conn) throws SQLException
	{
		String str = conn.getMetaData().getDatabaseProductName().toLowerCase();
		return new Quote(str.contains("oracle") ? ORACLE : str.contains("postgresql") ? POSTGRESQL : TSQL);
	}

	/**
	 * Transact-SQL style.
	 */
	public static Quote getDefault()
	{
		return new Quote(TSQL);
	}

	/**
	 * 'it''s'.
	 */
	public String quote(String str)
	{
		return str == null ? "NULL" : "'" + str.replace("'", "''") + "'";
	}

	/**
	 * Oracle TO_DATE('...','YYYY-MM-DD HH24:MI:SS'), PostgreSQL TIMESTAMP '...', else
	 * 'yyyy-MM-dd HH:mm:ss'.
	 */
	public String quote(Date date)
	{
		if (date == null)
		{
			return "NULL";
		}
		String str = "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'";
		switch (nDialect)
		{
		case ORACLE:
			return "TO_DATE(" + str + ",'YYYY-MM-DD HH24:MI:SS')";
		case POSTGRESQL:
			return "TIMESTAMP " + str;
		default:
			return str;
		}
	}

	/**
	 * Oracle HEXTORAW('..'), PostgreSQL decode('..','hex'), else 0x...
	 */
	public String quote(byte[] ab)
	{
		if (ab == null)
		{
			return "NULL";
		}
		String strHex = HexFormat.of().formatHex(ab).toUpperCase();
		switch (nDialect)
		{
		case ORACLE:
			return "HEXTORAW('" + strHex + "')";
		case POSTGRESQL:
			return "decode('" + strHex + "','hex')";
		default:
			return "0x" + strHex;
		}
	}

	/**
	 * The server's clock: Oracle SELECT SYSDATE FROM DUAL, else SELECT CURRENT_TIMESTAMP.
	 */
	public Date getServerTime(Connection conn) throws SQLException
	{
		String strQuery = nDialect == ORACLE ? "SELECT SYSDATE FROM DUAL" : "SELECT CURRENT_TIMESTAMP";
		try (Statement stmt = conn.createStatement(); ResultSet rset = stmt.executeQuery(strQuery))
		{
			rset.next();
			return new Date(rset.getTimestamp(1).getTime());
		}
	}
}
