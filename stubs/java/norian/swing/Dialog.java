/*
 * Small replacement for the outside library norian (norian.swing.Dialog): only the members this
 * program calls.
 */
package norian.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class Dialog
{
	/**
	 * Enter presses ok, Escape presses cancel.
	 */
	public static void setDefaultAndESCButtons(JDialog dlg, JButton cmdOk, final JButton cmdCancel)
	{
		dlg.getRootPane().setDefaultButton(cmdOk);
		dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC");
		dlg.getRootPane().getActionMap().put("ESC", new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cmdCancel.doClick();
			}
		});
	}
}
