/*
 * Gives the tests a PostgreSQL server to work against: fresh databases, connections, and filled-in
 * connection fields in the Copy and Compare dialogs. All connections use the role in USER, with
 * the same text as the password, and the port from port(). It also deletes the ~/.oasis/standin
 * folder so each test class starts from empty server data.
 */
package ingen.oasis.dba;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Test support: the PostgreSQL server .ci/run starts (port OASIS_TEST_PG_PORT, role oasis_test)
 * and the stand-ins' folder.
 */
public class TestDb
{
	public static final String USER = "oasis_test";

	public static String port()
	{
		String str = System.getenv("OASIS_TEST_PG_PORT");
		// Falls back to 5433 when OASIS_TEST_PG_PORT is not set.
		return str == null ? "5433" : str;
	}
	/**
	 * Drops and creates the database strName; returns the Port field text for it, e.g. 5433/name.
	 */
	public static String freshDatabase(String strName) throws Exception
	{
		// Connects to the postgres maintenance database, because PostgreSQL cannot drop the
		// database a session is connected to.
		try (Connection conn = DriverManager.getConnection("jdbc:postgresql://localhost:" + port() + "/postgres", USER, USER);
				Statement stmt = conn.createStatement())
		{
			// WITH (FORCE) ends other sessions still connected to strName, so a connection left
			// over from an earlier test cannot block the drop.
			stmt.execute("DROP DATABASE IF EXISTS " + strName + " WITH (FORCE)");
			stmt.execute("CREATE DATABASE " + strName);
		}
		return port() + "/" + strName;
	}
	/**
	 * Fills the connection fields of a Copy or Compare dialog (cmb<side>Kind, tf<side>Server ...)
	 * for this server; call on the event thread.
	 */
	public static void fillConnection(Object dlg, String strSide, String strPort) throws Exception
	{
		// Field names are built from the side; for example, "From" gives cmbFromKind and
		// tfFromServer.
		Gui.<javax.swing.JComboBox<?>>field(dlg, "cmb" + strSide + "Kind").setSelectedItem("PostgreSQL");
		Gui.<javax.swing.JTextField>field(dlg, "tf" + strSide + "Server").setText("localhost");
		Gui.<javax.swing.JTextField>field(dlg, "tf" + strSide + "Port").setText(strPort);
		Gui.<javax.swing.JTextField>field(dlg, "tf" + strSide + "User").setText(USER);
		Gui.<javax.swing.JTextField>field(dlg, "tf" + strSide + "Password").setText(USER);
	}
	public static Connection connect(String strName) throws Exception
	{
		return DriverManager.getConnection("jdbc:postgresql://localhost:" + port() + "/" + strName, USER, USER);
	}
	/**
	 * The stand-ins' folder under the tests' home; deleted so each test class starts from fresh
	 * servers.
	 */
	public static File freshStandins() throws Exception
	{
		File dir = new File(System.getProperty("user.home"), ".oasis/standin");
		delete(dir);
		return dir;
	}
	public static void delete(File file)
	{
		File[] afile = file.listFiles();
		if (afile != null)
		{
			for (File f : afile)
			{
				// Symbolic links are not followed, so the recursion stays inside the folder; the
				// f.delete below then removes only the link itself.
				if (!java.nio.file.Files.isSymbolicLink(f.toPath()))
				{
					delete(f);
				}
				// Files are deleted after their contents, because File.delete only removes an
				// empty directory; failures return false and are ignored.
				f.delete();
			}
		}
		// A missing folder or a plain file also works here: listFiles returns null and only this
		// delete is tried.
		file.delete();
	}
}
