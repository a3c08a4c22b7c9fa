/*
 * Describes one database file, or the transaction log, as a one-label panel showing its size in
 * GB. Sizes come from DB_EXTENDED_PROPERTY queries keyed by dbspace name, and the local File for
 * that path feeds the disk-space and log-size checks. The check and colour methods rank each
 * measure as white, yellow or red and record a matching message in a set. getMessage later joins
 * that set, so messages appear only for checks already run.
 */
package ingen.oasis.dba.sybase;

import istad.print.Styles;

import java.awt.FlowLayout;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

import norian.sql.SQL;

public class TableSpace extends JPanel
{
	public static final long ONE_GB = 1024L * 1024L * 1024L ;

	int nFileID;
	String strFileName;
	String strDBSpaceName;
	int nStoreType;
	int nDBSpaceID;
	long nPageSize;

	long nFreePages;
	long nFileSize;
	boolean bLogFile;

	/**
	 * A set, so that calling a colour or check method many times records each message only once.
	 */
	HashSet<String> hsMessage = new HashSet<String>();
	File file;
	private JLabel lbl;


	public TableSpace(java.sql.Connection conn, ResultSet rset) throws SQLException
	{
		initComponents();

		int nCol = 1;

		bLogFile = false;

		// Columns are read by position and must follow the order file_id, file_name, dbspace_name,
		// store_type, dbspace_id of the caller's query.
		nFileID = rset.getInt(nCol++);
		strFileName = rset.getString(nCol++);
		strDBSpaceName = rset.getString(nCol++);
		nStoreType = rset.getInt(nCol++);
		nDBSpaceID = rset.getInt(nCol++);

		nPageSize = getExtendedPropertyInt(conn, "PageSize");
		nFileSize = getExtendedPropertyInt(conn, "FileSize"); // "This is a current size of the file (in database pages)."
		nFreePages = getExtendedPropertyInt(conn, "FreePages");

		file = new File(strFileName);

		lbl.setText(strDBSpaceName + " " + getFileSizeGB() + "GB");
	}

	public TableSpace(java.sql.Connection conn, String strName) throws SQLException
	{
		initComponents();

		// No sysfile row is read here, so the ids are set to -1, and bLogFile turns on the log
		// size check.
		nFileID = -1;
		bLogFile = true;

		strDBSpaceName = strName;
		strFileName = getExtendedPropertyString(conn, "File");
		nStoreType = -1;
		nDBSpaceID = -1;

		nPageSize = getExtendedPropertyInt(conn, "PageSize");
		nFileSize = getExtendedPropertyInt(conn, "FileSize"); // "This is a current size of the file (in database pages)."
		nFreePages = getExtendedPropertyInt(conn, "FreePages");

		file = new File(strFileName);

		lbl.setText(strName + " " + getFileSizeGB() + "GB");
	}

	final String getExtendedPropertyString(java.sql.Connection conn, String property) throws SQLException
	{
		// Single quotes in the name are doubled so that it stays one SQL string literal.
		return SQL.getString(conn, "SELECT DB_EXTENDED_PROPERTY('" + property + "','" + (strDBSpaceName == null ? null : strDBSpaceName.replace("'", "''")) + "')");
	}

	final int getExtendedPropertyInt(java.sql.Connection conn, String property) throws SQLException
	{
		return SQL.getInt(conn,    "SELECT DB_EXTENDED_PROPERTY('" + property + "','" + (strDBSpaceName == null ? null : strDBSpaceName.replace("'", "''")) + "')");
	}


	public String getFileName()
	{
		return strFileName;
	}

	public String getDBSpaceName()
	{
		return strDBSpaceName;
	}

	public long getFileSize()
	{
		// Pages times page size gives bytes, computed as a long; for example, 262,144 pages of
		// 4096 bytes is 1,073,741,824 bytes, which getFileSizeGB divides down to 1.0 before
		// formatting.
		return nFileSize * nPageSize;
	}

	public String getFileSizeGB()
	{
		return Styles.getInstance().NFormat((double)nFileSize * nPageSize / 1024.0 / 1024.0 / 1024.0);
	}

	public String getFreeSizeGB()
	{
		return Styles.getInstance().NFormat((double)nFreePages * nPageSize / 1024.0 / 1024.0 / 1024.0);
	}

	public boolean fileExists()
	{
		return file.exists();
	}

