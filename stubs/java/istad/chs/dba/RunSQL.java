/*
 * Small replacement for the outside library istad (istad.chs.dba.RunSQL): only the members this
 * program calls.
 */
package istad.chs.dba;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import norian.swing.Locate;
import norian.swing.Position;

/**
 * Modal dialog "Run SQL": Run executes the typed statement and commits, the text below shows
 * the update count or the error; Close ends the dialog.
 */
public class RunSQL extends JDialog
{
	Connection conn;
	JTextArea taSQL;
	JTextArea taResult;
	JButton cmdRun;
	JButton cmdClose;

	public static void activate(Component cmp, Connection conn)
	{
		RunSQL dlg = new RunSQL(cmp, conn);
		dlg.setSize(600, 400);
		Position.centerWindowOnWindow(dlg, cmp);
		dlg.setVisible(true);
	}

	RunSQL(Component cmp, Connection conn)
	{
		super(Locate.locateWindow(cmp), "Run SQL", ModalityType.APPLICATION_MODAL);
		this.conn = conn;
		initComponents();
	}

	void cmdRunActionPerformed(ActionEvent evt)
	{
		try (Statement stmt = conn.createStatement())
		{
			boolean bRows = stmt.execute(taSQL.getText());
			int nCount = stmt.getUpdateCount();
			if (!conn.getAutoCommit())
			{
				conn.commit();
			}
			taResult.setText(bRows ? "Done: the statement returned rows" : "Done: " + nCount + " row(s) updated");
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
	}

	private void initComponents()
	{
		taSQL = new JTextArea();
		taResult = new JTextArea(2, 30);
		cmdRun = new JButton();
		cmdClose = new JButton();
		JPanel pnlSouth = new JPanel(new BorderLayout());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		taSQL.setName("taSQL");
		taResult.setName("taResult");
		taResult.setEditable(false);
		taResult.setLineWrap(true);
		taResult.setWrapStyleWord(true);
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
		getContentPane().add(new JScrollPane(taSQL), BorderLayout.CENTER);
		getContentPane().add(pnlSouth, BorderLayout.SOUTH);
	}
}
