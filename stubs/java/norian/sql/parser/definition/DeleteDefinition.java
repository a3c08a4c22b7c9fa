/*
 * Small replacement for the outside library norian (norian.sql.parser.definition.DeleteDefinition):
 * only the members this program calls.
 */
package norian.sql.parser.definition;

/**
 * A DELETE statement: the name of its table as written.
 */
public class DeleteDefinition
{
	final String strTableName;

	public DeleteDefinition(String strTableName)
	{
		this.strTableName = strTableName;
	}

	public String getTableName()
	{
		return strTableName;
	}
}
