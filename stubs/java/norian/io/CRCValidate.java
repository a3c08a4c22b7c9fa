/*
 * Small replacement for the outside library norian (norian.io.CRCValidate): only the members this
 * program calls.
 */
package norian.io;

import java.util.zip.CRC32;

/**
 * A running CRC32 and byte count over the bytes given to count.
 */
public class CRCValidate
{
	final CRC32 crc = new CRC32();
	long nCount;

	public void count(byte[] ab, int nOff, int nLen)
	{
		crc.update(ab, nOff, nLen);
		nCount += nLen;
	}

	public long getCount()
	{
		return nCount;
	}

	public long getCRC()
	{
		return crc.getValue();
	}
}
