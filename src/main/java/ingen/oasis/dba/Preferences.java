/*
 * Keeps one shared Preferences object, made on first use, that opens an encrypted control file
 * under a .oasis folder in the user's home directory and reads the Oracle administrator password
 * from it, falling back to a default when the setting is absent.
 */
package ingen.oasis.dba;

import java.io.File;

import norian.io.ControlFile;
import norian.io.ControlFileEncrypted;

public class Preferences
{
	ControlFile cf;
	static Preferences one;
	public static Preferences getInstance()
	{
		// Created on the first call; every later call returns the same object.
		if (one == null)
		{
			one = new Preferences();
		}
		return one;
	}
	File getPreferencesFileEncrypted()
	{
		File fileUser = new File(System.getProperty("user.home"));
		File fileDotOASIS = new File(fileUser, ".oasis");
		if (!fileDotOASIS.exists())
		{
			fileDotOASIS.mkdir();
		}
		return new File(fileDotOASIS, "preferences.ocf");
	}
	public ControlFile getControlFile() throws Exception
	{
		// The control file is opened once and reused by every later read.
		if (cf == null)
		{
			cf = new ControlFileEncrypted(getPreferencesFileEncrypted(), "ENCRYPTION_KEY_PLACEHOLDER", true);
		}
		return cf;
	}
	/**
	 * The administrator password an install sets up, for the installer, c##admin and the saved
	 * connection alike: the OracleAdminPassword setting.
	 */
	public String getOracleAdminPassword() throws Exception
	{
		return getControlFile().get("OracleAdminPassword", "CHANGE_ME_PASSWORD");
	}

}
