/*
 * Writes an INSERT script for each row that exists only in DB1, one .sql file per table, with each
 * statement followed by a GO line. setup asks for the save location. matchedDB1Only reads the full
 * row back from DB1 by its primary key and appends the statement. completedCompare closes every
 * file that was opened.
 */
package ingen.oasis.dba.CompareDB;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JFileChooser;

import norian.sql.parser.definition.TableDefinition;
import norian.util.Debug;

public class CopyMissingToDB2 extends OutputBase {

    String strEOLN = "\nGO\n";
    File file;
    /**
     * Open writers keyed by table name; a file is created on the first DB1-only row of its table,
     * so tables without such rows get no file.
     */
    HashMap<String, FileWriter> hmFW = new HashMap<String, FileWriter>();

    public boolean setup(Component cmp) {
        JFileChooser fc = new JFileChooser();
        if (fc.showSaveDialog(cmp) == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
        }
        return (file != null);
    }

    public void completedCompare() {
        for (FileWriter fw: hmFW.values()) {
            try { fw.close(); }
            catch(Exception ex) { Debug.getInstance().log(ex); }
        }
    }

    FileWriter getOrOpenFile(String str) throws Exception {
        FileWriter fw = hmFW.get(str);
        if (fw == null) {
            File fileOut;
            // A chosen directory holds the files; a chosen file only supplies its parent
            // directory, and its own name is not used.
            if (file.isDirectory()) {
                fileOut = new File(file, str + ".sql");
            }
            else {
                fileOut = new File(file.getParent(), str + ".sql");
            }
            // FileWriter(File) truncates any existing file of that name.
            fw = new FileWriter(fileOut);
            hmFW.put(str, fw);
        }
        return fw;
    }

    @Override
    public void matchedDB1Only(TableDefinition td, TableRows tr) throws Exception {
        String strQuery = getSelect(td, tr);
        try (
                Statement stmt = tr.getConnection().createStatement();
                ResultSet rset = stmt.executeQuery(strQuery);
                ) {
            while(rset.next()) {
                String strInsert = getInsert(td, rset);
                FileWriter fw = getOrOpenFile(td.getTableName());
                fw.write(strInsert);
                fw.write(strEOLN);
            }
        }
    }

}
