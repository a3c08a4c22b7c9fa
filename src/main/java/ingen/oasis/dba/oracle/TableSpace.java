/*
 * Turns one row of the data-file query into a one-line Swing label that shows the whole gigabytes
 * and the percentage used. It keeps the raw byte counts, so the getters can report used, free and
 * total sizes to TableSpaces.
 */
package ingen.oasis.dba.oracle;

import java.awt.FlowLayout;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TableSpace extends JPanel {

    /**
     * 1024 * 1024 * 1024 = 1073741824 bytes; the product fits in an int before it is widened to
     * long.
     */
    static final long GB_DIV = 1024 * 1024 * 1024;

    String  strName;
    String  strFileName;
    long    nSize;
    String  strStatus;
    String  strAutoExtend;
    long    nMaxBytes;
    long    nIncrementBy;
    long    nUserBytes;
    String  strOnlineStatus;

    public TableSpace(ResultSet rset) throws SQLException {
        initComponents();

        this.strName = rset.getString("TABLESPACE_NAME");
        this.strFileName = rset.getString("FILE_NAME");
        this.nSize = rset.getLong("BYTES");
        this.strStatus = rset.getString("STATUS");
        this.strAutoExtend = rset.getString("AUTOEXTENSIBLE");
        this.nMaxBytes = rset.getLong("MAXBYTES");
        this.nIncrementBy = rset.getLong("INCREMENT_BY");
        this.nUserBytes = rset.getLong("USER_BYTES");
        this.strOnlineStatus = rset.getString("ONLINE_STATUS");

        // Integer division truncates, so a 1.9 GB file shows as 1 GB.
        long nSizeGB = this.nSize / GB_DIV;

        // Multiplies before dividing to keep precision in integer math, e.g. USER_BYTES 750 of
        // BYTES 1000 gives 75.
        long nPercent = nUserBytes * 100 / this.nSize;

        String strAuto;
        if (strAutoExtend.equals("YES")) {
            // INCREMENT_BY is multiplied by 8 * 1024, e.g. 1280 becomes 10485760.
            strAuto = "until extent of " + (this.nIncrementBy * 8 * 1024L);
        } else {
            strAuto = "no auto extend";
        }

        this.lbl.setText(strName + "   " + nSizeGB + " GB and " + nPercent + "% " + strAuto);
    }

    public String getName() {
        return this.strName;
    }

    public long getUsed() {
        return this.nUserBytes;
    }

    public long getFree() {
        return this.nSize -this.nUserBytes;
    }

    public long getTotalGB() {
        return this.nSize / GB_DIV;
    }

    /**
     * Uses the same computation as the label, so 750 of 1000 bytes returns "75%".
     */
    public String getPercent() {
        long nPercent = nUserBytes * 100 / this.nSize;
        return Long.toString(nPercent)+"%";
    }

    private void initComponents()
    {
        this.lbl = new JLabel();

        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        this.lbl.setText("jLabel1");
        add(this.lbl);
    }

    private JLabel lbl;
}
