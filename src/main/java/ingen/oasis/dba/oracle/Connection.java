/*
 * Turns one row of the session query into a one-line Swing panel that describes that Oracle
 * session. Every Connection built from one query holds the same list, so isBlocking can look for
 * any sibling whose BLOCKING_SESSION names this SID. Because of that, update and isBlocking are
 * only correct once the whole list has been filled. isInactive measures idle time against the
 * server time passed in, and killSession disconnects the session through the JDBC connection it is
 * given.
 */
package ingen.oasis.dba.oracle;

import java.awt.Color;
import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import norian.util.NString;

public class Connection extends JPanel {

    /**
     * 600000 ms: a session counts as inactive only after more than this time since its last
     * execution started.
     */
    static final long   TEN_MINUTES = 1000 * 60 * 10;
    /**
     * Shared with every other Connection from the same query and filled by the caller after each
     * constructor returns, so it is incomplete while the constructors run.
     */
    ArrayList<Connection>   alConnections;
    int                 nSID;
    int                 nSerialNumber;
    String              strUserName;
    String              strSchemaname;
    String              strOSUser;
    String              strMachine;
    int                 nPort;
    String              strProgram;
    String              strModule;

    /**
     * getInt returns 0 for SQL NULL, so a session with no blocker holds 0, and isBlocked tests for
     * a value above zero.
     */
    int                 nBlocking_Session;

    String              strStatus;
    String              strServer;
    String              strLockedObject;

    Date                dateLastExec;
    /**
     * One server time snapshot shared by all rows, so every session's idle time is measured from
     * the same moment.
     */
    Date                now;


    public Connection(ArrayList<Connection> al, ResultSet rset, Date now) throws SQLException {
        initComponents();
        this.alConnections = al;
        this.now = now;

        this.nSID = rset.getInt("SID");
        this.nSerialNumber = rset.getInt("SERIAL#");
        this.strUserName = rset.getString("USERNAME");
        this.strSchemaname = rset.getString("SCHEMANAME");
        this.strOSUser = rset.getString("OSUSER");
        this.strMachine = rset.getString("MACHINE");
        this.nPort = rset.getInt("PORT");
        this.strProgram = rset.getString("PROGRAM");
        this.strModule = rset.getString("MODULE");
        this.nBlocking_Session = rset.getInt("BLOCKING_SESSION");
        this.strStatus = rset.getString("STATUS");
        this.strServer = rset.getString("SERVER");

        this.dateLastExec = rset.getTimestamp("PREV_EXEC_START");

        // object name, falling back to the object id when no name was found
        this.strLockedObject = rset.getString(14);
        // Positions 13 and 14 are o.object_id and allo.object_name in the select list built by
        // Connections, so reordering that list changes what lands here; both are null when the
        // outer joins find no locked object.
        if (this.strLockedObject == null) {
            this.strLockedObject = rset.getString(13);
        }
    }

    /**
     * POST_TRANSACTION lets the session finish its current transaction first. Failures are
     * printed, not thrown, and the returned message says the session was not killed.
     */
    public String killSession(java.sql.Connection conn) throws SQLException {
        try (Statement stmt = conn.createStatement())
        {
            // SID and SERIAL# together name one session; the serial number keeps a reused SID from
            // disconnecting a different session.
            String strQuery = "ALTER SYSTEM DISCONNECT SESSION '" + nSID + "," + nSerialNumber + "' POST_TRANSACTION";
            stmt.execute(strQuery);
        } catch (Exception ex) {
            System.out.println("ERR: " + ex);
            return "Could not kill user " + strUserName + " session " + nSID + "," + nSerialNumber + ": " + ex;
        }
        return "Killed user " + strUserName + " session " + nSID + "," + nSerialNumber;
    }

    /**
     * A blocked session takes precedence over a blocking one, and both turn the label red. For
     * example, OS user os on host h, SID 42 and user APP give "os@h - 42 -  as APP".
     */
    public void update() {
        String strText = strOSUser + "@" + strMachine + " - " + nSID + " -  as " + strUserName;

        if (this.isBlocked()) {
            lbl.setText("BLOCKED! " + strText + " object=" + this.strLockedObject);
            lbl.setForeground(Color.red);
        } else if (this.isBlocking()) {
            lbl.setText("BLOCKING! "+strText);
            lbl.setForeground(Color.red);
        } else {
            lbl.setText(strText);
        }
    }

    public boolean isBlocked() {
        return (this.nBlocking_Session > 0);
    }

    /**
     * Example: the server time is 12:20 and the last execution started at 12:05, so 15 minutes
     * exceeds the limit and the session is reported only if its status is INACTIVE and its server
     * is DEDICATED.
     */
    public boolean isInactive() {
        boolean b;

        long nNow = this.now.getTime();
        long nLast = this.dateLastExec.getTime();
        if ((nNow - nLast) > TEN_MINUTES) {
            b = NString.equals(strStatus,"INACTIVE") && NString.equals(strServer,"DEDICATED");
        } else {
            b = false;
        }

        return b;
    }

    public int getBlockedOn() {
        return this.nBlocking_Session;
    }

    /**
     * Scans the whole shared list on each call and stops at the first session that reports this
     * SID as its blocker.
     */
    public boolean isBlocking() {
        boolean b = false;
        for (Connection c : this.alConnections) {
            if (this.nSID == c.getBlockedOn()) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Uses the same precedence as update: red for blocked, then yellow for blocking, otherwise
     * white.
     */
    public String getConnectionStatusColor() {
        String str = "white";

        if (this.isBlocked())
        {
            str = "red";
        }
        else if (this.isBlocking())
        {
            str = "yellow";
        }
        return str;
    }

    /**
     * Runs first in the constructor, so lbl exists before update sets its text.
     */
    private void initComponents()
    {
        lbl = new JLabel();

        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        lbl.setText("jLabel1");
        add(lbl);
    }
    private JLabel lbl;
}
