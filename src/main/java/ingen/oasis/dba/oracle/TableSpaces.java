/*
 * Lists Oracle data files as a collapsible Swing panel of TableSpace rows. The integer mode
 * chooses the data-file view that is queried. Each row is added both to a list used for the size
 * summary and to a vertical panel that a click on the header shows or hides.
 */
package ingen.oasis.dba.oracle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TableSpaces extends JPanel {

    /**
     * The negative sentinels keep the default branch free for any real container id.
     */
    public static final int TABLESPACES_ALL_CONTAINERS = -2;
    public static final int TABLESPACES_CONTAINER = -1;

    ArrayList<TableSpace> alTableSpaces;

    public TableSpaces(java.sql.Connection conn, int nCON_ID) throws SQLException {
        initComponents();
        alTableSpaces = new ArrayList<TableSpace>();
        this.pnlContent.setVisible(false);
        String strQuery;

        switch (nCON_ID) {
            case TABLESPACES_ALL_CONTAINERS:
                strQuery = "SELECT * FROM CDB_DATA_FILES";
                break;

            case TABLESPACES_CONTAINER:
                strQuery = "SELECT * FROM DBA_DATA_FILES";
                break;

            default:
                // The id is an int, so it is appended to the SQL as a number with no quoting.
                strQuery = "SELECT * FROM CDB_DATA_FILES WHERE CON_ID = " + nCON_ID;
                break;
        }

        try (Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(strQuery)) {
            while (rset.next()) {
                TableSpace uc = new TableSpace(rset);
                alTableSpaces.add(uc);
                this.pnlTableSpaces.add(uc);
            }
        }

        lbl.setText("Table Spaces - " + getTableSpaceSummary());
    }

    public String getTableSpaceSummary()
    {
        return "Database size: " + getDBTotalSizeGB() + " GB";
    }

    /**
     * Sums each file's already truncated GB, so two files of 1.9 GB each total 2, not 3; the long
     * values are added into an int.
     */
    public int getDBTotalSizeGB()
    {
        int nCount = 0;
        for (TableSpace uc : alTableSpaces) {
            nCount += uc.getTotalGB();
        }
        return nCount;
    }

    private void initComponents()
    {
        this.lbl = new JLabel();
        this.pnlContent = new JPanel();
        this.pnlTableSpaces = new JPanel();

        setLayout(new BorderLayout());

        this.lbl.setFont(new Font("Lucida Grande", 1, 14)); // NOI18N
        this.lbl.setText("Table Spaces");
        this.lbl.addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent evt) {
                lblMouseClicked(evt);
            }
        });
        add(this.lbl, BorderLayout.PAGE_START);

        this.pnlContent.setLayout(new FlowLayout(FlowLayout.LEFT));

        this.pnlTableSpaces.setLayout(new BoxLayout(this.pnlTableSpaces, BoxLayout.Y_AXIS));
        this.pnlContent.add(this.pnlTableSpaces);
        add(this.pnlContent, BorderLayout.CENTER);
    }

    /**
     * The content starts hidden, so the first click shows the file list.
     */
    private void lblMouseClicked(MouseEvent evt) {
        this.pnlContent.setVisible(!this.pnlContent.isVisible());
    }

    private JLabel lbl;
    private JPanel pnlContent;
    private JPanel pnlTableSpaces;
}
