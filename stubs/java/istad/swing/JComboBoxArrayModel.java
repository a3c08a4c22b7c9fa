/*
 * Small replacement for the outside library istad (istad.swing.JComboBoxArrayModel).
 */
package istad.swing;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model over an array.
 */
public class JComboBoxArrayModel extends DefaultComboBoxModel<Object>
{
	public JComboBoxArrayModel(Object[] ao)
	{
		super(ao);
	}
}
