package ru.calrovel.vkauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ru.calrovel.vkauth.PluginHost.call;
import static ru.calrovel.vkauth.PluginHost.get;
import static ru.calrovel.vkauth.PluginHost.params;
import static ru.calrovel.vkauth.PluginHost.rows;
import static ru.calrovel.vkauth.PluginHost.type;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void hostEnablesPluginAndItsTablesExist() throws Exception {
		assertNotNull(get(call("VKAuth", "getInstance", params()), "getVkServer"));
		// SHOW TABLES must list exactly these three names in this order; any extra table fails the
		// equality.
		assertEquals(List.of(List.of("auth_players"), List.of("auth_vk"), List.of("identifiers")), rows("SHOW TABLES"));
	}
	
	@Test
	void secondInitThrows() throws Exception {
		// MySqlDatabase is loaded through the plug-in's class loader, so the signature matches the
		// type the plug-in sees.
		Class<?>[] database = params(type("VKAuth").getClassLoader().loadClass("ru.calrovel.bungeeapi.lib.sql.MySqlDatabase"));
		for(String sql : List.of("sql.AuthSql", "sql.GlobalLoader", "sql.VKSql")) {
			// The (Object) cast makes null a single argument; otherwise varargs would take it as
			// the whole argument array.
			assertThrows(UnsupportedOperationException.class, () -> call(sql, "init", database, (Object) null), sql);
		}
	}
	
}
