/*
 * Exercises AuthSql, GlobalLoader and VKSql against the run's own MariaDB database set up by
 * PluginHost. Static methods are called reflectively and results are read back either by raw SQL
 * or through the returned objects' getters. The database lasts the whole run and is never cleared
 * between tests, so each test uses its own names, ids, VK ids and IPs. account and playerID wrap
 * the lookups most tests need; a missing player gives null or -1.
 */
package ru.calrovel.vkauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.calrovel.vkauth.PluginHost.call;
import static ru.calrovel.vkauth.PluginHost.create;
import static ru.calrovel.vkauth.PluginHost.get;
import static ru.calrovel.vkauth.PluginHost.params;
import static ru.calrovel.vkauth.PluginHost.rows;
import static ru.calrovel.vkauth.PluginHost.type;

import java.util.List;

import org.junit.jupiter.api.Test;

class SqlTest {

	/**
	 * Separate signatures pick overloads: NAME looks up by name, ID by primitive int player id,
	 * and VK_ID by boxed Integer VK id. ACCOUNT is name, password, IP.
	 */
	private static final Class<?>[] NAME = params(String.class);
	private static final Class<?>[] ID = params(int.class);
	private static final Class<?>[] VK_ID = params(Integer.class);
	private static final Class<?>[] ACCOUNT = params(String.class, String.class, String.class);
	
	private static Object account(Object key) throws Exception {
		// The overload is chosen by the key's runtime type: a String goes to the name lookup,
		// while an Integer is unboxed by invoke into the int id.
		return call("sql.AuthSql", "getData", key instanceof String ? NAME : ID, key);
	}
	
	private static int playerID(String name) throws Exception {
		return (int) call("sql.GlobalLoader", "getPlayerID", NAME, name);
	}
	
	@Test
	void createWritesAccountAndIdentifier() throws Exception {
		long before = System.currentTimeMillis();
		call("sql.AuthSql", "create", ACCOUNT, "Alice", "secret", "ip-alice");
		
		// auth_players columns are read by position: id, lower-cased name, typed name, password,
		// the IP twice, then a millisecond timestamp not earlier than before. The identifiers row
		// repeats id, lower-cased and typed name.
		List<Object> row = rows("SELECT * FROM auth_players WHERE player_legacy_name = 'Alice'").get(0);
		assertEquals(List.of("alice", "Alice", "secret", "ip-alice", "ip-alice"), row.subList(1, 6));
		assertTrue((long) row.get(6) >= before);
		assertEquals(List.of(List.of(row.get(0), "alice", "Alice")), rows("SELECT * FROM identifiers WHERE player_id = ?", row.get(0)));
	}
	
	@Test
	void parseLeavesLegacyNameNull() throws Exception {
		// Unlike create, parse leaves the legacy name null, yet it still writes an identifier that
		// playerID finds.
		call("sql.AuthSql", "parse", ACCOUNT, "Bob", "hash", "ip-bob");
		
		List<Object> row = rows("SELECT id, player_name, player_legacy_name, password FROM auth_players WHERE player_name = 'bob'").get(0);
		assertEquals(List.of("bob", "hash"), List.of(row.get(1), row.get(3)));
		assertNull(row.get(2));
		assertEquals(row.get(0), playerID("Bob"));
	}
	
	@Test
	void getDataFindsAccountByNameInAnyCaseAndById() throws Exception {
		call("sql.AuthSql", "create", ACCOUNT, "Carol", "pw", "ip-carol");
		
		// "cAROL" still finds Carol, so name lookup ignores case.
		Object byName = account("cAROL");
		assertEquals(playerID("Carol"), get(byName, "getPlayerID"));
		assertEquals("pw", get(byName, "getPassword"));
		assertEquals("ip-carol", get(byName, "getIp"));
		assertEquals(false, get(byName, "isLicense"));
		Object byId = account(playerID("Carol"));
		assertEquals(get(byName, "getLastJoin"), get(byId, "getLastJoin"));
		assertEquals("pw", get(byId, "getPassword"));
	}
	
