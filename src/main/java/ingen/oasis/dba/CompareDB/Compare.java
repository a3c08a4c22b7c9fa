/*
 * Lets the user enter connection settings for two databases, choose options and a processor, then
 * compares them on a background thread while a Status tab logs progress. startCopy runs on the
 * button press: it checks that DB1 holds the expected tables and that DB2 opens, builds the chosen
 * OutputBase, locks the form and starts the thread. run() then creates the worker pool, feeds the
 * bundled or chosen SQL script through a Parser whose ParseHandler holds this dialog and the
 * output, and waits for the queued work. The fields th, tb, ob and fileSQL are shared between
 * these steps, so startCopy must finish before run, and run must create tb before start(Runnable)
 * or dispose use it.
 */
package ingen.oasis.dba.CompareDB;

import ingen.oasis.core.SystemIntalizer;
import ingen.oasis.dba.OASIS_DB;

import istad.sql.DBAListener;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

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

public class Compare extends JDialog implements Runnable
{
	/**
	 * Stays null until startCopy succeeds; once set, later Compare presses do nothing, and dispose
	 * checks whether this thread has ended.
	 */
	Thread th;
	/**
	 * Only created inside run(), so start(Runnable) and dispose depend on the worker thread having
	 * reached that point.
	 */
	ThreadBottle tb;

	/**
	 * Null means the script bundled on the classpath is parsed; selectSQL sets or clears it.
	 */
	File fileSQL = null;

	/**
	 * Chosen in startCopy from the processor combo; its setup must return true before the worker
	 * thread starts.
	 */
	OutputBase ob;
	
    public Compare(Window w)
    {
        super(w);
        initComponents();
        JScrollPaneUtil.setup(sp);
        // Called before any connection attempt, since the Compare button is the first thing that
        // connects.
        SystemIntalizer.beforeDatabaseConnect();
        cmbThreads.setSelectedItem("1");
    }
	/**
	 * Read by run and dispose to decide which of them calls ob.completedCompare.
	 */
	public boolean isManualRelease()
	{
		return cbManualRelease.isSelected();
	}
	public boolean isNoBigTables()
	{
		return cbNoBigTables.isSelected();
	}
	/**
	 * May be called from the worker thread, so the label is added on the event queue. The parent
	 * of pnlOuter is the scroll pane viewport, and laying it out again lets the log grow and
	 * scroll.
	 */
	public void addStatus(final String str)
	{
		EventQueue.invokeLater(
			new Runnable()
			{
				public void run()
				{
					pnlStatus.add(new JLabel(str));
					pnlOuter.getParent().invalidate();
					pnlOuter.getParent().validate();
					pnlOuter.getParent().repaint();
				}
			}
		);
	}
	/**
	 * Prep or start runs right away on the calling thread. The row panel is only added to the
	 * status list later, on the event queue. Only the rows the processor starts are compared in
	 * full; in manual release mode the work waits for the row's Start button.
	 */
	public void addTable(final CompareTable tbl)
	{
		// A processor that is not flagged to start is only prepared here; its row then waits for
		// the Start button.
		if (tbl.proc.bStart == false)
			tbl.prep();
		else
			tbl.start();
		
		EventQueue.invokeLater(
			new Runnable()
			{
				public void run()
				{
					pnlStatus.add(tbl);
					// As in addStatus, the viewport is laid out, so the scroll pane grows with the
					// rows.
					pnlOuter.getParent().invalidate();
					pnlOuter.getParent().validate();
					pnlOuter.getParent().repaint();
				}
			}
		);
	}
	/**
	 * Synchronized and guarded by th, so a second press while a run exists has no effect. Both
	 * connections are checked even if the first fails, so the user sees every problem at once.
	 */
	synchronized void startCopy()
	{
		if (th == null)
		{
			boolean bOk = true;
			try (Connection conn = getDB1Connection())
			{
				OASIS_DB db = new OASIS_DB(conn);
				if (db.hasOasisTables())
					bOk = true;
				else
				{
					// Only the "Override" answer lets a database without the tables be used;
					// "Abort" or any other answer stops the start.
					if (NString.equals("Override", Question.question(this, "Error", "No License found in Software Table!", "Abort", new String[] { "Override" })))
						bOk = true;
					else
						bOk = false;
				}
				
				if (bOk == false)
				{
					bOk = false;
					// Caught just below and shown as a DB1 connection message; the db panel is
					// then not added to the log.
					throw new Exception("No OASIS tables in DB1 database");
				}
				// This runs on the event thread from the button handler, so the panel can be added
				// directly without invokeLater.
				pnlStatus.add(db);
				pnlOuter.getParent().invalidate();
				pnlOuter.getParent().validate();
				pnlOuter.getParent().repaint();
			}
			catch(Exception ex)
			{
				bOk = false;
				Message.msg(this, "DB1 connection information bad", ex);
			}

			// DB2 is only opened and wrapped to prove the settings work; the connection is closed
			// again at once.
			try (Connection conn = getDB2Connection())
			{
				new OASIS_DB(conn);
			}
			catch(Exception ex)
			{
				bOk = false;
				Message.msg(this, "DB2 connection information bad", ex);
			}			
			
			if (bOk)
			{
				// The labels must match the processor combo model exactly; "Count" and any unknown
				// label fall back to the plain OutputBase.
				switch((String)cmbProcessor.getSelectedItem())
				{
					case "Copy Missing to DB2-GO":
						ob = new CopyMissingToDB2();
						break;
					case "Merge Prep":
						ob = new MergePrep();
						break;
					case "Count":
					default:
						ob = new OutputBase();
						break;
				}
				
				// Lets the chosen output refuse to start, for example after its own prompts; false
				// leaves the form editable.
				bOk = ob.setup(this);
			}

			if (bOk)
			{
				// The connection settings are frozen so the values read during the run cannot
				// change; the password fields are hidden, not just disabled.
				cmbDB1Kind.setEnabled(false);
				tfDB1Server.setEnabled(false);
				tfDB1Port.setEnabled(false);
				tfDB1User.setEnabled(false);
				tfDB1Password.setVisible(false);

				cmbDB2Kind.setEnabled(false);
				tfDB2Server.setEnabled(false);
				tfDB2Port.setEnabled(false);
				tfDB2User.setEnabled(false);
				tfDB2Password.setVisible(false);

				cmdCopy.setEnabled(false);
				// Cancel stays disabled until run ends, when it is enabled again, renamed Close on
				// success, and used to dispose.
				cmdCancel.setEnabled(false);
				// Index 1 is the Status tab, the second tab added in initComponents.
				tabs.setSelectedIndex(1);
				th = new Thread(this, "Copy DB");
				th.start();
			}
		}
	}
	
