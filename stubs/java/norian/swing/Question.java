/*
 * Small replacement for the outside library norian (norian.swing.Question): only the members this
 * program calls.
 */
package norian.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Question
{
	/**
	 * Modal dialog with one button per option followed by a cancel button. Returns the pressed
	 * button's text, or null when the dialog is closed without a choice.
	 */
	public static String question(Component cmp, String strTitle, String strText, String strCancel, String[] astrOptions)
	{
		String[] astr = new String[astrOptions.length + 1];
		System.arraycopy(astrOptions, 0, astr, 0, astrOptions.length);
		astr[astrOptions.length] = strCancel;
		int n = JOptionPane.showOptionDialog(cmp, strText, strTitle, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, astr, astr[0]);
		return n < 0 ? null : astr[n];
	}
}
