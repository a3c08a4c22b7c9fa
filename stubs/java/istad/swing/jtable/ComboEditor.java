/*
 * Small replacement for the outside library istad (istad.swing.jtable.ComboEditor).
 */
package istad.swing.jtable;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Combo box cell editor. The items come from the listener's getModel for the cell; the value
 * stored is what the listener's selected gives for the chosen item.
 */
public class ComboEditor extends DefaultCellEditor
{
	ComboEditorListener listener;
	int nCol;
	int nRow;
	Object value;

	public ComboEditor(ComboEditorListener listener)
	{
		super(new JComboBox());
		this.listener = listener;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean bSelected, int nRow, int nCol)
	{
		this.nCol = table.convertColumnIndexToModel(nCol);
		this.nRow = table.convertRowIndexToModel(nRow);
		this.value = value;
		ComboBoxModel model = listener.getModel(this.nCol, this.nRow, value == null ? "" : value.toString());
		// the model may be shared by all rows: show this cell's value, even one not in the list
		model.setSelectedItem(value);
		((JComboBox)getComponent()).setModel(model);
		return super.getTableCellEditorComponent(table, value, bSelected, nRow, nCol);
	}

	public Object getCellEditorValue()
	{
		Object item = super.getCellEditorValue();
		return item == null ? value : listener.selected(nCol, nRow, item);
	}
}
