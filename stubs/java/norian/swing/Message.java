/*
 * Small replacement for the outside library norian (norian.swing.Message): only the members this
 * program calls.
 */
package norian.swing;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import norian.util.Debug;

/**
 * Modal message dialogs over the component's window (null: centred on screen). Safe to call
 * from any thread: the dialog always runs on the event thread.
 */
public class Message
{
	public static void msg(Component cmp, String strTitle, String strText)
	{
		show(cmp, strTitle, strText, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Error dialog showing the exception and its causes; the exception is logged too.
	 */
	public static void msg(Component cmp, String strTitle, Throwable ex)
	{
		Debug.getInstance().log(ex);
		StringBuilder sb = new StringBuilder();
		for (Throwable t = ex; t != null; t = t.getCause())
		{
			sb.append(sb.length() > 0 ? "\nCaused by: " : "").append(t);
		}
		JTextArea ta = new JTextArea(sb.toString(), 6, 50);
		ta.setEditable(false);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		show(cmp, strTitle, new JScrollPane(ta), JOptionPane.ERROR_MESSAGE);
	}

	static void show(final Component cmp, final String strTitle, final Object msg, final int nType)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog(cmp, msg, strTitle, nType);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch (Exception ex)
			{
				Debug.getInstance().log(ex);
			}
		}
	}
}
