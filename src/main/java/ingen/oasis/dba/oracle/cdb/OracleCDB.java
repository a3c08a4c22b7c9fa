/*
 * A non-modal Swing dialog that shows the state of one Oracle container database and runs
 * administrative actions against it. setValues stores the connection details and calls refresh.
 * refresh starts a background Refresh thread, which opens its own JDBC connection, works out the
 * folder of the root SYSTEM datafile and fills pnlDetails, through EventThread, with summary
 * panels ending in one PDBSummary per pluggable database. Menu actions each open a fresh
 * connection through newConnection. The disconnect actions walk pnlDetails for PDBSummary
 * children, so they act on whatever the last refresh listed. The auto-disconnect loop repeats that
 * every five minutes until dispose interrupts it.
 */
package ingen.oasis.dba.oracle.cdb;

import ingen.oasis.dba.EventThread;
import ingen.oasis.dba.NoteLine;
import ingen.oasis.dba.oracle.Connections;
import ingen.oasis.dba.oracle.TableSpaces;
import ingen.oasis.dba.oracle.rman.ArchivelogBackup;
import ingen.oasis.dba.oracle.rman.FullBackup;
import ingen.oasis.dba.oracle.sqlplus.ShutdownDatabase;
import ingen.oasis.dba.oracle.sqlplus.StartupDatabase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JComponent;
import javax.swing.JLabel;

import norian.sql.RawConnect;
import norian.swing.JScrollPaneUtil;
import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;
import norian.util.Debug;
import norian.util.NString;

/**
 * This is a container database for administrating PDBs.
 *
 */
public class OracleCDB extends javax.swing.JDialog {
    /**
     * Connection details stored by setValues; newConnection reads them on every call, so setValues
     * must run before refresh or any menu action.
     */
    String strServer;
    String strPort;
    String strUser;
    String strPassword;
    /**
     * Folder of the root SYSTEM datafile, without the file name, set by setCDBSystemPath during a
     * refresh; it stays null until a refresh finds a path containing a separator.
     */
    String strCDBFileBase;
    char chPathDelim;
    /**
     * True when the SYSTEM datafile path of the last refresh starts with +DATA.
     */
    boolean bOracleFS;
    /**
     * The running or most recent Refresh thread; refresh checks whether it is alive so that at
     * most one refresh started there runs at a time.
     */
    Thread th;
    /**
     * The Auto Disconnect Inactive thread, ended when the window is disposed.
     */
    Thread thAuto;

    /**
     * Activates this Admin window from the given window for the given database.
     * @param cmp window wishing to activate this
     * @param strName name of database, used for title
     * @param strServer name of servername to connect
     * @param strPort port number to connect
     * @param strUser user to connect
     * @param strPassword password to connect
     */
    public static void activate(JComponent cmp, String strName, String strServer, String strPort, String strUser, String strPassword) {
        // The dialog is owned by the window enclosing cmp. Its size is set before centering so
        // that centering uses 600x500 rather than the packed size.
        OracleCDB dlg = new OracleCDB(Locate.locateWindow(cmp));
        dlg.setSize(600, 500);
        Position.centerWindowOnWindow(dlg, cmp);
        // setValues starts the first refresh before the dialog is shown; because the dialog is not
        // modal, setVisible returns and activate ends at once.
        dlg.setValues(strName, strServer, strPort, strUser, strPassword);
        dlg.setVisible(true);
    }

    /**
     * Sets initial values for this panel.
     * @param strName database name, used for title of window
     * @param strServer server to connect
     * @param strPort port number
     * @param strUser user
     * @param strPassword password
     */
    public void setValues(String strName, String strServer, String strPort, String strUser, String strPassword) {
        this.strServer = strServer;
        this.strPort = strPort;
        this.strUser = strUser;
        this.strPassword = strPassword;
        // The same text goes to the header label and the window title, for example "Prod Oracle
        // Container DB dbhost:1521".
        lblDatabase.setText(strName + " Oracle Container DB " + strServer + ":" + strPort);
        setTitle(strName + " Oracle Container DB " + strServer + ":" + strPort);

        // Returns before any data arrives; the panel fills in as the background thread adds to it.
        refresh();
    }


    /**
     * synchronized so two callers cannot both see a dead thread and start two refreshes. A request
     * made while a refresh is running is dropped, not queued, so its caller gets whatever the
     * running refresh shows.
     */
    public final synchronized void refresh() {
        if(th==null || ! th.isAlive()) {
            th = new Thread(new Refresh(), "Oracle DB");
            th.start();
        }
    }

