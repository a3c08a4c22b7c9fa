/*
 * Checks which seeded V$SESSION rows count as blocked, blocking or inactive by reading them back
 * through Connections and the components Gui.all finds for it. Each session's label text and its
 * three flags are joined into one string and compared whole. That single comparison also pins the
 * order of the sessions, which sessions are left out, and the object name each label shows. The
 * seed rows set each input once, such as blocker, status, server type and age, so each flag's rule
 * can be seen on its own.
 */
package ingen.oasis.dba;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ingen.oasis.dba.oracle.Connection;
import ingen.oasis.dba.oracle.Connections;

import org.junit.jupiter.api.Test;

import norian.sql.RawConnect;

/**
 * The Oracle session rules the tiles, PDB panels and disconnects rest on: blocked, blocking (a
 * session may be both; blocked is shown), and inactive (INACTIVE on a DEDICATED server, last run
 * more than ten minutes before the server time).
 */
public class SessionRulesTest
{
	/**
	 * Starts the Oracle server on an empty ~/.oasis/standin folder and queries it over a raw JDBC
	 * connection, the same way the tiles read sessions.
	 */
	@Test
	void blockedBlockingInactive() throws Exception
	{
		// Deleting the folder first means V$SESSION holds only the rows inserted below, so the
		// expected output does not depend on earlier runs.
		TestDb.freshStandins();
		try (java.sql.Connection conn = RawConnect.getInstance().tryConnect("Oracle Thin", "localhost", "1521/rules", "sys AS SYSDBA", "pw", null);
				java.sql.Statement stmt = conn.createStatement())
		{
			// The age is computed by the server from LOCALTIMESTAMP, so each session's last run is
			// measured against the server's own clock; for example, format(30) gives
			// DATEADD(MINUTE, -30, LOCALTIMESTAMP).
			String strAgo = "DATEADD(MINUTE, -%d, LOCALTIMESTAMP)";
			// Session 21 is blocked by 20 and blocks 22, so it is both blocked and blocking.
			// Session 30 (11 minutes) passes the ten-minute line and session 31 (9 minutes) does
			// not. Session 32 is SHARED and 33 is ACTIVE, so each fails one other part of the
			// inactive rule.
			stmt.executeUpdate("INSERT INTO V$SESSION (SID, USERNAME, SCHEMANAME, OSUSER, MACHINE, BLOCKING_SESSION, STATUS, SERVER, PREV_EXEC_START) VALUES"
				+ " (1, 'SYS', 'SYS', 'oracle', 'm', NULL, 'ACTIVE', 'DEDICATED', LOCALTIMESTAMP),"
				+ " (20, 'APP', 'APP', 'a', 'm', NULL, 'ACTIVE', 'DEDICATED', LOCALTIMESTAMP),"
				+ " (21, 'APP', 'APP', 'b', 'm', 20, 'ACTIVE', 'DEDICATED', LOCALTIMESTAMP),"
				+ " (22, 'APP', 'APP', 'c', 'm', 21, 'INACTIVE', 'DEDICATED', " + String.format(strAgo, 30) + "),"
				+ " (30, 'APP', 'APP', 'd', 'm', NULL, 'INACTIVE', 'DEDICATED', " + String.format(strAgo, 11) + "),"
				+ " (31, 'APP', 'APP', 'e', 'm', NULL, 'INACTIVE', 'DEDICATED', " + String.format(strAgo, 9) + "),"
				+ " (32, 'APP', 'APP', 'f', 'm', NULL, 'INACTIVE', 'SHARED', " + String.format(strAgo, 30) + "),"
				+ " (33, 'APP', 'APP', 'g', 'm', NULL, 'ACTIVE', 'DEDICATED', " + String.format(strAgo, 30) + ")");
			// Session 21 locks object 900, which has a DBA_OBJECTS name. Session 22 locks 901,
			// which has none, so its label falls back to the number.
			stmt.executeUpdate("INSERT INTO V$LOCKED_OBJECT VALUES (21, 900), (22, 901)");
			stmt.executeUpdate("INSERT INTO DBA_OBJECTS VALUES (900, 'T_ORDERS')");
			conn.commit();

			Connections cs = new Connections(conn, null);
			StringBuilder sb = new StringBuilder();
			for (Connection c : Gui.all(cs, Connection.class))
			{
				// Each line holds the label text and then the flags isBlocked, isBlocking and
				// isInactive, written as true or false with no separators.
				sb.append(Gui.labels(c)).append(c.isBlocked()).append(c.isBlocking()).append(c.isInactive()).append('\n');
			}
			// SYS session 1 does not appear, so the list leaves it out. Session 21 shows BLOCKED
			// although it is also blocking. Only session 30 and session 22 (30 minutes, INACTIVE,
			// DEDICATED) come out inactive.
			assertEquals("BLOCKING! a@m - 20 -  as APP\nfalsetruefalse\n"
				+ "BLOCKED! b@m - 21 -  as APP object=T_ORDERS\ntruetruefalse\n"
				+ "BLOCKED! c@m - 22 -  as APP object=901\ntruefalsetrue\n"
				+ "d@m - 30 -  as APP\nfalsefalsetrue\n"
				+ "e@m - 31 -  as APP\nfalsefalsefalse\n"
				+ "f@m - 32 -  as APP\nfalsefalsefalse\n"
				+ "g@m - 33 -  as APP\nfalsefalsefalse\n", sb.toString());
		}
	}
}
