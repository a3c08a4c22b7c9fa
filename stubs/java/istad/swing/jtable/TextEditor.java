/*
 * Small replacement for the outside library istad (istad.swing.jtable.TextEditor).
 */
package istad.swing.jtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Text cell editor; its value is a String.
 */
public class TextEditor extends DefaultCellEditor
{
	public TextEditor()
	{
		super(new JTextField());
	}
}
