/*
 * Modal dialog for one database server. activate builds and centres it, and setValues stores the
 * connection details and starts a background refresh. Refresh fills the details panel with three
 * views built from one connection. Each menu action opens its own short-lived connection from the
 * stored details and runs on the event thread. The Setup items run InitPDB, UnplugPDB or OpenPDB
 * against the container named oasis2.
 */
package ingen.oasis.dba.oracle.pdb;

import ingen.oasis.dba.EventThread;
import ingen.oasis.dba.OASIS_DB;
import ingen.oasis.dba.Preferences;
import ingen.oasis.dba.oracle.Connections;
import ingen.oasis.dba.oracle.TableSpaces;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.JComponent;

import norian.sql.RawConnect;
import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;
import norian.util.Debug;

public class OraclePDB extends javax.swing.JDialog {

    /**
     * These are read by newConnection on every call, so setValues must run before refresh or any
     * menu action.
     */
    String strServer;
    String strPort;
    String strUser;
    String strPassword;
    /**
     * Holds the most recent refresh thread; refresh starts a new one only when this is null or has
     * finished.
     */
    Thread th;

    /**
     * Values are set before setVisible, so the first refresh is already running when the dialog
     * shows. Because the dialog is modal, setVisible blocks this caller until the dialog is
     * disposed.
     */
    public static void activate(JComponent cmp,String strName,String strServer,String strPort,String strUser,String strPassword) {
        OraclePDB dlg = new OraclePDB(Locate.locateWindow(cmp));
        dlg.setSize(600,500);
        Position.centerWindowOnWindow(dlg, cmp);
        dlg.setValues(strName,strServer, strPort, strUser, strPassword);
        dlg.setVisible(true);
    }

    public void setValues(String strName,String strServer, String strPort, String strUser, String strPassword) {
        this.strServer = strServer;
        this.strPort = strPort;
        this.strUser = strUser;
        this.strPassword = strPassword;
        // The header label and the title get the same caption: for example, name Prod, server db1
        // and port 1521 give "Prod Oracle Pluggable DB db1:1521".
        this.lblDatabase.setText(strName+" Oracle Pluggable DB "+strServer+":"+strPort);
        this.setTitle(strName+" Oracle Pluggable DB "+strServer+":"+strPort);
        refresh();
    }

    /**
     * Synchronized so that two quick calls cannot both find a finished thread and start two runs.
     * A call made while a run is still going is dropped, not queued.
     */
    public synchronized final void refresh() {
        if (this.th==null || !this.th.isAlive()) {
            this.th = new Thread(new Refresh(),"Oracle DB");
            th.start();
        }
    }

    /**
     * Opens a new connection on each call, with the OracleThin driver name and a null last
     * argument. Each caller closes it with try-with-resources.
     */
    Connection newConnection() throws Exception {
        return RawConnect.getInstance().tryConnect("OracleThin", strServer,strPort,strUser,strPassword,null);
    }

    /**
     * Rebuilds the details panel from a new connection. On any failure the header turns red and
     * the message shows the exception; the header goes back to black when the next run starts.
     * The panels are built here, and the window is changed on the event dispatch thread.
     */
    public class Refresh implements Runnable {
        @Override
        public void run() {
            try {
                // The panel is cleared before connecting, so a slow or failed connection leaves it
                // empty with the status text visible.
                EventThread.change(pnlDetails, () -> {
                    lblDatabase.setForeground( Color.black );
                    lblMessage.setText(" - updating - ");
                    pnlDetails.removeAll();
                });
                // The three views are built on this background thread, and only adding them to the
                // panel goes to the event thread. The connection closes as soon as this block
                // ends.
                try (Connection conn = newConnection()) {
                    EventThread.add(pnlDetails, new OASIS_DB(conn));
                    EventThread.add(pnlDetails, new Connections(conn, null));
                    EventThread.add(pnlDetails, new TableSpaces(conn, TableSpaces.TABLESPACES_CONTAINER));
                }
                // Reached only when the connection and all three views succeeded.
                EventThread.change(pnlDetails, () -> lblMessage.setText("ok."));
            } catch (Exception ex) {
                // ex is effectively final, so the lambdas can capture it. The colour and the
                // message are set in two separate event-thread changes, with logging in between.
                EventThread.change(pnlDetails, () -> lblDatabase.setForeground( Color.red ));
                Debug.getInstance().log(ex);
                EventThread.change(pnlDetails, () -> lblMessage.setText("ERROR: "+ex));
            }
        }
    }

    /**
     * Creates new form OraclePDB
     */
    public OraclePDB(java.awt.Window parent) {
        // Components are created here, before setValues writes to lblDatabase.
        super(parent);
        setModal(true);
        initComponents();
    }

    /**
     * Runs ALTER DATABASE OPEN directly, without Base's echo. Failures propagate to the menu
     * handler, which shows them.
     */
    public void openDatabase() throws Exception {
        try (Connection conn = newConnection()) {
            try (Statement stmt = conn.createStatement()) {
                stmt.execute("ALTER DATABASE OPEN");
            }
        }
    }

