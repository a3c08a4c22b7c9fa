/*
 * Each panel copies the rows of one table from a source connection to a target connection, or only
 * compares the row counts on both sides, and shows its progress in its status label. The
 * constructor reads the Copy settings to choose merge or truncate-and-fill mode, an optional
 * CreateDate cutoff for some attachment tables, and whether the copy starts at once (bStart).
 * run() opens both connections and calls copy() or compareCounts() depending on bStart; start()
 * sets bStart before passing the panel to cpdb.start(). copy() inserts rows one at a time with a
 * prepared statement and commits in batches. It keeps the counters that updateCounts() formats
 * into the label.
 */
package ingen.oasis.dba.copy;

import java.awt.Color;
import java.io.File;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;

import norian.sql.Quote;
import norian.sql.RawConnect;
import norian.sql.parser.definition.ColumnDefinition;
import norian.sql.parser.definition.PKColumn;
import norian.sql.parser.definition.TableDefinition;
import norian.util.Debug;
import norian.util.NString;

/**
 * This runs the table copy
 */
public class CopyTable extends javax.swing.JPanel implements Runnable {
    /**
     * Batched commits
     */
    final static int AUTO_COMMIT_NO_MERGE = 5000;
    /**
     * Commit interval when merging: copy() commits whenever nCount is a multiple of this value, so
     * a merge commits every 50 counted rows, and a plain copy every 5000.
     */
    final static int AUTO_COMMIT_MERGE = 50;
    Copy cpdb;
    TableDefinition td;
    /**
     * Taken from cpdb.isMergeData(); when true, copy() keeps existing target rows and skips source
     * rows whose primary key is already there.
     */
    boolean bMerge = false;
    /**
     * run() calls copy() when this is true and compareCounts() otherwise; the constructor's
     * filters or start() set it.
     */
    boolean bStart = false;
    boolean bLimitAttachments = false;
    /**
     * Holds a value only when bLimitAttachments is true; both the count query and the select then
     * keep rows with CreateDate before it.
     */
    Date dateOlderThan = null;
    /**
     * Stays -1 until copy() counts the source, and updateCounts() shows a percentage only when it
     * is above zero.
     */
    int nRowCount = -1; // the count of rows to copy
    int nCount = 0; // the count for what we've copied
    int nReconnect = 0; // in case server drops connection
    int nErr = 0; // the error count
    /**
     * Merge rows skipped because the key already exists in the target; each is also added to
     * nCount, so progress can still reach nRowCount.
     */
    int nSkip = 0;
	
