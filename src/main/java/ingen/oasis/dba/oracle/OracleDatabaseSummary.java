/*
 * Shows one Oracle database as a bordered tile. It treats a user string that contains SYSDBA as a
 * container database and any other user as a pluggable one. Each refresh runs on a background
 * thread that connects, builds connection and tablespace summaries and sends every UI change
 * through EventThread. Only one refresh thread runs at a time. A double click opens the container
 * or pluggable detail view with the same credentials.
 */
package ingen.oasis.dba.oracle;

import ingen.oasis.dba.EventThread;
import ingen.oasis.dba.NoteLine;
import ingen.oasis.dba.OASIS_DB;
import ingen.oasis.dba.oracle.cdb.OracleCDB;
import ingen.oasis.dba.oracle.pdb.OraclePDB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import norian.sql.RawConnect;
import norian.util.Debug;

public class OracleDatabaseSummary extends JPanel {

    /**
     * The connection details are kept so that every refresh can reconnect and a double click can
     * pass them on.
     */
    String  strName;
    String  strServer;
    String  strPort;
    String  strUser;
    String  strPassword;

    public OracleDatabaseSummary(String strName, String strServer, String strPort, String strUser, String strPassword) {
        this.strName = strName;
        this.strServer = strServer;
        this.strPort = strPort;
        this.strUser = strUser;
        this.strPassword = strPassword;
        initComponents();

        if (isSystem()) {
            this.lblDatabase.setText(strName + " Oracle Container DB " + strServer + ":" + strPort);
        } else {
            this.lblDatabase.setText(strName + " Oracle Pluggable DB " + strServer + ":" + strPort);
        }

        refresh();
    }

    /**
     * The most recently started refresh thread; it is read and replaced only inside the
     * synchronized refresh.
     */
    Thread th;
    /**
     * If the previous refresh is still alive, the call is ignored rather than queued, so clicks or
     * timers cannot stack up connections.
     */
    public final synchronized void refresh()
    {
        if ((th == null) || !th.isAlive())
        {
            th = new Thread(new Refresh(), "Oracle DB");
            th.start();
        }
    }
    public class Refresh implements Runnable
    {
        /**
         * Clears old details first. The connection is closed by try-with-resources before "ok." is
         * shown. Any failure turns the name red and shows the exception text. The details are
         * built here, and the tile is changed on the event dispatch thread.
         */
        public void run() {
            try
            {
                EventThread.change(pnlDetails, () -> {
                    lblDatabase.setForeground(Color.black);
                    lblMessage.setText(" - updating - ");
                    pnlDetails.removeAll();
                });

                try (java.sql.Connection conn = RawConnect.getInstance().tryConnect("OracleThin", strServer, strPort, strUser, strPassword, null)) {
                    if (!isSystem()) {
                        // The OASIS_DB panel is added only for pluggable databases.
                        EventThread.add(pnlDetails, new OASIS_DB(conn));
                    }

                    // Passes a null user id, so the query is not narrowed to one user.
                    Connections connections = new Connections(conn, null);
                    EventThread.add(pnlDetails, new NoteLine(connections.getConnectionSummary()));
                    if (connections.hasBlockedConnections()) {
                        EventThread.change(pnlDetails, () -> lblDatabase.setForeground(Color.red));
                    }

                    // A container reads data files for all containers, and a pluggable database
                    // reads only its own.
                    TableSpaces tablespaces = new TableSpaces(conn, isSystem() ? TableSpaces.TABLESPACES_ALL_CONTAINERS : TableSpaces.TABLESPACES_CONTAINER);
                    EventThread.add(pnlDetails, new NoteLine(tablespaces.getTableSpaceSummary()));
                }

                EventThread.change(pnlDetails, () -> lblMessage.setText("ok."));
            }
            catch (Exception ex)
            {
                // Covers failures while connecting, querying or building panels; details already
                // added stay on screen under the red name.
                EventThread.change(pnlDetails, () -> lblDatabase.setForeground(Color.red));
                Debug.getInstance().log(ex);
                EventThread.change(pnlDetails, () -> lblMessage.setText("ERROR: " + ex));
            }
        }
    }

    /**
     * The check ignores case and matches a substring, so a user such as "sys as sysdba" counts as
     * a container login.
     */
    boolean isSystem() {
        String strUC = strUser.toUpperCase();
        return strUC.contains("SYSDBA");
    }

    private void initComponents()
    {
        this.lblDatabase = new JLabel();
        this.lblMessage = new JLabel();
        this.jPanel1 = new JPanel();
        this.pnlDetails = new JPanel();

        setBorder(BorderFactory.createEtchedBorder());
        addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        setLayout(new BorderLayout());

        this.lblDatabase.setText("Oracle");
        add(this.lblDatabase, BorderLayout.PAGE_START);

        this.lblMessage.setText("...");
        add(this.lblMessage, BorderLayout.PAGE_END);

        this.jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.pnlDetails.setLayout(new BoxLayout(this.pnlDetails, BoxLayout.Y_AXIS));
        this.jPanel1.add(this.pnlDetails);
        add(this.jPanel1, BorderLayout.CENTER);
    }

    /**
     * Single clicks do nothing; only a click count of 2 opens the detail view.
     */
    private void formMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            if (isSystem()) {
                OracleCDB.activate(this, strName, strServer, strPort, strUser, strPassword);
            } else {
                OraclePDB.activate(this, strName, strServer, strPort, strUser, strPassword);
            }
        }
    }

    private JLabel lblDatabase;
    private JLabel lblMessage;
    private JPanel jPanel1;
    private JPanel pnlDetails;
}