	@Test
	void updateChangesAccount() throws Exception {
		call("sql.AuthSql", "create", ACCOUNT, "Dave", "old", "ip-dave");
		int id = playerID("Dave");
		
		// The sixth constructor argument is the IP that getIp reads back; 42 is the last join and
		// true the license flag.
		call("sql.AuthSql", "update", params(type("data.User")), create("data.User",
				params(int.class, String.class, String.class, String.class, String.class, String.class, long.class, boolean.class),
				id, "dave", "Dave", "new", "ip-dave", "ip-new", 42L, true));
		Object user = account("Dave");
		assertEquals(List.of("new", "ip-new", 42L, true),
				List.of(get(user, "getPassword"), get(user, "getIp"), get(user, "getLastJoin"), get(user, "isLicense")));
		
		// The column-wise update takes an int id or a name, and "DAVE" matches case-insensitively.
		call("sql.AuthSql", "update", params(int.class, String.class, Object.class), id, "password", "by-id");
		assertEquals("by-id", get(account(id), "getPassword"));
		call("sql.AuthSql", "update", params(String.class, String.class, Object.class), "DAVE", "ip", "by-name");
		assertEquals("by-name", get(account(id), "getIp"));
	}
	
	@Test
	void getIpAccountsCountsByRegistrationIp() throws Exception {
		call("sql.AuthSql", "create", ACCOUNT, "Erin", "pw", "ip-shared");
		call("sql.AuthSql", "create", ACCOUNT, "Frank", "pw", "ip-shared");
		call("sql.AuthSql", "update", params(String.class, String.class, Object.class), "Frank", "ip", "ip-moved");
		
		// Frank's current IP moved, yet "ip-shared" still counts 2 and "ip-moved" 0. So
		// getIpAccounts counts the registration IP column, not the current one.
		assertEquals(2, call("sql.AuthSql", "getIpAccounts", NAME, "ip-shared"));
		assertEquals(0, call("sql.AuthSql", "getIpAccounts", NAME, "ip-moved"));
	}
	
	@Test
	void deleteRemovesAccountThenIdentifier() throws Exception {
		call("sql.AuthSql", "create", ACCOUNT, "Grace", "pw", "ip-grace");
		
		// AuthSql.delete removes only the account row, so the identifier survives and playerID
		// stays positive. GlobalLoader.delete then removes it, giving -1.
		call("sql.AuthSql", "delete", NAME, "GRACE");
		assertNull(account("Grace"));
		assertTrue(playerID("Grace") > 0);
		call("sql.GlobalLoader", "delete", NAME, "grace");
		assertEquals(-1, playerID("Grace"));
	}
	
	@Test
	void playerIdAndNameKeepTypedCase() throws Exception {
		// The id is given explicitly. Lookup by lower case works, while getPlayerName returns the
		// name as typed.
		call("sql.GlobalLoader", "createPlayerID", params(String.class, int.class), "HeLeN", 900);
		
		assertEquals(900, playerID("helen"));
		assertEquals("HeLeN", call("sql.GlobalLoader", "getPlayerName", ID, 900));
	}
	
	@Test
	void vkLinkKeepsItsFlags() throws Exception {
		// A new link starts with notifications on and ban and two-step off, whether it is read by
		// VK id, by player id or by name.
		call("sql.VKSql", "create", params(String.class, int.class, Integer.class), "Ivan", 700, 7001);
		
		for(Object user : List.of(call("sql.VKSql", "getData", VK_ID, 7001), call("sql.VKSql", "getData", ID, 700),
				call("sql.VKSql", "getData", NAME, "Ivan"))) {
			assertEquals(List.of(true, false, false), List.of(get(user, "isNotification"), get(user, "isBan"), get(user, "isDoubleAuth")));
		}
		// Each update call changes one flag by VK id, leaving the others as they were.
		call("sql.VKSql", "update", params(Integer.class, String.class, boolean.class), 7001, "ban", true);
		call("sql.VKSql", "update", params(Integer.class, String.class, boolean.class), 7001, "notification", false);
		Object user = call("sql.VKSql", "getData", VK_ID, 7001);
		assertEquals(List.of(false, true, false), List.of(get(user, "isNotification"), get(user, "isBan"), get(user, "isDoubleAuth")));
		
		call("sql.VKSql", "delete", VK_ID, 7001);
		// Deleting by VK id also removes the link as seen through the player id.
		assertNull(call("sql.VKSql", "getData", ID, 700));
	}
	
	@Test
	void unknownKeysGiveNullOrMinusOne() throws Exception {
		// -5 and "nobody" are never created by any test, so every lookup must report absence.
		assertNull(account("nobody"));
		assertNull(account(-5));
		assertEquals(-1, playerID("nobody"));
		assertNull(call("sql.GlobalLoader", "getPlayerName", ID, -5));
		assertNull(call("sql.VKSql", "getData", VK_ID, -5));
		assertNull(call("sql.VKSql", "getData", ID, -5));
		assertNull(call("sql.VKSql", "getData", NAME, "nobody"));
	}
	
}
