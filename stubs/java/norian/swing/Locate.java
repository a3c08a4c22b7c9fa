/*
 * Small replacement for the outside library norian (norian.swing.Locate): only the members this
 * program calls.
 */
package norian.swing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Finds the window holding a component.
 */
public class Locate
{
	/**
	 * The Window holding cmp (cmp itself when it is one), or null.
	 */
	public static Window locateWindow(Component cmp)
	{
		if (cmp == null || cmp instanceof Window)
		{
			return (Window)cmp;
		}
		return SwingUtilities.getWindowAncestor(cmp);
	}
}
