/*
 * A modal dialog that asks for a directory and creates the PostgreSQL database there by unzipping
 * it through pgdb.exe. activate optionally confirms overwriting an existing database, then builds,
 * fills and shows the dialog centred on pgdb. create refuses a non-empty directory; otherwise it
 * installs a new Database into pgdb.db and records the directory. The dialog closes only when
 * create succeeds or Cancel is pressed, and every failure is reported by message rather than
 * thrown.
 */
package ingen.oasis.dba.postgresql;

import istad.swing.LabeledFileSelectorField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;
import norian.swing.Question;
import norian.util.NString;

public class CreateDatabase extends JDialog {

    /**
     * The caller's PostgreSQL object, set by setValues; create writes its db field and calls its
     * exe, so setValues must run before the Create button is used.
     */
    PostgreSQL pgdb;

	private JButton cmdCancel;
    private JButton cmdCreate;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private LabeledFileSelectorField tfDirectory;

    /**
     * Entry point: pgdb serves as the parent component for the question, the dialog and any error
     * message, and any exception while showing the dialog is reported rather than thrown.
     */
    public static void activate(PostgreSQL pgdb) {
    	try {
        	if (pgdb.db != null && pgdb.db.exists() ) {
    			String strRC = Question.question(
    					  pgdb
    					, "Database already exists!"
    					, "Are you sure?\n\n" 
    					+ "Database directory already exists at " + pgdb.exe.getDatabaseDirectory() + "."
    					, "Cancel"
    					, new String[]{ "Create" }
    					);
    			// Any answer other than Create, including closing the question box, which gives a
    			// non-matching value, leaves without showing the dialog.
    			if ( NString.equals(strRC, "Create") == false ) return;
        	}
        	
        	// The dialog is modal, so setVisible blocks here until the dialog is disposed.
        	CreateDatabase dlg = new CreateDatabase(Locate.locateWindow(pgdb));
	        dlg.setValues(pgdb);
	        dlg.pack();
			Position.centerWindowOnWindow(dlg, pgdb);
	        dlg.setVisible(true);
    	}
    	catch (Exception ex) {
    		Message.msg(pgdb, "Error showing dialog", ex);
    	}
    }

	/**
	 * Stores pgdb for create and pre-fills the directory field from the current database directory
	 * when there is one; otherwise the field stays blank.
	 */
	public void setValues(PostgreSQL pgdb) {
		this.pgdb = pgdb;
		if ( pgdb.db != null && pgdb.db.getDBDirectory() != null ) {
			tfDirectory.setValue( pgdb.db.getDBDirectory().getAbsolutePath() );
		}
	}

	/** Creates new form CreateDatabase */
    public CreateDatabase(Window parent) {
        super(parent);
		setModal(true);
        initComponents();
        // Must follow initComponents, which is what creates tfDirectory.
        tfDirectory.setSelectionType( JFileChooser.DIRECTORIES_ONLY );
    }

    public boolean create() {
    	boolean b = false;
    	String strFile = tfDirectory.getValue();
    	File file = new File(strFile);
    	// Only an existing directory with entries is refused; a missing path, an empty directory,
    	// or a plain file (whose listFiles is null) all go on to create.
    	if ( file.exists() && file.listFiles()!=null && file.listFiles().length > 0 ) {
			Message.msg(this
				, "Path already exists."
				, "The create process will create a directory with files that should not be manipulated outside the database engine."
				);
    	}
    	else {
    		try {
	    		// pgdb.db is replaced before the unzip, so if the unzip throws, pgdb.db already
	    		// points at the new Database although the directory setting is left unchanged.
	    		pgdb.db = new Database(file);
	    		pgdb.exe.unzipDB(pgdb.db);
	    		// Kept as the program's database directory only once the unzip has worked.
	    		pgdb.exe.setDatabaseDirectory(file);
	    		b = true;
    		}
    		catch (Exception ex) {
    			Message.msg(this, "Error creating database", ex);
    		}
    	}
		return b;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        cmdCreate = new JButton();
        cmdCancel = new JButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        tfDirectory = new LabeledFileSelectorField();
        jLabel1 = new JLabel();

        // Closing with the window button only disposes the dialog, with the same effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Create OASIS Database");
        // Keeps the buttons left-aligned.
        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        cmdCreate.setText("Create");
        cmdCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCreateActionPerformed(evt);
            }
        });

        jPanel1.add(cmdCreate);

        cmdCancel.setText("Cancel");
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        jPanel1.add(cmdCancel);

        // Buttons along the bottom, the directory field in the centre and the heading label at the
        // top.
        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.Y_AXIS));

        tfDirectory.setCaption("  Database Directory:  ");
        jPanel3.add(tfDirectory);

        jPanel2.add(jPanel3);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        jLabel1.setText("Create PostgreSQL database for OASIS");
        getContentPane().add(jLabel1, BorderLayout.NORTH);

        pack();
    }//GEN-END:initComponents

    private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void cmdCreateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCreateActionPerformed
        // On failure create has already shown a message, and the dialog stays open for another
        // try.
        if ( create() ) dispose();
    }//GEN-LAST:event_cmdCreateActionPerformed
}
