/*
 * Runs sa_conn_info once at construction and turns each result row into a Connection panel stacked
 * vertically. All of them are kept in one list that every Connection shares for its blocking
 * check. The counts and the summary text are worked out from that list on each call.
 */
package ingen.oasis.dba.sybase;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Connections extends JPanel
{
	ArrayList<Connection> alConnetions = new ArrayList<Connection>();
	
	public Connections(java.sql.Connection conn) throws SQLException
	{
		initComponents();
		
		String strQuery = "call sa_conn_info()";
		
		try(Statement stmt = conn.createStatement();
			ResultSet rset = stmt.executeQuery(strQuery);)
		{
			
			while(rset.next())
			{
				// The list is passed in before this row is added, so each Connection sees itself
				// and every later row once loading ends.
				Connection uc = new Connection(alConnetions, rset);
				alConnetions.add(uc);
				pnlConnections.add(uc);
			}
		}
	}
	
	public String getConnectionSummary()
	{
		String summary = "Total connections: " + getConnectionCount();
		
		int nBlocked = getBlockedCount();
		
		if(nBlocked > 0)
		{
			// With 12 rows of which 2 are blocked, this gives "2 BLOCKED CONNECTIONS! Total
			// connections: 12".
			summary = "" + nBlocked + " BLOCKED CONNECTIONS! " + summary;
		}
		
		return summary;
	}
	public boolean hasBlockedConnections()
	{
		return getBlockedCount() > 0;
	}
	public int getConnectionCount()
	{
		return alConnetions.size();
	}
	
	/**
	 * Only waiting connections are counted, not the ones holding them up.
	 */
	public int getBlockedCount()
	{
		int nCount = 0;
				
		for(Connection uc : alConnetions)
		{
			if(uc.isBlocked())
			{
				nCount++;
			}
		}
		
		return nCount;
	}
	private void initComponents()
	{
		jLabel1 = new JLabel();
		jPanel1 = new JPanel();
		pnlConnections = new JPanel();

		setLayout(new BorderLayout());

		jLabel1.setText("Connections");
		add(jLabel1, BorderLayout.PAGE_START);

		jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		pnlConnections.setLayout(new BoxLayout(pnlConnections, BoxLayout.Y_AXIS));
		jPanel1.add(pnlConnections);

		add(jPanel1, BorderLayout.CENTER);

    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel pnlConnections;
}
