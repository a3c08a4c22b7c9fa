/*
 * Small replacement for the outside library norian (norian.swing.JScrollPaneUtil): only the
 * members this program calls.
 */
package norian.swing;

import javax.swing.JScrollPane;

public class JScrollPaneUtil
{
	/**
	 * A usable scroll step (16 px) on both bars instead of Swing's single pixel.
	 */
	public static void setup(JScrollPane sp)
	{
		sp.getVerticalScrollBar().setUnitIncrement(16);
		sp.getHorizontalScrollBar().setUnitIncrement(16);
	}
}
