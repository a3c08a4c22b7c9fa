/*
 * Small replacement for the outside library istad (istad.swing.TablePreferences): only the
 * members this program calls.
 */
package istad.swing;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TablePreferences
{
	/**
	 * Makes each column wide enough for its header and its cells.
	 */
	public static void rightSizeAll(JTable table)
	{
		for (int nCol = 0; nCol < table.getColumnCount(); nCol++)
		{
			TableColumn col = table.getColumnModel().getColumn(nCol);
			int nWidth = table.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, nCol).getPreferredSize().width;
			for (int nRow = 0; nRow < table.getRowCount(); nRow++)
			{
				nWidth = Math.max(nWidth, table.prepareRenderer(table.getCellRenderer(nRow, nCol), nRow, nCol).getPreferredSize().width);
			}
			col.setPreferredWidth(nWidth + table.getIntercellSpacing().width + 8);
		}
	}
}
