/*
 * Lets tests work real Swing windows. edt runs code on the event dispatch thread and passes back
 * its result or exception, and later queues code without waiting. waitFor polls a condition every
 * 100 ms until TIMEOUT. window, find, waitLabel and answer build on waitFor, searching the
 * component tree with all, which also reaches menu items. click finds a button and only queues its
 * press, so a modal dialog it opens does not block the test thread. field reads private fields by
 * reflection, and offEventThread records Swing changes made off the event thread.
 */
package ingen.oasis.dba;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test support: drives the real windows on the event thread and waits for what they show.
 */
public class Gui
{
	/**
	 * 60 seconds, in milliseconds, for every wait.
	 */
	public static final long TIMEOUT = 60000;

	/**
	 * Runs on the event thread and returns the result.
	 */
	public static <T> T edt(Callable<T> c) throws Exception
	{
		AtomicReference<T> ref = new AtomicReference<T>();
		AtomicReference<Exception> refEx = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				// The exception is caught inside the task so that the caller gets the original
				// exception, checked ones included.
				ref.set(c.call());
			}
			catch (Exception ex)
			{
				refEx.set(ex);
			}
		});
		if (refEx.get() != null)
		{
			throw refEx.get();
		}
		// Must not be called on the event thread, because invokeAndWait throws there.
		return ref.get();
	}
	/**
	 * Starts r on the event thread without waiting, for actions that open modal dialogs.
	 */
	public static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}
	public static void waitFor(String strWhat, BooleanSupplier b) throws Exception
	{
		long nEnd = System.currentTimeMillis() + TIMEOUT;
		// The condition is checked before the clock, so a condition that is already true returns
		// at once.
		while (!b.getAsBoolean())
		{
			if (System.currentTimeMillis() > nEnd)
			{
				throw new AssertionError("Timed out waiting for " + strWhat + "; windows: " + describe());
			}
			Thread.sleep(100);
		}
	}
	static String title(Window w)
	{
		// Other windows get an empty title, which never contains a non-empty strTitle.
		return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
	}
	/**
	 * The newest showing window whose title contains strTitle.
	 */
	public static Window window(String strTitle) throws Exception
	{
		AtomicReference<Window> ref = new AtomicReference<Window>();
		waitFor("window " + strTitle, () ->
		{
			for (Window w : Window.getWindows())
			{
				// Keeps overwriting, so the last match in getWindows order wins.
				if (w.isShowing() && title(w) != null && title(w).contains(strTitle))
				{
					ref.set(w);
				}
			}
			return ref.get() != null;
		});
		return ref.get();
	}
	public static boolean isShowing(String strTitle)
	{
		// Answers at once, without waiting.
		for (Window w : Window.getWindows())
		{
			if (w.isShowing() && title(w) != null && title(w).contains(strTitle))
			{
				return true;
			}
		}
		return false;
	}
	public static <T extends Component> List<T> all(Container c, Class<T> cls)
	{
		List<T> al = new ArrayList<T>();
		// Depth-first: a component comes before its children.
		for (Component cmp : c.getComponents())
		{
			if (cls.isInstance(cmp))
			{
				al.add(cls.cast(cmp));
			}
			if (cmp instanceof Container)
			{
				al.addAll(all((Container) cmp, cls));
			}
		}
		// A JMenu keeps its items in its popup rather than among its components, so they are added
		// here, one level deep.
		if (c instanceof javax.swing.JMenu)
		{
			for (Component cmp : ((javax.swing.JMenu) c).getMenuComponents())
			{
				if (cls.isInstance(cmp))
				{
					al.add(cls.cast(cmp));
				}
			}
		}
		return al;
	}
	public static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> p) throws Exception
	{
		AtomicReference<T> ref = new AtomicReference<T>();
		waitFor(cls.getSimpleName() + " in " + c.getName(), () ->
		{
			for (T t : all(c, cls))
			{
				// Takes the first match in depth-first order.
				if (p.test(t))
				{
					ref.set(t);
					return true;
				}
			}
			return false;
		});
		return ref.get();
	}
	/**
	 * Presses the button or menu item with that text, without waiting for what it opens.
	 */
	public static void click(Container c, String strText) throws Exception
	{
		// Waits for the button, then presses it with doClick(0), which has no press delay.
		AbstractButton b = find(c, AbstractButton.class, x -> strText.equals(x.getText()));
		// Returns before the press runs, so callers must wait for its effect themselves.
		later(() -> b.doClick(0));
	}
	/**
	 * Every label text under c, joined by new lines.
	 */
	public static String labels(Container c) throws Exception
	{
		return edt(() ->
		{
			StringBuilder sb = new StringBuilder();
			for (JLabel l : all(c, JLabel.class))
			{
				// A null label text is appended as "null".
				sb.append(l.getText()).append('\n');
			}
			return sb.toString();
		});
	}
	public static String text(Container c) throws Exception
	{
		return edt(() ->
		{
			StringBuilder sb = new StringBuilder();
			for (JTextComponent t : all(c, JTextComponent.class))
			{
				sb.append(t.getText()).append('\n');
			}
			return sb.toString();
		});
	}
	public static void waitLabel(Container c, String strPart) throws Exception
	{
		waitFor("label '" + strPart + "'", () ->
		{
			try
			{
				// labels may throw while windows change, which counts as not yet found.
				return labels(c).contains(strPart);
			}
			catch (Exception ex)
			{
				return false;
			}
		});
	}
	/**
	 * Waits for the message or question titled strTitle, returns its text and presses strButton.
	 */
	public static String answer(String strTitle, String strButton) throws Exception
	{
		Window w = window(strTitle);
		String str = labels(w) + text(w);
		click(w, strButton);
		waitFor("closing " + strTitle, () -> !w.isShowing());
		return str;
	}
	public static void has(String str, String... astrPart)
	{
		for (String strPart : astrPart)
		{
			if (!str.contains(strPart))
			{
				throw new AssertionError("'" + strPart + "' in " + str);
			}
		}
	}
	/**
	 * Waits for "Completed normally (rc=0)" in the EXECAndShowOutput dialog, returns what it shows
	 * and closes it.
	 */
	public static String exec(String strTitle) throws Exception
	{
		Window w = window(strTitle);
		// Waits only for a zero exit, so any other ending times out.
		waitLabel(w, "Completed normally (rc=0)");
		String str = labels(w) + text(w);
		click(w, "Close");
		waitFor("closing " + strTitle, () -> !w.isShowing());
		return str;
	}
	/**
	 * Fills the text field in the same panel as the label strLabel.
	 */
	public static void fill(Container c, String strLabel, String strValue) throws Exception
	{
		JLabel l = find(c, JLabel.class, x -> strLabel.equals(x.getText()));
		edt(() ->
		{
			// Sets every text component beside the label, so the label must share its panel with
			// only its own field.
			for (Component cmp : l.getParent().getComponents())
			{
				if (cmp instanceof JTextComponent)
				{
					((JTextComponent) cmp).setText(strValue);
				}
			}
			return null;
		});
	}
	public static void closeAll() throws Exception
	{
		edt(() ->
		{
			for (Window w : Window.getWindows())
			{
				// Disposes every window, hidden and owned ones included.
				w.dispose();
			}
			return null;
		});
	}
	/**
	 * A field of o or one of its superclasses, read by reflection: what a user would fill in, and
	 * the threads and components the tests wait on or check.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String strName) throws Exception
	{
		// Walks up the superclasses, so a field declared higher up is found. The lowest class
		// declaring the name wins.
		for (Class<?> cls = o.getClass(); cls != null; cls = cls.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field f = cls.getDeclaredField(strName);
				f.setAccessible(true);
				return (T) f.get(o);
			}
			catch (NoSuchFieldException ex)
			{
			}
		}
		throw new NoSuchFieldException(strName);
	}
	/**
	 * From now on, records each change of c and the components in it (a child added or removed, a
	 * property such as text or colour set) that is made off the event thread.
	 */
	public static List<String> offEventThread(Container c) throws Exception
	{
		// Synchronized because the listeners append from whatever thread made the change.
		List<String> al = Collections.synchronizedList(new ArrayList<String>());
		return edt(() ->
		{
			List<Component> alAll = all(c, Component.class);
			// c itself is watched as well as everything under it.
			alAll.add(c);
			for (Component cmp : alAll)
			{
				// Listeners go only on the components present now; components added later are not
				// watched.
				cmp.addPropertyChangeListener(e ->
				{
					if (!SwingUtilities.isEventDispatchThread())
					{
						al.add(e.getPropertyName() + " of " + cmp.getClass().getSimpleName());
					}
				});
				if (cmp instanceof Container)
				{
					((Container) cmp).addContainerListener(new ContainerListener()
					{
						public void componentAdded(ContainerEvent e)
						{
							// Adds and removes are recorded the same way.
							componentRemoved(e);
						}
						public void componentRemoved(ContainerEvent e)
						{
							if (!SwingUtilities.isEventDispatchThread())
							{
								al.add("children of " + cmp.getClass().getSimpleName());
							}
						}
					});
				}
			}
			return al;
		});
	}
	static String describe()
	{
		StringBuilder sb = new StringBuilder();
		for (Window w : Window.getWindows())
		{
			if (w.isShowing())
			{
				sb.append('[').append(title(w)).append("] ");
			}
		}
		return sb.toString();
	}
}
