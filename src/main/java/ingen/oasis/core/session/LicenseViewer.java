/*
 * Shows the CHSC_SOFTWARE table of a given connection in a modal Swing dialog. activate builds the
 * dialog over the caller's window and fills its table model through setValues before showing it.
 * Any failure is reported through Message instead of being thrown. initComponents lays out a
 * read-only table in a scroll pane above a Close button that disposes the dialog.
 */
package ingen.oasis.core.session;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;

/**
 * Modal dialog that shows the licence the database holds: every column of the CHSC_SOFTWARE rows.
 */
public class LicenseViewer extends JDialog
{
	/**
	 * Shows the licence of conn over the window holding cmp. The third argument is not used.
	 */
	public static void activate(Component cmp, Connection conn, Object obj)
	{
		try
		{
			LicenseViewer dlg = new LicenseViewer(Locate.locateWindow(cmp));
			// The query runs before the dialog is shown. A failing query therefore skips
			// setVisible and reports the error instead of opening an empty dialog.
			dlg.setValues(conn);
			// This fixed size replaces the size packed in initComponents. Centering comes after
			// it, so the window is centred at its final size.
			dlg.setSize(600, 250);
			Position.centerWindowOnWindow(dlg, cmp);
			// Modal, so this returns when the dialog closes.
			dlg.setVisible(true);
		}
		catch (Exception ex)
		{
			Message.msg(cmp, "Error showing license", ex);
		}
	}

	public LicenseViewer(Window parent)
	{
		super(parent);
		setModal(true);
		initComponents();
	}
	/**
	 * Reads every row and column of CHSC_SOFTWARE into the table.
	 */
	void setValues(Connection conn) throws Exception
	{
		// try-with-resources closes the result set and the statement, but the connection stays
		// open for the caller.
		try (Statement stmt = conn.createStatement();
				ResultSet rset = stmt.executeQuery("SELECT * FROM CHSC_SOFTWARE"))
		{
			ResultSetMetaData rsmd = rset.getMetaData();
			Vector<String> vColumns = new Vector<String>();
			for (int nCol = 1; nCol <= rsmd.getColumnCount(); nCol++)
			{
				vColumns.add(rsmd.getColumnName(nCol));
			}
			// The model starts with zero rows, and its columns come from the metadata, so any set
			// of columns in the table is shown.
			DefaultTableModel model = new DefaultTableModel(vColumns, 0);
			while (rset.next())
			{
				Vector<Object> vRow = new Vector<Object>();
				for (int nCol = 1; nCol <= rsmd.getColumnCount(); nCol++)
				{
					// Every value is read with getString, whatever the column type.
					vRow.add(rset.getString(nCol));
				}
				model.addRow(vRow);
			}
			table.setModel(model);
		}
	}

	private void initComponents()
	{
		jPanel1 = new JPanel();
		cmdClose = new JButton();
		jScrollPane1 = new JScrollPane();
		table = new JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("License");
		jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		cmdClose.setText("Close");
		cmdClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cmdCloseActionPerformed(evt);
			}
		});
		jPanel1.add(cmdClose);

		getContentPane().add(jPanel1, BorderLayout.PAGE_END);
		// Disabled, so cells can be neither edited nor selected.
		table.setEnabled(false);
		jScrollPane1.setViewportView(table);
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		pack();
	}

	private void cmdCloseActionPerformed(ActionEvent evt)
	{
		dispose();
	}

	private JButton cmdClose;
	private JScrollPane jScrollPane1;
	private JTable table;
	private JPanel jPanel1;
}
