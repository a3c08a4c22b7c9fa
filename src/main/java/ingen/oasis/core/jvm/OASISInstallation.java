/*
 * Finds the java launcher inside a Java home folder and checks that it exists; OS decides whether
 * the Windows name java.exe is used.
 */
package ingen.oasis.core.jvm;

import java.io.File;

import norian.util.OS;

/**
 * A Java installation folder, such as the one the running JVM came from.
 */
public class OASISInstallation
{
	File fileJavaHome;

	public OASISInstallation(String strJavaHome)
	{
		fileJavaHome = new File(strJavaHome);
	}
	/**
	 * bin/java under the Java home, bin\java.exe on Windows.
	 */
	public File getJavaExecutable()
	{
		File fileBin = new File(fileJavaHome, "bin");
		return new File(fileBin, OS.getInstance().isWindows() ? "java.exe" : "java");
	}
	/**
	 * True when the Java executable is there.
	 */
	public boolean isValidInstallation()
	{
		// isFile is false both for a missing path and for a directory, so either case makes the
		// installation invalid.
		return getJavaExecutable().isFile();
	}
}
