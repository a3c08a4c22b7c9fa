/*
 * Small replacement for the outside library norian (norian.xls.XLSXTableWriter): only the members
 * this program calls. The workbook is Apache POI's XSSF.
 */
package norian.xls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An .xlsx workbook written cell by cell as text on a current sheet.
 */
public class XLSXTableWriter
{
	final XSSFWorkbook wb = new XSSFWorkbook();
	XSSFSheet sheet;

	/**
	 * Creates the sheet with that index (and any missing before it) and makes it current.
	 */
	public synchronized void setCreateSheetIndex(int nSheet)
	{
		while (wb.getNumberOfSheets() <= nSheet)
		{
			wb.createSheet();
		}
		setSheetIndex(nSheet);
	}

	/**
	 * Characters a sheet name may not hold become spaces, and it is cut to 31 characters.
	 */
	public synchronized void setSheetName(int nSheet, String strName)
	{
		wb.setSheetName(nSheet, WorkbookUtil.createSafeSheetName(strName, ' '));
	}

	public synchronized void setSheetIndex(int nSheet)
	{
		sheet = wb.getSheetAt(nSheet);
	}

	public synchronized void setValue(int nRow, int nCol, String str)
	{
		Row row = sheet.getRow(nRow);
		if (row == null)
		{
			row = sheet.createRow(nRow);
		}
		row.createCell(nCol).setCellValue(str);
	}

	public synchronized void save(File file) throws IOException
	{
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			wb.write(fos);
		}
	}
}
