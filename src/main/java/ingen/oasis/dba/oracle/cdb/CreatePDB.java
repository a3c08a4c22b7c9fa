/*
 * Modal dialog that creates a new pluggable database in a CDB. The Create button validates the
 * name and password, then a worker thread runs one fixed SQL sequence on one connection: create,
 * open, switch into the PDB, grants, and two bigfile tablespaces. Progress lines are queued onto
 * the event dispatch thread, and the buttons stay disabled until the worker ends. When
 * cdb.isOracleFS() is true, Oracle places the files and an encryption key is set first. Otherwise
 * a directory under the CDB file base is made and datafile paths are given explicitly.
 */
package ingen.oasis.dba.oracle.cdb;

import ingen.oasis.dba.Preferences;

import java.awt.EventQueue;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JLabel;

import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;
import norian.util.NString;

public class CreatePDB extends javax.swing.JDialog implements Runnable {
   OracleCDB         cdb;
   /**
    * Worker thread; once set it is never cleared, which stops a second creation from starting in
    * the same dialog.
    */
   Thread            th;
   /**
    * Name and password are captured from the text fields on the event thread before the worker
    * starts, and run reads only these copies.
    */
   String            strNewPDBName;
   String            strNewPDBPassword;

   /**
    * Builds the dialog on the window holding cdb, sizes it 600x500 and centres it over cdb.
    * Because the dialog is modal, setVisible blocks until it is disposed. Exceptions are shown in
    * a message, not thrown.
    */
   public static void activate(OracleCDB cdb) {
      // TODO: add code here to show real name of CDB being added to
      try {
         CreatePDB dlg = new CreatePDB(Locate.locateWindow(cdb));

         dlg.setSize(600, 500);
         Position.centerWindowOnWindow(dlg, cdb);
         // Must come before setVisible, since the modal call blocks and run needs cdb to connect.
         dlg.setValues(cdb);
         dlg.setVisible(true);
      } catch (Exception ex) {
         Message.msg(cdb, "Error showing create PDB dialog", ex);
      }
   }

   /**
    * Creates new form CreatePDB
    */
   public CreatePDB(java.awt.Window parent) {
      super(parent);
      setModal(true);
      initComponents();
   }

   /**
    * Stores the CDB that run opens its connection on; it must be set before Create is pressed.
    */
   void setValues(OracleCDB cdb) throws Exception {  
      this.cdb = cdb;
   }

   /**
    * Runs on the event thread from the Create button. The trimmed name must be letters and digits
    * only, so "OASIS2" passes and "my_pdb" fails at the underscore. The password must be non-blank
    * and contain no double quote, because it is placed inside a double-quoted IDENTIFIED BY
    * clause. Failed checks show a message and start nothing.
    */
   void startCreate() {
      strNewPDBName = tfPDBName.getText().trim();
      strNewPDBPassword = tfPDBPassword.getText().trim();
      if (NString.blank(strNewPDBName) || !strNewPDBName.matches("[A-Za-z0-9]+")) {
         Message.msg(cdb, "Must specify PDB name",
               "PDB name must be not be blank and only contain alpha/numeric characters");
         return;
      } else if (NString.blank(strNewPDBPassword)) {
         Message.msg(cdb, "Must specify password",
               "Must specify a password for the PDB.");
      } else if (strNewPDBPassword.indexOf('"') >= 0) {
         Message.msg(cdb, "Invalid password",
               "Password must not contain double quote characters.");
      } else if (th == null) {
         // Locks the name field and both buttons while the worker runs; the password was already
         // copied, so later edits to its field have no effect.
         tfPDBName.setEditable(false);
         cmdOk.setEnabled(false);
         cmdCancel.setEnabled(false);
         th = new Thread(this, "Create PDB");
         th.start();
      }
   }

   /**
    * Safe to call from the worker: the new label is added on the event dispatch thread, then the
    * dialog is revalidated so the line is laid out. Lines appear in the order of the calls.
    */
   void addUpdate(final String text) {
      EventQueue.invokeLater(new Runnable() {

         @Override
         public void run() {
            pnlDetail.add(new JLabel(text));
            invalidate();
            validate();
            repaint();
         }
      });
   }
   /**
    * The same logging wrapper as ActionBase.execute; this class does not extend ActionBase, so it
    * carries its own copy.
    */
   protected void execute(Statement stmt, String sql) throws SQLException {
      System.out.println(sql);
      boolean result = stmt.execute(sql);

      System.out.println("  result: " + result);
   }

