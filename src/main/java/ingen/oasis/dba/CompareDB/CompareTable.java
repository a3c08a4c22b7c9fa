/*
 * Provides one row of the Status log for a single table, showing its name, a Start button and a
 * status label. Each row owns a CompareTableProcessor that does the actual work and gets the
 * dialog, this row, the table definition and the output. The Start button appears only in manual
 * release mode, and start hides it before handing the work to the processor.
 */
package ingen.oasis.dba.CompareDB;

import java.awt.Color;

import javax.swing.JPanel;

import norian.sql.parser.definition.TableDefinition;

public class CompareTable extends JPanel
{
	CompareTableProcessor proc;

	public CompareTable(Compare cpdb, TableDefinition td, OutputBase ob)
	{
		proc = new CompareTableProcessor(cpdb, this, td, ob);

		initComponents();
		lblTableName.setText(td.getTableName());
		setMessage("Ready");

		lblStatus.setForeground(Color.gray);
		
		// Outside manual release there is nothing to release by hand, so the button is hidden.
		if (cpdb.isManualRelease() == false)
		{
			cmdStart.setVisible(false);
		}
	}

	public void setError(Exception ex)
	{
		// Red marks the failure until a later setMessage replaces the text, which keeps the red
		// colour.
		lblStatus.setForeground(Color.red);
		lblStatus.setText("Error: " + ex);
	}

	void start()
	{
		setMessage("Submitted ...");
		// Hiding the button keeps the same row from being submitted twice by hand.
		cmdStart.setVisible(false);
		proc.start();
	}
	void prep()
	{
		proc.prep();
	}

	public void setMessage(String str)
	{
		lblStatus.setText(str);
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 */
    private void initComponents() {
        lblTableName = new javax.swing.JLabel();
        cmdStart = new javax.swing.JButton();
        lblStatus = new javax.swing.JLabel();

        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        lblTableName.setText("Table Name");
        lblTableName.setPreferredSize(new java.awt.Dimension(300, 16));
        add(lblTableName);

        cmdStart.setText("Start");
        cmdStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdStartActionPerformed(evt);
            }
        });
        add(cmdStart);

        lblStatus.setText("Status");
        add(lblStatus);
    }

    private void cmdStartActionPerformed(java.awt.event.ActionEvent evt) {
		start();
			
    }


    private javax.swing.JButton cmdStart;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JLabel lblTableName;
}
