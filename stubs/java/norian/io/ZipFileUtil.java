/*
 * Small replacement for the outside library norian (norian.io.ZipFileUtil): only the members this
 * program calls.
 */
package norian.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip extraction.
 */
public class ZipFileUtil
{
	/**
	 * Extracts every entry of the zip into dir, making dir and sub folders and replacing files.
	 * An entry that would land outside dir (e.g. "../x" or an absolute path) is refused: it stops
	 * the extraction with an IOException (entries before it are already written).
	 */
	public static void unzip(File dir, File fileZip) throws IOException
	{
		Path pathDir = dir.toPath().toAbsolutePath().normalize();
		Files.createDirectories(pathDir);
		try (ZipFile zf = new ZipFile(fileZip))
		{
			Enumeration<? extends ZipEntry> en = zf.entries();
			while (en.hasMoreElements())
			{
				ZipEntry ze = en.nextElement();
				Path path = pathDir.resolve(ze.getName()).normalize();
				if (!path.startsWith(pathDir) || path.equals(pathDir) && !ze.isDirectory())
				{
					throw new IOException("Zip entry outside the target folder: " + ze.getName());
				}
				if (ze.isDirectory())
				{
					Files.createDirectories(path);
					continue;
				}
				Files.createDirectories(path.getParent());
				try (InputStream is = zf.getInputStream(ze))
				{
					Files.copy(is, path, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
