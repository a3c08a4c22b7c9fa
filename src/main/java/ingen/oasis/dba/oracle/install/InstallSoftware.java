/*
 * Runs a modal dialog that installs database software: the user picks three directories and a
 * memory size, and Install starts a background thread. That thread creates the directories,
 * downloads the installer zip unless a copy already matches the expected size and checksum, and
 * unpacks it through UnZip. It then fills a response file through ResponseFile and runs setup.exe
 * silently through EXECAndShowOutput. Last, it saves a connection entry and the chosen paths to
 * the preferences control file, copies two rman scripts beside the software and hands over to
 * PostInstall. The progress bar pb is shared by all steps: setStatus queues its updates on the
 * Swing event thread, while the download, verify and copy steps set it directly.
 */
package ingen.oasis.dba.oracle.install;

import ingen.oasis.dba.DBTools;
import ingen.oasis.dba.EXECAndShowOutput;
import ingen.oasis.dba.Preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import norian.io.CRCValidate;
import norian.io.ControlFile;
import norian.swing.Message;
import norian.swing.Position;

public class InstallSoftware extends javax.swing.JDialog
	{
	/**
	 * Expected byte length of the installer zip; validOracleZip compares the counted size to it,
	 * and both the download and the verify divide bytes read by it to get a 0 to 100 percent.
	 */
	static final long ORACLE_SIZE = 4717735206L;
	/**
	 * Checksum that CRCValidate must report for the zip, checked together with ORACLE_SIZE.
	 */
	static final long ORACLE_CRC  = 1568013210L;
	static final String ORACLE_ZIP_URL = "https://downloads.example/deploy/WINDOWS.X64_180000_db_home.zip";

	/**
	 * Builds the dialog as modal over the given window, centers it there and shows it; since it is
	 * modal, setVisible does not return until the dialog closes.
	 */
	public static void activate ( DBTools o ) 
		{
		final InstallSoftware dlg = new InstallSoftware ( o, true );
		Position.centerWindowOnWindow ( dlg, o );
		dlg.setVisible ( true );
		};

	/**
	 * Sets the bar to a 0 to 100 range with its text shown, the range that every percent passed to
	 * it assumes.
	 */
	public InstallSoftware(java.awt.Frame parent, boolean modal) 
		{
		super ( parent, modal );
		initComponents ();
		pb.setMinimum ( 0 );
		pb.setMaximum ( 100 );
		pb.setStringPainted ( true );
		};

	/**
	 * Last percent handed to setStatus, written on the calling thread rather than on the event
	 * thread.
	 */
	int nLast = -1;

	/**
	 * Callable from any thread: text and percent are captured as finals and applied later on the
	 * Swing event thread, in the order the calls were made; UnZip calls it once per extracted
	 * entry.
	 */
	public void setStatus 
	(
	final String str, 
	final int nPercent
	)
		{
		nLast = nPercent;
		SwingUtilities.invokeLater ( new Runnable () 
			{
			public void run() 
				{
				pb.setString    ( str );
				pb.setValue     ( nPercent );
				}
			});
		};

	/**
	 * Disables both buttons so a second install cannot start and Cancel cannot close the dialog
	 * mid-run, then does the work on a new thread so the event thread stays free to paint
	 * progress.
	 */
	@SuppressWarnings({"CallToThreadDumpStack", "CallToPrintStackTrace"})
	void doInstall ()
		{
		cmdCancel.setEnabled ( false );
		cmdInstall.setEnabled ( false );
		Thread th = new Thread ( new Runnable () 
			{
			public void run() 
				{
				doInstallThread ();
				}
			});
		th.start ();
		};

	/**
	 * Runs every step in a fixed order; the first step that throws ends the run, the catch shows
	 * the error in a message, and the later steps are skipped.
	 */
	@SuppressWarnings("CallToPrintStackTrace")
	void doInstallThread ()
		{
		try {
			File fileDBHome = new File ( tfOracleHome.getText() );
			File fileDatabase = new File ( tfPDB.getText() );
			File fileRecovery = new File ( tfRecovery.getText() );
		// Create the directories necessary for oracle software & database
			fileDBHome.mkdirs ();
			// mkdirs also returns false when the directory already exists, so success is judged by
			// isDirectory instead.
			if ( fileDBHome.isDirectory() == false )
				throw new Exception ( "Not a directory: " + fileDBHome );
			// The zip is kept inside the software directory, so a later run with the same path
			// reuses a good copy instead of downloading again.
			File fileZip = new File ( fileDBHome, "WINDOWS.X64_180000_db_home.zip" );
			// The short-circuit means a missing file is downloaded without being verified first;
			// an existing file that fails the size and checksum test is downloaded again.
			if  ( fileZip.exists() == false || validOracleZip ( fileZip ) == false ) {
				downloadOracle ( fileZip );
				// The fresh download must pass the same test, or the install stops here.
				if ( validOracleZip ( fileZip ) == false )
					throw new Exception ( "Database installation zip file is damaged: " + fileZip );
				};
			if ( fileZip.exists() == false )
				throw new Exception ( "File not found: " + fileZip );

			fileDatabase.mkdirs();
			if ( fileDatabase.isDirectory() == false )
				throw new Exception ( "Not a directory: " + fileDatabase );

			fileRecovery.mkdirs();
			if ( fileRecovery.isDirectory() == false )
				throw new Exception ( "Not a directory: " + fileRecovery );

			UnZip unzip = new UnZip ( this );
			// Entry count that UnZip divides by to turn the entries extracted so far into a
			// percent.
			int nExpectedFiles = 42995;
			unzip.unzip ( fileDBHome, fileZip, nExpectedFiles );
			// Queued like the unzip progress, so it follows the last of it.
			setStatus ( "Creating response file", 5 );
			ResponseFile rf = new ResponseFile ( fileDBHome, fileDatabase, fileRecovery );
			File fileResponse = new File ( fileDBHome, "oasis.rsp" );
			// The field is in GB and the response file takes MB, so the default 8 becomes 8 * 1024
			// = 8192.
			int nGB = norian.math.Integer.parse ( tfMemory.getText() );
			int nMB = nGB * 1024;
			rf.createResponseFile ( fileResponse, nMB );

			setStatus ( "Installing components", 10 );
		/* 
		Start Oracle installation
		*/
			String[] astrEXE = new String[] 
				{
				"cmd", "/c", 
				new File ( fileDBHome, "setup.exe" ).getAbsolutePath(),
				"-silent",
				"-responseFile", fileResponse.getAbsolutePath() 
				};
			// Runs setup.exe through cmd /c with the silent flag and the response file that was
			// just written.
			EXECAndShowOutput.activate 
				( 
				this, 
				"Installing Oracle ...", 
				astrEXE, 
				null
				);

			// Stores one saved connection at index 0, with Count set to 1, for the admin user as
			// SYSDBA on localhost; Port holds the port and the service name together, and the
			// password is the same admin setting that ResponseFile and PostInstall use.
			ControlFile cf = Preferences.getInstance().getControlFile();
			cf.set ( "istad.sql.SelectConnection.Count", "1" );
			cf.set("istad.sql.SelectConnection.Name.0", "ADMIN ONLY!" );
			cf.set("istad.sql.SelectConnection.Kind.0", "Oracle Thin" );
			cf.set("istad.sql.SelectConnection.Server.0", "localhost");
			cf.set("istad.sql.SelectConnection.Port.0", "1521/orcl.corp.example");
			cf.set("istad.sql.SelectConnection.User.0", "c##admin AS SYSDBA");
			cf.set("istad.sql.SelectConnection.Pass.0", Preferences.getInstance().getOracleAdminPassword());
			cf.set("istad.sql.SelectConnection.Default.0", "N");

			// The three chosen paths are stored as well, and save() then writes the control file.
			cf.set ( "OracleHome", tfOracleHome.getText() );
			cf.set ( "OracleCDB", tfPDB.getText () );
			cf.set ( "OracleRecovery", tfRecovery.getText () );
			cf.save ();
		// Now copy in a couple rman scripts
			copyResourceToDir ( fileDBHome, "oasis_daily_backup.rman" );
			copyResourceToDir ( fileDBHome, "oasis_weekly_backup.rman" );
			// Runs only after the installer step, since its SQL works on the installed database,
			// and once OracleHome is saved and the scripts copied, since the schedules name them.
			new PostInstall ( this ).exec ();

			// Cancel becomes Done and is enabled again only once every step has run.
			cmdCancel.setText ( "Done" );
			cmdCancel.setEnabled(true);

			} catch ( Exception ex ) {
				Message.msg ( this, "Error installing software", ex );
				};
		}; // doInstallThread

	/**
	 * Copies a classpath resource that sits beside this class, since the name is relative, into
	 * dir under the same name, overwriting any existing file, in 1 KB reads until the stream ends.
	 */
	@SuppressWarnings("UseSpecificCatch")
	void copyResourceToDir ( File dir, String strFileName )
		throws Exception
		{
		pb.setString ( "Copying " + strFileName + " ..." );
		File file = new File ( dir, strFileName );

        try ( InputStream is = getClass().getResourceAsStream(strFileName); 
			FileOutputStream fos = new FileOutputStream ( file ) ) 
			{
			byte[] bytes = new byte[1024];
			
			int nRead = is.read ( bytes );
			
			while ( nRead > 0 ) {
				fos.write ( bytes, 0, nRead );
				nRead = is.read ( bytes );
				};
			}; // try streams
		}; // copyResourceToDir

    /**
     * Streams the whole file through CRCValidate in 1 MB reads and moves the bar by bytes read
     * over ORACLE_SIZE; for example, 2358867603 bytes read shows 50. Returns true only when the
     * counted size and the checksum both equal the constants, and it prints both values.
     */
    @SuppressWarnings("UseSpecificCatch")
	boolean validOracleZip ( File fileZip ) 
		throws Exception
		{
		CRCValidate crc = new CRCValidate();
		try ( FileInputStream fis = new FileInputStream ( fileZip ); BufferedInputStream bis = new BufferedInputStream ( fis ) ) 
			{
			long nTotalRead = 0;
			byte[] bytes = new byte [1024 * 1024];
			int nRead;
			pb.setString ( "Verifying download ..." );
			nRead = bis.read ( bytes );
			while ( nRead > 0 ) {
				nTotalRead += nRead;
				pb.setValue ( (int) (( nTotalRead * 100 ) / ORACLE_SIZE ) );
				crc.count ( bytes, 0, nRead );
				nRead = bis.read ( bytes );
				};
			}; // try streams
		System.out.println ( "size=" + crc.getCount() + ", crc=" + crc.getCRC() );
		return crc.getCount() == ORACLE_SIZE && crc.getCRC() == ORACLE_CRC;
		};	

    /**
     * Fetches ORACLE_ZIP_URL into fileZip in 1 MB chunks, truncating any existing file, with the
     * same byte-based percent as validOracleZip; a failed read or write throws up to
     * doInstallThread.
     */
    @SuppressWarnings("UseSpecificCatch")
	void downloadOracle ( File fileZip ) 
		throws Exception
		{
		URL urlZip = new URL ( ORACLE_ZIP_URL );
		try ( InputStream is = urlZip.openStream(); FileOutputStream fos = new FileOutputStream ( fileZip ) ) 
			{
			pb.setString ( "Downloading database software ..." );
			long nTotalRead = 0;
			byte[] bytes = new byte [1024 * 1024];
			int nRead   = is.read(bytes);
			while ( nRead > 0 ) {
				fos.write ( bytes, 0, nRead );
				nTotalRead += nRead;
				int nCount = (int) (( nTotalRead * 100 ) / ORACLE_SIZE );
				pb.setValue ( nCount );
				nRead = is.read(bytes);
				}; // while reading zip from reader
			}; // try streams
    	}; // downloadOracle

	/**
	 * Opens a directory-only chooser that starts at strDir and returns the chosen absolute path,
	 * or strDir unchanged when the user cancels, so the text field keeps its value.
	 */
	String selectFile ( String strDir )
		{
		JFileChooser fc = new JFileChooser ( new File ( strDir ) );
		fc.setFileSelectionMode ( JFileChooser.DIRECTORIES_ONLY );
		int nResult = fc.showOpenDialog ( this );
		if ( nResult == JFileChooser.APPROVE_OPTION )
			strDir = fc.getSelectedFile().getAbsolutePath();
		return strDir;
		};

	/**
	 * Puts the buttons along the bottom and, in the center, a single column of right-aligned rows:
	 * the three directory fields, each with a ... button, then the memory field and the progress
	 * bar. The defaults place the directories under C:\OASIS and set memory to 8 GB.
	 */
	private void initComponents() 
		{
		jPanel1 = new javax.swing.JPanel();
		cmdInstall = new javax.swing.JButton();
		cmdCancel = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		cmdOracleHome = new javax.swing.JButton();
		tfOracleHome = new javax.swing.JTextField();
		jPanel5 = new javax.swing.JPanel();
		jLabel3 = new javax.swing.JLabel();
		cmdPDB = new javax.swing.JButton();
		tfPDB = new javax.swing.JTextField();
		jPanel6 = new javax.swing.JPanel();
		jLabel4 = new javax.swing.JLabel();
		cmdRecovery = new javax.swing.JButton();
		tfRecovery = new javax.swing.JTextField();
		jPanel7 = new javax.swing.JPanel();
		jLabel5 = new javax.swing.JLabel();
		tfMemory = new javax.swing.JTextField();
		pb = new javax.swing.JProgressBar();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Install Software");

		jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		cmdInstall.setText("Install");
		cmdInstall.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdInstallActionPerformed(evt);
			}
		});
		jPanel1.add(cmdInstall);

		cmdCancel.setText("Cancel");
		cmdCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdCancelActionPerformed(evt);
			}
		});
		jPanel1.add(cmdCancel);

		getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

		jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

		jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

		jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		jLabel2.setText("DB Software Location");
		jPanel4.add(jLabel2);

		cmdOracleHome.setText("...");
		cmdOracleHome.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdOracleHomeActionPerformed(evt);
			}
		});
		jPanel4.add(cmdOracleHome);

		tfOracleHome.setColumns(25);
		tfOracleHome.setText("C:\\OASIS\\DBHOME"); // NOI18N
		jPanel4.add(tfOracleHome);

		jPanel3.add(jPanel4);

		jPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		jLabel3.setText("\"ACTIVE\" DB Location");
		jPanel5.add(jLabel3);

		cmdPDB.setText("...");
		cmdPDB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdPDBActionPerformed(evt);
			}
		});
		jPanel5.add(cmdPDB);

		tfPDB.setColumns(25);
		tfPDB.setText("C:\\OASIS\\DB"); // NOI18N
		jPanel5.add(tfPDB);

		jPanel3.add(jPanel5);

		jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		jLabel4.setText("\"BACKUP\" Location");
		jPanel6.add(jLabel4);

		cmdRecovery.setText("...");
		cmdRecovery.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdRecoveryActionPerformed(evt);
			}
		});
		jPanel6.add(cmdRecovery);

		tfRecovery.setColumns(25);
		tfRecovery.setText("C:\\OASIS\\RECOVERY"); // NOI18N
		jPanel6.add(tfRecovery);

		jPanel3.add(jPanel6);

		jPanel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		jLabel5.setText("Memory (GB)");
		jPanel7.add(jLabel5);

		tfMemory.setColumns(25);
		tfMemory.setText("8"); // NOI18N
		tfMemory.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				tfMemoryActionPerformed(evt);
			}
		});
		jPanel7.add(tfMemory);

		jPanel3.add(jPanel7);
		jPanel3.add(pb);

		jPanel2.add(jPanel3);

		getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

		pack();
		}

	/**
	 * Only closes the dialog; after a successful install this same button reads Done.
	 */
	private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) 
		{
		this.dispose ();
		}

	private void cmdInstallActionPerformed(java.awt.event.ActionEvent evt) 
		{
		doInstall ();
		}

	private void tfMemoryActionPerformed(java.awt.event.ActionEvent evt) 
		{
		}

	private void cmdOracleHomeActionPerformed(java.awt.event.ActionEvent evt) 
		{
		tfOracleHome.setText ( selectFile ( tfOracleHome.getText() ) );
		}

	private void cmdRecoveryActionPerformed(java.awt.event.ActionEvent evt) 
		{
		tfRecovery.setText  ( selectFile ( tfRecovery.getText() ) );
		}

	private void cmdPDBActionPerformed(java.awt.event.ActionEvent evt) 
		{
		tfPDB.setText ( selectFile ( tfPDB.getText() ) );
		}

	private javax.swing.JButton cmdCancel;
	private javax.swing.JButton cmdInstall;
	private javax.swing.JButton cmdOracleHome;
	private javax.swing.JButton cmdPDB;
	private javax.swing.JButton cmdRecovery;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JProgressBar pb;
	private javax.swing.JTextField tfMemory;
	private javax.swing.JTextField tfOracleHome;
	private javax.swing.JTextField tfPDB;
	private javax.swing.JTextField tfRecovery;
	}
