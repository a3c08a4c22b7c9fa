/*
 * Fills in the oasis.rsp template packed beside this class, replacing its placeholders with the
 * memory, the absolute paths of the three directories and the admin password setting, and writes
 * the result to the target file.
 */
package ingen.oasis.dba.oracle.install;

import ingen.oasis.dba.Preferences;

import java.io.File;
import java.io.InputStream;

import norian.io.RWFile;
import norian.util.NString;

public class ResponseFile 
	{
	File fileOracleHome;
	File fileDatabase;
	File fileRecovery;

	public ResponseFile(File fileOracleHome, File fileDatabase, File fileRecovery) 
		{
		this.fileOracleHome = fileOracleHome;
		this.fileDatabase   = fileDatabase;
		this.fileRecovery   = fileRecovery;
		}

	@SuppressWarnings("ImplicitArrayToString")
	public void createResponseFile(File file, int nMemory) throws Exception 
		{
    // read the source resource
		InputStream is = getClass().getResourceAsStream("oasis.rsp");
		// read the whole resource; available() and one read() may both fall short of it
		byte[] bytes = is.readAllBytes();
		is.close();

        // The bytes are decoded with the platform default charset.
        String str = new String ( bytes );
		// Memory of 256 MB or less leaves the placeholder empty; for example, 8192 is filled in as
		// "8192", while 256 is filled in as nothing.
		str = NString.replaceAll ( str, "$memory", nMemory <= 256 ? "" : nMemory + "" );
        str = NString.replaceAll ( str, "$oracle_home", fileOracleHome.getAbsolutePath() );
        str = NString.replaceAll ( str, "$oradata", fileDatabase.getAbsolutePath() );
        str = NString.replaceAll ( str, "$recovery_area", fileRecovery.getAbsolutePath() );
        // The administrator's password is the OracleAdminPassword setting.
        str = NString.replaceAll ( str, "$dba_password", Preferences.getInstance().getOracleAdminPassword() );

		RWFile.writeString (file, str);
		}
	}
