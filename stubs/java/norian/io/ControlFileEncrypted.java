/*
 * Small replacement for the outside library norian (norian.io.ControlFileEncrypted): only the
 * members this program calls.
 */
package norian.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A ControlFile kept encrypted on disk: AES-256/GCM with a key derived from the given string by
 * PBKDF2 (HMAC-SHA256) and a random salt. File: "OCF1", 16 bytes salt, 12 bytes IV, then the
 * encrypted settings as java.util.Properties text (UTF-8). A wrong key or an altered file fails
 * to open.
 */
public class ControlFileEncrypted extends ControlFile
{
	static final byte[] MAGIC = "OCF1".getBytes(StandardCharsets.US_ASCII);
	final File file;
	final String strKey;

	/**
	 * Reads the file; a missing file starts empty when bCreate, else is an error.
	 */
	public ControlFileEncrypted(File file, String strKey, boolean bCreate) throws Exception
	{
		this.file = file;
		this.strKey = strKey;
		if (!file.exists())
		{
			if (!bCreate)
			{
				throw new FileNotFoundException(file.getAbsolutePath());
			}
			return;
		}
		ByteBuffer bb = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		byte[] abMagic = new byte[MAGIC.length], abSalt = new byte[16], abIV = new byte[12];
		if (bb.remaining() >= 32)
		{
			bb.get(abMagic).get(abSalt).get(abIV);
		}
		if (!Arrays.equals(abMagic, MAGIC))
		{
			throw new IOException("Not an encrypted control file: " + file);
		}
		byte[] abText = cipher(Cipher.DECRYPT_MODE, abSalt, abIV).doFinal(bb.array(), bb.position(), bb.remaining());
		prop.load(new StringReader(new String(abText, StandardCharsets.UTF_8)));
	}

	Cipher cipher(int nMode, byte[] abSalt, byte[] abIV) throws Exception
	{
		PBEKeySpec spec = new PBEKeySpec(strKey.toCharArray(), abSalt, 65536, 256);
		byte[] abKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(nMode, new SecretKeySpec(abKey, "AES"), new GCMParameterSpec(128, abIV));
		return c;
	}

	/**
	 * Writes the settings encrypted with a fresh salt and IV, through a temporary file beside it.
	 */
	@Override
	public synchronized void save() throws Exception
	{
		StringWriter sw = new StringWriter();
		prop.store(sw, null);
		byte[] abSalt = new byte[16], abIV = new byte[12];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(abSalt);
		rnd.nextBytes(abIV);
		byte[] abData = cipher(Cipher.ENCRYPT_MODE, abSalt, abIV).doFinal(sw.toString().getBytes(StandardCharsets.UTF_8));
		ByteBuffer bb = ByteBuffer.allocate(32 + abData.length).put(MAGIC).put(abSalt).put(abIV).put(abData);
		File fileTemp = new File(file.getAbsoluteFile().getParentFile(), file.getName() + ".tmp");
		Files.write(fileTemp.toPath(), bb.array());
		Files.move(fileTemp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
