package ingen.oasis.dba.oracle.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ingen.oasis.dba.DBTools;
import ingen.oasis.dba.Gui;
import ingen.oasis.dba.Preferences;
import ingen.oasis.dba.TestDb;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Install New Database and Re-run Post Install from DBTools' Local Software menu, with the sqlplus
 * and schtasks stand-ins, and the zip rules the install rests on.
 */
public class InstallTest
{
	static final File HOME = new File(System.getProperty("user.home"));

	@AfterEach
	void tearDown() throws Exception
	{
		Gui.closeAll();
		// Nulls the private static one field of Preferences before deleting preferences.ocf, so
		// values such as OracleAdminPassword set by one test do not stay in memory for the next.
		preferencesInstanceField().set(null, null);
		new File(HOME, ".oasis/preferences.ocf").delete();
	}
	static Field preferencesInstanceField() throws Exception
	{
		Field f = Preferences.class.getDeclaredField("one");
		f.setAccessible(true);
		return f;
	}
	static DBTools tools() throws Exception
	{
		// DBTools is built and shown on the event thread, and Gui.edt hands the frame back so
		// buttons on it can be clicked.
		return Gui.edt(() ->
		{
			DBTools t = new DBTools();
			t.setVisible(true);
			return t;
		});
	}

	/**
	 * A sparse file of the software zip's size and CRC: the small zip, zeros, then the four bytes
	 * that bring the CRC32 to ORACLE_CRC.
	 */
	static void softwareZip(File file, byte[] abZip) throws Exception
	{
		CRC32 crc = new CRC32();
		crc.update(abZip);
		byte[] abZero = new byte[1 << 20];
		// Feeds the zeros between the zip and the last four bytes in 1 MiB chunks, cutting the
		// last chunk to what is left, so the CRC covers exactly ORACLE_SIZE - 4 bytes.
		for (long n = InstallSoftware.ORACLE_SIZE - 4 - abZip.length; n > 0; n -= abZero.length)
		{
			crc.update(abZero, 0, (int) Math.min(n, abZero.length));
		}
		// Byte table of the reflected CRC32 that java.util.zip.CRC32 computes, where one step is
		// reg = (reg >>> 8) ^ table[(reg ^ b) & 0xFF].
		int[] anTable = new int[256];
		for (int n = 0; n < 256; n++)
		{
			anTable[n] = n;
			for (int k = 0; k < 8; k++)
			{
				anTable[n] = (anTable[n] & 1) != 0 ? (anTable[n] >>> 1) ^ 0xEDB88320 : anTable[n] >>> 1;
			}
		}
		// back from the wanted register through four bytes of zeros
		int nReg = ~(int) InstallSoftware.ORACLE_CRC;
		for (int i = 0; i < 4; i++)
		{
			int k = 0;
			// A forward step copies the table entry's top byte straight into the register's top
			// byte, because reg >>> 8 has a zero top byte. The loop finds the entry k with that
			// top byte, and since the byte fed was zero, k is also the old register's low byte.
			while ((anTable[k] >>> 24) != (nReg >>> 24))
			{
				k++;
			}
			// Undoes one step: the xor removes table[k], the shift restores the upper three bytes,
			// and k fills the low byte. After four rounds nReg is the register that four zero
			// bytes would turn into the inverted ORACLE_CRC.
			nReg = ((nReg ^ anTable[k]) << 8) | k;
		}
		// Feeding four bytes from register R gives the same result as feeding four zeros from R
		// xor those bytes read little-endian. The tail is therefore nReg xor the real register,
		// which is the inverse of getValue().
		int nTail = nReg ^ ~(int) crc.getValue();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
		{
			raf.write(abZip);
			// Seeking past the end and writing there makes the file ORACLE_SIZE long without
			// writing the gap, which the CRC above counted as zeros.
			raf.seek(InstallSoftware.ORACLE_SIZE - 4);
			// Written low byte first, the order in which the register consumes the four bytes.
			raf.write(new byte[] { (byte) nTail, (byte) (nTail >>> 8), (byte) (nTail >>> 16), (byte) (nTail >>> 24) });
		}
	}

	/**
	 * Opens Install New Database from DBTools, fills the three folders and presses Install.
	 */
	static Window install(File dir, File fileZip) throws Exception
	{
		Gui.click(tools(), "Install New Database");
		Window w = Gui.window("Install Software");
		// The software folder is the zip's parent, which is where setup.exe, oasis.rsp and the
		// rman scripts are later expected.
		Gui.fill(w, "DB Software Location", fileZip.getParent());
		Gui.fill(w, "\"ACTIVE\" DB Location", new File(dir, "db").getPath());
		Gui.fill(w, "\"BACKUP\" Location", new File(dir, "recovery").getPath());
		Gui.click(w, "Install");
		return w;
	}