    public String getPassword() {
        return strPassword;
    }

    /**
     * Opens a new connection on every call, with the stored server, port, user and password and
     * the "OracleThin" setting; callers close it, as each try-with-resources block in this class
     * does.
     */
    public Connection newConnection() throws Exception {
        return RawConnect.getInstance().tryConnect("OracleThin", strServer, strPort, strUser, strPassword, null);
    }

    /**
     * Rebuilds the details panel from scratch. It adds, in order, the CDB folder, the connection
     * summary, backups, tablespaces and one PDBSummary per PDB. The disconnect actions later scan
     * this panel for PDBSummary entries, so its contents decide which PDBs they touch. The panels
     * are built here, and the window is changed on the event dispatch thread.
     */
    public class Refresh implements Runnable {

        /**
         * Runs on the background thread. Only the changes to Swing components are handed to the
         * event thread, while the queries and panel construction happen here.
         */
        public void run() {
            try {
                // Clearing first means a refresh that fails part way leaves only the panels added
                // before the failure, followed by the error text.
                EventThread.change(pnlDetails, () -> {
                    lblDatabase.setForeground(Color.black);
                    lblMessage.setText(" - updating - ");
                    pnlDetails.removeAll();
                });
                try(Connection conn = newConnection()) {
                    // determine CDB file path from the SYSTEM datafile of the root container
                    try (Statement stmt = conn.createStatement();
                         ResultSet rset = stmt.executeQuery("SELECT FILE_NAME FROM CDB_DATA_FILES WHERE TABLESPACE_NAME='SYSTEM' AND CON_ID=1")) {
                        // Only the first row is read. No row aborts the whole refresh, and the
                        // catch below shows the message in red.
                        if (rset.next()) {
                            setCDBSystemPath(rset.getString(1));
                        } else {
                            throw new Exception("Could not find CDB file path");
                        }
                    }

                    // The connection summary is built before the panels below, so it appears under
                    // the folder label and above the backups.
                    Connections conns = new Connections(conn, null);
                    EventThread.add(pnlDetails, new NoteLine(conns.getConnectionSummary()));

                    EventThread.add(pnlDetails, new Backups(conn));

                    // The TABLESPACES_CONTAINER flag is passed with the open connection; the panel
                    // is added in the order built, below the backups.
                    TableSpaces tablespaces = new TableSpaces(conn, TableSpaces.TABLESPACES_CONTAINER);
                    EventThread.add(pnlDetails, tablespaces);
                    
                    // get pdb details
                    String strPDBQuery =
                        "select NAME, OPEN_MODE, CON_ID\n" +
                        " from V$PDBS\n" +
                        " where NAME <> 'PDB$SEED'  order by NAME ";

                    // PDB$SEED is left out, so it never gets a PDBSummary and the disconnect
                    // actions never touch it. Rows come sorted by name, so the PDB panels appear
                    // alphabetically.
                    try(Statement stmt = conn.createStatement(); ResultSet rset = stmt.executeQuery(strPDBQuery) ) {
                        while (rset.next()) {
                            // Each PDBSummary is handed the result set while it is positioned on
                            // its row, before the next call to next moves it on.
                            EventThread.add(pnlDetails, new PDBSummary(OracleCDB.this, conn, rset));
                        }
                    }
                }
                
                // Reached only when every step above succeeded; the connection has already been
                // closed by then.
                EventThread.change(pnlDetails, () -> lblMessage.setText("ok."));
                
            } catch (Exception ex) {
                // Marks the failure by turning the header red; the next refresh sets it back to
                // black.
                EventThread.change(pnlDetails, () -> lblDatabase.setForeground(Color.red));
                Debug.getInstance().log(ex);
                EventThread.change(pnlDetails, () -> lblMessage.setText("ERROR: " + ex));
            }
        }
    }

    /**
     * Called on the Refresh thread right after the panel is cleared, so the folder label comes
     * first. '/' is checked before '\', so a path containing both is split on '/'. For example
     * "+DATA/ORCL/DATAFILE/SYSTEM01" sets bOracleFS true and the base to "+DATA/ORCL/DATAFILE". A
     * path with neither separator adds no label and leaves the base and the delimiter as they
     * were.
     */
    void setCDBSystemPath(String path) {
        bOracleFS = path.startsWith("+DATA");
        if (path.contains("/")) {
            strCDBFileBase = dropFileName(path, '/');
            EventThread.add(pnlDetails, new JLabel("CDB Folder: " + strCDBFileBase));
        } else if (path.contains("\\")) {
            strCDBFileBase = dropFileName(path, '\\');
            EventThread.add(pnlDetails, new JLabel("CDB Folder: " + strCDBFileBase));
        }
    }

