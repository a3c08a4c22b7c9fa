/*
 * Stand-in for the database servers these machines lack (Oracle, SQL Server, SQL Anywhere): the part
 * the three small JDBC drivers share. Plain, over H2; not a rebuild of those servers.
 */
package standin.jdbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A driver keeps one H2 file per server, named after kind, host and port (and the URL's service),
 * under the stand-in folder. Its connections wrap H2's: they report the stood-in product name, and
 * hand each SQL text given to a Statement to apply first, which may run it itself.
 */
public abstract class StandinDriver implements Driver
{
	static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

	final Pattern patURL;
	final String strKind;
	final String strProduct;
	final String strMode;
	final String strMarkerTable;

	/**
	 * patURL's groups name the server (host, port, service); strMarkerTable is a catalogue table
	 * whose absence means the file is new.
	 */
	StandinDriver(String strKind, String strURLRegex, String strProduct, String strMode, String strMarkerTable)
	{
		this.strKind = strKind;
		this.patURL = Pattern.compile(strURLRegex);
		this.strProduct = strProduct;
		this.strMode = strMode;
		this.strMarkerTable = strMarkerTable;
	}

	static void register(Driver driver)
	{
		try
		{
			DriverManager.registerDriver(driver);
		}
		catch (SQLException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
	}

	/**
	 * System property oasis.standin.dir, default ~/.oasis/standin.
	 */
	public static File getFolder()
	{
		String strDefault = System.getProperty("user.home") + File.separator + ".oasis" + File.separator + "standin";
		return new File(System.getProperty("oasis.standin.dir", strDefault));
	}

	/**
	 * A path a statement names; a relative one lands in the stand-in folder.
	 */
	static File resolve(String strPath)
	{
		File file = new File(strPath);
		return file.isAbsolute() ? file : new File(getFolder(), strPath);
	}

	/**
	 * Creates the catalogue tables and the rows a fresh server has; fileBase is the H2 file's path
	 * without its extension.
	 */
	abstract void createCatalogue(Connection conn, File fileBase) throws SQLException;

	/**
	 * The SQL to hand to H2 for strSQL (itself, or a rewrite), or null when the stand-in applied
	 * the statement to its catalogue.
	 */
	String apply(Session session, String strSQL) throws SQLException
	{
		return strSQL;
	}

	@Override
	public boolean acceptsURL(String strURL)
	{
		return strURL != null && patURL.matcher(strURL).matches();
	}

	/**
	 * User and password are accepted as given; H2 itself is opened as sa.
	 */
	@Override
	public Connection connect(String strURL, Properties props) throws SQLException
	{
		if (!acceptsURL(strURL))
		{
			return null;
		}
		Matcher m = patURL.matcher(strURL);
		m.matches();
		String strName = strKind;
		for (int n = 1; n <= m.groupCount(); n++)
		{
			if (m.group(n) != null)
			{
				strName += "_" + m.group(n);
			}
		}
		File dir = getFolder();
		dir.mkdirs();
		File fileBase = new File(dir, strName.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsoluteFile();
		Properties propsH2 = new Properties();
		propsH2.setProperty("user", "sa");
		propsH2.setProperty("password", "");
		Connection conn = new org.h2.Driver().connect("jdbc:h2:file:" + fileBase + ";MODE=" + strMode + ";AUTO_SERVER=TRUE", propsH2);
		synchronized (StandinDriver.class)
		{
			if (row(conn, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", strMarkerTable) == null)
			{
				createCatalogue(conn, fileBase);
			}
		}
		Session session = new Session(this, conn);
		session.connProxy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, session);
		return session.connProxy;
	}

	/**
	 * Runs strSQL with its values as parameters; the update count.
	 */
	static int run(Connection conn, String strSQL, Object... aValues) throws SQLException
	{
		try (PreparedStatement stmt = conn.prepareStatement(strSQL))
		{
			for (int n = 0; n < aValues.length; n++)
			{
				stmt.setObject(n + 1, aValues[n]);
			}
			return stmt.executeUpdate();
		}
	}

	/**
	 * Every row of the query, each as its column values.
	 */
	static List<Object[]> rows(Connection conn, String strSQL, Object... aValues) throws SQLException
	{
		List<Object[]> alRows = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement(strSQL))
		{
			for (int n = 0; n < aValues.length; n++)
			{
				stmt.setObject(n + 1, aValues[n]);
			}
			try (ResultSet rset = stmt.executeQuery())
			{
				int nCols = rset.getMetaData().getColumnCount();
				while (rset.next())
				{
					Object[] aRow = new Object[nCols];
					for (int n = 0; n < nCols; n++)
					{
						aRow[n] = rset.getObject(n + 1);
					}
					alRows.add(aRow);
				}
			}
		}
		return alRows;
	}

	/**
	 * The first row of the query, or null.
	 */
	static Object[] row(Connection conn, String strSQL, Object... aValues) throws SQLException
	{
		List<Object[]> alRows = rows(conn, strSQL, aValues);
		return alRows.isEmpty() ? null : alRows.get(0);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String strURL, Properties props)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * One connection: H2's, plus what the stood-in server keeps per session (Oracle: the current
	 * container).
	 */
	static class Session implements InvocationHandler
	{
		final StandinDriver driver;
		final Connection conn;
		Connection connProxy;
		int nContainer = 1;

		Session(StandinDriver driver, Connection conn)
		{
			this.driver = driver;
			this.conn = conn;
		}

		static Object call(Object target, Method method, Object[] aArgs) throws Throwable
		{
			try
			{
				return method.invoke(target, aArgs);
			}
			catch (InvocationTargetException ex)
			{
				throw ex.getCause();
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] aArgs) throws Throwable
		{
			String strMethod = method.getName();
			if (strMethod.equals("getMetaData"))
			{
				DatabaseMetaData md = conn.getMetaData();
				// Only the product name is the stood-in server's; the product version, the driver
				// name and every other metadata value stay H2's.
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, (p, m, a) ->
					m.getName().equals("getDatabaseProductName") ? driver.strProduct
					: m.getName().equals("getConnection") ? connProxy : call(md, m, a));
			}
			// Only Statement objects hand their SQL to apply; prepareStatement and prepareCall go
			// straight to H2, so a PDB, session or sp_who statement given that way is not applied.
			if (strMethod.equals("createStatement"))
			{
				Statement stmt = (Statement) call(conn, method, aArgs);
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Statement.class }, (p, m, a) -> statement(stmt, m, a));
			}
			return call(conn, method, aArgs);
		}

		/**
		 * execute / executeQuery / executeUpdate see the SQL after apply; an applied statement
		 * returns no result set.
		 */
		Object statement(Statement stmt, Method method, Object[] aArgs) throws Throwable
		{
			String strMethod = method.getName();
			if (strMethod.equals("getConnection"))
			{
				return connProxy;
			}
			if (strMethod.startsWith("execute") && aArgs != null && aArgs[0] instanceof String)
			{
				String strSQL = driver.apply(this, (String) aArgs[0]);
				if (strSQL == null)
				{
					if (strMethod.equals("executeQuery"))
					{
						throw new SQLException("The statement returns no result set: " + aArgs[0]);
					}
					Class<?> cls = method.getReturnType();
					return cls == boolean.class ? Boolean.FALSE : cls == long.class ? (Object) 0L : (Object) 0;
				}
				aArgs[0] = strSQL;
			}
			return call(stmt, method, aArgs);
		}
	}
}
