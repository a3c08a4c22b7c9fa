/*
 * Small replacement for the outside library norian (norian.sql.parser.IHandler): only the members
 * this program calls.
 */
package norian.sql.parser;

import norian.sql.parser.definition.DeleteDefinition;
import norian.sql.parser.definition.InsertDefinition;
import norian.sql.parser.definition.TableDefinition;
import norian.sql.parser.definition.UpdateDefinition;

/**
 * Receives what Parser finds in a script, statement by statement.
 */
public interface IHandler
{
	void evaluateTable(TableDefinition td) throws Exception;

	void evaluateInsert(InsertDefinition id) throws Exception;

	void evaluateUpdate(UpdateDefinition ud) throws Exception;

	void evaluateDelete(DeleteDefinition dd) throws Exception;

	void evaluateGO() throws Exception;

	void evaluateOnError(String str) throws Exception;

	void evaluateVersion(String str) throws Exception;
}