	/**
	 * Install New Database: the small zip fails the check, the download from the example URL fails
	 * and the error is shown before any database folder is made; then a zip of the right size and
	 * CRC installs through the installer and post install stand-ins.
	 */
	@Test
	void installNewDatabase() throws Exception
	{
		File dir = new File(HOME, "installdir");
		TestDb.delete(dir);
		File fileZip = new File(dir, "home/WINDOWS.X64_180000_db_home.zip");
		fileZip.getParentFile().mkdirs();
		// Sixteen bytes cannot match ORACLE_SIZE, so the check fails.
		Files.writeString(fileZip.toPath(), "not the software");
		Window w = install(dir, fileZip);
		Gui.has(Gui.answer("Error installing software", "OK"), "downloads.example");
		// Waits until no thread is inside doInstallThread, so the checks below see the state after
		// the install gave up, not a moment mid-run.
		Gui.waitFor("the install thread", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(th -> Arrays.toString(th.getStackTrace()).contains("doInstallThread")));
		// The progress bar still reads the verification step, and the zip is left as it was, so
		// the failure stopped the install before any database folder.
		assertEquals("Verifying download ...", ((JProgressBar) Gui.field(w, "pb")).getString());
		assertEquals("not the software", Files.readString(fileZip.toPath()));
		assertFalse(new File(dir, "db").exists());

		// Second pass: windows, recorded tasks and preferences are reset, so only this install's
		// tasks and settings are seen.
		Gui.closeAll();
		File dirTasks = new File(HOME, ".oasis/standin/schtasks");
		TestDb.delete(dirTasks);
		new File(HOME, ".oasis/preferences.ocf").delete();
		preferencesInstanceField().set(null, null);
		// A zip with one empty readme.txt entry; softwareZip pads it to the expected size and CRC,
		// and readme.txt appearing beside it at the end shows it was unpacked.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes))
		{
			zos.putNextEntry(new ZipEntry("readme.txt"));
		}
		fileZip.delete();
		softwareZip(fileZip, bytes.toByteArray());
		File fileSetup = new File(fileZip.getParentFile(), "setup.exe");
		// setup.exe here is a shell script that echoes its arguments, which the Installing Oracle
		// output is matched against.
		Files.writeString(fileSetup.toPath(), "#!/bin/sh\necho \"setup $*\"\n");
		fileSetup.setExecutable(true);
		// the administrator's password from its setting
		Preferences.getInstance().getControlFile().set("OracleAdminPassword", "Adm1n");
		Window w2 = install(dir, fileZip);
		Gui.has(Gui.exec("Installing Oracle ..."), "setup -silent -responseFile " + new File(fileZip.getParent(), "oasis.rsp"));
		Gui.has(Files.readString(new File(fileZip.getParent(), "oasis.rsp").toPath()), "password.ALL=Adm1n\n");
		// Each backup schedule gets a task whose rman command points at a script in the software
		// folder, and that script must exist on disk.
		for (String str : new String[] { "daily", "weekly" })
		{
			String strScript = new File(fileZip.getParent(), "oasis_" + str + "_backup.rman").getPath();
			Gui.exec("OASIS_" + str.toUpperCase() + "_BACKUP");
			Gui.has(Files.readString(new File(dirTasks, "OASIS_" + str.toUpperCase() + "_BACKUP").toPath()), "CMDFILE \"" + strScript + "\" LOG");
			assertTrue(new File(strScript).isFile());
		}
		Gui.has(Gui.exec("Post install setup"), "SQL> create user c##admin identified by Adm1n container=all;");
		Gui.find(w2, javax.swing.AbstractButton.class, b -> "Done".equals(b.getText()));
		// The admin password is also saved as the password of the first stored connection.
		assertEquals("Adm1n", Preferences.getInstance().getControlFile().get("istad.sql.SelectConnection.Pass.0", ""));
		assertTrue(new File(fileZip.getParent(), "readme.txt").isFile());
	}

