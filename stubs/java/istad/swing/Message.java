/*
 * Small replacement for the outside library istad (istad.swing.Message): only the members this
 * program calls.
 */
package istad.swing;

import java.awt.Component;

public class Message
{
	/**
	 * Error dialog showing the exception (norian.swing.Message does the work).
	 */
	public static void msg(Component cmp, String strTitle, Throwable ex)
	{
		norian.swing.Message.msg(cmp, strTitle, ex);
	}
}
