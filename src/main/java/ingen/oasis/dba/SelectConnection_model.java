/*
 * Backs an editable seven-column table of saved database connections. The constructor loads the
 * connections from the shared control file, and save() writes them back under indexed keys plus a
 * Count entry. Each Row holds one connection; getValueAt and setValueAt map the column constants
 * onto its fields. Setting the default column unchecks every row first, so the UI leaves at most
 * one default for getSelected to find. Add, remove, move and clear notify listeners with a
 * whole-table event, but other cell edits do not fire. The same object acts as the combo editor
 * listener for the Kind column, supplying a list from RawConnect that is built once.
 */
package ingen.oasis.dba;

import istad.sql.RawConnect;
import istad.swing.JComboBoxArrayModel;
import istad.swing.jtable.CheckEditor;
import istad.swing.jtable.ComboEditor;
import istad.swing.jtable.ComboEditorListener;
import istad.swing.jtable.PasswordEditor;
import istad.swing.jtable.TextEditor;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JMenuItem;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import norian.io.ControlFile;

public class SelectConnection_model implements TableModel, ComboEditorListener {
	
	/**
	 * These indexes are the switch cases in getColumnName, getColumnClass, getValueAt and
	 * setValueAt, and COLS must match their count.
	 */
	public static final int COL_Default	= 0;//boolean
	public static final int COL_Name	= 1;//String
	public static final int COL_Kind	= 2;//String Combo
	public static final int COL_Server	= 3;//String
	public static final int COL_Port	= 4;//String
	public static final int COL_User	= 5;//String
	public static final int COL_Password= 6;//String
	
	public static final int COLS		= 7;
	
	SelectConnection selectConnection;
	ArrayList rows = new ArrayList();
	
	
	/**
	 * Holds one connection, with every field starting non-null, so save() can call
	 * bDefault.booleanValue() on a freshly added row.
	 */
	public class Row {
		Boolean bDefault	= Boolean.FALSE;
		String strName		= "";
		String strKind		= "";
		String strServer	= "";
		String strPort		= "";
		String strUser		= "";
		String strPassword	= "";
	}
	
	public void removeRow(int nRow) {
		rows.remove(nRow);
		fireListeners();
	}
	
	public void moveRowUp(int nRow) {
		// remove returns the row, which is reinserted one slot higher; e.g. moving row 2 of
		// [a,b,c] gives [a,c,b]. For row 0 nothing moves, but listeners still fire.
		if (nRow>0) rows.add(nRow-1,rows.remove(nRow));
		fireListeners();
	}

	public void addRow(int nRow) {
		// A negative index appends a blank row; otherwise the row is inserted at nRow and the rows
		// below shift down, e.g. addRow(0) puts it on top.
		if (nRow<0)	rows.add(new Row());
		else		rows.add(nRow, new Row());
		
		fireListeners();
	}

	public SelectConnection_model(SelectConnection selectConnection) throws Exception {
		super();
		
		this.selectConnection = selectConnection;
		
		ControlFile controlFile = Preferences.getInstance().getControlFile();

		// Only indexes 0 to Count-1 are read, so a missing Count yields an empty table and keys
		// beyond it are ignored.
		int nCount	= controlFile.get("istad.sql.SelectConnection.Count", 0);
		int nIndex	= 0;

		while (nIndex<nCount) {
			Row row = new Row();

			row.bDefault = controlFile.get("istad.sql.SelectConnection.Default." + nIndex, false);
			row.strName = controlFile.get("istad.sql.SelectConnection.Name." + nIndex, "");
			row.strKind = controlFile.get("istad.sql.SelectConnection.Kind." + nIndex, "");
			row.strServer = controlFile.get("istad.sql.SelectConnection.Server." + nIndex, "");
			row.strPort = controlFile.get("istad.sql.SelectConnection.Port." + nIndex, "");
			row.strUser = controlFile.get("istad.sql.SelectConnection.User." + nIndex, "");
			row.strPassword = controlFile.get("istad.sql.SelectConnection.Pass." + nIndex, "");

			rows.add(row);
			nIndex++;
		}
	}

