/*
 * Small replacement for the outside library norian (norian.io.RWFile): only the members this
 * program calls.
 */
package norian.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Whole-file reads and writes; a write replaces the file.
 */
public class RWFile
{
	/**
	 * Writes the text in the platform's default charset, as new String(readBytes(file)) reads it.
	 */
	public static void writeString(File file, String str) throws IOException
	{
		Files.write(file.toPath(), str.getBytes());
	}

	/**
	 * Copies the stream into the file; a null stream (missing resource) is an error.
	 */
	public static void write(File file, InputStream is) throws IOException
	{
		if (is == null)
		{
			throw new IOException("No input to write to " + file);
		}
		Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static byte[] readBytes(File file) throws IOException
	{
		return Files.readAllBytes(file.toPath());
	}
}
