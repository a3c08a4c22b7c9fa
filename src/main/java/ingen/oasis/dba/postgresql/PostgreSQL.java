/*
 * A Swing window for administering a local PostgreSQL database: it reports whether an installation
 * exists, whether a database directory is set and populated, and whether a server answers with the
 * expected tables, and its menus create, start, stop and dump the database or manage a Windows
 * service. Two pieces of state drive everything: the Installation helper `exe` and the Database
 * `db`, which stays null until a directory is known. Each menu action calls refresh afterward, and
 * refresh rebuilds all three status labels from scratch. The labels exist only after
 * initComponents has run, so every constructor calls it before anything reads them.
 */
package ingen.oasis.dba.postgresql;

import java.io.File;
import java.sql.Connection;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import norian.sql.SQL;
import norian.swing.FileDialog;
import norian.swing.Message;
import norian.swing.Position;
import norian.util.Debug;

public class PostgreSQL extends JFrame {

    /**
     * Current database; null when neither the constructor argument nor the installation supplied a
     * directory, and refresh and the service actions check for that before using it.
     */
    Database db;
    /**
     * Created as a field initializer, so it already exists when the no-argument constructor asks
     * it for a stored database directory.
     */
    Installation exe = new Installation();

    public PostgreSQL(File dirDatabase) {
        this.db = new Database(dirDatabase);
        initComponents();
    }

    public PostgreSQL() throws Exception {
        // Without a stored directory `db` stays null; the window still opens, and refresh reports
        // that the directory is not set.
        if (this.exe.getDatabaseDirectory() != null) {
            this.db = new Database(exe.getDatabaseDirectory());
        }
        initComponents();
    }

    /**
     * Builds the window from the installation's stored directory, loads the status and shows it.
     * refresh runs before setVisible so the labels never appear with their designer placeholder
     * text.
     */
    public static void activate() throws Exception {
        PostgreSQL dlg = new PostgreSQL();
        dlg.refresh();
        // center
        dlg.setSize(800, 400);
        Position.centerWindowOnScreen(dlg);
        dlg.setVisible(true);
    }

    /**
     * Same as the no-argument activate, but uses the given directory and ignores the
     * installation's stored one.
     */
    public static void activate(File dirDB) {
        PostgreSQL dlg = new PostgreSQL(dirDB);
        dlg.refresh();
        // center
        dlg.setSize(800, 400);
        Position.centerWindowOnScreen(dlg);
        dlg.setVisible(true);
    }

    /**
     * Updates status information.
     */
    public void refresh() {
        // Resetting all three labels to "-" first means a branch that sets only some of them never
        // leaves stale text from an earlier call.
        lblInstallation.setText("-");
        lblDatabaseDir.setText("-");
        lblStatus.setText("-");
        // Checks run in order: installation, then a database directory that exists and has files,
        // then a live connection; the first check that fails decides the status text.
        if (this.exe.hasInstallation()) {
            lblInstallation.setText("Installation: " + this.exe.getInstallationDir().getAbsolutePath());
            if (this.db != null && this.db.exists() && this.db.hasFiles()) {
                lblDatabaseDir.setText("Database: " + this.db.getDBDirectory().getAbsolutePath());
                // The connection is opened only to read one value and is closed by
                // try-with-resources; a successful query proves the server is up and the table
                // exists.
                try (Connection conn = this.db.connect()) {
                    String strDBID = SQL.getString(conn, "SELECT DatabaseID FROM CHSC_SOFTWARE");
                    lblStatus.setText("Database is running: " + strDBID);
                } catch (Exception ex) {
                    // Failures are told apart by the text of the exception: a refused connection
                    // to localhost port 5432 means the server is not started. A missing
                    // chsc_software relation means the server runs but lacks these tables.
                    // Anything else is shown in full and logged.
                    if (ex.toString().contains("Connection to localhost:5432 refused.")) {
                        lblStatus.setText("Could not connect: database not started.");
                    } else if (ex.toString().contains("ERROR: relation \"chsc_software\" does not exist")) {
                        lblStatus.setText("Database is running - OASIS tables not found");
                    } else {
                        lblStatus.setText("Could not connect: " + ex);
                        Debug.getInstance().log(ex);
                    }
                }

            } else if (this.db != null && this.db.getDBDirectory() != null) {
                lblDatabaseDir.setText(db.getDBDirectory().getAbsolutePath());
                lblStatus.setText("Database directory not found or setup");
            } else {
                lblStatus.setText("Database directory not set");
            }
        } else {
            lblStatus.setText("Installation not found.");
        }

    }

