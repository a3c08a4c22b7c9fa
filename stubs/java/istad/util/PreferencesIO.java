/*
 * Small replacement for the outside library istad (istad.util.PreferencesIO): only the members
 * this program calls.
 */
package istad.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * A preferences file of key=value lines. load reads it with Properties syntax; save writes each
 * value as given, so callers escape backslashes first (NString.escapeSlashes).
 */
public class PreferencesIO
{
	String strFileName;

	public void setFileName(String str)
	{
		strFileName = str;
	}

	/**
	 * Adds the file's entries to hash; a missing file adds nothing.
	 */
	public void load(Hashtable hash) throws Exception
	{
		File file = new File(strFileName);
		if (file.exists())
		{
			Properties prop = new Properties();
			try (Reader r = new FileReader(file, StandardCharsets.UTF_8))
			{
				prop.load(r);
			}
			hash.putAll(prop);
		}
	}

	public void save(Hashtable hash) throws Exception
	{
		try (PrintWriter pw = new PrintWriter(new File(strFileName), StandardCharsets.UTF_8))
		{
			for (Object o : hash.entrySet())
			{
				Map.Entry entry = (Map.Entry)o;
				pw.println(entry.getKey() + "=" + entry.getValue());
			}
			if (pw.checkError())
			{
				throw new IOException("Error writing " + strFileName);
			}
		}
	}
}
