/*
 * Lets worker threads update Swing. Each change is queued with invokeLater. After it has run on
 * the event dispatch thread, the panel is revalidated and repainted so the new layout shows.
 */
package ingen.oasis.dba;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JComponent;

/**
 * For the windows and tiles that build their details on a refresh thread: Swing is changed only
 * on the event dispatch thread, so each change is handed there, and the details panel is laid out
 * and painted again after it.
 */
public class EventThread
{
	/**
	 * Runs the change on the event dispatch thread, then lays out and repaints pnl.
	 */
	public static void change(final JComponent pnl, final Runnable run)
	{
		EventQueue.invokeLater(() ->
		{
			run.run();
			pnl.revalidate();
			pnl.repaint();
		});
	}

	/**
	 * Adds cmp to pnl on the event dispatch thread.
	 */
	public static void add(final JComponent pnl, final Component cmp)
	{
		// The add itself runs inside the queued task, never on the caller's thread.
		change(pnl, () -> pnl.add(cmp));
	}
}