	@Test
	void rerunPostInstall() throws Exception
	{
		File dirTasks = new File(HOME, ".oasis/standin/schtasks");
		TestDb.delete(dirTasks);
		String strHome = new File(HOME, "oraclehome").getPath();
		String strScript = strHome + File.separator + "oasis_daily_backup.rman";
		preferencesInstanceField().set(null, null);
		// Only OracleHome is set, and the backup scripts are expected directly under it.
		Preferences.getInstance().getControlFile().set("OracleHome", strHome);
		Gui.click(tools(), "Re-run Post Install");
		Gui.has(Gui.exec("OASIS_DAILY_BACKUP"), "CMD: schtasks", "Task \"OASIS_DAILY_BACKUP\" recorded");
		Gui.has(Gui.exec("OASIS_WEEKLY_BACKUP"), "Task \"OASIS_WEEKLY_BACKUP\" recorded");
		Gui.has(Gui.exec("Post install setup"), "CMD: sqlplus", "SQL> grant sysdba to c##admin container=all;\ndone\nSQL> SHUTDOWN IMMEDIATE;",
				"SQL> ALTER DATABASE ARCHIVELOG;");
		// The whole daily task file: rman logs to the script path plus .out, weekdays at 17:00,
		// while the weekly task below runs on Saturday.
		assertEquals("TaskName: OASIS_DAILY_BACKUP\nTaskToRun: rman target=/ CMDFILE \"" + strScript + "\" LOG \"" + strScript
				+ ".out\"\nSchedule: weekly\nDays: MON,TUE,WED,THU,FRI\nStartTime: 17:00\n", Files.readString(new File(dirTasks, "OASIS_DAILY_BACKUP").toPath()));
		Gui.has(Files.readString(new File(dirTasks, "OASIS_WEEKLY_BACKUP").toPath()), "TaskToRun: rman target=/ CMDFILE \"" + strHome + File.separator + "oasis_weekly_backup.rman\"",
				"Days: SAT\nStartTime: 17:00\n");
	}

	/**
	 * validOracleZip refuses a wrong file; UnZip writes the entries, skips __MACOSX and stops at an
	 * entry outside the folder, also one in a sibling folder sharing its name's start.
	 */
	@Test
	void zipChecks() throws Exception
	{
		File dir = new File(HOME, "unzipdir");
		TestDb.delete(dir);
		File dirTo = new File(dir, "d");
		dirTo.mkdirs();
		new File(dir, "d2").mkdirs();
		File fileZip = new File(dir, "x.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fileZip)))
		{
			// Entries in order: a folder, a file in it, a __MACOSX entry, one escaping to the
			// sibling d2, then f.txt after the escape.
			for (String str : new String[] { "a/", "a/b.txt", "__MACOSX/c.txt", "../d2/e.txt", "f.txt" })
			{
				zos.putNextEntry(new ZipEntry(str));
				zos.write(str.endsWith("/") ? new byte[0] : str.getBytes());
			}
		}
		// Built on the event thread; only its zip helpers are used here.
		InstallSoftware inst = Gui.edt(() -> new InstallSoftware(null, false));
		assertFalse(inst.validOracleZip(fileZip));
		Exception ex = assertThrows(Exception.class, () -> new UnZip(inst).unzip(dirTo, fileZip, 5));
		assertEquals("Zip entry outside destination: ../d2/e.txt", ex.getMessage());
		assertEquals("a/b.txt", Files.readString(new File(dirTo, "a/b.txt").toPath()));
		// Only a exists: __MACOSX was skipped, and f.txt, which comes after the bad entry, was
		// never written.
		assertEquals("[a]", Arrays.toString(dirTo.list()));
		// d2 begins with the name d, so a test of the bare string prefix would have let e.txt
		// through; the folder must stay empty.
		assertEquals(0, new File(dir, "d2").list().length);
	}
	/**
	 * The response file for the silent installer: every placeholder filled, and no memory limit
	 * at 256 MB or less.
	 */
	@Test
	void responseFile() throws Exception
	{
		File file = new File(HOME, "test.rsp");
		new ResponseFile(new File("/o/home"), new File("/o/data"), new File("/o/fra")).createResponseFile(file, 8192);
		String str = Files.readString(file.toPath());
		Gui.has(str, "ORACLE_HOME=" + new File("/o/home").getAbsolutePath(), "=" + new File("/o/data").getAbsolutePath(),
				"=" + new File("/o/fra").getAbsolutePath(), "memoryLimit=8192\n", "=CHANGE_ME_PASSWORD");
		// No $ left means every placeholder in the template was replaced.
		assertFalse(str.contains("$"), str);
		new ResponseFile(new File("/o/home"), new File("/o/data"), new File("/o/fra")).createResponseFile(file, 256);
		// At 256 the memoryLimit value is left empty.
		Gui.has(Files.readString(file.toPath()), "memoryLimit=\n");
	}
}
