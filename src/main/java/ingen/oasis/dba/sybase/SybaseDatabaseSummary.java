/*
 * Shows one Sybase server as a bordered tile whose details are rebuilt on a background thread.
 * Each refresh clears the detail panel and opens a connection with the stored credentials. It then
 * adds a database panel, a connection summary line, one TableSpace per sysfile row and a
 * transaction log entry. The bottom label reports ok or the error, and the title turns red when a
 * connection is blocked or the refresh fails.
 */
package ingen.oasis.dba.sybase;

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

public class SybaseDatabaseSummary extends JPanel
{
	String strServer;
	String strPort;
	String strUser;
	String strPassword;
	
	/**
	 * Holds the last refresh thread; refresh checks it so that at most one refresh runs at a time
	 * for this tile.
	 */
	Thread th;
	/**
	 * Creates new form SybaseDatabaseSummary
	 */
	public SybaseDatabaseSummary(String strName, String strServer, String strPort, String strUser, String strPassword)
	{
		this.strServer = strServer;
		this.strPort = strPort;
		this.strUser = strUser;
		this.strPassword = strPassword;
		
		initComponents();
		
		lblDatabase.setText(strName + " Sybase " + strServer + ":" + strPort);
		// Starts the first load straight away, so the tile fills in without an explicit refresh
		// call.
		refresh();

	}
	
	public synchronized void refresh()
	{
		// Calls made while a refresh is still running are dropped rather than queued, and
		// synchronized keeps two callers from both starting a thread.
		if(th == null || !th.isAlive())
		{
			th = new Thread(new Refresh(), "Sybase DB");
			th.start();
		}
	}
	
	public class Refresh implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				// The details are built on this thread, and the tile is changed on the event
				// dispatch thread.
				EventThread.change(pnlDetails, () ->
				{
					// Resets the title colour so that a red left by an earlier failed or blocked
					// refresh does not persist.
					lblDatabase.setForeground(Color.black);
					lblMessage.setText(" - updating - ");
					
					pnlDetails.removeAll();
				});
				
				try(java.sql.Connection conn = RawConnect.getInstance().tryConnect
				(
						"Sybase", 
						strServer, 
						strPort,
						strUser, 
						strPassword, 
						null
				)
				)
				{
					EventThread.add(pnlDetails, new OASIS_DB(conn));
					Connections connections = new Connections(conn);
					
					EventThread.add(pnlDetails, new NoteLine(connections.getConnectionSummary()));
					if(connections.hasBlockedConnections())
					{
						EventThread.change(pnlDetails, () -> lblDatabase.setForeground(Color.red));
					}

					String strQuery = 
								"SELECT file_id, file_name, dbspace_name, store_type, dbspace_id "
								+ " from sysfile";
										
					try(Statement stmt = conn.createStatement();
						ResultSet rset = stmt.executeQuery(strQuery);)
					{


						while(rset.next())
						{
							EventThread.add(pnlDetails, new TableSpace(conn, rset));
						}
						
						// The transaction log is added by name after the sysfile rows, using the
						// constructor that looks up its file path.
						EventThread.add(pnlDetails, new TableSpace(conn, "translog"));
						
					}
				}
				// This is reached only after try-with-resources has closed the connection without
				// any exception.
				EventThread.change(pnlDetails, () -> lblMessage.setText("ok."));
			}
			catch(Exception ex)
			{
				EventThread.change(pnlDetails, () -> lblDatabase.setForeground(Color.red));
				Debug.getInstance().log(ex);
				EventThread.change(pnlDetails, () -> lblMessage.setText("ERROR: " + ex));
			}
		}
	}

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

    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblDatabase;
    private javax.swing.JLabel lblMessage;
    private javax.swing.JPanel pnlDetails;
}
