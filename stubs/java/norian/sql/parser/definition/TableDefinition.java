/*
 * Small replacement for the outside library norian (norian.sql.parser.definition.TableDefinition):
 * only the members this program calls.
 */
package norian.sql.parser.definition;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.Index;

/**
 * A CREATE TABLE: name as written, columns in table order, primary key columns in key order
 * (from a PRIMARY KEY (a, b) table constraint and from a column declared PRIMARY KEY).
 */
public class TableDefinition
{
	final String strTableName;
	final List<ColumnDefinition> alColumns = new ArrayList<ColumnDefinition>();
	final List<PKColumn> alPK = new ArrayList<PKColumn>();

	public TableDefinition(CreateTable ct)
	{
		strTableName = ct.getTable().getFullyQualifiedName();
		if (ct.getIndexes() != null)
		{
			for (Index index : ct.getIndexes())
			{
				if ("PRIMARY KEY".equalsIgnoreCase(index.getType()))
				{
					for (String str : index.getColumnsNames())
					{
						alPK.add(new PKColumn(str));
					}
				}
			}
		}
		for (net.sf.jsqlparser.statement.create.table.ColumnDefinition cd : ct.getColumnDefinitions())
		{
			// JSqlParser may keep the arguments in the type: "VARCHAR (40)" becomes VARCHAR.
			String strType = cd.getColDataType().getDataType().replaceAll("(?s)\\s*\\(.*", "");
			alColumns.add(new ColumnDefinition(cd.getColumnName(), strType.toUpperCase()));
			String strSpecs = cd.getColumnSpecs() == null ? "" : " " + String.join(" ", cd.getColumnSpecs()).toUpperCase() + " ";
			if (strSpecs.matches(".*\\sPRIMARY\\s+KEY\\s.*"))
			{
				alPK.add(new PKColumn(cd.getColumnName()));
			}
		}
	}

	public String getTableName()
	{
		return strTableName;
	}

	public List<ColumnDefinition> getColumns()
	{
		return alColumns;
	}

	public List<PKColumn> getPrimaryKeyColumns()
	{
		return alPK;
	}
}