	public String getFreeDiskSpaceGB()
	{
		String result = "Unkonwn";

		if(file != null)
		{
			result = Styles.getInstance().NFormat((double)file.getUsableSpace() / 1024.0 / 1024.0 / 1024.0) + " GB";
		}

		return result;
	}

	public long getFreePages()
	{
		return nFreePages;
	}

	public long getPageSize()
	{
		return nPageSize;
	}

	/**
	 * Ratio of pages still available relative to the maximum page count (2^28).
	 */
	double getRatioFree()
	{
		// Measures against a fixed 2^28 pages, not against the file size. For example, 1,000,000
		// pages with 200,000 free gives 800,000 used and a ratio of about 0.997, and falling below
		// 0.1 needs more than about 241.6 million used pages.
		double dMaxPages = Math.pow(2, 28);
		
		double dUsedPages = nFileSize - nFreePages;

		double dFree = dMaxPages - dUsedPages;

		return dFree / dMaxPages;
	}

	public boolean isFreePageCountCritical()
	{
		double dR = getRatioFree();

		return  dR < 0.1;

	}
	public boolean isFreePageCountWarn()
	{
		double dR = getRatioFree();

		return  dR < 0.2;

	}

	public String getFreePagesColor()
	{
		String color = "white";

		if(isFreePageCountCritical())
		{
			color = "red";
			hsMessage.add("Count of free pages is critical!");
		}
		else if(isFreePageCountWarn())
		{
			color = "yellow";
			hsMessage.add("Count of free pages is low.");
		}

		return color;
	}

	public double getFreeDiskSpaceRatio()
	{
		double dR = -1;

		if(file != null)
		{
			// Compares the usable space on the file's volume with the file's own length. A 10 GB
			// file with 3 GB usable gives 0.3, a warning under 0.5; with 1.5 GB usable it gives
			// 0.15, critical under 0.2.
			dR =  file.getUsableSpace() / (double)file.length();
		}

		return dR;
	}
	public boolean isFreeDiskSpaceCritical()
	{
		boolean critical = true;

		if(file != null)
		{
			double dR = getFreeDiskSpaceRatio();

			critical =  dR < 0.2;
		}

		return critical;
	}

	public boolean isFreeDiskSpaceWarn()
	{
		boolean warn = true;

		if(file != null)
		{
			double dR = getFreeDiskSpaceRatio();

			warn =  dR < 0.5;
		}

		return warn;
	}

	public String getFreeDiskSpaceColor()
	{
		String color = "white";
		
		// When the file is absent, the disk ratio is not checked and the hint to run on the server
		// is recorded instead.
		if(file == null || !file.exists())
		{
			color = "yellow";
			hsMessage.add("Run on server to see more informaiton.");
		}
		else if(isFreeDiskSpaceCritical())
		{
			color = "red";
			hsMessage.add("Free disc space critical!");
		}
		else if(isFreeDiskSpaceWarn())
		{
			color = "yellow";
			hsMessage.add("Free disc space is low.");
		}
		
		return color;
	}

	public boolean isOverallCritical()
	{
		// Each call can also add messages, since isFileSizeCritical records one when the log is
		// over 1 GB.
		return isFreeDiskSpaceCritical()
				|| isFreePageCountCritical()
				|| isFileSizeCritical();
	}

	public boolean isOverallWarn()
	{
		return isFreeDiskSpaceWarn()
				|| isFreePageCountWarn();
	}

	public boolean isFileSizeCritical()
	{
		boolean critical = false;
		
		if(bLogFile)
		{
			if(file != null && file.exists())
			{
				// Compares the on-disk length in bytes, not the page count, against ONE_GB.
				if(file.length() > ONE_GB)
				{
					hsMessage.add("Log file size is LARGE! Did backups complete?");
					critical = true;
				}
			}
		}
		
		return critical;
	}

	public String getFileSizeColor()
	{
		String color = "white";
		
		if(isFileSizeCritical())
		{
			color = "red";
		}
		
		return color;
	}

	public String getMessage()
	{
		String message = "";

		for(String strM : norian.util.HashSet.getAndSortKeys(hsMessage))
		{
			message += strM + "\n";
		}

		return message;
	}
	
	private void initComponents()
	{
		lbl = new JLabel();

		setLayout(new FlowLayout(FlowLayout.LEADING, 5,1));

		lbl.setText("Table Space");
        add(lbl);

    }
}
