/*
 * A Swing dialog that copies one database into another on a background thread. The Copy button
 * calls startCopy, which tests both connections on the event thread, locks the connection fields
 * and starts a worker running run(). run() builds a ThreadBottle sized from the thread count, can
 * run an SQL script against the destination to create tables, then parses that same script with a
 * Parser whose ParseHandler is given this dialog. The option getters, addTable and start are there
 * for that handler. addStatus and addTable append rows to the Status tab from any thread by going
 * through the event queue.
 */
package ingen.oasis.dba.copy;

import ingen.oasis.core.SystemIntalizer;
import ingen.oasis.dba.OASIS_DB;

import istad.sql.DBA;
import istad.sql.DBAListener;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import norian.sql.RawConnect;
import norian.sql.parser.Parser;
import norian.swing.FileDialog;
import norian.swing.JScrollPaneUtil;
import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;
import norian.swing.Question;
import norian.util.NString;
import norian.util.ThreadBottle;

/**
 * The dialog is its own Runnable, and run() is the copy worker that startCopy launches on a thread
 * named "Copy DB".
 */
public class Copy extends JDialog implements Runnable {
    /**
     * The worker thread; startCopy does nothing while it is set, and nothing resets it, so each
     * dialog runs at most one copy.
     */
    Thread th;
    /**
     * Task pool assigned at the start of run(); addTable and start dereference it, so they must
     * only be called after run() has created it.
     */
    ThreadBottle tb;
    /**
     * The script chosen through selectSQL; null means run() reads the bundled resource instead.
     */
    File fileSQL = null;

