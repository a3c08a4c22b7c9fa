/*
 * Runs sp_who on the given connection and builds one Connection panel per returned row, stacking
 * them vertically and keeping them in a list. The counts and the summary text are all computed
 * from that list on each call. The statement and result set are closed when loading ends, but the
 * connection passed in is left open for the caller.
 */
package ingen.oasis.dba.microsoft;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Connections extends JPanel {

	/**
	 * Handed to every row so each row can scan its siblings for blocking.
	 */
	ArrayList<Connection> alConnetions;

	public Connections(java.sql.Connection conn) throws SQLException
	{
		// Created before any row, because each row keeps a reference to this list.
		alConnetions = new ArrayList<Connection>();

		initComponents();

		String strQuery = "sp_who";

		try (Statement stmt = conn.createStatement();
			 ResultSet rset = stmt.executeQuery(strQuery))
		{
			while (rset.next())
			{
				// Built before it is added to the list, which is fine since the row reads the list
				// only later, in isBlocking.
				Connection uc = new Connection(alConnetions, rset);
				alConnetions.add(uc);
				pnlConnections.add(uc);
			}
		}
	}

	public String getConnectionSummary()
	{
		// With 12 rows of which 2 are blocked this gives "2 BLOCKED CONNECTIONS! Total
		// connections: 12"; with none blocked it is just "Total connections: 12".
		String str = "Total connections: " + getConnectionCount();

		int nBlocked = getBlockedCount();

		if (nBlocked > 0)
			str = "" + nBlocked + " BLOCKED CONNECTIONS! " + str;

		return str;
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
	 * Counts blocked rows only; rows that are merely blocking others are not included.
	 */
	public int getBlockedCount()
	{
		int nCount = 0;

		for (Connection uc : alConnetions)
		{
			if (uc.isBlocked())
				nCount ++;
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


	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel pnlConnections;

}