    /**
     * Runs on the event thread, so the dialog stays unresponsive until every InitPDB statement
     * finishes. The first failure stops the rest and is shown with Message.msg, and DDL already
     * run stays applied.
     */
    public void initPDB() {
        try (Connection conn = newConnection()) {
            // The new user's password is the OraclePDBPassword setting.
            new InitPDB(conn).init("oasis2",Preferences.getInstance().getControlFile().get("OraclePDBPassword", "oasis"));
        } catch (Exception ex) {
            Message.msg(this,"Error inititing PDB",ex);
        }
    }

    /**
     * Like the other Setup actions, this reports only failures: success shows no message.
     */
    public void openPDB() {
        try (Connection conn = newConnection()) {
            new OpenPDB(conn).open("oasis2");
        } catch (Exception ex) {
            Message.msg(this,"Error inititing PDB",ex);
        }
    }

    /**
     * UnplugPDB stops at the first failing step, so oasis2 is dropped only after it has been
     * closed and its description written.
     */
    public void unplugPDB() {
        try (Connection conn = newConnection()) {
            new UnplugPDB(conn).unplug("oasis2");
        } catch (Exception ex) {
            Message.msg(this,"Error inititing PDB",ex);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        cmdClose = new javax.swing.JButton();
        cmdRefresh = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        lblDatabase = new javax.swing.JLabel();
        lblMessage = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        pnlDetails = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miOpenDatabase = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        miInitPDB = new javax.swing.JMenuItem();
        miUnplug = new javax.swing.JMenuItem();
        miOpen = new javax.swing.JMenuItem();

        // Closing the window disposes the dialog, just as the Close button does, which ends the
        // modal wait in activate.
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

        lblDatabase.setFont(new java.awt.Font("Lucida Grande", 1, 14)); // NOI18N
        lblDatabase.setText("Oracle");
        jPanel2.add(lblDatabase, java.awt.BorderLayout.PAGE_START);

        lblMessage.setText("...");
        jPanel2.add(lblMessage, java.awt.BorderLayout.PAGE_END);

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // pnlDetails stacks the views added by Refresh vertically. The left-aligned FlowLayout
        // wrapper keeps them at their preferred size instead of stretching them to the tab width.
        pnlDetails.setLayout(new javax.swing.BoxLayout(pnlDetails, javax.swing.BoxLayout.Y_AXIS));
        jPanel3.add(pnlDetails);

        jPanel2.add(jPanel3, java.awt.BorderLayout.CENTER);

        tabs.addTab("General", jPanel2);

        getContentPane().add(tabs, java.awt.BorderLayout.CENTER);

        jMenu1.setText("Database");

        miOpenDatabase.setText("Open Database");
        miOpenDatabase.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miOpenDatabaseActionPerformed(evt);
            }
        });
        jMenu1.add(miOpenDatabase);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Setup");

        miInitPDB.setText("Init OASIS DB");
        miInitPDB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miInitPDBActionPerformed(evt);
            }
        });
        jMenu2.add(miInitPDB);

        miUnplug.setText("Unplug");
        miUnplug.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miUnplugActionPerformed(evt);
            }
        });
        jMenu2.add(miUnplug);

        miOpen.setText("Open DB");
        miOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miOpenActionPerformed(evt);
            }
        });
        jMenu2.add(miOpen);

        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Goes through refresh, so a click while a refresh is running does nothing.
     */
    private void cmdRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdRefreshActionPerformed
        refresh();
    }//GEN-LAST:event_cmdRefreshActionPerformed

    private void cmdCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCloseActionPerformed
        dispose();
    }//GEN-LAST:event_cmdCloseActionPerformed

    /**
     * Only this action confirms success with a message.
     */
    private void miOpenDatabaseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miOpenDatabaseActionPerformed
        try {
            openDatabase();
            Message.msg(this,"Open Database","Database now open for queries");
        } catch (Exception ex) {
            Message.msg(this,"Error opening database",ex);
        }
    }//GEN-LAST:event_miOpenDatabaseActionPerformed

    /**
     * The details panel is not refreshed after Setup actions; Refresh shows the new state.
     */
    private void miInitPDBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miInitPDBActionPerformed
        initPDB();
    }//GEN-LAST:event_miInitPDBActionPerformed

    private void miUnplugActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miUnplugActionPerformed
        unplugPDB();
    }//GEN-LAST:event_miUnplugActionPerformed

    private void miOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miOpenActionPerformed
        openPDB();
    }//GEN-LAST:event_miOpenActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdClose;
    private javax.swing.JButton cmdRefresh;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JLabel lblDatabase;
    private javax.swing.JLabel lblMessage;
    private javax.swing.JMenuItem miInitPDB;
    private javax.swing.JMenuItem miOpen;
    private javax.swing.JMenuItem miOpenDatabase;
    private javax.swing.JMenuItem miUnplug;
    private javax.swing.JPanel pnlDetails;
    private javax.swing.JTabbedPane tabs;
    // End of variables declaration//GEN-END:variables
}
