/*
 * Small replacement for the outside library norian (norian.swing.Position): only the members this
 * program calls.
 */
package norian.swing;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Places windows.
 */
public class Position
{
	public static void centerWindowOnScreen(Component w)
	{
		Rectangle rectScreen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		centerOn(w, rectScreen);
	}

	/**
	 * Centres w over the window holding over; on the screen when there is none on screen.
	 */
	public static void centerWindowOnWindow(Component w, Component over)
	{
		Window win = Locate.locateWindow(over);
		if (win == null || win == w || !win.isShowing())
		{
			centerWindowOnScreen(w);
		}
		else
		{
			centerOn(w, win.getBounds());
		}
	}

	static void centerOn(Component w, Rectangle rect)
	{
		w.setLocation(rect.x + (rect.width - w.getWidth()) / 2, rect.y + (rect.height - w.getHeight()) / 2);
	}
}
