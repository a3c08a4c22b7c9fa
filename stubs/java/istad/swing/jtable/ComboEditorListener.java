/*
 * Small replacement for the outside library istad (istad.swing.jtable.ComboEditorListener).
 */
package istad.swing.jtable;

import javax.swing.ComboBoxModel;
import javax.swing.JMenuItem;

/**
 * What a ComboEditor asks its table model: the items for a cell and the value to store for the
 * chosen item. Columns and rows are the model's.
 */
public interface ComboEditorListener
{
	int getPopupDelay(int nCol);

	ComboBoxModel getModel(int nCol, int nRow, String strPartialName);

	String selected(int nCol, int nRow, Object value);

	JMenuItem createMenuItem(int nCol, int nRow, Object value, String strItemName);
}
