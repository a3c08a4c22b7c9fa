/*
 * Shows a bordered summary tile for one SQL Server, refreshed on a background thread. Each refresh
 * opens a fresh connection with the stored credentials, adds an OASIS_DB panel, an sp_who summary
 * line and one line per database file with its size in GB, and then closes the connection. All
 * changes to the Swing components are sent through EventThread. The header turns red when blocked
 * connections exist or the refresh fails, and the bottom label moves from "updating" to "ok." or
 * to the error text.
 */
package ingen.oasis.dba.microsoft;

import ingen.oasis.dba.EventThread;
import ingen.oasis.dba.NoteLine;
import ingen.oasis.dba.OASIS_DB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import norian.sql.RawConnect;
import norian.util.Debug;

public class SQLServerSummary extends JPanel
{
	String strServer;
	String strPort;
	String strUser;
	String strPassword;
	/**
	 * The thread running the current refresh. refresh is synchronized so two callers cannot both
	 * start one.
	 */
	Thread th;


	public SQLServerSummary(
		String strName,
		String strServer, 
		String strPort, 
		String strUser, 
		String strPassword)
	{
		this.strServer = strServer;
		this.strPort = strPort;
		this.strUser = strUser;
		this.strPassword = strPassword;

		initComponents();

		// Replaces the "Sybase" placeholder set in initComponents.
		lblDatabase.setText(strName + " SQL Server " + strServer + ":" + strPort);

		// The first refresh starts immediately, so the background thread may run before the panel
		// is shown.
		refresh();
	}


	public synchronized void refresh()
	{
		// While a refresh is still running a new call is ignored, not queued.
		if (th == null || ! th.isAlive())
		{
			th = new Thread(new Refresh(), "SQL Server");
			th.start();
		}
	}


	public class Refresh implements Runnable
	{
		public void run()
		{
			try
			{
				// The details are built on this thread, and the tile is changed on the event
				// dispatch thread.
				EventThread.change(pnlDetails, () ->
				{
					lblDatabase.setForeground(Color.black);
					lblMessage.setText(" - updating - ");

					pnlDetails.removeAll();
				});

				// Opened for this refresh only, and closed by try-with-resources when it ends,
				// whether it succeeds or fails.
				try (java.sql.Connection conn = RawConnect.getInstance().tryConnect(
					"SQLServer",
					strServer, 
					strPort, 
					strUser, 
					strPassword, 
					null))
				{
					EventThread.add(pnlDetails, new OASIS_DB(conn));

					Connections connections = new Connections(conn);
					EventThread.add(pnlDetails, new NoteLine(connections.getConnectionSummary()));

					// Red is only ever set here; it is reset to black at the start of the next
					// refresh.
					if (connections.hasBlockedConnections())
						EventThread.change(pnlDetails, () -> lblDatabase.setForeground(Color.red));

					String strQuery = "select name, size from sys.database_files ";

					try (Statement stmt = conn.createStatement();
						 ResultSet rset = stmt.executeQuery(strQuery))
					{
						while (rset.next())
						{
							String strName = rset.getString(1);
							// size counts 8 KB pages: 131072 of them make 1 GB.
							long nSize = rset.getLong(2)/131072;

							// The division truncates, so 196608 pages show as 1 GB and any file
							// under 131072 pages shows as 0 GB.
							EventThread.add(pnlDetails, new NoteLine(strName + "   " + nSize + " GB"));
						}
					}
				}
					
				// Reached only when every step above finished without an exception.
				EventThread.change(pnlDetails, () -> lblMessage.setText("ok."));
			}
			catch (Exception ex)
			{
				// Catches failures from connecting, from the sp_who load and from the file query
				// alike, and shows the exception's text in the message label.
				EventThread.change(pnlDetails, () -> lblDatabase.setForeground(Color.red));
				Debug.getInstance().log(ex);
				EventThread.change(pnlDetails, () -> lblMessage.setText("ERROR: " + ex));
			}
		}
	}


	/**
	 * "Sybase" here is a placeholder that the constructor overwrites with the server name.
	 */
	private void initComponents()
	{
		lblDatabase = new JLabel();
		lblMessage = new JLabel();
		jPanel1 = new JPanel();
		pnlDetails = new JPanel();

		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());

		lblDatabase.setText("Sybase");
		add(lblDatabase, BorderLayout.PAGE_START);

		lblMessage.setText("...");
		add(lblMessage, BorderLayout.PAGE_END);

		jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		pnlDetails.setLayout(new BoxLayout(pnlDetails, BoxLayout.Y_AXIS));
		jPanel1.add(pnlDetails);

		add(jPanel1, BorderLayout.CENTER);
	}


	private JLabel lblDatabase;
	private JLabel lblMessage;
	private JPanel jPanel1;
	private JPanel pnlDetails;
}
