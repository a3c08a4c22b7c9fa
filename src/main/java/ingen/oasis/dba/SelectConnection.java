/*
 * Shows a modal Connection Manager dialog whose table is backed by SelectConnection_model, with
 * buttons to add, remove and move rows up. Edits stay in the model until Ok calls save. Only a
 * successful save closes the dialog; a failure shows a message and leaves it open. Cancel closes
 * without saving.
 */
package ingen.oasis.dba;

import istad.swing.GUI;
import istad.swing.TablePreferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import norian.swing.Message;

public class SelectConnection extends JDialog
{
	SelectConnection_model model;
	JLabel jLabel1 = new JLabel();
	JPanel jPanel1 = new JPanel();
	JButton cmdOk = new JButton();
	JButton cmdCancel = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	JButton cmdAdd = new JButton();
	JButton cmdRemove = new JButton();
	JButton cmdUp = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable table = new JTable();
	public SelectConnection()
	{
		try
		{
			// Components are laid out before the model is built and attached. Any failure here is
			// only printed, and the dialog is still returned.
			jbInit();
			model = new SelectConnection_model(this);
			GUI.addEditors(table, model);
			table.setModel(model);
			TablePreferences.rightSizeAll(table);
			int nS = cmdAdd.getFont().getSize();
			// Size scales with the button font. At 12 points the dialog is 500 by 250, and at 18
			// points it is 750 by 375. The division comes last, so 13 points gives 541 by 270.
			setSize(500*nS/12, 250*nS/12);
			GUI.centerWindowOnScreen(this);
			getRootPane().setDefaultButton(cmdOk);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception
	{
		jLabel1.setText("Select connection");
		cmdOk.setText("Ok");
		cmdOk.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						cmdOk_actionPerformed(e);
					}
				});
		cmdCancel.setText("Cancel");
		cmdCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cmdCancel_actionPerformed(e);
			}
		});
		jPanel1.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		flowLayout1.setHgap(5);
		flowLayout1.setVgap(5);
		cmdAdd.setText("Add");
		cmdAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cmdAdd_actionPerformed(e);
			}
		});
		cmdRemove.setText("Remove");
		cmdRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cmdRemove_actionPerformed(e);
			}
		});
		cmdUp.setText("Up");
		cmdUp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cmdUp_actionPerformed(e);
			}
		});
		setModal(true);
		setTitle("Connection Manager");
		addWindowListener(new WindowAdapter()
				{
					public void windowOpened(WindowEvent e)
					{
						this_windowOpened(e);
					}
				});
		getContentPane().add(jLabel1, BorderLayout.NORTH);
		getContentPane().add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(cmdOk, null);
		jPanel1.add(cmdCancel, null);
		jPanel1.add(cmdAdd, null);
		jPanel1.add(cmdRemove, null);
		jPanel1.add(cmdUp, null);
		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.setViewportView(table);
	}
	void cmdAdd_actionPerformed(ActionEvent e)
	{
		model.addRow(-1);
	}
	void cmdCancel_actionPerformed(ActionEvent e)
	{
		dispose();
	}
	void cmdOk_actionPerformed(ActionEvent e)
	{
		try
		{
			model.save();
			dispose();
		}
		catch (Exception ex)
		{
			Message.msg(cmdOk, "Error saving connection information", ex);
		}
	}
	void cmdRemove_actionPerformed(ActionEvent e)
	{
		int n = table.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected, so Remove then does nothing.
		if (n >= 0)
		{
			model.removeRow(n);
		}
	}
	void cmdUp_actionPerformed(ActionEvent e)
	{
		int n = table.getSelectedRow();
		// Row 0 cannot move up and -1 means no selection, so only rows from 1 on move.
		if (n > 0)
		{
			model.moveRowUp(n);
			table.repaint();
			// The selection follows the moved row to n - 1; a row at 3 ends at 2 and stays
			// selected, so Up can be pressed again.
			table.clearSelection();
			table.addRowSelectionInterval(n - 1, n - 1);
		}
	}
	void this_windowOpened(WindowEvent e)
	{
		// Ok gets focus on opening and is also the default button, so Enter confirms.
		cmdOk.requestFocus();
	}
}
