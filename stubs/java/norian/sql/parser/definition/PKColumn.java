/*
 * Small replacement for the outside library norian (norian.sql.parser.definition.PKColumn): only
 * the members this program calls.
 */
package norian.sql.parser.definition;

/**
 * A primary key column.
 */
public class PKColumn
{
	final String strColumnName;

	public PKColumn(String strColumnName)
	{
		this.strColumnName = strColumnName;
	}

	public String getColumnName()
	{
		return strColumnName;
	}
}
