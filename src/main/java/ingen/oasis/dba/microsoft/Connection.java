/*
 * Represents one row of an sp_who result as a one-label panel, copying the row's process, login,
 * host, database and blocking columns at construction. Each row keeps a reference to the shared
 * list of all rows, so it can tell whether it is blocked (its blk is above zero) or blocking (some
 * row's blk equals its spid). The label and the colour name both rank blocked above blocking. The
 * label reads "jLabel1" until update is called.
 */
package ingen.oasis.dba.microsoft;

import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Connection extends JPanel
{
	/**
	 * The same list Connections fills, so isBlocking also sees rows added after this one.
	 */
	ArrayList<Connection> alConnections;
    int nSPID;
    int nECID;
    String strStatus;
    String strLoginame;
    String strHostname;
    int nBLK;
    String strDBName;
    String strCMD;
    int nRequestID;

	/**
	 * Reads only the current row and does not move the cursor. A null blk column is read by getInt
	 * as 0, which counts as not blocked.
	 */
	public Connection(ArrayList<Connection> al, ResultSet rset) throws SQLException
	{
		initComponents();

		alConnections = al;
		nSPID = rset.getInt("spid");
		nECID = rset.getInt("ecid");
		strStatus = rset.getString("status");
		strLoginame = rset.getString("loginame");
		strHostname = rset.getString("hostname");
		nBLK = rset.getInt("blk");
		strDBName = rset.getString("dbname");
		strCMD = rset.getString("cmd");
		nRequestID = rset.getInt("request_id");
    }

	public void update()
	{
		// For host app1, spid 52, login sa and database master this gives "app1 - 52 -  as
		// sa@master".
		String strText = strHostname + " - " + nSPID + " -  as " + strLoginame + "@" + strDBName;

		// Blocked is tested first, so a row that is both blocked and blocking is labelled BLOCKED.
		if (isBlocked())
		{
			lbl.setText("BLOCKED! " + strText);
		}
		else 
		if (isBlocking())
		{
			lbl.setText("BLOCKING! " + strText);
		}
		else
		{
			lbl.setText(strText);
		}
	}

    public boolean isBlocked()
	{
		return nBLK > 0;
	}

	public int getBlockedOn()
	{
		return nBLK;
	}

	public boolean isBlocking()
	{
		boolean b = false;

		// Linear scan of every row, e.g. spid 52 is blocking if any row has blk 52. A row matches
		// itself only when its blk equals its own spid.
		for (Connection c : alConnections)
		{
			if (nSPID == c.getBlockedOn())
			{
				b = true;
				break;
			}
		}

		return b;
	}

	/**
	 * Same precedence as update: red for blocked wins over yellow for blocking, otherwise white.
	 */
	public String getConnectionStatusColor()
	{
		String str = "white";

		if (isBlocked())
		{
			str = "red";
		}
		else
		if (isBlocking())
		{
			str = "yellow";
		}

		return str;
	}


	private void initComponents()
	{
		lbl = new JLabel();

		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

		lbl.setText("jLabel1");
		add(lbl);
	}


	private JLabel lbl;
}
