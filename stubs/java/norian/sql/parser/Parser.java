/*
 * Small replacement for the outside library norian (norian.sql.parser.Parser): only the members
 * this program calls. The SQL itself is parsed by JSqlParser.
 */
package norian.sql.parser;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;
import norian.sql.parser.definition.DeleteDefinition;
import norian.sql.parser.definition.InsertDefinition;
import norian.sql.parser.definition.TableDefinition;
import norian.sql.parser.definition.UpdateDefinition;

/**
 * Reads a script whose batches are separated by lines holding only GO (any case). Each batch may
 * hold several statements; CREATE TABLE, INSERT, UPDATE and DELETE go to the handler in script
 * order, then evaluateGO for the GO line. Other statements are passed over. A batch JSqlParser
 * cannot read is passed over too, unless a line of it starts one of those four statements: then
 * parse throws, naming the batch, rather than silently dropping a table.
 */
public class Parser
{
	static final Pattern GO = Pattern.compile("(?i)\\s*GO\\s*");
	static final Pattern HANDLED = Pattern.compile("(?im)^\\s*(CREATE\\s+TABLE|INSERT|UPDATE|DELETE)\\b");
	final IHandler h;

	public Parser(IHandler h)
	{
		this.h = h;
	}

	public void parse(Reader reader) throws Exception
	{
		BufferedReader br = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
		for (String str = br.readLine(); str != null; str = br.readLine())
		{
			if (GO.matcher(str).matches())
			{
				parseBatch(sb.toString());
				sb.setLength(0);
				h.evaluateGO();
			}
			else
			{
				sb.append(str).append('\n');
			}
		}
		parseBatch(sb.toString());
	}

	void parseBatch(String strBatch) throws Exception
	{
		if (strBatch.isBlank())
		{
			return;
		}
		Iterable<Statement> statements;
		try
		{
			statements = CCJSqlParserUtil.parseStatements(strBatch, p -> p.withSquareBracketQuotation(true));
		}
		catch (JSQLParserException ex)
		{
			if (HANDLED.matcher(strBatch).find())
			{
				throw new Exception("Cannot parse statement:\n" + strBatch.trim(), ex);
			}
			return;
		}
		for (Statement st : statements)
		{
			if (st instanceof CreateTable)
			{
				h.evaluateTable(new TableDefinition((CreateTable)st));
			}
			else if (st instanceof Insert)
			{
				h.evaluateInsert(new InsertDefinition(((Insert)st).getTable().getFullyQualifiedName()));
			}
			else if (st instanceof Update)
			{
				h.evaluateUpdate(new UpdateDefinition(((Update)st).getTable().getFullyQualifiedName()));
			}
			else if (st instanceof Delete)
			{
				h.evaluateDelete(new DeleteDefinition(((Delete)st).getTable().getFullyQualifiedName()));
			}
		}
	}
}