	@Override
    public void run()
	{
		try
		{
			// A parsed value below 1 falls back to 2 threads; the combo itself offers 1 to 10,
			// with 1 selected by the constructor.
			int nThreads = norian.math.Integer.parse((String)cmbThreads.getSelectedItem());
			if (nThreads < 1)
				nThreads = 2;
			
			addStatus("THREADS: " + nThreads);
			// Tasks added through start(Runnable) run on this pool with nThreads workers.
			tb = new ThreadBottle("DeepCopy", nThreads);
			tb.setAutoStop(true);
			
			ParseHandler h = new ParseHandler(this, ob);		
			Parser p = new Parser(h);

			String strOASIS = "/istad/chs/OASIS.sql";
			URL url = null;
			
			// With no chosen file the classpath resource is used; a missing resource gives a null
			// url and takes the abort branch.
			if (fileSQL == null)
				url = this.getClass().getResource(strOASIS);
			else
				url = new URL("file:" + fileSQL.getAbsolutePath());
			
			if (url != null)
			{
				addStatus("Starting copy ...");
				// The script stream is closed as soon as parsing ends, before the queued work is
				// started and awaited.
				try (InputStream is = (InputStream)url.getContent())
				{
					p.parse(new InputStreamReader(is));
				}

				// Blocks until all queued tasks are done. Only then does Cancel turn into Close
				// and, without manual release, ob.completedCompare() run; with it, dispose runs it.
				tb.start();
				tb.waitAllDone();

				// Swing is changed on the event dispatch thread.
				EventQueue.invokeLater(() -> {
					cmdCancel.setText("Close");
					cmdCancel.setEnabled(true);
				});
				// Without manual release every row was started during the parse, so the output can
				// be completed here on the worker thread.
				if (isManualRelease() == false)
					ob.completedCompare();
			}
			else
			{
				addStatus("Can not find main sql file - aborting.");
				throw new IOException("File not found: " + strOASIS);
			}
		}
		catch(Exception ex)
		{
			// Any failure, including a missing SQL file, ends the run with a message. Cancel is
			// enabled again, so the dialog can be closed.
			Message.msg(this, "Error copying DB", ex);
			EventQueue.invokeLater(() -> cmdCancel.setEnabled(true));
		}
	}

