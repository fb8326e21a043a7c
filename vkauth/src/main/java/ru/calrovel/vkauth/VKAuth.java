/*
 * On enable, reads config.yml, copying the bundled default on first run, and opens the database
 * from its mysql section. It then initialises the three SQL helpers with that database and builds
 * the VK community client from the vk section. The instance and the VK server are kept for static
 * access, which the VK messaging helper relies on when it loads.
 */
package ru.calrovel.vkauth;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import ru.calrovel.bungeeapi.lib.sql.MySqlDatabase;
import ru.calrovel.vkauth.commons.VKServer;
import ru.calrovel.vkauth.sql.AuthSql;
import ru.calrovel.vkauth.sql.GlobalLoader;
import ru.calrovel.vkauth.sql.VKSql;

/**
 * The main class of the plugin.
 */
public final class VKAuth extends Plugin {

	private static VKAuth instance;
	
	private VKServer vkServer;
	
	@Override
	public void onEnable() {
		// Set before anything else, so getInstance is non-null for the rest of enabling and
		// afterwards.
		instance = this;
		
		Configuration config = loadConfig();
		MySqlDatabase mySql = new MySqlDatabase(
				config.getString("mysql.host"),
				config.getInt("mysql.port"),
				config.getString("mysql.database"),
				config.getString("mysql.user"),
				config.getString("mysql.password"));
		AuthSql.init(mySql);
		GlobalLoader.init(mySql);
		VKSql.init(mySql);
		
		// Built last. The vkauth Localization class reads this value once when it first loads, so
		// that class must not be touched before this line runs.
		vkServer = new VKServer(config.getInt("vk.group-id"), config.getString("vk.token"));
	}
	
	/**
	 * Read config.yml from the data folder, writing the default one there first when it is missing.
	 *
	 * @return Configuration
	 */
	private Configuration loadConfig() {
		File file = new File(getDataFolder(), "config.yml");
		try {
			if(!file.exists()) {
				// Must come before the copy, since Files.copy does not create missing parent
				// directories.
				getDataFolder().mkdirs();
				try(InputStream in = getResourceAsStream("config.yml")) {
					Files.copy(in, file.toPath());
				}
			}
			return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * @return VKAuth instance
	 */
	public static VKAuth getInstance() {
		return instance;
	}
	
	/**
	 * @return VKServer of the community
	 */
	public VKServer getVkServer() {
		return vkServer;
	}
	
}