    /** Creates new form CopyTable */
    public CopyTable(Copy cpdb, TableDefinition td) {
        this.cpdb = cpdb;
        this.td = td;
        initComponents();
		
        this.lblTableName.setText(td.getTableName());
        if (cpdb.isMergeData()) {
            this.lblStatus.setText("Ready - MERGE ONLY");
            bMerge = true;
        }
        else {
            this.lblStatus.setText("Ready");
            bMerge = false;
        }
        this.lblStatus.setForeground(Color.gray);
        // The Start button stays visible only in manual-release mode, where start() is the only
        // way to set bStart.
        if (!cpdb.isManualRelease()) {
            this.cmdStart.setVisible(false);
        }
		
        // Listed attachment tables get a CreateDate cutoff, and only rows created before it
        // are counted and copied, whatever starts the table.
        if (cpdb.hasAttachmentLimits() && isInAttachmentList(td.getTableName())) {
            //::NOTE:: yes, will run before actually asked.
            Calendar cal = Calendar.getInstance();
            // A limit of zero moves the cutoff back to midnight on January 1 of the current year;
            // a limit of 2 gives the moment exactly two years before now.
            if (cpdb.getAttachmentLimits() == 0) {
                /*
                 * A zero limit cuts off at the beginning of the current year
                 */
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
            }
            else {
                cal.add(Calendar.YEAR, -cpdb.getAttachmentLimits());
            }
            dateOlderThan = cal.getTime();
            this.bLimitAttachments = true;
        }
        // The copy starts without a click only if manual release is off and the table passes every
        // filter. Big tables pass only if they are allowed, and the three search tables only if
        // search tables are included. Names containing INGEN_MANIFEST or PAT_ pass only if their
        // flag is set. For example, PAT_X with PAT tables excluded leaves bStart false, so run()
        // only compares counts.
        if (
            (cpdb.isManualRelease() == false)
            && ((cpdb.isNoBigTables() == false) || (isBigTable() == false))
            && (cpdb.isIncludeSearchTables() || ((NString.equals(td.getTableName(), "TRANSACTION_SEARCH") == false) && (NString.equals(td.getTableName(), "SEARCH_TERM") == false) && (NString.equals(td.getTableName(), "SEARCH_WORD_OR_PHRASE") == false)))
            && (cpdb.isIncludeManifestTables() || (NString.contains(td.getTableName(), "INGEN_MANIFEST") == false))
            && (cpdb.isIncludePATTables() || (NString.contains(td.getTableName(), "PAT_") == false))
            ) {
            bStart = true;
        }
    }
    public boolean isBigTable() {
        String str = td.getTableName().toUpperCase();
        // The name is checked before the ATTACHMENT substring test below, which would otherwise
        // count this table as big.
        if (NString.equals("CHSC_TERRITORY_ATTACHMENTS", str) == true) {
            return false;
        }
        return (str.contains("ATTACHMENT") || str.equals("CHSC_IMAGE") || str.equals("CHSC_PAGE") || str.equals("TEXT_SEARCH") || str.equals("PIPELINE_ANALYSIS") || str.equals("PIPELINE_ANALYSIS_KEYCHAIN") || str.equals("PIPELINE_TRANSACTIONS") || str.equals("METRIC_SNAPSHOT") || str.equals("CHSC_MANUFACTURERPARTSLISTDATA") || str.equals("INGEN_MANIFEST_FILES"));
    }
	
    @Override
    public void run() {
        // Both connections are closed when either path ends. Failures, including a failure to
        // connect, turn the label red with the exception text.
        try (Connection connFrom = cpdb.getFromConnection(); 
             Connection connTo = cpdb.getToConnection(); ) {
            if (bStart) {
                copy(connFrom, connTo);
            }
            else {
                compareCounts(connFrom, connTo);
            }
        }
        catch (Exception ex) {
            this.lblStatus.setForeground(Color.red);
            this.lblStatus.setText("Error: " + ex);
            Debug.getInstance().log(ex);
        }
    }

    /**
     * Actually starts the work to be run
     */
    void start() {
        // bStart is set before the hand-off so that run() takes the copy path and not the count
        // comparison.
        this.lblStatus.setText("Submitted ...");
        this.cmdStart.setVisible(false);
        bStart = true;
        cpdb.start(this);
    }
    /**
     * Counts up the items on both sides (until merge runs)
     * @param connFrom The from connection
     * @param connTo The to connection
     * @throws Exception on error
     */
    void compareCounts(java.sql.Connection connFrom, java.sql.Connection connTo) throws Exception {
        String strQuery = "SELECT COUNT(*) FROM " + td.getTableName();
        if (bLimitAttachments) {
            Quote q = Quote.getInstance(connTo);
            // The same filtered query runs on both sides, so with the cutoff the counts compare
            // only rows older than dateOlderThan.
            strQuery += " WHERE CreateDate < " + q.quote(dateOlderThan);
        }
        int nFrom = norian.sql.SQL.getInt(connFrom, strQuery);
        int nTo = norian.sql.SQL.getInt(connTo, strQuery);
        // A count difference turns the label black; matching counts hide the Start button and
        // leave the label's color unchanged.
        if (nTo != nFrom) {
            this.lblStatus.setForeground(Color.black);
        }
        else {
            this.cmdStart.setVisible(false);
        }
        String strPercent = "";
        if (nFrom > 0) {
            // For example, nFrom 200 and nTo 150 gives 75%; with nFrom 0 no percentage is shown,
            // which also avoids dividing by zero.
            int nPercent = (nTo * 100) / nFrom;
            strPercent = " (" + nPercent + "%)";
        }
        this.lblStatus.setText("From=" + nFrom + ", To=" + nTo + strPercent);
    }
	
