/*
 * Small replacement for the outside library istad (istad.swing.jtable.CheckEditor).
 */
package istad.swing.jtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Check box cell editor; its value is a Boolean.
 */
public class CheckEditor extends DefaultCellEditor
{
	public CheckEditor()
	{
		super(new JCheckBox());
		((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
	}
}
