/*
 * Small replacement for the outside library norian (norian.sql.parser.definition.ColumnDefinition):
 * only the members this program calls.
 */
package norian.sql.parser.definition;

/**
 * A column of a CREATE TABLE: its name as written and its bare type name in upper case
 * (VARCHAR for VARCHAR (20)).
 */
public class ColumnDefinition
{
	final String strColumnName;
	final String strType;

	public ColumnDefinition(String strColumnName, String strType)
	{
		this.strColumnName = strColumnName;
		this.strType = strType;
	}

	public String getColumnName()
	{
		return strColumnName;
	}

	public String getType()
	{
		return strType;
	}
}