	/**
	 * Queues a task and starts the pool; it needs tb, which exists only after run() has begun.
	 */
	public void start(Runnable r)
	{
		tb.add(r);
		tb.start();
	}
	/**
	 * Prints each statement string it receives and accepts it by always returning true.
	 */
	public class SQLListener implements DBAListener
	{
		@Override
		public boolean isOk(String str)
		{
			System.out.println(str);
			return true;
		}
	}


	/**
	 * With manual release, rows started by hand run after run() ends, so the outputs are
	 * completed when the dialog closes, once those rows have ended.
	 */
	@Override
	public void dispose()
	{
		// Runs only in manual release mode once the worker thread has ended; if the dialog closes
		// while run is still working, or before any run, the output is not completed here.
		if (isManualRelease() && th != null && th.isAlive() == false)
		{
			try
			{
				tb.waitAllDone();
				ob.completedCompare();
			}
			catch(Exception ex)
			{
				Message.msg(this, "Error completing compare", ex);
			}
		}
		super.dispose();
	}

	/**
	 * Builds the dialog for the window found from cmp, sizes it to 600 by 500 and centres it on
	 * cmp; failures are reported against cmp.
	 */
	public static void activate(JFrame cmp)
	{
		try
		{
			Compare dlg = new Compare(Locate.locateWindow(cmp));
			dlg.setSize(600, 500);

			Position.centerWindowOnWindow(dlg, cmp);

			dlg.setVisible(true);
		}
		catch(Exception ex)
		{
			Message.msg(cmp, "Error showing DB copy dialog", ex);
		}
	}
	
	private JButton cmdCancel;
	private JButton cmdCopy;
	private JButton cmdSQL;
	private JLabel Kind;
	private JLabel Kind1;
	private JLabel Kind10;
	private JLabel Kind11;
	private JLabel Kind2;
	private JLabel Kind3;
	private JLabel Kind4;
	private JLabel Kind5;
	private JLabel Kind6;
	private JLabel Kind7;
	private JLabel Kind8;
	private JLabel Kind9;
	private JCheckBox cbManualRelease;
	private JCheckBox cbNoBigTables;
	private JComboBox<String> cmbDB1Kind;
	private JComboBox<String> cmbDB2Kind;
	private JComboBox<String> cmbProcessor;
	private JComboBox<String> cmbThreads;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel14;
	private JPanel jPanel15;
	private JPanel jPanel16;
	private JPanel jPanel17;
	private JPanel jPanel18;
	private JPanel jPanel19;
	private JPanel jPanel2;
	private JPanel jPanel20;
	private JPanel jPanel21;
	private JPanel jPanel22;
	private JPanel jPanel23;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JPanel jPanel7;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JLabel lblSQL;
	private JPanel pnlOuter;
	private JPanel pnlStatus;
	private JScrollPane sp;
	private JTabbedPane tabs;
	private JTextField tfDB1Password;
	private JTextField tfDB1Port;
	private JTextField tfDB1Server;
	private JTextField tfDB1User;
	private JTextField tfDB2Password;
	private JTextField tfDB2Port;
	private JTextField tfDB2Server;
	private JTextField tfDB2User;

	public void selectSQL()
	{
		// A cancelled dialog returns null, which resets the run to the bundled script.
		File file = FileDialog.selectFileWithExtension(this, "Select SQL File", "SQL", new String[] { "sql" });
		if (file != null)
		{
			lblSQL.setText(file.getName());
			fileSQL = file;
		}
		else
		{
			fileSQL = null;
			lblSQL.setText("Default SQL");
		}
	}
	
	/**
	 * Reads the DB1 fields directly, so it gives the form's current values; callers own the
	 * connection and close it, as startCopy does with try-with-resources.
	 */
	public Connection getDB1Connection() throws Exception
	{
		return RawConnect.getInstance().tryConnect(
			(String)cmbDB1Kind.getSelectedItem(), 
			tfDB1Server.getText(), 
			tfDB1Port.getText(), 
			tfDB1User.getText(), 
			tfDB1Password.getText(), 
			null);
	}
	
	/**
	 * Same as getDB1Connection but for the DB2 fields.
	 */
	public Connection getDB2Connection() throws Exception
	{
		return RawConnect.getInstance().tryConnect(
			(String)cmbDB2Kind.getSelectedItem(), 
			tfDB2Server.getText(), 
			tfDB2Port.getText(), 
			tfDB2User.getText(), 
			tfDB2Password.getText(), 
			null);
	}

