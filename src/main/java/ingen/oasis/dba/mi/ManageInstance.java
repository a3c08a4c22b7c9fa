/*
 * Opens a window for one database instance once a connection is available. The activate overloads
 * get a connection from the Connect dialog, either empty or prefilled, and open the frame only
 * when that connection is non-null. The frame reads the database ID and license holder from
 * CHSC_SOFTWARE into a label, and its Tools menu hands the same connection to RunSQL, ShowQuery
 * and LicenseViewer. Disposing the frame closes that shared connection.
 */
package ingen.oasis.dba.mi;

import ingen.oasis.core.session.LicenseViewer;

import istad.chs.dba.RunSQL;
import istad.chs.dba.ShowQuery;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import norian.sql.SQL;
import norian.swing.Message;
import norian.swing.Position;
import norian.util.Debug;

public class ManageInstance extends JFrame {

	public static void activate(JComponent cmp)
	{
		// Null when the user cancelled the dialog or the component has no window, and the
		// three-argument activate then does nothing.
		Connection conn = Connect.getConnection(cmp);
		activate(cmp, conn);
	}


	public static void activate(
		JComponent cmp, 
		String strKind, 
		String strServer, 
		String strPort, 
		String strUser, 
		String strPassword)
	{
		Connection conn = Connect.getConnection(cmp, strKind, strServer, strPort, strUser, strPassword);
		activate(cmp, conn);
	}


	public static void activate(JComponent cmp, Connection conn)
	{
		if (conn != null)
		{
			ManageInstance mi = new ManageInstance();
			mi.setValues(conn);
			// Setting a fixed 640 by 480 after pack in initComponents overrides the packed size.
			mi.setSize(640, 480);
			Position.centerWindowOnWindow(mi, cmp);
			mi.setVisible(true);
		}
	}


    Connection conn;

	public void setValues(Connection conn)
	{
		this.conn = conn;

		// If either query throws, no label is added and a message is shown, but conn has already
		// been stored so the menu tools still work.
		try
		{
			String strDatabaseID = SQL.getString(conn, "SELECT DATABASEID FROM CHSC_SOFTWARE");
			String strLIC_TO = SQL.getString(conn, "SELECT LIC_TO FROM CHSC_SOFTWARE");

			pnlContent.add(new JLabel("Database " + strDatabaseID + "  licensed to " + strLIC_TO));
		} 
		catch (SQLException ex)
		{
			Message.msg(this, "Error updating OASIS instance information", ex);
		}
	}


    public ManageInstance()
	{
		initComponents();
		// Must come after initComponents, which creates mbar.
		super.setJMenuBar(mbar);
	}


	private void initComponents()
	{
		mbar = new JMenuBar();
		jMenu1 = new JMenu();
		miRunQuery = new JMenuItem();
		miShowQuery = new JMenuItem();
		miLicenseManager = new JMenuItem();
		pnlContent = new JPanel();

		jMenu1.setText("Tools");

		miRunQuery.setText("Run Query to Alter Database");
		miRunQuery.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				miRunQueryActionPerformed(evt);
			}
		});

		jMenu1.add(miRunQuery);

		miShowQuery.setText("Show Results After Running Query");
		miShowQuery.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt)
			{
				miShowQueryActionPerformed(evt);
			}
		});

		jMenu1.add(miShowQuery);

		miLicenseManager.setText("License Manager");
		miLicenseManager.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				miLicenseManagerActionPerformed(evt);
			}
		});

		jMenu1.add(miLicenseManager);
		mbar.add(jMenu1);

		// Disposing on close is what fires windowClosed below; with hide-on-close the connection
		// would stay open.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Manage Instance");
		addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent evt)
			{
				formWindowClosed(evt);
			}
		});

		getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));

		pnlContent.setLayout(new BoxLayout(pnlContent, BoxLayout.Y_AXIS));
		getContentPane().add(pnlContent);

		pack();
	}

	private void formWindowClosed(WindowEvent evt)
	{
		if (conn != null)
		{
			try
			{
				// Closing here also closes the connection given to any tool window opened from the
				// menu.
				conn.close();
			}
			catch (Exception ex)
			{
				// A failure to close is only logged, so disposing the window always succeeds.
				Debug.getInstance().log(ex);
			}
		}
	}


	private void miRunQueryActionPerformed(ActionEvent evt)
	{
		RunSQL.activate(this, conn);
	}


	private void miShowQueryActionPerformed(ActionEvent evt)
	{
		ShowQuery.activate(this, conn);
	}


	private void miLicenseManagerActionPerformed(ActionEvent evt)
	{
		LicenseViewer.activate(this, conn, null);
	}


	private JMenu jMenu1;
	private JMenuBar mbar;
	private JMenuItem miLicenseManager;
	private JMenuItem miRunQuery;
	private JMenuItem miShowQuery;
	private JPanel pnlContent;
}
