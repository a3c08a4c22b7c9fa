/*
 * Small replacement for the outside library istad (istad.swing.jtable.PasswordEditor).
 */
package istad.swing.jtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;

/**
 * Password cell editor, masked while editing; its value is a String.
 */
public class PasswordEditor extends DefaultCellEditor
{
	public PasswordEditor()
	{
		super(new JPasswordField());
	}

	public Object getCellEditorValue()
	{
		return new String(((JPasswordField)getComponent()).getPassword());
	}
}
