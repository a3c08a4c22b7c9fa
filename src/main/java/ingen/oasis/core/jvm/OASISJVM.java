/*
 * A lazily created single instance, guarded by the synchronized getInstance, that wraps the
 * running JVM's java.home as an OASISInstallation.
 */
package ingen.oasis.core.jvm;

/**
 * The Java runtime this program runs on.
 */
public class OASISJVM
{
	static OASISJVM one;

	public static synchronized OASISJVM getInstance()
	{
		if (one == null)
		{
			one = new OASISJVM();
		}
		return one;
	}
	/**
	 * The installation of the running JVM, found from java.home.
	 */
	public OASISInstallation getInstallation()
	{
		// A new object on every call.
		return new OASISInstallation(System.getProperty("java.home"));
	}
}
