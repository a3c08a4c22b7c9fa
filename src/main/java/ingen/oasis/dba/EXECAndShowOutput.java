package ingen.oasis.dba;

import istad.swing.GUI;
import istad.swing.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import norian.util.NString;

/**
 * Modal dialog that runs an external command, shows its standard output in a text area and reports
 * the exit code.
 */
public class EXECAndShowOutput extends JDialog
{
	Process proc = null;
	private JButton cmdOk;
	private JPanel jPanel1;
	private JScrollPane jScrollPane1;
	private JLabel lblCMD;
	private JLabel lblStatus;
	private JTextArea ta;
	/**
	 * Run command and show the output
	 * 
	 * @param cmp
	 *            any parent component
	 * @param strTitle
	 *            title of window
	 * @param astrCommand
	 *            command and parameters
	 * @return return code from exit
	 */
	public static int activate(Component cmp, String strTitle, String[] astrCommand, String strInput)
	{
		int nRC = -1;
		EXECAndShowOutput dlg;
		// The owner is the nearest enclosing dialog if there is one, otherwise the nearest frame,
		// otherwise none.
		if (GUI.locateJDialog(cmp) != null)
		{
			dlg = new EXECAndShowOutput(GUI.locateJDialog(cmp));
		}
		else if (GUI.locateJFrame(cmp) != null)
		{
			dlg = new EXECAndShowOutput(GUI.locateJFrame(cmp));
		}
		else
		{
			dlg = new EXECAndShowOutput();
		}
		if (dlg != null)
		{
			try
			{
				dlg.setValues(astrCommand, strInput);
				dlg.setSize(600, 500);
				GUI.centerWindowOnWindow(dlg, cmp);
				dlg.setTitle(strTitle);
				// The dialog is modal, so this blocks until it closes; only then is the exit code
				// read. A program still running, closed by the frame or killed by Close but not
				// yet ended, has none and gives -1.
				dlg.setVisible(true);
				nRC = dlg.proc.isAlive() ? -1 : dlg.proc.exitValue();
			}
			catch (Exception ex)
			{
				Message.msg(cmp, "Error running program:", ex);
			}
		}
		// Returns -1 when anything above throws, including when the command array is empty.
		return nRC;
	}
	/**
	 * Runs on its own thread, copying standard output, with standard error merged into it, until
	 * end of stream and then reporting the exit code.
	 */
	public class Listener implements Runnable
	{
		public void run()
		{
			long nStart = System.currentTimeMillis();
			ta.append("Started at: " + new Date(nStart) + "\n");
			try
			{
				// Characters in the platform's encoding, as the program writes them.
				Reader rdr = new InputStreamReader(proc.getInputStream());
				// Reads one character at a time; -1 marks end of stream.
				int ch = rdr.read();
				while (ch >= 0)
				{
					ta.append("" + (char) ch);
					ch = rdr.read();
				}
				// The end of the output can come before the process has ended, so its exit code
				// is read only after waiting for it.
				proc.waitFor();
			}
			catch (IOException | InterruptedException ex)
			{
			}
			// A read failure just ends the copy; the exit code is still reported.
			ta.append("RC=" + proc.exitValue() + "\n");
			cmdOk.setText("Close");
			int nRC = proc.exitValue();
			if (nRC == 0)
			{
				lblStatus.setText("Completed normally (rc=0)");
				lblStatus.setForeground(Color.black);
			}
			else
			{
				lblStatus.setText("ABNORMAL END: RC=" + nRC);
				lblStatus.setForeground(Color.red);
			}
			long nEnd = System.currentTimeMillis();
			ta.append("Ended at: " + new Date(nEnd) + "\n");
			// Elapsed wall time in milliseconds, measured from when this thread started.
			ta.append("Run time: " + (nEnd - nStart) + " ms\n");
		}
	}
	/**
	 * Run or rerun command
	 * 
	 * @param astrCommand
	 * @throws Exception
	 */
	public void setValues(String[] astrCommand, String strInput) throws Exception
	{
		cmdOk.setText("Close");
		// An empty command array throws here, before anything runs.
		lblCMD.setText("CMD: " + astrCommand[0]);
		lblStatus.setText("RUNNING ....");
		lblStatus.setForeground(Color.GREEN);
		// The process is started before the listener, so proc is already set when the thread reads
		// it.
		// Standard error is merged into standard output, so a program writing much of it does not
		// stall on a full pipe.
		proc = new ProcessBuilder(astrCommand).redirectErrorStream(true).start();
		// Output is drained on a separate thread while the input below is written.
		Thread thread = new Thread(new Listener());
		thread.start();

		// When NString.blank reports the input blank, nothing is written and the process input
		// stays open. Otherwise the stream is closed after writing, so the process sees end of
		// input.
		if (!NString.blank(strInput))
		{
			try (OutputStream os = proc.getOutputStream())
			{
				// Bytes use the platform default charset.
				os.write(strInput.getBytes());
			}
		}
	}
	/*
	 * Creates new form EXECAndShowOutput
	 */
	public EXECAndShowOutput(JFrame frm)
	{
		super(frm);
		initComponents();
	}
	public EXECAndShowOutput(JDialog frm)
	{
		super(frm);
		initComponents();
	}
	public EXECAndShowOutput()
	{
		initComponents();
	}
	/**
	 * Kills the process if it is still running, then closes the dialog. Closing from the window
	 * frame only disposes the dialog and does not destroy the process.
	 */
	void terminate()
	{
		proc.destroy();
		dispose();
	}
	/**
	 * This method is called from within the constructor to initialise the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// //GEN-BEGIN:initComponents
	private void initComponents()
	{
		lblCMD = new JLabel();
		jPanel1 = new JPanel();
		cmdOk = new JButton();
		lblStatus = new JLabel();
		jScrollPane1 = new JScrollPane();
		ta = new JTextArea();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Running command...");
		setModal(true);

		lblCMD.setText("CMD: ");
		getContentPane().add(lblCMD, java.awt.BorderLayout.PAGE_START);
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
		// Style 0 is plain.
		lblStatus.setFont(new Font("Tahoma", 0, 14));
		lblStatus.setText("STATUS: ");
		jPanel1.add(lblStatus);
		getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);
		ta.setColumns(20);
		ta.setEditable(false);
		// Style 1 is bold.
		ta.setFont(new Font("Monospaced", 1, 13));
		ta.setRows(5);
		ta.setText("Command output...\n");
		jScrollPane1.setViewportView(ta);
		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);
		pack();
	}// //GEN-END:initComponents
	private void cmdOkActionPerformed(java.awt.event.ActionEvent evt)
	{// //GEN-FIRST:event_cmdOkActionPerformed
		terminate();
	}// //GEN-LAST:event_cmdOkActionPerformed
}
