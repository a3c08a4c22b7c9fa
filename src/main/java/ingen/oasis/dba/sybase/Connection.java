/*
 * Wraps one row of connection info as a one-label Swing panel, copying every column into fields at
 * construction. Each instance holds the list of all its sibling connections, so isBlocking can
 * look for any peer whose BlockedOn equals this connection's number. Both update and
 * getConnectionStatusColor rank blocked above blocking. The label keeps its placeholder text until
 * update is called.
 */
package ingen.oasis.dba.sybase;

import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Connection extends JPanel
{
	int nNumber;
	String strName;
	String strUserID;
	int nDBNumber;
	Date dateLastReqTime;
	String strReqType;
	String strCommLink;
	String strNodeAddr;
	String strClientPort;
	String strServerPort;
	int nBlockedOn;
	int nLockRowID;
	int nLockIndexID;
	String strLockTable;
	int nUncommitOps;
	
	/**
	 * This list is shared with every other Connection from the same query and is filled by the
	 * caller after each constructor returns, so isBlocking is only complete once all rows are
	 * loaded.
	 */
	ArrayList<Connection> alConnections;
	private JLabel lbl;

	public Connection(ArrayList<Connection> al, ResultSet rset) throws SQLException
	{
		// The label must exist before update can be called; the constructor itself never calls
		// update.
		initComponents();
		
		alConnections = al;
		
		nNumber = rset.getInt("Number");
		strName = rset.getString("Name");
		strUserID = rset.getString("UserID");
		nDBNumber = rset.getInt("DBNumber");
		dateLastReqTime = rset.getTimestamp("LastReqTime");
		strReqType = rset.getString("ReqType");
		strCommLink = rset.getString("CommLink");
		strNodeAddr = rset.getString("NodeAddr");
		strClientPort = rset.getString("ClientPort");
		strServerPort = rset.getString("ServerPort");
		nBlockedOn = rset.getInt("BlockedOn");
		nLockRowID = rset.getInt("LockRowID");
		nLockIndexID = rset.getInt("LockIndexID");
		strLockTable = rset.getString("LockTable");
		nUncommitOps = rset.getInt("UncommitOps");
	}
	
	
	public void update()
	{
		String strText = strName + " - " + nNumber + " -  as " + strUserID;
		
		if(isBlocked())
		{
			lbl.setText("BLOCKED! " + strText);
		}
		else if(isBlocking())
		{
			lbl.setText("BLOCKING! " + strText);
		}
		else
		{
			lbl.setText(strText);
		}
	}

	public int getNumber()
	{
		return nNumber;
	}

	@Override
	public String getName()
	{
		return strName;
	}

	public String getUserID()
	{
		return strUserID;
	}

	public int getDBNumber()
	{
		return nDBNumber;
	}

	public Date getLastReqTime()
	{
		return dateLastReqTime;
	}

	public String getReqType()
	{
		return strReqType;
	}

	public String getCommLink()
	{
		return strCommLink;
	}

	public String getNodeAddr()
	{
		return strNodeAddr;
	}

	public String getClientPort()
	{
		return strClientPort;
	}

	public String getServerPort()
	{
		return strServerPort;
	}

	public int getBlockedOn()
	{
		return nBlockedOn;
	}

	public int getLockRowID()
	{
		return nLockRowID;
	}

	public int getLockIndexID()
	{
		return nLockIndexID;
	}

	public String getLockTable()
	{
		return strLockTable;
	}

	public int getUncommitOps()
	{
		return nUncommitOps;
	}
	
	public boolean isBlocked()
	{
		// A zero BlockedOn means the connection is not waiting; for example, connection 7 with
		// BlockedOn 5 is blocked by connection 5.
		return nBlockedOn > 0;
	}
	
	public boolean isBlocking()
	{
		boolean blocking = false;
		// This is a linear scan that stops at the first match; in the example above, connection 5
		// counts as blocking because connection 7 names it.
		for(Connection c : alConnections)
		{
			if(nNumber == c.getBlockedOn())
			{
				blocking = true;
				break;
			}
		}
		return blocking;
	}
	
	public String getConnectionStatusColor()
	{
		String color = "white";
		
		if(isBlocked())
		{
			color = "red";
		}
		else if(isBlocking())
		{
			color = "yellow";
		}
		
		return color;
	}
	
	private void initComponents()
	{
		lbl = new JLabel();
		
		setLayout(new FlowLayout(FlowLayout.LEADING, 5,1));

		lbl.setText("jLabel1");
        add(lbl);

    }
}
