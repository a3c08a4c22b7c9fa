/*
 * Runs a PostgreSQL dump on a background thread while a second thread reports the dump file's
 * growing size through pgdb every 15 seconds and refreshes pgdb once the dump thread ends.
 */
package ingen.oasis.dba.postgresql;

import java.io.File;

import norian.util.Debug;

public class DumpProcess implements Runnable {
	
    PostgreSQL pgdb;
    File file;

	Thread th;
	
    public static void start(PostgreSQL pgdb, File file) {
    	DumpProcess dp = new DumpProcess(pgdb, file);
    	Thread thDump = new Thread(dp, "PostgreSQL Dump");
    	// th must be set before start so that running() sees the dump thread as soon as the
    	// watcher begins polling.
    	dp.th = thDump;
    	thDump.start();
    }
    
    public DumpProcess(PostgreSQL pgdb, File file) {
		super();
		this.pgdb = pgdb;
		this.file = file;
	}
    
	@Override
	public void run() {
	    // The watcher starts before the dump call; the dump runs on this thread, so running()
	    // stays true for as long as the dump lasts.
	    Thread thDumpWatch = new Thread(new DumpWatcher(), "PostgreSQL Dump Watch");
	    thDumpWatch.start();
	    
	    try {
			pgdb.setStatus("Starting database dump...");
			pgdb.exe.dump(pgdb.db, file);
		}
		catch (Exception ex) {
			Debug.getInstance().log(ex);
		}
    }

    public boolean running() {
    	return ( th != null && th.isAlive() );
    }
   
    public class DumpWatcher implements Runnable {

		@Override
		public void run() {
			try {
				while ( running() ) {
					Thread.sleep(15000);
					pgdb.setStatus("Backup running: " + file.length() + " bytes.");
				}
			}
			catch (Exception ex) {
				Debug.getInstance().log(ex);
			}
			// Reached after the dump thread ends or after an exception in the loop, so pgdb is
			// refreshed in either case.
			pgdb.refresh();
		}
    	
    }
}
