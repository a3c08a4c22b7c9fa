/*
 * A modal dialog that asks for the name of an unplugged PDB, plugs it back into the container
 * database from its XML manifest, and opens it read-write. activate builds and centers the dialog,
 * stores the CDB through setValues and then shows it. Create calls startCreate, which checks the
 * name, locks the controls and starts a worker thread that runs run(). run opens its own
 * connection, executes the two statements in order and posts progress lines to pnlDetail through
 * addUpdate on the event dispatch thread. The th field is set once and never reset, so each dialog
 * makes at most one plug attempt.
 */
package ingen.oasis.dba.oracle.cdb;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;
import norian.util.NString;

public class PlugPDB extends JDialog implements Runnable {

    /**
     * Assigned by setValues before the dialog is shown; run() uses it for the connection, file
     * base and path delimiter, and as the parent for error messages.
     */
    OracleCDB cdb;
    Thread th;
    /**
     * Captured on the event thread in startCreate before th.start(); starting the thread makes
     * this value visible to run().
     */
    String strNewPDBName;

    /**
     * Shows the modal Plug PDB dialog for the given CDB
     *
     * @param cdb
     */
    public static void activate(OracleCDB cdb) {

        try {

            PlugPDB dlg = new PlugPDB(Locate.locateWindow(cdb));
            dlg.setSize(600, 500);
            Position.centerWindowOnWindow(dlg, cdb);

            // Must come before setVisible, because the modal setVisible(true) blocks until the
            // dialog closes, so a later assignment would leave cdb null while Create can be
            // pressed.
            dlg.setValues(cdb);

            dlg.setVisible(true);
        } catch (Exception ex) {
            // Setup failures are reported against cdb instead of being thrown to the caller.
            Message.msg(cdb, "Error showing Plug PDB dialog", ex);
        }
    }

    /**
     * Creates new form PlugPDB
     */
    public PlugPDB(Window parent) {
        super(parent);
        setModal(true);
        initComponents();
    }

    void setValues(OracleCDB cdb) throws Exception {

        this.cdb = cdb;
    }

    void startCreate() {

        // For example, " sales1 " becomes "sales1" and passes, while "sales-1" fails because '-'
        // is not in the allowed set.
        strNewPDBName = tfPDBName.getText().trim();

        // The name is put straight into DDL, so only plain identifier characters are accepted
        if (NString.blank(strNewPDBName) || !strNewPDBName.matches("[A-Za-z0-9_$#]+")) {
            Message.msg(cdb, "Must specify PDB name", "PDB name must be not be blank and only contain "
                    + "alpha/numeric characters");
        } else if (th == null) {
            // The inputs stay locked while the statements run; Cancel is re-enabled, as "Close",
            // at the end of a successful run, and as it was after a failure.
            tfPDBName.setEditable(false);
            cmdOk.setEnabled(false);
            cmdCancel.setEnabled(false);
            th = new Thread(this, "Plug PDB");
            th.start();
        }
    }

    /**
     * Callable from any thread; the label is added on the event dispatch thread, and the
     * revalidate and repaint make it appear in the open dialog.
     */
    void addUpdate(String text) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                pnlDetail.add(new JLabel(text));
                invalidate();
                validate();
                repaint();
            }
        });
    }

    /**
     * Echoes each statement and its result to standard output; Statement.execute returns true only
     * when a ResultSet is produced, which DDL does not, so these runs print false. SQLException
     * propagates to run's catch.
     */
    protected void execute(Statement stmt, String sql) throws SQLException {

        System.out.println(sql);
        boolean result = stmt.execute(sql);
        System.out.println("  result: " + result);
    }

    /**
     * Use addUpdate() to fire output lines to the list output
     */
    @Override
    public void run() {

        // A fresh connection is opened for each run; try-with-resources closes the statement, then
        // the connection, on success and on failure.
        try (Connection conn = cdb.newConnection();
                Statement stmt = conn.createStatement()) {

            String strCDBFileBase = cdb.getCDBFileBase();
            char chPathDelim = cdb.getPathDelimeter();

            // With file base "/u01/oradata/CDB1", delimiter '/' and name "SALES", this gives
            // "/u01/oradata/CDB1/SALES/SALES.xml", the same layout UnplugPDB writes.
            String strXMLFile = strCDBFileBase + chPathDelim + strNewPDBName
                    + chPathDelim + strNewPDBName + ".xml";

            addUpdate("Plugging in PDB ... ");
            // NOCOPY uses the existing datafiles where they are, and TEMPFILE REUSE reuses the
            // existing temp file. If this fails, the open is skipped.
            execute(stmt, "create pluggable database " + strNewPDBName + " using '" + strXMLFile
                    + "' NOCOPY TEMPFILE REUSE");
            addUpdate("Opening database ...");
            execute(stmt, "alter pluggable database " + strNewPDBName + " OPEN READ WRITE");
            addUpdate("PDB " + strNewPDBName + " plugged in and ready for for use.");

            // Swing is changed on the event dispatch thread.
            EventQueue.invokeLater(() -> {
                cmdCancel.setText("Close");
                cmdCancel.setEnabled(true);
            });
        } catch (Exception ex) {
            // The progress labels already shown mark the step reached; the name field and Create
            // stay locked, so only closing remains.
            Message.msg(cdb, "Error creating new PDB", ex);
            EventQueue.invokeLater(() -> cmdCancel.setEnabled(true));
        }
    }
    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        tfPDBName = new JTextField();
        jPanel2 = new JPanel();
        cmdOk = new JButton();
        cmdCancel = new JButton();
        jPanel3 = new JPanel();
        pnlDetail = new JPanel();
        lblCDBPath = new JLabel();

        // Disposing the dialog does not stop a running worker thread, which continues its
        // statements.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Plug in positioned PDB");

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("Unplugged PDB Name: ");
        jPanel1.add(jLabel1);

        tfPDBName.setColumns(10);
        jPanel1.add(tfPDBName);

        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        cmdOk.setText("Create");
        cmdOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdOkActionPerformed(evt);
            }
        });
        jPanel2.add(cmdOk);

        cmdCancel.setText("Cancel");
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });
        jPanel2.add(cmdCancel);

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Vertical BoxLayout, so each addUpdate label stacks below the previous one.
        pnlDetail.setLayout(new BoxLayout(pnlDetail, BoxLayout.Y_AXIS));

        lblCDBPath.setText("CDB: pathname");
        pnlDetail.add(lblCDBPath);

        jPanel3.add(pnlDetail);

        getContentPane().add(jPanel3, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed

        // Serves both as Cancel and, after a successful run relabels it, as Close.
        dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOkActionPerformed
        
        startCreate();
    }//GEN-LAST:event_cmdOkActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cmdCancel;
    private JButton cmdOk;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JLabel lblCDBPath;
    private JPanel pnlDetail;
    private JTextField tfPDBName;
    // End of variables declaration//GEN-END:variables
}