	public void save() throws Exception {
		ControlFile controlFile = Preferences.getInstance().getControlFile();

		// Count is the current size, so after rows are removed, higher-indexed keys from earlier
		// saves stay in the file but are skipped on the next load.
		controlFile.set("istad.sql.SelectConnection.Count",rows.size());
		
		int nIndex	= 0;

		while (nIndex<rows.size()) {
			Row row = (Row)rows.get(nIndex);

			controlFile.set("istad.sql.SelectConnection.Default." + nIndex, row.bDefault.booleanValue());
			controlFile.set("istad.sql.SelectConnection.Name." + nIndex, row.strName);
			controlFile.set("istad.sql.SelectConnection.Kind." + nIndex,row.strKind);
			controlFile.set("istad.sql.SelectConnection.Server." + nIndex,row.strServer);
			controlFile.set("istad.sql.SelectConnection.Port." + nIndex,row.strPort);
			controlFile.set("istad.sql.SelectConnection.User." + nIndex,row.strUser);
			controlFile.set("istad.sql.SelectConnection.Pass." + nIndex,row.strPassword);

			nIndex++;
		}
		// Every key is set before the file is written once at the end.
		controlFile.save();
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return rows.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return COLS;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int nCol) {
		switch(nCol) {
			case COL_Default:	return "DFLT";
			case COL_Name:		return "Name";
			case COL_Kind:		return "Kind";
			case COL_Server:	return "Server";
			case COL_Port:		return "Port";
			case COL_User:		return "User";
			case COL_Password:	return "Paswd";
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int nCol) {
		switch(nCol) {
		// Returns the editor class for each column rather than the type of the value it holds.
		case COL_Default:	return CheckEditor.class;
		case COL_Name:		return TextEditor.class;
		case COL_Kind:		return ComboEditor.class;
		case COL_Server:	return TextEditor.class;
		case COL_Port:		return TextEditor.class;
		case COL_User:		return TextEditor.class;
		case COL_Password:	return PasswordEditor.class;
		}
		return null;
	}
	public Row getRow(int nRow) {
		return (Row) rows.get(nRow);
	}
	
/* (non-Javadoc)
 * @see javax.swing.table.TableModel#isCellEditable(int, int)
 */
	public boolean isCellEditable(int nRow, int nCol) {
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int nRow, int nCol) {
		switch(nCol) {
		case COL_Default:	return getRow(nRow).bDefault;
		case COL_Name:		return getRow(nRow).strName;
		case COL_Kind:		return getRow(nRow).strKind;
		case COL_Server:	return getRow(nRow).strServer;
		case COL_Port:		return getRow(nRow).strPort;
		case COL_User:		return getRow(nRow).strUser;
		case COL_Password:	return getRow(nRow).strPassword;
		}
		return null;
	}
	
	/**
	 * Clears every default flag and then fires a single change, so the table redraws the checkbox
	 * that was unchecked.
	 */
	void clearChecks() {
		int nRow = 0;

		while(nRow<getRowCount()) {
			getRow(nRow).bDefault = Boolean.FALSE;
			nRow++;
		}

		this.fireListeners();
	}
	
	/**
	 * Returns the first checked row, or null when none is checked; loaded data may have several
	 * checked rows, and the earliest wins.
	 */
	public Row getSelected() {
		int nRow=0;

		while(nRow<getRowCount()) {
			if(getRow(nRow).bDefault.booleanValue())
				return getRow(nRow);
			nRow++;
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object object, int nRow, int nCol) {
		switch(nCol) {
		case COL_Default:
			// only one row may be the default
			clearChecks(); 
			// Runs after clearChecks, so unchecking a row leaves no default at all.
			getRow(nRow).bDefault	= (Boolean) object;
			break;
		// Plain field edits fire no event here.
		case COL_Name:		getRow(nRow).strName		= (String)	object; break;
		case COL_Kind:		getRow(nRow).strKind		= (String)	object; break;
		case COL_Server:	getRow(nRow).strServer		= (String)	object; break;
		case COL_Port:		getRow(nRow).strPort		= (String)	object; break;
		case COL_User:		getRow(nRow).strUser		= (String)	object; break;
		case COL_Password:	getRow(nRow).strPassword	= (String)	object; break;
		}
	}


	ArrayList vListeners = new ArrayList();
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void addTableModelListener(TableModelListener l) {
		vListeners.add(l);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void removeTableModelListener(TableModelListener l) {
		vListeners.remove(l);
	}

	protected void fireListeners() {
		// An event built from the source alone tells listeners that the whole table may have
		// changed.
		if (vListeners.size()>0) {
			TableModelEvent event = new TableModelEvent(this);

			int nIndex = 0;
			while (nIndex<vListeners.size()) {
				TableModelListener listener = (TableModelListener) vListeners.get(nIndex);
				listener.tableChanged(event);
				nIndex++;
			}
		}
	}

	/**
	 * @see istad.swing.jtable.ComboEditorListener#getPopupDelay(int)
	 */
	public int getPopupDelay(int nCol) {
		return 0;
	}

	ComboBoxModel comboModel = null;
	
	/**
	 * @see istad.swing.jtable.ComboEditorListener#getModel(int, int, java.lang.String)
	 */
	public ComboBoxModel getModel(int nCol, int nRow, String partialName) {
		// Built on first request and then reused for every row, so kinds that become available
		// later are not picked up.
		if (comboModel==null)
			comboModel = new JComboBoxArrayModel(RawConnect.getAvailable(false));

		return comboModel;
	}
	/**
	 * @see istad.swing.jtable.ComboEditorListener#selected(int, int, java.lang.Object)
	 */
	public String selected(int col, int row, Object value) {
		// Only the item's string form is stored as the Kind value.
		return value.toString();
	}
	/**
	 * @see istad.swing.jtable.ComboEditorListener#createMenuItem(int, int, java.lang.Object, java.lang.String)
	 */
	public JMenuItem createMenuItem(int col, int row, Object value, String itemName) {
		return new JMenuItem(value.toString());
	}
}
