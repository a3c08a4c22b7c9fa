/*
 * Small replacement for the outside library istad (istad.chs.dba.ShowQuery): only the members this
 * program calls.
 */
package istad.chs.dba;

import istad.swing.TablePreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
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
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import norian.swing.Locate;
import norian.swing.Position;

/**
 * Modal dialog "Show Query": Run shows the typed query's rows in the table (the text below
 * gives the row count) or the error; Close ends the dialog.
 */
public class ShowQuery extends JDialog
{
	Connection conn;
	JTextArea taSQL;
	JTable table;
	JTextArea taResult;
	JButton cmdRun;
	JButton cmdClose;

	public static void activate(Component cmp, Connection conn)
	{
		ShowQuery dlg = new ShowQuery(cmp, conn);
		dlg.setSize(700, 500);
		Position.centerWindowOnWindow(dlg, cmp);
		dlg.setVisible(true);
	}

	ShowQuery(Component cmp, Connection conn)
	{
		super(Locate.locateWindow(cmp), "Show Query", ModalityType.APPLICATION_MODAL);
		this.conn = conn;
		initComponents();
	}

	void cmdRunActionPerformed(ActionEvent evt)
	{
		Vector<String> vNames = new Vector<String>();
		Vector<Vector<Object>> vRows = new Vector<Vector<Object>>();
		try (Statement stmt = conn.createStatement(); ResultSet rset = stmt.executeQuery(taSQL.getText()))
		{
			ResultSetMetaData md = rset.getMetaData();
			for (int nCol = 1; nCol <= md.getColumnCount(); nCol++)
			{
				vNames.add(md.getColumnLabel(nCol));
			}
			while (rset.next())
			{
				Vector<Object> vRow = new Vector<Object>();
				for (int nCol = 1; nCol <= vNames.size(); nCol++)
				{
					vRow.add(rset.getObject(nCol));
				}
				vRows.add(vRow);
			}
			taResult.setText(vRows.size() + " row(s)");
		}
		catch (Exception ex)
		{
			taResult.setText("Error: " + ex.getMessage());
			try
			{
				if (!conn.getAutoCommit())
				{
					conn.rollback();
				}
			}
			catch (Exception ex2)
			{
				// the error above is the one to show
			}
		}
		table.setModel(new DefaultTableModel(vRows, vNames)
		{
			public boolean isCellEditable(int nRow, int nCol)
			{
				return false;
			}
		});
		TablePreferences.rightSizeAll(table);
	}

	private void initComponents()
	{
		taSQL = new JTextArea();
		table = new JTable();
		taResult = new JTextArea(2, 30);
		cmdRun = new JButton();
		cmdClose = new JButton();
		JPanel pnlSouth = new JPanel(new BorderLayout());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(taSQL), new JScrollPane(table));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		taSQL.setName("taSQL");
		table.setName("table");
		taResult.setName("taResult");
		taResult.setEditable(false);
		taResult.setLineWrap(true);
		taResult.setWrapStyleWord(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		split.setDividerLocation(120);
		cmdRun.setText("Run");
		cmdRun.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cmdRunActionPerformed(evt);
			}
		});
		cmdClose.setText("Close");
		cmdClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});
		pnlButtons.add(cmdRun);
		pnlButtons.add(cmdClose);
		pnlSouth.add(new JScrollPane(taResult), BorderLayout.CENTER);
		pnlSouth.add(pnlButtons, BorderLayout.EAST);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(pnlSouth, BorderLayout.SOUTH);
	}
}
