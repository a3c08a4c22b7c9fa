/*
 * Extracts a zip archive into a directory for InstallSoftware, reporting each entry's name and a
 * running percent through its setStatus. Entries whose names start with __MACOSX are skipped, and
 * an entry whose path resolves outside the destination stops extraction with an exception. Any
 * error is printed with both paths and then rethrown to the caller.
 */
package ingen.oasis.dba.oracle.install;

import java.io.File;
import java.io.FileOutputStream;

public class UnZip 
	{
	InstallSoftware inst;
	
	@SuppressWarnings("PublicInnerClass")
	public UnZip (InstallSoftware inst) 
		{
		this.inst = inst;
    	}
	
	@SuppressWarnings({ "UseSpecificCatch", "CallToThreadDumpStack" })
	public void unzip ( File fileTo, File fileFrom, int nExpectedCount )
		throws Exception
		{
		// Counts only the entries that are extracted, and the percent is that count over
		// nExpectedCount, which must be nonzero: entry 21498 of 42995 gives 21498 * 100 / 42995 =
		// 50.
		int nCount = 0;
		try { 
			// mkdir creates only the last level; the isDirectory check catches a missing parent or
			// a file in the way.
			fileTo.mkdir();
			if ( fileTo.isDirectory() == false )
				throw new Exception ( "Destination is not a directory" );
			try ( java.util.zip.ZipInputStream 
				zis = new java.util.zip.ZipInputStream ( new java.io.FileInputStream ( fileFrom ) ) ) {
			java.util.zip.ZipEntry ze = zis.getNextEntry ();
			while ( ze != null ) {
				String strFile = ze.getName ();
                if ( strFile.startsWith ( "__MACOSX" ) == false )
					{
            		nCount ++;
					System.out.println ( "unzip: " + strFile + " " + nCount + " of .." );
					inst.setStatus ( strFile, nCount * 100 / nExpectedCount );
					File fileDest = new File ( fileTo, strFile );
					// Checked before anything is written, so a name such as ../x cannot create
					// files beside the destination.
					if ( isInside ( fileTo, fileDest ) == false )
						throw new Exception ( "Zip entry outside destination: " + strFile );
					if ( ze.isDirectory () ) {
						fileDest.mkdir ();
						} else {
						// zis.read returns -1 at the end of the current entry, so each loop copies
						// exactly one entry.
						try ( FileOutputStream fos = new FileOutputStream ( fileDest ) ) {
							byte[] bytes = new byte[1024];
						    int nRead = zis.read ( bytes );
							while ( nRead > 0 ) {
								fos.write ( bytes, 0, nRead );
								nRead = zis.read(bytes);
								}; // while reading zip
							}; // try stream
						}; // not directory
					}; //  not macosx
	            ze = zis.getNextEntry ();
				}; // while more zip entries
			}; // try zip stream

			} catch ( Exception ex ) {
				System.out.println ( "zip error: " + ex );
				System.out.println ( "  from " + fileFrom );
				System.out.println ( "  to   " + fileTo );
				throw ex;
			} // catch
		}; // unzip

	/**
	 * Compares canonical paths, which resolve .. and links; a file counts as inside when its path
	 * equals dir or starts with dir plus a separator, and the added separator keeps C:\a2 from
	 * matching C:\a.
	 */
	private static boolean isInside ( File dir, File file )
		throws java.io.IOException
		{
		String strDir  = dir.getCanonicalPath ();
		String strFile = file.getCanonicalPath ();
		String strBase = strDir.endsWith ( File.separator ) ? strDir : strDir + File.separator;
		return strFile.equals ( strDir ) || strFile.startsWith ( strBase );
		}

	} // UnZip