    /**
     * Actually does work
     * @param connFrom From
     * @param connTo To
     * @throws Exception On error.
     */
    void copy(java.sql.Connection connFrom, java.sql.Connection connTo) throws Exception {
        int nAutoCommitCount = AUTO_COMMIT_NO_MERGE;
        this.lblStatus.setForeground(Color.black);
        this.lblStatus.setText("RUNNING");
		
        // Without merge the target is emptied first, so every source row is inserted again; merge
        // keeps the target rows and uses the smaller commit batch.
        if (bMerge == false) {
            try (java.sql.Statement stmt = connTo.createStatement();) {
                this.lblStatus.setText("Truncating table ...");
                stmt.execute("TRUNCATE TABLE " + td.getTableName());
            }
        }
        else {
            nAutoCommitCount = AUTO_COMMIT_MERGE;
        }
        String strList = null;
        // strList stays null until the first column so that no leading separator appears; columns
        // A and B give "A, B". The same list names the columns in both the SELECT and the INSERT.
        for (ColumnDefinition def : td.getColumns()) {
            if (strList == null) {
                strList = "";
            }
            else {
                strList += ", ";
            }
            String strName = def.getColumnName();
            // On an Oracle target, names are sent in upper case.
            if (RawConnect.getInstance().isType("Oracle", connTo)) {
                strName = strName.toUpperCase();
            }
            // Columns named DEFAULT, SHUTDOWN or KILL are sent as double-quoted identifiers.
            if (strName.equalsIgnoreCase("DEFAULT") == true) {
                strName = "\"" + strName + "\"";
            }
            if (strName.equalsIgnoreCase("SHUTDOWN") == true) {
                strName = "\"" + strName + "\"";
            }
            if (strName.equalsIgnoreCase("KILL") == true) {
                strName = "\"" + strName + "\"";
            }
            strList += strName;
        }

        Quote q = Quote.getInstance(connTo);
        this.lblStatus.setText("Getting row count ...");
        String strSelectCounts = "SELECT COUNT(*) FROM " + td.getTableName();
        if (bLimitAttachments) {
            strSelectCounts += " WHERE CreateDate < " + q.quote(dateOlderThan);
        }
        // The source count uses the same cutoff as the select, so percentages are measured against
        // the rows that will actually be read.
        nRowCount = norian.sql.SQL.getInt(connFrom, strSelectCounts);
        String strSelect = "SELECT " + strList + " FROM " + td.getTableName();
        if (bLimitAttachments) {
            strSelect += " WHERE CreateDate < " + q.quote(dateOlderThan);
        }
        updateCounts("Copying");
        // A failure while reading or preparing rows outside the per-row try below ends the whole
        // copy in the FATAL handler.
        try (java.sql.Statement stmt = connFrom.createStatement(); java.sql.ResultSet rset = stmt.executeQuery(strSelect);) {
            while (rset.next()) {
                if (bMerge) {
                    String strCount = null;
                    // Builds one equality per primary-key column, joined with AND, using the
                    // current row's trimmed and quoted values, for example "WHERE ID = … AND LINE
                    // = …".
                    for (PKColumn key : td.getPrimaryKeyColumns()) {
                        if (strCount == null) {
                            strCount = "SELECT COUNT(*) FROM " + td.getTableName() + " WHERE ";
                        }
                        else {
                            strCount += " AND ";
                        }
                        strCount += key.getColumnName() + " = " + q.quote(NString.trim(rset.getString(key.getColumnName())));
                    }
                    int nToCount = norian.sql.SQL.getInt(connTo, strCount);
                    // The continue skips the batch-commit test below for this row.
                    if (nToCount > 0) {
                        nSkip++;
                        nCount++;
                        updateCounts("Copying");
                        continue;
                    }
                }
                // Temp files and streams opened for this row are gathered here so the finally
                // block can release them whatever the insert's outcome.
                java.util.ArrayList<File> alFiles = new java.util.ArrayList<>();
                java.util.ArrayList<java.io.InputStream> alIS = new java.util.ArrayList<>();
                // One placeholder per column, in strList order, so nColumn addresses the same
                // column in the result set and in the insert.
                String strInsert = "INSERT INTO " + td.getTableName() + "(" + strList + ") VALUES (";
                boolean bFirst = true;
                for (ColumnDefinition def : td.getColumns()) {
                    if (bFirst) {
                        bFirst = false;
                    }
                    else {
                        strInsert += ",";
                    }
                    strInsert += "?";
                }
                strInsert += ")";
                try (java.sql.PreparedStatement stmtInsert = connTo.prepareStatement(strInsert); ) {
                    int nColumn = 1;
                    for (ColumnDefinition def : td.getColumns()) {
                        // Binding follows the declared column type in upper case; nColumn is the
                        // shared 1-based position.
                        switch (def.getType().toUpperCase()) {
                        case "IMAGE":
                            File fileT = null;
                            // The image is first written to a temp file and then bound from a
                            // fresh file stream; a NULL source value leaves fileT null and binds
                            // NULL.
                            try (java.io.InputStream is = rset.getBinaryStream(nColumn)) {
                                if (is != null) {
                                    fileT = norian.io.TempFile.createTempFile("IMAGE.bin");
                                    alFiles.add(fileT);
                                    norian.io.RWFile.write(fileT, is);
                                }
                            }
                            if (fileT == null) {
                                stmtInsert.setBinaryStream(nColumn, null);
                            }
                            else {
                                java.io.InputStream is = new java.io.FileInputStream(fileT);
                                alIS.add(is);
                                stmtInsert.setBinaryStream(nColumn, is);
                            }
                            break;
                        case "DATETIME":
                            // A timestamp keeps the time of day, which a date-only binding would
                            // drop.
                            stmtInsert.setTimestamp(nColumn, rset.getTimestamp(nColumn));
                            break;
                        case "INTEGER":
                            // A NULL stays NULL rather than becoming getInt's 0.
                            stmtInsert.setObject(nColumn, rset.getObject(nColumn), java.sql.Types.INTEGER);
                            break;
                        case "NUMERIC":
                            // A BigDecimal keeps the exact value and scale, and a NULL passes
                            // through as NULL.
                            stmtInsert.setBigDecimal(nColumn, rset.getBigDecimal(nColumn));
                            break;
                        default:
                            // Text is trimmed and then any inner NUL becomes a space: "  ab\0c  "
                            // becomes "ab c". Trim also removes NULs at either end.
                            String strValue = rset.getString(nColumn);
                            if (strValue != null) {
                                strValue = strValue.trim();
                                //ADJUST: replace NUL characters
                                strValue = strValue.replace('\0', ' ');
                            }
                            stmtInsert.setString(nColumn, strValue);
                            break;
                        }
                        ++nColumn;
                    }
                    stmtInsert.execute();
                    // Only successful inserts raise nCount; a failed row raises nErr instead.
                    ++nCount;
                }
                catch (Exception ex) {
                    // keep trying above, but still somehow inhibit the error.
                    System.out.println("ERR: " + ex);
                    System.out.println("     " + strInsert);
                    // Both sides are committed before the failure is logged and counted, and the
                    // loop then goes on with the next row.
                    connTo.commit();
                    connFrom.commit();
                    Debug.getInstance().log(ex);
                    ++nErr;
                    String str = ex.toString();
                    // A dropped session is recognized only by these phrases in the exception text.
                    // Only the target is reopened; the source connection and its open result set
                    // carry on.
                    if ((str.contains("Closed Connection") == true) || (str.contains("your session has been killed") == true)) {
                        updateCounts("Reconnecting ...");
                        // The dropped connection is closed here, the new one when the copy ends.
                        try {
                            connTo.close();
                        }
                        catch (Exception exClose) {
                            Debug.getInstance().log(exClose);
                        }
                        // The parameter is reassigned, so later rows and commits use the new
                        // connection, while run() still holds the original one.
                        connTo = cpdb.getToConnection();
                        ++nReconnect;
                    }
                    updateCounts("Copying");
                }
                finally {
                    // Streams are closed and temp files deleted once execute() has consumed them,
                    // or failed.
                    for (java.io.InputStream is : alIS) {
                        try {
                            is.close();
                        }
                        catch (Exception ex) {
                            Debug.getInstance().log(ex);
                        }
                    }
                    for (File f : alFiles) {
                        f.delete();
                    }
                }
                // With 5000, commits happen after the 5000th, 10000th, … counted row. A failed row
                // leaves nCount unchanged, so the test can fire again at the same count.
                if ((nCount % nAutoCommitCount) == 0) {
                    connTo.commit();
                    updateCounts("Copying");
                }
            }
            // The last commit covers the rows since the last full batch.
            connTo.commit();
            // Any row error shows the finish in orange, and a run with no errors shows it in
            // green.
            if (nErr > 0) {
                this.lblStatus.setForeground(Color.orange);
            }
            else {
                this.lblStatus.setForeground(Color.green);
            }
            updateCounts("Copy complete");
        }
        catch (Exception ex) {
            this.lblStatus.setForeground(Color.red);
            this.lblStatus.setText("FATAL: " + ex);
            // The select text is logged to show which query was running when the copy stopped.
            Debug.getInstance().log("While running query: " + strSelect + " ERR: " + ex);
        }
        finally {
            // A connection made on reconnect is this method's own; run() closes the first one.
            if (nReconnect > 0) {
                try {
                    connTo.close();
                }
                catch (Exception ex) {
                    Debug.getInstance().log(ex);
                }
            }
        }
    }
    /**
     * Updates the status
     * @param str The data to add to the status message
     */
    void updateCounts(String str) {
        String strPercent = "";
        if (nRowCount > 0) {
            // For example, 250 of 1000 gives (25%). With nRowCount at -1 or 0 the percentage is
            // left out.
            int nPercent = (nCount * 100) / nRowCount;
            strPercent = "(" + nPercent + "%)";
        }
        this.lblStatus.setText(str + " " + nCount + " of " + nRowCount + " with " + nErr + " Errors " + strPercent + " and " + nReconnect + " reconnects and " + nSkip + " skips");
    }
    /**
     * Boolean check for file attachments that can be limited in how far back they are copied
     * @param strTableName The table name
     * @return true on found in list
     */
    private boolean isInAttachmentList(String strTableName) {
        // The name is upper-cased before matching, so any letter case matches. Only the
        // constructor uses this check, to turn on the CreateDate cutoff.
        switch(strTableName.toUpperCase()) {
        case "CHSC_PO_ATTACHMENTS":
        case "CHSC_SUBMITTAL_ATTACHMENTS":
        case "CHSC_INVOICE_ATTACHMENTS":
        case "CHSC_PAYMENT_ATTACHMENTS":
        case "CHSC_QUOTE_ATTACHMENTS":
        case "CHSC_CONTACT_ATTACHMENTS":
        case "CHSC_PROJECT_ATTACHMENTS":
        case "CHSC_SHIPMENT_ATTACHMENTS":
        case "PMT_PAYCHECK_ATTACHMENTS":
            return true;
        default:
            return false;
        }
    }
    private JButton cmdStart;
    private JLabel lblStatus;
    private JLabel lblTableName;
    /**
     * Lays out one row from left to right: a 300 by 16 table-name label, the Start button and the
     * status label.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.lblTableName = new JLabel();
        this.cmdStart = new JButton();
        this.lblStatus = new JLabel();

        this.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        this.lblTableName.setText("Table Name");
        this.lblTableName.setPreferredSize(new java.awt.Dimension(300, 16));
        this.add(this.lblTableName);

        this.cmdStart.setText("Start");
        // A click calls start().
        this.cmdStart.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    cmdStartActionPerformed(evt);
                }
            });
        this.add(this.cmdStart);

        this.lblStatus.setText("Status");
        this.add(this.lblStatus);

    }//GEN-END:initComponents

    private void cmdStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdStartActionPerformed
        start();
    }//GEN-LAST:event_cmdStartActionPerformed

}
