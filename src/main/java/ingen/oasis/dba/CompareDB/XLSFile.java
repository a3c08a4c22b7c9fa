/*
 * Owns one XLSX writer and hands out one XLSLocation, and with it one sheet, per table name; save
 * writes the workbook to the chosen file.
 */
package ingen.oasis.dba.CompareDB;

import java.io.File;
import java.util.HashMap;

import norian.sql.parser.definition.TableDefinition;
import norian.xls.XLSXTableWriter;

public class XLSFile {

    File file;
    XLSXTableWriter xls;
    int nNextSheet = 0;
    HashMap<String, XLSLocation> hm = new HashMap<String, XLSLocation>();
    XLSLocation locLast;

    public XLSFile(File file) throws Exception {
        this.file = file;
        xls = new XLSXTableWriter();
    }

    public void save() throws Exception {
        xls.save(file);
    }

    /**
     * Synchronized so that two threads asking for the same new table create only one location and
     * one sheet.
     */
    synchronized XLSLocation getLocationForTable(TableDefinition td) {
        XLSLocation loc = hm.get(td.getTableName());
        if (loc == null) {
            loc = new XLSLocation(this, td);
            hm.put(td.getTableName(), loc);
        }
        return loc;
    }

}
