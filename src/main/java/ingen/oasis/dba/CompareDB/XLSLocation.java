package ingen.oasis.dba.CompareDB;

import norian.sql.parser.definition.PKColumn;
import norian.sql.parser.definition.TableDefinition;

/**
 * The write position within one table's sheet. The constructor writes the header in row 0 and
 * starts data at row 1.
 */
public class XLSLocation {

    XLSFile xlsf;
    int nSheet;
    int nRow=0;

    public XLSLocation(XLSFile xlsf, TableDefinition td) {
        this.xlsf = xlsf;
        nSheet = xlsf.nNextSheet++;
        xlsf.xls.setCreateSheetIndex(nSheet);
        xlsf.xls.setSheetName(nSheet, td.getTableName());
        xlsf.locLast = this;

        int nCol = 0;
        setValue(nCol++, "Matched");
        for(PKColumn pk: td.getPrimaryKeyColumns()) {
            setValue(nCol++, "PK-" + pk.getColumnName());
        }
        // The table must be listed in MergePrepTables, or this loop fails on a null list.
        for(String str: MergePrepTables.getSelectList(td)) {
            setValue(nCol++, "DB1-" + str);
        }
        for(String str: MergePrepTables.getSelectList(td)) {
            setValue(nCol++, "DB2-" + str);
        }
        nextRow();
    }

    public void nextRow() {
        nRow++;
    }

    /**
     * The writer has one current sheet for all tables, so the lock is the shared file, and the
     * sheet is switched only when another sheet wrote last.
     */
    public void setValue(int nCol, String str) {
        synchronized (xlsf) {
            if (xlsf.locLast != this) {
                xlsf.xls.setSheetIndex(nSheet);
                xlsf.locLast = this;
            }
            xlsf.xls.setValue(nRow, nCol, str);
        }
    }

}
