/*
 * Shows a modal dialog that asks for a database kind, server, port, user and password, then opens
 * a JDBC connection through RawConnect. The static getConnection methods build the dialog over the
 * window that holds the given component, optionally prefill the fields, and show it; because the
 * dialog is modal, setVisible blocks until it closes, and the conn field is read only after that.
 * Ok calls doConnect and closes the dialog only when a connection came back, so conn is left
 * non-null only after a successful Ok. Cancel or closing the window leaves conn null.
 */
package ingen.oasis.dba.mi;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import norian.sql.RawConnect;
import norian.swing.Dialog;
import norian.swing.Locate;
import norian.swing.Message;
import norian.swing.Position;

public class Connect extends JDialog {

	public static Connection getConnection(JComponent cmp)
	{
		Connection connL = null;

		// Without a window to own the dialog no dialog is shown, and the method returns null.
		if (Locate.locateWindow(cmp) != null)
		{
			Connect dlg = new Connect(Locate.locateWindow(cmp));
			dlg.pack();
			Position.centerWindowOnWindow(dlg, cmp);
			// Blocks here until the dialog is disposed, because the constructor made it modal.
			dlg.setVisible(true);

			// This is null after Cancel or closing the window, since only a successful doConnect
			// is followed by dispose with conn set.
			connL = dlg.conn;
		}

		return connL;
	}


	public static Connection getConnection(
		JComponent cmp, 
		String strKind, 
		String strServer, 
		String strPort, 
		String strUser, 
		String strPassword)
	{
		Connection connL = null;

		if (Locate.locateWindow(cmp) != null)
		{
			Connect dlg = new Connect(Locate.locateWindow(cmp));
			// Packed before the fields are filled; each field has a fixed 15 columns, so the
			// prefilled text does not change the dialog's size.
			dlg.pack();
			// On this non-editable combo box a string that is not one of the four listed kinds
			// leaves the selection unchanged, so the default first entry stays selected.
			dlg.cmbToKind.setSelectedItem(strKind);
			dlg.tfToServer.setText(strServer);
			dlg.tfToPort.setText(strPort);
			dlg.tfToUser.setText(strUser);
			dlg.tfToPassword.setText(strPassword);

			Position.centerWindowOnWindow(dlg, cmp);
			dlg.setVisible(true);

			connL = dlg.conn;
		}

		return connL;
	}


    /**
     * Package-private so the static getConnection methods can read the result after the modal
     * dialog closes.
     */
    Connection conn;

    public Connect(Window parent)
    {
        super(parent);
		// Modality is what makes setVisible in getConnection wait for the user's choice.
		super.setModal(true);
        initComponents();
		// Must follow initComponents, which creates the two buttons passed here.
		Dialog.setDefaultAndESCButtons(this, cmdOk, cmdCancel);
    }
    
    public boolean doConnect()
    {
        boolean bConnected = false;

        try
        { 
            // The selected combo text is passed unchanged as the kind, e.g. "Oracle Thin", so it
            // must be a name RawConnect accepts.
            conn = RawConnect.getInstance().tryConnect(
				(String)cmbToKind.getSelectedItem(), 
				tfToServer.getText(),
				tfToPort.getText(), 
				tfToUser.getText(), 
				tfToPassword.getText(), 
				null);

			// A null return counts as failure, so the dialog stays open for another try.
			bConnected = conn != null;
        }
        catch (Exception ex)
        {
            // On failure the error is shown and false is returned, and conn keeps the value it had
            // before this attempt.
            Message.msg(this, "Error connecting to database", ex);
        }

        return bConnected;
    }