   /**
    * Worker body. Every statement goes through one Statement on one connection, so the later
    * container switch applies to all the statements after it. The first exception skips every
    * remaining step, and steps already done stay in place.
    */
   @Override
   public void run() {
      try (Connection conn = cdb.newConnection()) {
         try (Statement stmt = conn.createStatement()) {

            String strCDBFileBase = cdb.getCDBFileBase();
            char chPathDelim = cdb.getPathDelimeter();
            // For example, base "/u02/oradata/CDB1" with delimiter '/' and name "OASIS" gives
            // "/u02/oradata/CDB1/OASIS"; the path is used only outside OracleFS.
            String strPDBFileBase = strCDBFileBase + chPathDelim + strNewPDBName;

            //TODO: Test if a file exists using the VM class.
            // TODO: Write get/test code that uses the F.S interface to do tests.

            addUpdate("Starting create ... ");

            // Create the PDB.
            if (cdb.isOracleFS()) {
               // No CREATE_FILE_DEST here, so Oracle chooses where the files go. The PDB name is
               // also the admin user's name.
               execute(stmt, "CREATE PLUGGABLE DATABASE " + strNewPDBName
                     + " ADMIN USER " + strNewPDBName
                     + " IDENTIFIED BY \"" + strNewPDBPassword + "\"");
            } else {
               // Only create the directory when not on OracleFS.
               File filePDB = new File(strPDBFileBase);
               // Makes the directory only when its parent is a directory and the path does not yet
               // exist; otherwise nothing is created here.
               if (filePDB.getParentFile().isDirectory() && !filePDB.exists()) {
                  // Parent exists but PDB does not.
                  filePDB.mkdir();
               }
               // CREATE_FILE_DEST sends the new PDB's files to the directory prepared above.
               execute(stmt, "CREATE PLUGGABLE DATABASE " + strNewPDBName
                     + " ADMIN USER " + strNewPDBName
                     + " IDENTIFIED BY \"" + strNewPDBPassword + "\" CREATE_FILE_DEST='" + strPDBFileBase + "'");
            }

            // Open it for business.
            addUpdate("Opening database ...");
            // A newly created PDB is left mounted, so it must be opened read-write before the
            // session can switch into it and run DDL.
            execute(stmt, "alter pluggable database " + strNewPDBName + " OPEN READ WRITE");

            // TODO: Skip the change session container for a local test.
            //Grant permissions.
            addUpdate("Changing user permissions ...");
            // From here on each statement runs inside the new PDB, so the grants, profile change
            // and tablespaces apply there and not in the root container.
            execute(stmt,"alter session set container=" + strNewPDBName);
            // The PDB's admin user receives these roles and unlimited tablespace, so it can create
            // and fill tables in the new PDB.
            execute(stmt,"grant connect, resource, dba to " + strNewPDBName);
            execute(stmt,"grant create session to " + strNewPDBName);
            execute(stmt,"grant sysdba to c##admin");
            execute(stmt,"grant unlimited tablespace to " + strNewPDBName);
            // TODO: Just unlock the user NOW!
            execute(stmt,"alter profile \"DEFAULT\" limit password_life_time UNLIMITED");
            addUpdate("Creating tablespace for data ...");
            if (cdb.isOracleFS()) {
               // OracleFS: set the encryption key first and let Oracle place the datafile. The
               // keystore's password is the OracleKeystorePassword setting.
               String strKeystorePassword = Preferences.getInstance().getControlFile().get("OracleKeystorePassword", "KEYSTORE_PASSWORD");
               // Sets a master encryption key in the PDB before any tablespace is created; the key
               // is tagged with the PDB name and the keystore backup is labelled with it. FORCE
               // KEYSTORE allows the operation while the keystore is closed.
               execute(stmt,"ADMINISTER KEY MANAGEMENT SET KEY USING TAG '" + strNewPDBName + "'"
                     + " FORCE KEYSTORE IDENTIFIED BY \"" + strKeystorePassword + "\" WITH BACKUP USING '" + strNewPDBName + "'");
               execute(stmt, "create bigfile tablespace odata");
            } else {
               // The datafile sits in the PDB directory, for example ".../OASIS/OASIS_odata.dbf",
               // and starts at 100M with autoextend.
               execute(stmt, "create bigfile tablespace odata datafile '" + strPDBFileBase + chPathDelim + strNewPDBName + "_odata.dbf' size 100M autoextend on");
            }
            // Users created later without an explicit tablespace get odata.
            execute(stmt,"alter database default tablespace odata");

            addUpdate("Creating tablespace for attachments ...");
            if (cdb.isOracleFS()) {
               execute(stmt, "create bigfile tablespace oattachments");
            } else {
               // After its first 100M, the attachments datafile grows in 500M steps.
               execute(stmt, "create bigfile tablespace oattachments datafile '"
                     + strPDBFileBase + chPathDelim + strNewPDBName + "_oattachments.dbf' size 100M autoextend on next 500M");
            }
            addUpdate("PDB " + strNewPDBName + " created and ready for OASIS table creation.");

            // After every step succeeded Cancel is re-enabled, relabelled Close, on the event
            // dispatch thread.
            EventQueue.invokeLater(() -> {
               cmdCancel.setText("Close");
               cmdCancel.setEnabled(true);
            });
         }
      } catch (Exception ex) {
         // The name field and Create stay disabled and th stays set, so after a failure this
         // dialog cannot retry and can only be closed.
         Message.msg(cdb, "Error creating new PDB", ex);
         // After a failed step Cancel is re-enabled, so the dialog can be closed.
         EventQueue.invokeLater(() -> cmdCancel.setEnabled(true));
      }
   }