    /**
     * Locates the owning window from cmp, overrides the packed size with 600x500, and centres the
     * dialog over cmp before showing it; any exception while building or showing it is reported
     * through Message.msg instead of being thrown.
     */
    public static void activate(JFrame cmp) {
        try {
            Copy dlg = new Copy(Locate.locateWindow(cmp));
            dlg.setSize(600, 500);
            Position.centerWindowOnWindow(dlg, cmp);
            dlg.setVisible(true);
        } catch (Exception ex) {
            Message.msg(cmp, "Error showing DB copy dialog", ex);
        }
    }
    /**
     * SystemIntalizer.beforeDatabaseConnect is called here, before any connection can be opened by
     * startCopy or run(). "10" is the last entry of the thread combo's model.
     */
    public Copy(java.awt.Window parent) {
        super(parent);
        initComponents();
        JScrollPaneUtil.setup(sp);
        SystemIntalizer.beforeDatabaseConnect();
        cmbThreads.setSelectedItem("10");
    }
    /**
     * This getter and the ones below read the checkboxes at the moment of the call rather than a
     * snapshot, so a caller sees whatever state the controls hold then.
     */
    public boolean isManualRelease() {
        return cbManualRelease.isSelected();
    }
    public boolean isNoBigTables() {
        return cbNoBigTables.isSelected();
    }
    public boolean isMergeData() {
        return cbMergeData.isSelected();
    }
    public boolean isIncludeSearchTables() {
        return cbTransactionSearch.isSelected();
    }
    public boolean isIncludeManifestTables() {
        return cbIngenManifestTables.isSelected();
    }
    public boolean isIncludePATTables() {
        return cbPATTables.isSelected();
    }
    /**
     * True only when getAttachmentLimits parses a value of zero or more; blank or unparsable text
     * gives -1 and so false.
     */
    public boolean hasAttachmentLimits() {
        return getAttachmentLimits() >= 0;
    }
    /**
     * Returns -1 for blank text or text that fails to parse, otherwise the parsed number; for
     * example "5" gives 5 and "abc" gives -1.
     */
    public int getAttachmentLimits() {
        int nAttachmentLimit = -1;
        if(!NString.isBlank(tfAttachmentYears.getText())) {
            try {
                // A parse failure is swallowed by the empty catch, leaving the -1 default in
                // place.
                nAttachmentLimit = norian.math.Integer.parse(tfAttachmentYears.getText());
            } catch (Exception e) {}
        }
        return nAttachmentLimit;
    }
    /**
     * Safe to call from the worker thread because the label is added on the event thread.
     * pnlOuter's parent is the scroll pane's viewport, and revalidating it lets the Status view
     * grow as rows are appended.
     */
    public void addStatus(final String status) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                pnlStatus.add(new JLabel(status));
                pnlOuter.getParent().invalidate();
                pnlOuter.getParent().validate();
                pnlOuter.getParent().repaint();
            }
        });
    }
    /**
     * The table goes into tb at once on the caller's thread, while its visible row is added later
     * on the event thread, so tbl is both a queued task and a component in the status list.
     */
    public void addTable(final CopyTable tbl) {
        tb.add(tbl);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                pnlStatus.add(tbl);
                // As in addStatus, the viewport is laid out, so the scroll pane grows with the rows.
                pnlOuter.getParent().invalidate();
                pnlOuter.getParent().validate();
                pnlOuter.getParent().repaint();
            }
        });
    }
    /**
     * Called from the Copy button on the event thread. Both connection checks always run, so a
     * user can see two error messages. bOk starts true and is only cleared by a failure, so a
     * failed From check still blocks the start even when the To check passes.
     */
    synchronized void startCopy() {
        if (th == null) {
            boolean bOk = true;
            // from connection test
            try(Connection conn = getFromConnection();) {
                // The try-with-resources closes this test connection when the block ends, though
                // the OASIS_DB built on it stays in the status panel.
                OASIS_DB db = new OASIS_DB(conn);
                // check from database
                if(db.hasOasisTables()) {
                    bOk = true;
                } else {
                    // When the From database lacks OASIS tables the user is asked; only the
                    // "Override" answer lets the copy go on, and any other answer clears bOk.
                    if(NString.equals("Override",
                        Question.question(this, "Error", "No License found in Software Table!",
                            "Abort",
                            new String[] {"Override"}
                        ))) {
                        bOk = true;
                    } else {
                        bOk = false;
                    }
                }
                if(!bOk) {
                    // abort!
                    bOk = false;
                    // Thrown here so the catch below reports it with the same "From connection
                    // information bad" message used for a failed connect.
                    throw new Exception("No OASIS tables in From database");
                }
                // The OASIS_DB is itself added as a status row, directly rather than through
                // invokeLater, because this code already runs on the event thread.
                pnlStatus.add(db);
                pnlOuter.getParent().invalidate();
                pnlOuter.getParent().validate();
                pnlOuter.getParent().repaint();
            } catch (Exception ex) {
                bOk = false;
                Message.msg(this, "From connection information bad", ex);
            }
            // to connection test
            try(Connection conn = getToConnection();) {
                // Refuses only when the destination already has OASIS tables, Create Tables is
                // checked and no existing SQL file was chosen. With existing tables, Create Tables
                // checked and a chosen file that exists, nothing is logged. Every other case logs
                // "To connection tested good".
                OASIS_DB db = new OASIS_DB(conn);
                if(db.hasOasisTables() && cbCreateTables.isSelected()) {
                    if(fileSQL == null || !fileSQL.exists()) {
                        bOk = false;
                        throw new Exception("Found OASIS tables in To database - WILL NOT OVERWRITE!");
                    }
                } else {
                    addStatus("To connection tested good");
                }
            } catch (Exception ex) {
                bOk = false;
                Message.msg(this, "To connection information bad", ex);
            }
            // Past this point the connection inputs are frozen, so run() reads the same connection
            // values that were just tested.
            if (bOk) {
                cmbFromKind.setEnabled(false);
                tfFromServer.setEnabled(false);
                tfFromPort.setEnabled(false);
                tfFromUser.setEnabled(false);
                // The password fields are hidden rather than disabled, so their text is no longer
                // shown once the copy begins.
                tfFromPassword.setVisible(false);
                cmbToKind.setEnabled(false);
                tfToServer.setEnabled(false);
                tfToPort.setEnabled(false);
                tfToUser.setEnabled(false);
                tfToPassword.setVisible(false);
                cmdCopy.setEnabled(false);
                // Cancel stays disabled for the whole run; run() enables it again at the end, as
                // Close on success or still as Cancel after a failure.
                cmdCancel.setEnabled(false);
                // Index 1 is the Status tab, the second tab added in initComponents.
                tabs.setSelectedIndex(1);
                th = new Thread(this, "Copy DB");
                th.start();
            }

        }
    }
    public void run() {
        try {
            // Runs on the worker thread; the combo only offers 1, 2, 4, 8 and 10, so the fallback
            // of 2 below applies only to a value under 1.
            int nThreads = norian.math.Integer.parse((String)cmbThreads.getSelectedItem());
            if (nThreads < 1) {
                nThreads = 2;
            }
            addStatus("THREADS: " + nThreads);
            // The pool is created before parsing, so tasks the handler adds during the parse have
            // somewhere to go.
            tb = new ThreadBottle("DeepCopy", nThreads);
            tb.setAutoStop(false);
            // The handler receives this dialog, which gives it access to the option getters,
            // addTable and start.
            ParseHandler h = new ParseHandler(this);
            Parser p = new Parser(h);

            // Used only when no file was selected; it is also the name put in the error below,
            // which is only reached through the resource lookup.
            String strOASIS = "/istad/chs/OASIS.sql";
            URL url = null;
            if (fileSQL == null) {
                url = getClass().getResource(strOASIS);
            } else {
                // A chosen file becomes a file: URL built from its absolute path, for example
                // /tmp/x.sql becomes file:/tmp/x.sql.
                url = new URL("file:" + fileSQL.getAbsolutePath());
            }
            if (url == null) {
                addStatus("Can not find main sql file - aborting.");
                throw new IOException("File not found: " + strOASIS);
            }
            // The same script serves twice: first run as statements against the destination, then
            // parsed to drive the copy.
            if(this.cbCreateTables.isSelected()) {
                addStatus("Creating tables ...");
                try (
                    Connection conn = getToConnection();
                    InputStream is = (InputStream) url.getContent();
                ) {
                    // The destination connection opened here is separate from the test connection
                    // in startCopy and is closed once the script finishes.
                    DBA.runDBScript(conn, new SQLListener(), is);
                }
            }
            addStatus("Starting copy ...");
            // The script is opened a second time because the first stream was read to the end by
            // runDBScript.
            try (
                InputStream is = (InputStream) url.getContent();
            ) {
                // InputStreamReader without a charset decodes the script with the platform default
                // encoding.
                p.parse(new InputStreamReader(is));
            }
            // waitAllDone blocks only this worker thread, so the dialog keeps responding while the
            // tasks run.
            tb.start();
            tb.waitAllDone();
            //  hijack close button after it completed, on the event dispatch thread
            EventQueue.invokeLater(() -> {
                cmdCancel.setText("Close");
                cmdCancel.setEnabled(true);
            });
        } catch (Exception ex) {
            // Failures in reading the thread count, locating or running the script, or parsing all
            // land here; the button keeps its "Cancel" label, which tells the user the run did not
            // finish.
            Message.msg(this, "Error copying DB", ex);
            // After a failure Cancel is enabled again, so the dialog can be closed.
            EventQueue.invokeLater(() -> cmdCancel.setEnabled(true));
        }
    }
    /**
     * Hands one more task to the existing pool and calls tb.start again; it relies on run() having
     * created tb.
     */
    public void start(Runnable r) {
        tb.add(r);
        tb.start();
    }
    /**
     * Receives each message from DBA.runDBScript, prints it to standard output, and returns true
     * for every message.
     */
    public class SQLListener implements DBAListener {
        public boolean isOk(String message) {
            System.out.println(message);
            return true;
        }
    }
    /**
     * Cancelling the file dialog resets both the file and the label to the bundled default.
     * Whether the file exists is not checked here; only startCopy's To check looks at exists().
     */
    public void selectSQL() {
        File file = FileDialog.selectFileWithExtension(this, "Select SQL File", "SQL", new String[] { "sql" });
        if(file != null) {
            lblSQL.setText(file.getName());
            fileSQL = file;
        } else {
            fileSQL = null;
            lblSQL.setText("Default SQL");
        }
    }
    /**
     * Each call opens a new connection from the current field values, and the caller owns it; both
     * callers close it with try-with-resources.
     */
    public Connection getFromConnection() throws Exception {
        return RawConnect.getInstance().tryConnect(
            (String)cmbFromKind.getSelectedItem(),
            tfFromServer.getText(),
            tfFromPort.getText(),
            tfFromUser.getText(),
            tfFromPassword.getText(),
            null
        );
    }
    /**
     * Called twice per copy: once for the test in startCopy and once in run() when tables are
     * created.
     */
    public Connection getToConnection() throws Exception {
        return RawConnect.getInstance().tryConnect(
            (String)cmbToKind.getSelectedItem(),
            tfToServer.getText(),
            tfToPort.getText(),
            tfToUser.getText(),
            tfToPassword.getText(),
            null
        );
    }
    /**
     * Builds the two tabs: "Connection Information" with the From, To, Options and Optional Tables
     * panels, and "Status" with the scroll pane of status rows, plus the Copy and Cancel buttons
     * along the bottom.
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        cmdCopy = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        Kind = new javax.swing.JLabel();
        cmbFromKind = new javax.swing.JComboBox<>();
        jPanel6 = new javax.swing.JPanel();
        Kind1 = new javax.swing.JLabel();
        tfFromServer = new javax.swing.JTextField();
        jPanel7 = new javax.swing.JPanel();
        Kind2 = new javax.swing.JLabel();
        tfFromPort = new javax.swing.JTextField();
        jPanel8 = new javax.swing.JPanel();
        Kind3 = new javax.swing.JLabel();
        tfFromUser = new javax.swing.JTextField();
        jPanel9 = new javax.swing.JPanel();
        Kind4 = new javax.swing.JLabel();
        tfFromPassword = new javax.swing.JTextField();
        jPanel10 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jPanel11 = new javax.swing.JPanel();
        jPanel12 = new javax.swing.JPanel();
        Kind5 = new javax.swing.JLabel();
        cmbToKind = new javax.swing.JComboBox<>();
        jPanel13 = new javax.swing.JPanel();
        Kind6 = new javax.swing.JLabel();
        tfToServer = new javax.swing.JTextField();
        jPanel14 = new javax.swing.JPanel();
        Kind7 = new javax.swing.JLabel();
        tfToPort = new javax.swing.JTextField();
        jPanel15 = new javax.swing.JPanel();
        Kind8 = new javax.swing.JLabel();
        tfToUser = new javax.swing.JTextField();
        jPanel16 = new javax.swing.JPanel();
        Kind9 = new javax.swing.JLabel();
        tfToPassword = new javax.swing.JTextField();
        jPanel17 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jPanel18 = new javax.swing.JPanel();
        jPanel19 = new javax.swing.JPanel();
        Kind10 = new javax.swing.JLabel();
        cmbThreads = new javax.swing.JComboBox<>();
        jPanel20 = new javax.swing.JPanel();
        cbCreateTables = new javax.swing.JCheckBox();
        jPanel21 = new javax.swing.JPanel();
        cbNoBigTables = new javax.swing.JCheckBox();
        jPanel22 = new javax.swing.JPanel();
        cbManualRelease = new javax.swing.JCheckBox();
        jPanel24 = new javax.swing.JPanel();
        cbMergeData = new javax.swing.JCheckBox();
        jPanel34 = new javax.swing.JPanel();
        LimitAtt = new javax.swing.JLabel();
        tfAttachmentYears = new javax.swing.JTextField();
        jPanel23 = new javax.swing.JPanel();
        lblSQL = new javax.swing.JLabel();
        cmdSQL = new javax.swing.JButton();
        jPanel26 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jPanel27 = new javax.swing.JPanel();
        jPanel28 = new javax.swing.JPanel();
        jPanel29 = new javax.swing.JPanel();
        cbTransactionSearch = new javax.swing.JCheckBox();
        jPanel30 = new javax.swing.JPanel();
        cbIngenManifestTables = new javax.swing.JCheckBox();
        jPanel31 = new javax.swing.JPanel();
        cbPATTables = new javax.swing.JCheckBox();
        jPanel32 = new javax.swing.JPanel();
        jPanel33 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        sp = new javax.swing.JScrollPane();
        pnlOuter = new javax.swing.JPanel();
        pnlStatus = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();

        // Closing the window frame disposes the dialog just as Cancel does, and this stays
        // possible during a copy because only the Cancel button is disabled.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Database Copy");
        // activate later calls setSize(600, 500) on top of this size and the pack() at the end of
        // this method.
        setMinimumSize(new java.awt.Dimension(670, 405));
        setPreferredSize(new java.awt.Dimension(670, 405));
        setSize(new java.awt.Dimension(670, 405));

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        cmdCopy.setText("Copy");
        cmdCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCopyActionPerformed(evt);
            }
        });
        jPanel1.add(cmdCopy);

        cmdCancel.setText("Cancel");
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });
        jPanel1.add(cmdCancel);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        // jPanel2 keeps JPanel's default FlowLayout, so the four bordered panels line up in a row
        // and wrap when the tab is narrower than they are.
        jPanel2.setPreferredSize(new java.awt.Dimension(1035, 250));

        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Lucida Grande", 1, 18)); // NOI18N
        jLabel1.setText("From");
        jPanel3.add(jLabel1, java.awt.BorderLayout.NORTH);

        jPanel4.setLayout(new javax.swing.BoxLayout(jPanel4, javax.swing.BoxLayout.Y_AXIS));

        jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind.setText("Kind");
        jPanel5.add(Kind);

        // The selected name is passed as the first argument to RawConnect.tryConnect; the To side
        // offers the same four names.
        cmbFromKind.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sybase", "Oracle Thin", "SQL Server", "PostgreSQL" }));
        jPanel5.add(cmbFromKind);

        jPanel4.add(jPanel5);

        jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind1.setText("Server");
        jPanel6.add(Kind1);

        tfFromServer.setColumns(15);
        jPanel6.add(tfFromServer);

        jPanel4.add(jPanel6);

        jPanel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind2.setText("Port");
        jPanel7.add(Kind2);

        tfFromPort.setColumns(15);
        jPanel7.add(tfFromPort);

        jPanel4.add(jPanel7);

        jPanel8.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind3.setText("User");
        jPanel8.add(Kind3);

        tfFromUser.setColumns(15);
        jPanel8.add(tfFromUser);

        jPanel4.add(jPanel8);

        jPanel9.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind4.setText("Password");
        jPanel9.add(Kind4);

        tfFromPassword.setColumns(15);
        jPanel9.add(tfFromPassword);

        jPanel4.add(jPanel9);

        jPanel3.add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel3);

        jPanel10.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel10.setLayout(new java.awt.BorderLayout());

        jLabel2.setFont(new java.awt.Font("Lucida Grande", 1, 18)); // NOI18N
        jLabel2.setText("To");
        jPanel10.add(jLabel2, java.awt.BorderLayout.NORTH);

        jPanel11.setLayout(new javax.swing.BoxLayout(jPanel11, javax.swing.BoxLayout.Y_AXIS));

        jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind5.setText("Kind");
        jPanel12.add(Kind5);

        cmbToKind.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Sybase", "Oracle Thin", "SQL Server", "PostgreSQL" }));
        jPanel12.add(cmbToKind);

        jPanel11.add(jPanel12);

        jPanel13.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind6.setText("Server");
        jPanel13.add(Kind6);

        tfToServer.setColumns(15);
        jPanel13.add(tfToServer);

        jPanel11.add(jPanel13);

        jPanel14.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind7.setText("Port");
        jPanel14.add(Kind7);

        tfToPort.setColumns(15);
        jPanel14.add(tfToPort);

        jPanel11.add(jPanel14);

        jPanel15.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind8.setText("User");
        jPanel15.add(Kind8);

        tfToUser.setColumns(15);
        jPanel15.add(tfToUser);

        jPanel11.add(jPanel15);

        jPanel16.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind9.setText("Password");
        jPanel16.add(Kind9);

        tfToPassword.setColumns(15);
        jPanel16.add(tfToPassword);

        jPanel11.add(jPanel16);

        jPanel10.add(jPanel11, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel10);

        jPanel17.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel17.setMinimumSize(new java.awt.Dimension(250, 225));
        jPanel17.setPreferredSize(new java.awt.Dimension(250, 225));
        jPanel17.setLayout(new java.awt.BorderLayout());

        jLabel4.setFont(new java.awt.Font("Lucida Grande", 1, 18)); // NOI18N
        jLabel4.setText("Options");
        jPanel17.add(jLabel4, java.awt.BorderLayout.NORTH);

        jPanel18.setLayout(new javax.swing.BoxLayout(jPanel18, javax.swing.BoxLayout.Y_AXIS));

        jPanel19.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        Kind10.setText("Threads:");
        jPanel19.add(Kind10);

        // Every choice here is at least 1, and the constructor preselects "10".
        cmbThreads.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1", "2", "4", "8", "10" }));
        jPanel19.add(cmbThreads);

        jPanel18.add(jPanel19);

        jPanel20.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        // Checked by default, so a default run creates tables and the To check refuses a populated
        // destination unless a script file was chosen.
        cbCreateTables.setSelected(true);
        cbCreateTables.setText("Create Tables");
        jPanel20.add(cbCreateTables);

        jPanel18.add(jPanel20);

        jPanel21.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        cbNoBigTables.setText("No Big Tables");
        jPanel21.add(cbNoBigTables);

        jPanel18.add(jPanel21);

        jPanel22.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        cbManualRelease.setText("Manual Release");
        jPanel22.add(cbManualRelease);

        jPanel18.add(jPanel22);

        jPanel24.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        cbMergeData.setText("Merge Data");
        jPanel24.add(cbMergeData);

        jPanel18.add(jPanel24);

        jPanel34.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        // getAttachmentLimits reads the field beside this label; blank means no limit.
        LimitAtt.setText("Limit Attachment Years");
        jPanel34.add(LimitAtt);

        tfAttachmentYears.setColumns(5);
        jPanel34.add(tfAttachmentYears);

        jPanel18.add(jPanel34);

        jPanel17.add(jPanel18, java.awt.BorderLayout.CENTER);

        jPanel23.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        // selectSQL replaces this text with the chosen file's name, or restores it when the
        // selection is cancelled.
        lblSQL.setText("Default SQL");
        jPanel23.add(lblSQL);

        cmdSQL.setText("Select");
        cmdSQL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdSQLActionPerformed(evt);
            }
        });
        jPanel23.add(cmdSQL);

        jPanel17.add(jPanel23, java.awt.BorderLayout.PAGE_END);

        jPanel2.add(jPanel17);

        jPanel26.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel26.setLayout(new java.awt.BorderLayout());

        jLabel5.setFont(new java.awt.Font("Lucida Grande", 1, 18)); // NOI18N
        jLabel5.setText("Optional Tables");
        jPanel26.add(jLabel5, java.awt.BorderLayout.NORTH);

        jPanel27.setLayout(new javax.swing.BoxLayout(jPanel27, javax.swing.BoxLayout.Y_AXIS));

        // jPanel28, jPanel32 and jPanel33 are added with no components in them.
        jPanel28.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));
        jPanel27.add(jPanel28);

        jPanel29.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        cbTransactionSearch.setText("Search Tables");
        cbTransactionSearch.setToolTipText("");
        jPanel29.add(cbTransactionSearch);

        jPanel27.add(jPanel29);

        jPanel30.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        cbIngenManifestTables.setText("INGEN_MANIFEST Tables");
        cbIngenManifestTables.setToolTipText("");
        jPanel30.add(cbIngenManifestTables);

        jPanel27.add(jPanel30);

        jPanel31.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        cbPATTables.setText("PAT Tables");
        jPanel31.add(cbPATTables);

        jPanel27.add(jPanel31);

        jPanel32.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));
        jPanel27.add(jPanel32);

        jPanel33.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));
        jPanel27.add(jPanel33);

        jPanel26.add(jPanel27, java.awt.BorderLayout.CENTER);

        // The three optional-table checkboxes start unchecked, which is what this warning refers
        // to.
        jLabel6.setForeground(java.awt.Color.red);
        jLabel6.setText("CAUTION! These tables will be excluded unless checked");
        jPanel26.add(jLabel6, java.awt.BorderLayout.PAGE_END);

        jPanel2.add(jPanel26);

        tabs.addTab("Connection Information", jPanel2);

        // The left-aligned FlowLayout keeps pnlStatus at its preferred size in the top-left corner
        // instead of stretching it across the viewport.
        pnlOuter.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The Y-axis BoxLayout stacks status labels, the OASIS_DB and CopyTable rows one under
        // another in the order they are added.
        pnlStatus.setLayout(new javax.swing.BoxLayout(pnlStatus, javax.swing.BoxLayout.Y_AXIS));

        jLabel3.setText("Status / Log");
        pnlStatus.add(jLabel3);

        pnlOuter.add(pnlStatus);

        // pnlOuter becomes the viewport's view, which is why addStatus and addTable revalidate
        // pnlOuter.getParent().
        sp.setViewportView(pnlOuter);

        // This is tab index 1, the one startCopy switches to.
        tabs.addTab("Status", sp);

        getContentPane().add(tabs, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * The same button serves as Cancel before a copy and as Close after it; it is disabled while a
     * copy runs.
     */
    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * startCopy returns at once if a copy has already started, so repeat presses have no effect.
     */
    private void cmdCopyActionPerformed(java.awt.event.ActionEvent evt) {
        startCopy();
    }

    /**
     * A cancelled selection clears any file chosen earlier.
     */
    private void cmdSQLActionPerformed(java.awt.event.ActionEvent evt) {
        selectSQL();
    }


    // Variables declaration - do not modify
    private javax.swing.JLabel Kind;
    private javax.swing.JLabel Kind1;
    private javax.swing.JLabel Kind10;
    private javax.swing.JLabel Kind2;
    private javax.swing.JLabel Kind3;
    private javax.swing.JLabel Kind4;
    private javax.swing.JLabel Kind5;
    private javax.swing.JLabel Kind6;
    private javax.swing.JLabel Kind7;
    private javax.swing.JLabel Kind8;
    private javax.swing.JLabel Kind9;
    private javax.swing.JLabel LimitAtt;
    private javax.swing.JCheckBox cbCreateTables;
    private javax.swing.JCheckBox cbIngenManifestTables;
    private javax.swing.JCheckBox cbManualRelease;
    private javax.swing.JCheckBox cbMergeData;
    private javax.swing.JCheckBox cbNoBigTables;
    private javax.swing.JCheckBox cbPATTables;
    private javax.swing.JCheckBox cbTransactionSearch;
    private javax.swing.JComboBox<String> cmbFromKind;
    /**
     * Read by run() on the worker thread, after startCopy has disabled the connection inputs.
     */
    private javax.swing.JComboBox<String> cmbThreads;
    private javax.swing.JComboBox<String> cmbToKind;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdCopy;
    private javax.swing.JButton cmdSQL;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel11;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel16;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel18;
    private javax.swing.JPanel jPanel19;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel21;
    private javax.swing.JPanel jPanel22;
    private javax.swing.JPanel jPanel23;
    private javax.swing.JPanel jPanel24;
    private javax.swing.JPanel jPanel26;
    private javax.swing.JPanel jPanel27;
    private javax.swing.JPanel jPanel28;
    private javax.swing.JPanel jPanel29;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel30;
    private javax.swing.JPanel jPanel31;
    private javax.swing.JPanel jPanel32;
    private javax.swing.JPanel jPanel33;
    private javax.swing.JPanel jPanel34;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JLabel lblSQL;
    private javax.swing.JPanel pnlOuter;
    private javax.swing.JPanel pnlStatus;
    private javax.swing.JScrollPane sp;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JTextField tfAttachmentYears;
    private javax.swing.JTextField tfFromPassword;
    private javax.swing.JTextField tfFromPort;
    private javax.swing.JTextField tfFromServer;
    private javax.swing.JTextField tfFromUser;
    private javax.swing.JTextField tfToPassword;
    private javax.swing.JTextField tfToPort;
    private javax.swing.JTextField tfToServer;
    private javax.swing.JTextField tfToUser;
    // End of variables declaration
}