    public boolean isOracleFS() {
        return bOracleFS;
    }

    public String getCDBFileBase() {
        return strCDBFileBase;
    }

    public char getPathDelimeter() {
        return chPathDelim;
    }

    /**
     * Rejoins every part except the last with delim, which drops the file name. For example
     * "C:\app\oradata\system01.dbf" split on '\' gives C:, app, oradata and system01.dbf, and the
     * result is "C:\app\oradata". Input with a single part leaves strPath null, and null is
     * returned. The method also records delim in chPathDelim as a side effect.
     */
    String dropFileName(String fullPath, char delim) {
        chPathDelim = delim;
        String strPath = null;
        String parts[] = NString.splitBy(fullPath, delim);
        for (int i = 0; i < parts.length - 1; i++) {
            if (strPath == null) {
                strPath = parts[i];
            } else {
                strPath += delim + parts[i];
            }
        }
        return strPath;
    }

    /**
     * Creates new form OracleCDB
     */
    public OracleCDB(Window parent) {
        // The parent becomes the owner window. setModal(false) lets activate return and keeps the
        // owner usable while this dialog is open.
        super(parent);
        setModal(false);
        initComponents();
        JScrollPaneUtil.setup(spGeneral);
    }

    /**
     * Closing the window also ends the Auto Disconnect Inactive loop, whose sleep the interrupt
     * breaks.
     */
    @Override
    public void dispose() {
        // thAuto is null until the auto-disconnect item has been used once. Interrupting a thread
        // that has already ended has no effect.
        if (thAuto != null) {
            thAuto.interrupt();
        }
        super.dispose();
    }