	/**
	 * Tab 0 holds the DB1, DB2 and Options panels and tab 1 the Status log; startCopy relies on
	 * that order when it selects index 1.
	 */
	private void initComponents()
	{
		jPanel1 = new JPanel();
		cmdCopy = new JButton();
		cmdCancel = new JButton();
		tabs = new JTabbedPane();
		jPanel2 = new JPanel();
		jPanel3 = new JPanel();
		jLabel1 = new JLabel();
		jPanel4 = new JPanel();
		jPanel5 = new JPanel();
		Kind = new JLabel();
		cmbDB1Kind = new JComboBox<>();
		jPanel6 = new JPanel();
		Kind1 = new JLabel();
		tfDB1Server = new JTextField();
		jPanel7 = new JPanel();
		Kind2 = new JLabel();
		tfDB1Port = new JTextField();
		jPanel8 = new JPanel();
		Kind3 = new JLabel();
		tfDB1User = new JTextField();
		jPanel9 = new JPanel();
		Kind4 = new JLabel();
		tfDB1Password = new JTextField();
		jPanel10 = new JPanel();
		jLabel2 = new JLabel();
		jPanel11 = new JPanel();
		jPanel12 = new JPanel();
		Kind5 = new JLabel();
		cmbDB2Kind = new JComboBox<>();
		jPanel13 = new JPanel();
		Kind6 = new JLabel();
		tfDB2Server = new JTextField();
		jPanel14 = new JPanel();
		Kind7 = new JLabel();
		tfDB2Port = new JTextField();
		jPanel15 = new JPanel();
		Kind8 = new JLabel();
		tfDB2User = new JTextField();
		jPanel16 = new JPanel();
		Kind9 = new JLabel();
		tfDB2Password = new JTextField();
		jPanel17 = new JPanel();
		jLabel4 = new JLabel();
		jPanel18 = new JPanel();
		jPanel19 = new JPanel();
		Kind10 = new JLabel();
		cmbThreads = new JComboBox<>();
		jPanel21 = new JPanel();
		cbNoBigTables = new JCheckBox();
		jPanel22 = new JPanel();
		cbManualRelease = new JCheckBox();
		jPanel23 = new JPanel();
		lblSQL = new JLabel();
		cmdSQL = new JButton();
		jPanel20 = new JPanel();
		Kind11 = new JLabel();
		cmbProcessor = new JComboBox<>();
		sp = new JScrollPane();
		pnlOuter = new JPanel();
		pnlStatus = new JPanel();
		jLabel3 = new JLabel();

		// Closing the window goes through the dispose override, so manual release work is still
		// completed.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Compare Databases");
		jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		cmdCopy.setText("Compare");
		cmdCopy.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				cmdCopyActionPerformed(evt);
			}
		});
		jPanel1.add(cmdCopy);

		cmdCancel.setText("Cancel");
		cmdCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				cmdCancelActionPerformed(evt);
			}
		});
		jPanel1.add(cmdCancel);

		getContentPane().add(jPanel1, BorderLayout.PAGE_END);

		jPanel3.setBorder(BorderFactory.createEtchedBorder());
		jPanel3.setLayout(new BorderLayout());

		jLabel1.setFont(new Font("Lucida Grande", 1, 18));
		jLabel1.setText("DB1");
		jPanel3.add(jLabel1, BorderLayout.NORTH);

		jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.Y_AXIS));

		jPanel5.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind.setText("Kind");
		jPanel5.add(Kind);

		// The selected label is passed to RawConnect as the database kind without change.
		cmbDB1Kind.setModel(new DefaultComboBoxModel<>(new String[] { "Sybase", "Oracle Thin", "SQL Server", "PostgreSQL" }));
		jPanel5.add(cmbDB1Kind);

		jPanel4.add(jPanel5);

		jPanel6.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind1.setText("Server");
		jPanel6.add(Kind1);

		tfDB1Server.setColumns(15);
		jPanel6.add(tfDB1Server);

		jPanel4.add(jPanel6);

		jPanel7.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind2.setText("Port");
		jPanel7.add(Kind2);

		tfDB1Port.setColumns(15);
		jPanel7.add(tfDB1Port);

		jPanel4.add(jPanel7);

		jPanel8.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind3.setText("User");
		jPanel8.add(Kind3);

		tfDB1User.setColumns(15);
		jPanel8.add(tfDB1User);

		jPanel4.add(jPanel8);

		jPanel9.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind4.setText("Password");
		jPanel9.add(Kind4);

		tfDB1Password.setColumns(15);
		jPanel9.add(tfDB1Password);

		jPanel4.add(jPanel9);

		jPanel3.add(jPanel4, BorderLayout.CENTER);

		jPanel2.add(jPanel3);

		jPanel10.setBorder(BorderFactory.createEtchedBorder());
		jPanel10.setLayout(new BorderLayout());

		jLabel2.setFont(new Font("Lucida Grande", 1, 18));
		jLabel2.setText("DB2");
		jPanel10.add(jLabel2, BorderLayout.NORTH);

		jPanel11.setLayout(new BoxLayout(jPanel11, BoxLayout.Y_AXIS));

		jPanel12.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind5.setText("Kind");
		jPanel12.add(Kind5);

		cmbDB2Kind.setModel(new DefaultComboBoxModel<>(new String[] { "Sybase", "Oracle Thin", "SQL Server", "PostgreSQL" }));
		jPanel12.add(cmbDB2Kind);

		jPanel11.add(jPanel12);

		jPanel13.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind6.setText("Server");
		jPanel13.add(Kind6);

		tfDB2Server.setColumns(15);
		jPanel13.add(tfDB2Server);

		jPanel11.add(jPanel13);

		jPanel14.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind7.setText("Port");
		jPanel14.add(Kind7);

		tfDB2Port.setColumns(15);
		jPanel14.add(tfDB2Port);

		jPanel11.add(jPanel14);

		jPanel15.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind8.setText("User");
		jPanel15.add(Kind8);

		tfDB2User.setColumns(15);
		jPanel15.add(tfDB2User);

		jPanel11.add(jPanel15);

		jPanel16.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind9.setText("Password");
		jPanel16.add(Kind9);

		tfDB2Password.setColumns(15);
		jPanel16.add(tfDB2Password);

		jPanel11.add(jPanel16);

		jPanel10.add(jPanel11, BorderLayout.CENTER);

		jPanel2.add(jPanel10);

		jPanel17.setBorder(BorderFactory.createEtchedBorder());
		jPanel17.setLayout(new BorderLayout());

		jLabel4.setFont(new Font("Lucida Grande", 1, 18));
		jLabel4.setText("Options");
		jPanel17.add(jLabel4, BorderLayout.NORTH);

		jPanel18.setLayout(new BoxLayout(jPanel18, BoxLayout.Y_AXIS));

		jPanel19.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind10.setText("Threads:");
		jPanel19.add(Kind10);

		cmbThreads.setModel(new DefaultComboBoxModel<>(new String[] { "1", "2", "4", "8", "10" }));
		jPanel19.add(cmbThreads);

		jPanel18.add(jPanel19);

		jPanel21.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		cbNoBigTables.setSelected(true);
		cbNoBigTables.setText("No Big Tables");
		jPanel21.add(cbNoBigTables);

		jPanel18.add(jPanel21);

		jPanel22.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		// Manual release is on by default, so rows wait for their Start buttons unless the user
		// clears it.
		cbManualRelease.setSelected(true);
		cbManualRelease.setText("Manual Release");
		jPanel22.add(cbManualRelease);

		jPanel18.add(jPanel22);

		jPanel23.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		lblSQL.setText("Default SQL");
		jPanel23.add(lblSQL);

		cmdSQL.setText("Select");
		cmdSQL.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				cmdSQLActionPerformed(evt);
			}
		});
		jPanel23.add(cmdSQL);

		jPanel18.add(jPanel23);

		jPanel20.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind11.setText("Processor:  ");
		jPanel20.add(Kind11);

		// These labels are matched by the switch in startCopy.
		cmbProcessor.setModel(new DefaultComboBoxModel<>(new String[] { "Count", "Copy Missing to DB2-GO", "Merge Prep" }));
		jPanel20.add(cmbProcessor);

		jPanel18.add(jPanel20);

		jPanel17.add(jPanel18, BorderLayout.CENTER);

		jPanel2.add(jPanel17);

		tabs.addTab("Connection Information", jPanel2);

		pnlOuter.setLayout(new FlowLayout(FlowLayout.LEFT));

		// Log lines and table rows stack vertically; the FlowLayout in pnlOuter keeps them at
		// their preferred width on the left.
		pnlStatus.setLayout(new BoxLayout(pnlStatus, BoxLayout.Y_AXIS));

		jLabel3.setText("Status / Log");
		pnlStatus.add(jLabel3);

		pnlOuter.add(pnlStatus);

		sp.setViewportView(pnlOuter);

		tabs.addTab("Status", sp);

		getContentPane().add(tabs, BorderLayout.CENTER);

		pack();
	}

	/**
	 * Cancel and the later Close both dispose the dialog, which may complete the output in manual
	 * release mode.
	 */
	private void cmdCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	private void cmdCopyActionPerformed(ActionEvent evt) {
		startCopy();
	}

	private void cmdSQLActionPerformed(ActionEvent evt) {
		selectSQL();
	}

}