   /**
    * This method is called from within the constructor to initialize the
    * form. WARNING: Do NOT modify this code. The content of this method is
    * always regenerated by the Form Editor.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
   private void initComponents() {

      jPanel1 = new javax.swing.JPanel();
      jPanel4 = new javax.swing.JPanel();
      jLabel1 = new javax.swing.JLabel();
      tfPDBName = new javax.swing.JTextField();
      jPanel5 = new javax.swing.JPanel();
      jLabel2 = new javax.swing.JLabel();
      tfPDBPassword = new javax.swing.JTextField();
      jPanel2 = new javax.swing.JPanel();
      cmdOk = new javax.swing.JButton();
      cmdCancel = new javax.swing.JButton();
      jPanel3 = new javax.swing.JPanel();
      pnlDetail = new javax.swing.JPanel();
      lblCDBPath = new javax.swing.JLabel();

      // Closing the window disposes the dialog, which ends the blocking setVisible call in
      // activate, the same as Cancel.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Create New PDB");

      jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

      jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

      jLabel1.setText("New PDB Name: ");
      jPanel4.add(jLabel1);

      tfPDBName.setColumns(10);
      // Preset values that the user can edit before pressing Create.
      tfPDBName.setText("OASIS");
      jPanel4.add(tfPDBName);

      jPanel1.add(jPanel4);

      jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

      jLabel2.setText("Password: ");
      jPanel5.add(jLabel2);

      tfPDBPassword.setColumns(10);
      tfPDBPassword.setText("oasis");
      jPanel5.add(tfPDBPassword);

      jPanel1.add(jPanel5);

      getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_START);

      jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

      cmdOk.setText("Create");
      cmdOk.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            cmdOkActionPerformed(evt);
         }
      });
      jPanel2.add(cmdOk);

      cmdCancel.setText("Cancel");
      cmdCancel.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            cmdCancelActionPerformed(evt);
         }
      });
      jPanel2.add(cmdCancel);

      getContentPane().add(jPanel2, java.awt.BorderLayout.PAGE_END);

      jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

      // Stacks labels vertically; addUpdate appends each progress line beneath lblCDBPath.
      pnlDetail.setLayout(new javax.swing.BoxLayout(pnlDetail, javax.swing.BoxLayout.Y_AXIS));

      lblCDBPath.setText("CDB: pathname");
      pnlDetail.add(lblCDBPath);

      jPanel3.add(pnlDetail);

      getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

      pack();
   }// </editor-fold>                        

   private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {                                          
      // Cancel is disabled while the worker runs, so this only closes the dialog before starting
      // or after the worker ended.
      this.dispose();
   }                                         

   /**
    * Create only calls startCreate, which does all the checks before any thread starts.
    */
   private void cmdOkActionPerformed(java.awt.event.ActionEvent evt) {                                      
      startCreate();
   }                                     


   // Variables declaration - do not modify                     
   private javax.swing.JButton cmdCancel;
   private javax.swing.JButton cmdOk;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JPanel jPanel4;
   private javax.swing.JPanel jPanel5;
   private javax.swing.JLabel lblCDBPath;
   private javax.swing.JPanel pnlDetail;
   private javax.swing.JTextField tfPDBName;
   private javax.swing.JTextField tfPDBPassword;
   // End of variables declaration                   
}
