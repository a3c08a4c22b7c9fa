/*
 * Small replacement for the outside library norian (norian.sql.parser.definition.UpdateDefinition):
 * only the members this program calls.
 */
package norian.sql.parser.definition;

/**
 * An UPDATE statement: the name of its table as written.
 */
public class UpdateDefinition
{
	final String strTableName;

	public UpdateDefinition(String strTableName)
	{
		this.strTableName = strTableName;
	}

	public String getTableName()
	{
		return strTableName;
	}
}