    /**
     * Request database start
     */
    public void startDatabase() {
        // A failed start is reported in a dialog but does not stop the refresh that follows, so
        // the labels always show the state after the attempt.
        try {
            this.exe.start(db);
        } catch (Exception ex) {
            Message.msg(this, "Error starting database", ex);
        }
        refresh();
    }

    /**
     * Request database stop
     */
    public void stopDatabase() {
        // Same pattern as startDatabase: report any failure, then refresh regardless.
        try {
            this.exe.stop(db);
        } catch (Exception ex) {
            Message.msg(this, "Error stopping database", ex);
        }
        refresh();
    }

    /**
     * Builds both menu bars, the label panel and every menu listener; it must run before refresh
     * or setStatus, because those touch the labels created here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
        jMenuBar = new javax.swing.JMenuBar();
        jMenu = new javax.swing.JMenu();
        miInstallWindowsService = new javax.swing.JMenuItem();
        miStartWindowsService = new javax.swing.JMenuItem();
        miStopWindowsService = new javax.swing.JMenuItem();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        lblInstallation = new javax.swing.JLabel();
        lblDatabaseDir = new javax.swing.JLabel();
        lblStatus = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        miCreate = new javax.swing.JMenuItem();
        miSetDirectory = new javax.swing.JMenuItem();
        miRefresh = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        miCreateService = new javax.swing.JMenuItem();
        miRemoveService = new javax.swing.JMenuItem();
        miStartService = new javax.swing.JMenuItem();
        miStopService = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        miStart = new javax.swing.JMenuItem();
        miStop = new javax.swing.JMenuItem();
        jMenu4 = new javax.swing.JMenu();
        miDump = new javax.swing.JMenuItem();

        jMenu.setText("File");

        miInstallWindowsService.setText("Install Windows Service");
        miInstallWindowsService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miInstallWindowsServiceActionPerformed(evt);
            }
        });
        jMenu.add(miInstallWindowsService);

        miStartWindowsService.setText("Start Windows Service");
        miStartWindowsService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miStartWindowsServiceActionPerformed(evt);
            }
        });
        jMenu.add(miStartWindowsService);

        miStopWindowsService.setText("Stop Windows Service");
        miStopWindowsService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miStopWindowsServiceActionPerformed(evt);
            }
        });
        jMenu.add(miStopWindowsService);

        jMenuBar.add(jMenu);
        jMenuBar.getAccessibleContext().setAccessibleName("Service Menu");
        jMenuBar.getAccessibleContext().setAccessibleParent(this);

        // Closing this window ends the whole JVM, not just this frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("PostgreSQL Admin");
        // Left-aligned flow with 10-pixel gaps keeps the label panel at the top left instead of
        // stretched across the frame.
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 10, 10));

        jPanel2.setMaximumSize(new java.awt.Dimension(32795, 32823));
        jPanel2.setMinimumSize(new java.awt.Dimension(224, 93));
        jPanel2.setRequestFocusEnabled(false);
        // The vertical box stacks the three status labels: installation, database directory, then
        // status.
        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.Y_AXIS));

        lblInstallation.setText("jLabel1");
        jPanel2.add(lblInstallation);

        lblDatabaseDir.setText("jLabel1");
        jPanel2.add(lblDatabaseDir);

        lblStatus.setText("jLabel1");
        jPanel2.add(lblStatus);

        jPanel1.add(jPanel2);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jMenu1.setText("File");

        miCreate.setText("Create Database");
        miCreate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miCreateActionPerformed(evt);
            }
        });
        jMenu1.add(miCreate);

        miSetDirectory.setText("Set Database Directory");
        miSetDirectory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSetDirectoryActionPerformed(evt);
            }
        });
        jMenu1.add(miSetDirectory);

        // F5 triggers the same refresh as the menu item, with no modifier keys.
        miRefresh.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        miRefresh.setText("Refresh");
        miRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miRefreshActionPerformed(evt);
            }
        });
        jMenu1.add(miRefresh);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Windows");

        miCreateService.setText("Create Service");
        miCreateService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miCreateServiceActionPerformed(evt);
            }
        });
        jMenu2.add(miCreateService);

        miRemoveService.setText("Remove Service");
        miRemoveService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miRemoveServiceActionPerformed(evt);
            }
        });
        jMenu2.add(miRemoveService);

        miStartService.setText("Start Service");
        miStartService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miStartServiceActionPerformed(evt);
            }
        });
        jMenu2.add(miStartService);

        miStopService.setText("Stop Service");
        miStopService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miStopServiceActionPerformed(evt);
            }
        });
        jMenu2.add(miStopService);

        jMenuBar1.add(jMenu2);

        jMenu3.setText("Database");

        miStart.setText("Start Database");
        miStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miStartActionPerformed(evt);
            }
        });
        jMenu3.add(miStart);

        miStop.setText("Stop Database");
        miStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miStopActionPerformed(evt);
            }
        });
        jMenu3.add(miStop);

        jMenuBar1.add(jMenu3);

        jMenu4.setText("Backups");

        miDump.setText("DB Dump");
        miDump.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miDumpActionPerformed(evt);
            }
        });
        jMenu4.add(miDump);

        jMenuBar1.add(jMenu4);

        // Only jMenuBar1 is attached to the frame here.
        setJMenuBar(jMenuBar1);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Asks the installation to install a service for the current database, shows any error on the
     * menu item, then refreshes the status.
     */
    private void miInstallWindowsServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miInstallWindowsServiceActionPerformed
        try {
            this.exe.installWindowsService(db);
        } catch (Exception ex) {
            Message.msg(miInstallWindowsService, "Error installing service", ex);
        }
        refresh();

    }

    /**
     * Starts the Windows service through the installation helper; unlike the Windows-menu version
     * it does not check `db` first.
     */
    private void miStartWindowsServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miStartWindowsServiceActionPerformed
        try {
            this.exe.startWindowsService();
        } catch (Exception ex) {
            Message.msg(miStartWindowsService, "Error starting service", ex);
        }
        refresh();
    }

    /**
     * Stops the Windows service; errors are shown on this menu item rather than on the frame.
     */
    private void miStopWindowsServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miStopWindowsServiceActionPerformed
        try {
            this.exe.stopWindowsService();
        } catch (Exception ex) {
            Message.msg(miStopWindowsService, "Error stopping service", ex);
        }
        refresh();
    }

    /**
     * Opens the create-database dialog owned by this frame, then rereads the status.
     */
    private void miCreateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miCreateActionPerformed
        CreateDatabase.activate(this);
        refresh();
    }

    /**
     * Lets the user pick exactly one directory; the all-files filter is turned off and only
     * directories can be selected.
     */
    private void miSetDirectoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miSetDirectoryActionPerformed
        JFileChooser dlg = new JFileChooser();

        dlg.setDialogTitle("Select Database Directory");
        dlg.setAcceptAllFileFilterUsed(false);
        dlg.setMultiSelectionEnabled(false);
        dlg.setDialogType(JFileChooser.OPEN_DIALOG);
        dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Laying out before centering gives the chooser a real size for Position to center it on
        // this frame.
        dlg.doLayout();
        Position.centerWindowOnWindow(dlg, this);
        int nRC = dlg.showOpenDialog(this);
        // Cancel or close leaves `db` unchanged; only an approved, non-null selection changes it.
        if (nRC == JFileChooser.APPROVE_OPTION) {
            File file = dlg.getSelectedFile();
            if (file != null) {
                try {
                    // The directory is handed to the installation before `db` is replaced, so if
                    // setDatabaseDirectory throws, the frame keeps using its previous database.
                    this.exe.setDatabaseDirectory(file);
                    db = new Database(file);
                } catch (Exception ex) {
                    Message.msg(this, "Unable to set database directory.", ex);
                }
            }
        }
        refresh();
    }

    /**
     * The four Windows-menu service actions act only when `db` is set and exists; otherwise they
     * quietly fall through to refresh with no message.
     */
    private void miCreateServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miCreateServiceActionPerformed
        if (this.db != null && this.db.exists()) {
            try {
                this.exe.installWindowsService(this.db);
                // On success a confirmation dialog names the service PostgreSQL-OASIS; failures
                // show the exception instead.
                Message.msg(this, "Service created", "Service created as PostgreSQL-OASIS");
            } catch (Exception ex) {
                Message.msg(this, "Unable create service.", ex);
            }
        }
        refresh();
    }

    /**
     * Removes the service tied to the current database, under the same guard and reporting as
     * creation.
     */
    private void miRemoveServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miRemoveServiceActionPerformed
        if (this.db != null && this.db.exists()) {
            try {
                this.exe.removeWindowsService(this.db);
                Message.msg(this, "Service removed", "Service PostgreSQL-OASIS removed");
            } catch (Exception ex) {
                Message.msg(this, "Unable remove service.", ex);
            }
        }
        refresh();
    }

    /**
     * Unlike the File-menu variant, this one confirms the request in a dialog and requires an
     * existing database.
     */
    private void miStartServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miStartServiceActionPerformed
        if (this.db != null && this.db.exists()) {
            try {
                this.exe.startWindowsService();
                Message.msg(this, "Service started", "Service PostgreSQL-OASIS start requested");
            } catch (Exception ex) {
                Message.msg(this, "Unable start service.", ex);
            }
        }
        refresh();
    }

    /**
     * Requests a service stop under the same existence check, confirms in a dialog, then
     * refreshes.
     */
    private void miStopServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miStopServiceActionPerformed
        if (this.db != null && this.db.exists()) {
            try {
                this.exe.stopWindowsService();
                Message.msg(this, "Service sopped", "Service PostgreSQL-OASIS stop requested");
            } catch (Exception ex) {
                Message.msg(this, "Unable stop service.", ex);
            }
        }
        refresh();
    }

    /**
     * Delegates to startDatabase, which reports errors and refreshes.
     */
    private void miStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miStartActionPerformed
        startDatabase();
    }

    /**
     * Delegates to stopDatabase, which reports errors and refreshes.
     */
    private void miStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miStopActionPerformed
        stopDatabase();
    }

    /**
     * Reruns the status checks, for example after the server was started outside this window.
     */
    private void miRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miRefreshActionPerformed
        refresh();
    }

    /**
     * Asks for a target file, proposing OASIS_PG.dump and the dmp extension; a null result skips
     * the dump. This action does not call refresh.
     */
    private void miDumpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miDumpActionPerformed
        File file = FileDialog.newFileWithExtension(this, "Database Dump", "Database Dump", "OASIS_PG.dump", new String[]{"dmp"});
        if (file != null) {
            DumpProcess.start(this, file);
        }
    }

    /**
     * Sets the status label from outside the class; the next refresh overwrites this text.
     */
    public void setStatus(String status) {
        lblStatus.setText(status);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenu jMenu;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenuBar jMenuBar;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel lblDatabaseDir;
    private javax.swing.JLabel lblInstallation;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JMenuItem miCreate;
    private javax.swing.JMenuItem miCreateService;
    private javax.swing.JMenuItem miDump;
    private javax.swing.JMenuItem miInstallWindowsService;
    private javax.swing.JMenuItem miRefresh;
    private javax.swing.JMenuItem miRemoveService;
    private javax.swing.JMenuItem miSetDirectory;
    private javax.swing.JMenuItem miStart;
    private javax.swing.JMenuItem miStartService;
    private javax.swing.JMenuItem miStartWindowsService;
    private javax.swing.JMenuItem miStop;
    private javax.swing.JMenuItem miStopService;
    private javax.swing.JMenuItem miStopWindowsService;
    // End of variables declaration//GEN-END:variables

    public static void main(String[] args) {
        if (args == null || args.length <= 1) {
            try {
                PostgreSQL.activate();
            } catch (Exception ex) {
                // Any startup failure in the no-argument path is shown in a dialog with no owner
                // window, because no frame exists yet.
                Message.msg(null, "Could not start dbtools", ex);
            }
        } else {
            File dir = new File(args[1]);
            PostgreSQL.activate(dir);
        }
    }
}
