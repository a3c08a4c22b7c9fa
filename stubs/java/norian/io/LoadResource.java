/*
 * Small replacement for the outside library norian (norian.io.LoadResource): only the members
 * this program calls.
 */
package norian.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Class path resources.
 */
public class LoadResource
{
	/**
	 * The resource, found relative to cls as Class.getResourceAsStream does, as UTF-8 text.
	 * IOException when it is missing.
	 */
	public static String loadAsString(Class<?> cls, String strName) throws IOException
	{
		try (InputStream is = cls.getResourceAsStream(strName))
		{
			if (is == null)
			{
				throw new IOException("Resource not found: " + strName + " (relative to " + cls.getName() + ")");
			}
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