    /**
     * Builds a button row at the bottom and, in the centre, an etched panel with a "To" heading
     * over a vertical stack of right-aligned label and field rows.
     */
    private void initComponents()
	{
		jPanel1 = new JPanel();
		cmdOk = new JButton();
		cmdCancel = new JButton();
		jPanel10 = new JPanel();
		jLabel2 = new JLabel();
		jPanel11 = new JPanel();
		jPanel12 = new JPanel();
		Kind5 = new JLabel();
		cmbToKind = new JComboBox<String>();
		jPanel13 = new JPanel();
		Kind6 = new JLabel();
		tfToServer = new JTextField();
		jPanel14 = new JPanel();
		Kind7 = new JLabel();
		tfToPort = new JTextField();
		jPanel15 = new JPanel();
		Kind8 = new JLabel();
		tfToUser = new JTextField();
		jPanel16 = new JPanel();
		Kind9 = new JLabel();
		tfToPassword = new JTextField();

		// Closing with the window frame disposes the dialog just like Cancel, which releases the
		// blocked setVisible call.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Connect to Instance");
		jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

		cmdOk.setText("Ok");
		cmdOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cmdOkActionPerformed(evt);
			}
		});

		jPanel1.add(cmdOk);

		cmdCancel.setText("Cancel");
		cmdCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cmdCancelActionPerformed(evt);
			}
		});

		jPanel1.add(cmdCancel);

		getContentPane().add(jPanel1, BorderLayout.PAGE_END);
		jPanel10.setBorder(BorderFactory.createEtchedBorder());
		jPanel10.setLayout(new BorderLayout());

		jLabel2.setFont(new Font("Lucida Grande", 1, 18));
		jLabel2.setText("To");
		jPanel10.add(jLabel2, BorderLayout.NORTH);

		jPanel11.setLayout(new BoxLayout(jPanel11, BoxLayout.Y_AXIS));
		jPanel12.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind5.setText("Kind");
		jPanel12.add(Kind5);

		// These strings go straight to RawConnect as the kind, and a prefilled kind in
		// getConnection must match one of them exactly to be selected.
		cmbToKind.setModel(new DefaultComboBoxModel<String>(new String[]
		{
			"Sybase", 
			"Oracle Thin", 
			"SQL Server", 
			"PostgreSQL"
		}));

		jPanel12.add(cmbToKind);

		jPanel11.add(jPanel12);
		jPanel13.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind6.setText("Server");
		jPanel13.add(Kind6);

		tfToServer.setColumns(15);
		jPanel13.add(tfToServer);

		jPanel11.add(jPanel13);
		jPanel14.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind7.setText("Port");
		jPanel14.add(Kind7);

		tfToPort.setColumns(15);
		jPanel14.add(tfToPort);

		jPanel11.add(jPanel14);
		jPanel15.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind8.setText("User");
		jPanel15.add(Kind8);

		tfToUser.setColumns(15);
		jPanel15.add(tfToUser);

		jPanel11.add(jPanel15);
		jPanel16.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		Kind9.setText("Password");
		jPanel16.add(Kind9);

		tfToPassword.setColumns(15);
		jPanel16.add(tfToPassword);

		jPanel11.add(jPanel16);
		jPanel10.add(jPanel11, BorderLayout.CENTER);
		getContentPane().add(jPanel10, BorderLayout.CENTER);
		pack();
	}

	private void cmdCancelActionPerformed(ActionEvent evt)
	{
		dispose();
	}

	private void cmdOkActionPerformed(ActionEvent evt)
	{
		// The dialog is disposed only on success, so after an error the user can correct the
		// fields and press Ok again.
		if (doConnect())
		{
			dispose();
		}
	}


	private JComboBox<String> cmbToKind;
	private JButton cmdCancel;
	private JButton cmdOk;
	private JPanel jPanel1;
	private JPanel jPanel10;
	private JPanel jPanel11;
	private JPanel jPanel12;
	private JPanel jPanel13;
	private JPanel jPanel14;
	private JPanel jPanel15;
	private JPanel jPanel16;
		private JLabel jLabel2;
		private JLabel Kind5;
		private JLabel Kind6;
		private JLabel Kind7;
		private JLabel Kind8;
		private JLabel Kind9;
		private JTextField tfToPassword;
		private JTextField tfToPort;
		private JTextField tfToServer;
		private JTextField tfToUser;
}
