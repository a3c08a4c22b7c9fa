/*
 * Small replacement for the outside library norian (norian.sql.parser.definition.InsertDefinition):
 * only the members this program calls.
 */
package norian.sql.parser.definition;

/**
 * An INSERT statement: the name of its table as written.
 */
public class InsertDefinition
{
	final String strTableName;

	public InsertDefinition(String strTableName)
	{
		this.strTableName = strTableName;
	}

	public String getTableName()
	{
		return strTableName;
	}
}