    /**
     * Runs ALTER DATABASE OPEN over a fresh connection. Any failure propagates to the caller,
     * which shows it in a message.
     */
    public void openDatabase() throws Exception {
        try(Connection conn = newConnection(); Statement stmt = conn.createStatement() ) {
            stmt.execute("ALTER DATABASE OPEN");
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        cmdClose = new javax.swing.JButton();
        cmdRefresh = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        spGeneral = new javax.swing.JScrollPane();
        jPanel2 = new javax.swing.JPanel();
        lblDatabase = new javax.swing.JLabel();
        lblMessage = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        pnlDetails = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miOpenDatabase = new javax.swing.JMenuItem();
        miShutdown = new javax.swing.JMenuItem();
        miStartup = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        miFullBackup = new javax.swing.JMenuItem();
        miArchiveLogBackup = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        miCreatePDB = new javax.swing.JMenuItem();
        miPlugPDB = new javax.swing.JMenuItem();
        miDisconnectInactive = new javax.swing.JMenuItem();
        miDisconnectAll = new javax.swing.JMenuItem();
        miAutoDisconnectInactive = new javax.swing.JMenuItem();

        // Closing through the window frame also goes through dispose, so the auto-disconnect loop
        // stops however the dialog is closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        cmdClose.setText("Close");
        cmdClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCloseActionPerformed(evt);
            }
        });
        jPanel1.add(cmdClose);

        cmdRefresh.setText("Refresh");
        cmdRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdRefreshActionPerformed(evt);
            }
        });
        jPanel1.add(cmdRefresh);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setLayout(new java.awt.BorderLayout());

        lblDatabase.setFont(new java.awt.Font("Lucida Grande", 1, 14));
        lblDatabase.setText("Oracle");
        jPanel2.add(lblDatabase, java.awt.BorderLayout.PAGE_START);

        lblMessage.setText("...");
        jPanel2.add(lblMessage, java.awt.BorderLayout.PAGE_END);

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The vertical BoxLayout stacks the panels Refresh adds from top to bottom, in the order
        // they were added.
        pnlDetails.setLayout(new javax.swing.BoxLayout(pnlDetails, javax.swing.BoxLayout.Y_AXIS));
        jPanel3.add(pnlDetails);

        jPanel2.add(jPanel3, java.awt.BorderLayout.CENTER);

        spGeneral.setViewportView(jPanel2);

        tabs.addTab("General", spGeneral);

        getContentPane().add(tabs, java.awt.BorderLayout.CENTER);

        jMenu1.setText("Localhost Database");

        miOpenDatabase.setText("Open Database");
        miOpenDatabase.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miOpenDatabaseActionPerformed(evt);
            }
        });
        jMenu1.add(miOpenDatabase);

        miShutdown.setText("Shutdown Database");
        miShutdown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miShutdownActionPerformed(evt);
            }
        });
        jMenu1.add(miShutdown);

        miStartup.setText("Startup Database");
        miStartup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miStartupActionPerformed(evt);
            }
        });
        jMenu1.add(miStartup);
        jMenu1.add(jSeparator1);

        miFullBackup.setText("Full Database Backup");
        miFullBackup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miFullBackupActionPerformed(evt);
            }
        });
        jMenu1.add(miFullBackup);

        miArchiveLogBackup.setText("Archive Log Backup");
        miArchiveLogBackup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miArchiveLogBackupActionPerformed(evt);
            }
        });
        jMenu1.add(miArchiveLogBackup);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("PDB");

        miCreatePDB.setText("New PDB");
        miCreatePDB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miCreatePDBActionPerformed(evt);
            }
        });
        jMenu2.add(miCreatePDB);

        miPlugPDB.setText("Plug in PDB");
        miPlugPDB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miPlugPDBActionPerformed(evt);
            }
        });
        jMenu2.add(miPlugPDB);

        miDisconnectInactive.setText("Disconnect Inactive");
        miDisconnectInactive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miDisconnectInactiveActionPerformed(evt);
            }
        });
        jMenu2.add(miDisconnectInactive);

        miDisconnectAll.setText("DISCONNECT ALL");
        miDisconnectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miDisconnectAllActionPerformed(evt);
            }
        });
        jMenu2.add(miDisconnectAll);

        miAutoDisconnectInactive.setText("Auto Disconnect Inactive");
        miAutoDisconnectInactive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miAutoDisconnectInactiveActionPerformed(evt);
            }
        });
        jMenu2.add(miAutoDisconnectInactive);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        // pack gives an initial size, which activate then overrides with setSize.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cmdRefreshActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdRefreshActionPerformed
        refresh();
    }//GEN-LAST:event_cmdRefreshActionPerformed

    private void cmdCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCloseActionPerformed
        dispose();
    }//GEN-LAST:event_cmdCloseActionPerformed

    /**
     * Runs on the event thread, so the window does not respond until the statement finishes; the
     * panel is not refreshed afterwards.
     */
    private void miOpenDatabaseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miOpenDatabaseActionPerformed
        try{
            openDatabase();
            Message.msg(this, "Open Database", "Database now open for queries");
        } catch(Exception ex) {
            Message.msg(this, "Error opening database", ex);
        }
    }//GEN-LAST:event_miOpenDatabaseActionPerformed

    /**
     * refresh runs as soon as activate returns. If a refresh is already running, this call does
     * nothing.
     */
    private void miCreatePDBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miCreatePDBActionPerformed
        CreatePDB.activate(this);
        refresh();
    }//GEN-LAST:event_miCreatePDBActionPerformed

    private void miPlugPDBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miPlugPDBActionPerformed
        PlugPDB.activate(this);
        refresh();
    }//GEN-LAST:event_miPlugPDBActionPerformed

    /**
     * Shutdown and startup do not refresh the panel; the Refresh button reloads it.
     */
    private void miShutdownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miShutdownActionPerformed
        new ShutdownDatabase(this).exec();
    }//GEN-LAST:event_miShutdownActionPerformed

    private void miStartupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miStartupActionPerformed
        new StartupDatabase(this).exec();
    }//GEN-LAST:event_miStartupActionPerformed

    private void miFullBackupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miFullBackupActionPerformed
        new FullBackup(this).exec();
    }//GEN-LAST:event_miFullBackupActionPerformed

    private void miArchiveLogBackupActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miArchiveLogBackupActionPerformed
        new ArchivelogBackup(this).exec();
    }//GEN-LAST:event_miArchiveLogBackupActionPerformed

    /**
     * Uses a single connection for every PDB listed in pnlDetails, so it covers only the PDBs from
     * the last refresh. Each result is followed by "; " and a newline. An exception on any PDB
     * stops the loop and shows the error instead of the results gathered so far. With no
     * PDBSummary present, for example after a failed refresh, the message is empty. refresh runs
     * afterwards in both cases.
     */
    public void disconnectInactive() {
        try (Connection conn = newConnection()) {
            String result = "";
            for (Component cmp : pnlDetails.getComponents()) {
                if (cmp instanceof PDBSummary) {
                    PDBSummary pdb = (PDBSummary) cmp;
                    DisconnectInactive di = new DisconnectInactive(pdb);
                    result += di.doIt(conn) + "; \n";
                }
            }
            Message.msg(this, "Disconnected inatcive connections", result);
        } catch (Exception ex) {
            Message.msg(this, "Error disconnecting inactive connections", ex);
        }
        refresh();
    }
    private void miDisconnectInactiveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miDisconnectInactiveActionPerformed
        disconnectInactive();
    }//GEN-LAST:event_miDisconnectInactiveActionPerformed

    /**
     * Follows the same pattern as disconnectInactive, but asks each PDBSummary's DisconnectAll for
     * its result, with the same one connection, the same early stop on the first exception and a
     * refresh at the end.
     */
    private void miDisconnectAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miDisconnectAllActionPerformed
        try (Connection conn = newConnection()) {
            String result = "";
            for (Component cmp : pnlDetails.getComponents()) {
                if (cmp instanceof PDBSummary) {
                    PDBSummary pdb = (PDBSummary) cmp;
                    DisconnectAll di = new DisconnectAll(pdb);
                    result += di.doIt(conn) + "; \n";
                }
            }
            Message.msg(this, "Disconnected all connections", result);
        } catch (Exception ex) {
            Message.msg(this, "Error disconnecting all connections", ex);
        }
        refresh();
    }//GEN-LAST:event_miDisconnectAllActionPerformed

    /**
     * Background loop, started from the menu, that runs the inactive-session disconnect on the
     * listed PDBs every five minutes. A failure within one round is logged and the loop goes on to
     * the next round. Only an exception outside the inner try, such as the InterruptedException
     * from the sleep when dispose interrupts it, ends the loop.
     */
    public class AutoDisconnectInactive implements Runnable {

        public void run() {
            try {
                // Disabling the item stops the menu from starting a second loop while this one
                // runs.
                miAutoDisconnectInactive.setEnabled(false);
                miAutoDisconnectInactive.setText("ACTIVE: Auto Disconnect Inactive");
                while (true) {
                    // Each round opens and closes its own connection; the collected result is not
                    // shown to the user.
                    try (Connection conn = newConnection()) {
                        String result = "";
                        for (Component cmp : pnlDetails.getComponents()) {
                            if (cmp instanceof PDBSummary) {
                                PDBSummary pdb = (PDBSummary) cmp;
                                DisconnectInactive di = new DisconnectInactive(pdb);
                                result += di.doIt(conn) + "; \n";
                            }
                        }
                    } catch (Exception ex) {
                        Debug.getInstance().log(ex);
                    }
                    // Reloads the panel so the next round sees the current PDB list. If a refresh
                    // is already running, this call is skipped.
                    refresh();                    
                    // 1000*60*5 = 300000 ms, which is five minutes between rounds.
                    Thread.sleep(1000*60*5);
                }
            } catch(Exception ex) {
                // Re-enabling the item and restoring its label lets the user start the loop again
                // after it has ended.
                Debug.getInstance().log(ex);
                miAutoDisconnectInactive.setEnabled(true);
                miAutoDisconnectInactive.setText("Auto Disconnect Inactive");
            }
        }
    }
    
    private void miAutoDisconnectInactiveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miAutoDisconnectInactiveActionPerformed
        // Kept in thAuto, not in the th field, so refresh() neither sees nor waits for it; dispose
        // ends it.
        thAuto = new Thread(new AutoDisconnectInactive());
        thAuto.start();
    }//GEN-LAST:event_miAutoDisconnectInactiveActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdClose;
    private javax.swing.JButton cmdRefresh;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JLabel lblDatabase;
    private javax.swing.JLabel lblMessage;
    private javax.swing.JMenuItem miArchiveLogBackup;
    /**
     * Its label and enabled state are changed by the AutoDisconnectInactive loop to show whether
     * the loop is running.
     */
    private javax.swing.JMenuItem miAutoDisconnectInactive;
    private javax.swing.JMenuItem miCreatePDB;
    private javax.swing.JMenuItem miDisconnectAll;
    private javax.swing.JMenuItem miDisconnectInactive;
    private javax.swing.JMenuItem miFullBackup;
    private javax.swing.JMenuItem miOpenDatabase;
    private javax.swing.JMenuItem miPlugPDB;
    private javax.swing.JMenuItem miShutdown;
    private javax.swing.JMenuItem miStartup;
    /**
     * Holds everything a refresh builds. Its PDBSummary children are the only list of PDBs that
     * the disconnect actions work from.
     */
    private javax.swing.JPanel pnlDetails;
    private javax.swing.JScrollPane spGeneral;
    private javax.swing.JTabbedPane tabs;
    // End of variables declaration//GEN-END:variables
}
