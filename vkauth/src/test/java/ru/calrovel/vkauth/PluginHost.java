package ru.calrovel.vkauth;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ProxyServer;

import stubs.BungeeCordStandIn;
import stubs.VkApiStandIn;

/**
 * Starts the program once for all tests: the VK API stand-in, then the host stand-in with the
 * packaged plug-in jar, against a database of the run's own that is dropped when the run ends. The
 * plug-in's classes are not on the tests' class path, so the tests reach them through the enabled
 * plug-in's class loader.
 */
final class PluginHost {

	static final String DATABASE = "vkauth_test_" + System.currentTimeMillis();
	
	static VkApiStandIn vkApi;
	
	private static ClassLoader loader;
	
	static synchronized void start() throws Exception {
		if(loader != null) return;
		
		Path proxy = Files.createTempDirectory("vkauth-proxy");
		Files.createDirectories(proxy.resolve("plugins/VKAuth"));
		Files.copy(Path.of(System.getProperty("plugin.jar")), proxy.resolve("plugins/VKAuth.jar"));
		Files.writeString(proxy.resolve("plugins/VKAuth/config.yml"), "mysql:\n  host: localhost\n  port: 3306\n"
				+ "  database: " + DATABASE + "\n  user: root\n  password: ''\nvk:\n  group-id: 1\n  token: test-token\n");
		Files.writeString(proxy.resolve("locale.yml"), "greeting: '&aHello, {0}! {1}'\nrules:\n- '&e1. {0}'\n- '2. {1}'\n");
		
		File keystore = proxy.resolve("vk-api.p12").toFile();
		vkApi = VkApiStandIn.start(0, keystore);
		System.setProperty("api.host", "localhost:" + vkApi.getPort());
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", VkApiStandIn.KEYSTORE_PASSWORD);
		
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try(Connection connection = connect("")) {
				connection.createStatement().execute("DROP DATABASE IF EXISTS `" + DATABASE + "`");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}));
		BungeeCordStandIn.start(proxy.resolve("plugins").toFile());
		loader = ProxyServer.getInstance().getPluginManager().getPlugin("VKAuth").getClass().getClassLoader();
	}
	
	/**
	 * @param type Class name below ru.calrovel.vkauth
	 * 
	 * @return the plug-in's class
	 */
	static Class<?> type(String type) throws Exception {
		start();
		return Class.forName("ru.calrovel.vkauth." + type, true, loader);
	}
	
	static Class<?>[] params(Class<?>... params) {
		return params;
	}
	
	/**
	 * Calls a static method of the plug-in.
	 */
	static Object call(String type, String method, Class<?>[] params, Object... args) throws Exception {
		try {
			return type(type).getMethod(method, params).invoke(null, args);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
	
	/**
	 * Builds one of the plug-in's objects.
	 */
	static Object create(String type, Class<?>[] params, Object... args) throws Exception {
		return type(type).getConstructor(params).newInstance(args);
	}
	
	/**
	 * Calls a getter of one of the plug-in's objects.
	 */
	static Object get(Object target, String getter) throws Exception {
		return target.getClass().getMethod(getter).invoke(target);
	}
	
	/**
	 * @return the rows of a query on the run's database, each as its columns
	 */
	static List<List<Object>> rows(String sql, Object... values) throws Exception {
		try(Connection connection = connect(DATABASE); PreparedStatement statement = connection.prepareStatement(sql)) {
			for(int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
			ResultSet resultSet = statement.executeQuery();
			List<List<Object>> rows = new ArrayList<>();
			while(resultSet.next()) {
				List<Object> row = new ArrayList<>();
				for(int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) row.add(resultSet.getObject(i));
				rows.add(row);
			}
			return rows;
		}
	}
	
	private static Connection connect(String database) throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + database, "root", "");
	}
	
	private PluginHost() {
	}
	
}
