/*
 * Lists the sessions of one Oracle database as a collapsible Swing panel. It runs a V$SESSION
 * query that outer-joins locked objects and their names and skips the SYS schema, optionally for
 * one user, and builds one Connection per row into a shared list and a vertical panel. Blocking
 * status depends on the full list, so labels are updated only after every row has been read. The
 * disconnect methods kill the chosen sessions and join each result message with commas. A session
 * that locks several objects yields one row per object, so counts and kill lists can include the
 * same SID more than once.
 */
package ingen.oasis.dba.oracle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import norian.sql.Quote;
import norian.util.NString;

public class Connections extends JPanel {
    ArrayList<Connection> alConnetions;

    public Connections(java.sql.Connection conn, String strUserID) throws SQLException {
        initComponents();
        alConnetions = new ArrayList<Connection>();
        this.pnlContent.setVisible(false);

        Quote q = Quote.getInstance(conn);
        // Takes the time from the database server rather than the local clock, so inactivity is
        // measured against the clock behind PREV_EXEC_START.
        Date now = q.getServerTime(conn);

        String strQuery = "select s.SID, s.SERIAL#, s.USERNAME, s.SCHEMANAME, s.OSUSER, s.MACHINE, s.PORT, s.PROGRAM, s.MODULE, s.BLOCKING_SESSION, s.STATUS, s.SERVER, o.object_id, allo.object_name, s.PREV_EXEC_START from V$SESSION s\n" +
        "left outer join v$locked_object o\n" +
        "on s.sid = o.session_id\n" +
        "left outer join dba_objects allo\n" +
        "on allo.object_id = o.object_id\n" +
        "where schemaname <> 'SYS'";

        // Adds a user filter unless NString.blank reports the id as blank; the value goes through
        // Quote before it is appended to the SQL.
        if (!NString.blank(strUserID)) {
            strQuery += " AND UserName = " + q.quote(strUserID);
        }
        strQuery += " ORDER BY s.UserName, s.OSUSER, s.MACHINE ";

        try (Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(strQuery)) {
            while (rset.next()) {
                // Every row receives the same list object, which is how each Connection can later
                // see all its siblings.
                Connection uc = new Connection(this.alConnetions, rset, now);
                alConnetions.add(uc);
                this.pnlConnections.add(uc);
            }
        }

        // A second pass is needed because isBlocking scans the whole list, which is complete only
        // after the read loop ends.
        for (Connection uc : alConnetions) {
            uc.update();
        }

        lbl.setText("Connections - " + getConnectionSummary());
    }

    /**
     * Kills each session that blocks another. killSession catches its own failures, so one failed
     * kill adds a "Could not kill" message and the loop continues. Example: two blockers give
     * "Killed user A session 1,5, Killed user B session 2,9".
     */
    public String disconnectBlockers(java.sql.Connection conn) throws SQLException {
        String str = null;
        for (Connection c : this.alConnetions) {
            if (c.isBlocking()) {
                String strT = c.killSession(conn);
                if (str == null) {
                    str = strT;
                } else {
                    str += ", " + strT;
                }
            }

        }
        if (str == null) {
            str = "No blocking connections found.";
        }
        return str;
    }

    /**
     * Uses the same joining as disconnectBlockers, but selects sessions that isInactive reports as
     * idle for more than ten minutes.
     */
    public String disconnectInactive(java.sql.Connection conn) throws SQLException {
        String str = null;
        for (Connection c : this.alConnetions) {
            if (c.isInactive()) {
                String strT = c.killSession(conn);
                if (str == null) {
                    str = strT;
                } else {
                    str += ", " + strT;
                }
            }
        }
        if (str == null) {
            str = "No inactive connections found.";
        }
        return str;
    }

    /**
     * Calls killSession on every listed session, whatever its state; with an empty list it returns
     * the fallback message.
     */
    public String disconnectAll(java.sql.Connection conn) throws SQLException {
        String str = null;
        for (Connection c : this.alConnetions) {

            String strT = c.killSession(conn);

            if (str == null) {
                str = strT;
            } else {
                str += ", "+strT;
            }
        }
        if (str == null) {
            str = "No connections found.";
        }

        return str;
    }

    /**
     * Example: 10 rows with 2 blocked give "2 BLOCKED CONNECTIONS! Total connections: 10".
     */
    public String getConnectionSummary()
    {
        String str = "Total connections: " + this.getConnectionCount();
        int nBlocked = this.getBlockedCount();
        if (nBlocked > 0)
        {
            str = "" + nBlocked + " BLOCKED CONNECTIONS! " + str;
        }
        return str;
    }

    public boolean hasBlockedConnections() {
        return (this.getBlockedCount() > 0);
    }

    public int getConnectionCount()
    {
        return this.alConnetions.size();
    }

    /**
     * Counts rows whose BLOCKING_SESSION is positive, so a blocked session with several locked
     * objects counts once per row.
     */
    public int getBlockedCount()
    {
        int nCount = 0;
        for (Connection uc : this.alConnetions)
        {
            if (uc.isBlocked()) nCount++;
        }
        return nCount;
    }

    /**
     * The content panel is hidden by the constructor, and a click on the header label toggles it.
     */
    private void initComponents()
    {
        this.lbl = new JLabel();
        this.pnlContent = new JPanel();
        this.pnlConnections = new JPanel();

        setLayout(new BorderLayout());

        this.lbl.setFont(new Font("Lucida Grande", 1, 14));
        this.lbl.setText("Connections");
        this.lbl.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent evt) {
                lblMouseClicked(evt);
            }
        });
        add(this.lbl, BorderLayout.PAGE_START);

        this.pnlContent.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.pnlConnections.setLayout(new BoxLayout(this.pnlConnections, BoxLayout.Y_AXIS));
        this.pnlContent.add(this.pnlConnections);
        add(this.pnlContent, BorderLayout.CENTER);
    }

    private void lblMouseClicked(MouseEvent evt) {
        this.pnlContent.setVisible(!this.pnlContent.isVisible());
    }

    private JLabel lbl;
    private JPanel pnlConnections;
    private JPanel pnlContent;
}
