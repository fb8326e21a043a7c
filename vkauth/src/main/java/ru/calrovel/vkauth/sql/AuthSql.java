package ru.calrovel.vkauth.sql;

import java.sql.ResultSet;
import java.sql.Statement;

import ru.calrovel.bungeeapi.api.sql.columntype.ColumnType;
import ru.calrovel.bungeeapi.api.sql.query.QuerySymbol;
import ru.calrovel.bungeeapi.lib.sql.MySqlDatabase;
import ru.calrovel.bungeeapi.lib.sql.StatementWrapper;
import ru.calrovel.bungeeapi.lib.sql.query.MysqlQuery;
import ru.calrovel.bungeeapi.lib.sql.table.TableColumn;
import ru.calrovel.bungeeapi.lib.sql.table.TableConstructor;
import ru.calrovel.vkauth.data.User;

/**
 * This class interacts with the database and has many methods for different actions.
 */
public final class AuthSql {

	/**
	 * Set only by init; every other method throws NullPointerException if called before it.
	 */
	private static MySqlDatabase mySql;
	
	/**
	 * Get the account data.
	 *
	 * @param playerName Nickname of the player
	 * 
	 * @return User
	 * 
	 * @see ru.calrovel.vkauth.data.User
	 */
	public static User getData(String playerName) {
		return mySql.executeQuery(MysqlQuery.selectFrom("auth_players")
				.where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase())
				.limit(), rs -> {
					ResultSet resultSet = (ResultSet)rs;
					// Columns are read by position in the order declared in init: id, player_name,
					// player_legacy_name, password, reg_ip, ip, last_join, license. Reordering the
					// table breaks this.
					if(resultSet.next()) return new User(
							resultSet.getInt(1),
							resultSet.getString(2),
							resultSet.getString(3),
							resultSet.getString(4),
							resultSet.getString(5),
							resultSet.getString(6),
							resultSet.getLong(7), 
							resultSet.getBoolean(8));
					
					// Returns null when no account has this lowercased name.
					return null;
					});
	}
	
	/**
	 * Get the account data.
	 *
	 * @param playerID Game ID of player
	 * 
	 * @return User
	 * 
	 * @see ru.calrovel.vkauth.data.User
	 */
	public static User getData(int playerID) {
		return mySql.executeQuery(MysqlQuery.selectFrom("auth_players")
				.where("id", QuerySymbol.EQUALLY, playerID)
				.limit(), rs -> {
					ResultSet resultSet = (ResultSet)rs;
					// Uses the argument in place of column 1; the where clause makes them equal.
					if(resultSet.next()) return new User(
							playerID,
							resultSet.getString(2),
							resultSet.getString(3),
							resultSet.getString(4),
							resultSet.getString(5),
							resultSet.getString(6),
							resultSet.getLong(7), 
							resultSet.getBoolean(8));
					
					return null;
					});
	}
	
	/**
	 * Get the number of player accounts on the IP.
	 *
	 * @param ip
	 * 
	 * @return int number of accounts
	 */
	public static int getIpAccounts(String ip) {
		// Counts by registration IP, not by the last-seen ip column.
		return StatementWrapper.create(mySql, 
				"SELECT COUNT(`id`) FROM `auth_players` WHERE `reg_ip`=?;")
				.execute(Statement.RETURN_GENERATED_KEYS, ip);
	}
	
	/**
	 * Create an account in the database.
	 *
	 * @param playerName Nickname of the player
	 * @param password Player Password
	 * @param ip Player's IP address
	 */
	public static void create(String playerName, String password, String ip) {
		// player_name is unique and stored lowercased, so a second registration differing only in
		// case hits the no-op duplicate update and keeps the existing row. The original casing
		// goes into player_legacy_name.
		int playerID = StatementWrapper.create(mySql,
					"INSERT INTO `auth_players` (`player_name`, `player_legacy_name`, `password`, `reg_ip`, `ip`, `last_join`) VALUES (?, ?, ?, ?, ?, ?) " +
					"ON DUPLICATE KEY UPDATE `player_name` = `player_name`;")
				.execute(Statement.RETURN_GENERATED_KEYS, playerName.toLowerCase(), playerName, password, ip, ip, System.currentTimeMillis());
		// Must run after the insert because it needs the generated id.
		GlobalLoader.createPlayerID(playerName, playerID);
	}
	
	/**
	 * Create an account in the database without a legacy name.
	 *
	 * @param playerName Nickname of the player
	 * @param password Player Password
	 * @param ip Player's IP address
	 */
	public static void parse(String playerName, String password, String ip) {
		// Same as create, except player_legacy_name is left at its null default.
		int playerID = StatementWrapper.create(mySql, 
				"INSERT INTO `auth_players` (`player_name`, `password`, `reg_ip`, `ip`, `last_join`) VALUES (?, ?, ?, ?, ?) " +
				"ON DUPLICATE KEY UPDATE `player_name` = `player_name`;")
				.execute(Statement.RETURN_GENERATED_KEYS, playerName.toLowerCase(), password, ip, ip, System.currentTimeMillis());
		GlobalLoader.createPlayerID(playerName, playerID);
	}
	
	/**
	 * Update account's data.
	 *
	 * @param playerID Game ID of player
	 * @param column Column name in database
	 * @param value Value
	 */
	public static void update(int playerID, String column, Object value) {
		// The column name is passed through as given, so the caller chooses which column changes.
		mySql.execute(MysqlQuery.update("auth_players")
				.where("id", QuerySymbol.EQUALLY, playerID)
				.set(column, value)
				.limit());
	}
	
	/**
	 * Update account's data.
	 *
	 * @param playerName Nickname of the player
	 * @param column Column name in database
	 * @param value Value
	 */
	public static void update(String playerName, String column, Object value) {
		mySql.execute(MysqlQuery.update("auth_players")
				.where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase())
				.set(column, value)
				.limit());
	}
	
	/**
	 * Update the account's data.
	 *
	 * @param user
	 */
	public static void update(User user) {
		// Writes only password, ip, last_join and license, as 1 or 0; the name and reg_ip are left
		// as they are.
		mySql.execute(MysqlQuery.update("auth_players")
				.where("id", QuerySymbol.EQUALLY, user.getPlayerID())
				.set("password", user.getPassword())
				.set("ip", user.getIp())
				.set("last_join", user.getLastJoin())
				.set("license", user.isLicense() ? 1 : 0)
				.limit());
	}
	
	/**
	 * Delete the account.
	 *
	 * @param playerName Nickname of the player
	 */
	public static void delete(String playerName) {
		// Removes only the auth_players row; the identifiers row stays unless GlobalLoader.delete
		// is also called.
		mySql.execute(MysqlQuery.deleteFrom("auth_players")
				.where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase())
				.limit());
	}
	
	/**
	 * Initialization of MySql database.
	 *
	 * @param mySql MySqlDatabase instance
	 */
	public static void init(MySqlDatabase mySql) {
		// A second init is rejected, so the database cannot be swapped at runtime.
		if(AuthSql.mySql != null) throw new UnsupportedOperationException("MySql is initialized");
		
		AuthSql.mySql = mySql;
		
		// This column order fixes the indices read in getData. The unique player_name is what
		// triggers ON DUPLICATE KEY in create and parse.
		TableConstructor constructor = new TableConstructor("auth_players", new TableColumn[] {
				new TableColumn("id", ColumnType.INT_11).primaryKey(true).unigue(true).autoIncrement(true),
				new TableColumn("player_name", ColumnType.VARCHAR_16).unigue(true).setNull(false),
				new TableColumn("player_legacy_name", ColumnType.VARCHAR_16).setNull(true).setDefaultValue(null),
				new TableColumn("password", ColumnType.VARCHAR_128).setNull(false),
				new TableColumn("reg_ip", ColumnType.VARCHAR_16),
				new TableColumn("ip", ColumnType.VARCHAR_16),
				new TableColumn("last_join", ColumnType.BIG_INT),
				new TableColumn("license", ColumnType.BOOLEAN).setDefaultValue(0)
		});
		
		constructor.create(mySql);
	}
	
	private AuthSql() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
	
}
