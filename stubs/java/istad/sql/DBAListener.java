/*
 * Small replacement for the outside library istad (istad.sql.DBAListener).
 */
package istad.sql;

/**
 * Told each statement and each error of a script DBA runs; false stops the script.
 */
public interface DBAListener
{
	boolean isOk(String strMessage);
}
