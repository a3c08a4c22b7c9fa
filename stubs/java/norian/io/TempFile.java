/*
 * Small replacement for the outside library norian (norian.io.TempFile): only the members this
 * program calls.
 */
package norian.io;

import java.io.File;
import java.io.IOException;

/**
 * New files in the temporary folder, deleted when the program ends.
 */
public class TempFile
{
	/**
	 * A new temp file whose name ends with strName.
	 */
	public static File createTempFile(String strName) throws IOException
	{
		return createTempFile("oasis", "-" + strName);
	}

	public static File createTempFile(String strPrefix, String strSuffix) throws IOException
	{
		File file = File.createTempFile(strPrefix, strSuffix);
		file.deleteOnExit();
		return file;
	}
}
