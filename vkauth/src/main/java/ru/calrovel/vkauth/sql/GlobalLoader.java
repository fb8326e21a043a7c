package ru.calrovel.vkauth.sql;

import java.sql.ResultSet;

import ru.calrovel.bungeeapi.api.sql.columntype.ColumnType;
import ru.calrovel.bungeeapi.api.sql.query.QuerySymbol;
import ru.calrovel.bungeeapi.lib.sql.MySqlDatabase;
import ru.calrovel.bungeeapi.lib.sql.query.MysqlQuery;
import ru.calrovel.bungeeapi.lib.sql.table.TableColumn;
import ru.calrovel.bungeeapi.lib.sql.table.TableConstructor;

/**
 * This class interacts with the database and has many methods for different actions.
 */
public final class GlobalLoader {

	/**
	 * Set only by init; the other methods throw NullPointerException if called before it.
	 */
	private static MySqlDatabase mySql;
	
	/**
	 * Create an player_id in the database.
	 *
	 * @param playerName Nickname of the player
	 * @param playerID Player ID
	 */
	public static void createPlayerID(String playerName, int playerID) {
		// Both names are stored, lowercased for lookup and as given for display. On a duplicate
		// key the row is kept and player_id is rewritten to the same value.
		mySql.execute(MysqlQuery.insertTo("identifiers")
				.set("player_id", playerID)
				.set("player_name", playerName.toLowerCase())
				.set("player_real_name", playerName)
				.setDuplicate("player_id", playerID));
	}
	
	/**
	 * Get the player's game ID.
	 *
	 * @param playerName Nickname of the player
	 * 
	 * @return ID of player
	 */
	public static int getPlayerID(String playerName) {
		// Returns -1 when no row matches; callers must check for it before using the id.
		return mySql.executeQuery(MysqlQuery.selectFrom("identifiers")
				.where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase())
				.limit(), rs -> {
					ResultSet resultSet = (ResultSet)rs;
					if(resultSet.next()) return resultSet.getInt(1);
					
					return -1;
				});
	}
	
	/**
	 * Get the player's nickname.
	 *
	 * @param playerID ID of player
	 * 
	 * @return Nickname of player
	 */
	public static String getPlayerName(int playerID) {
		// Column 3 is player_real_name, so the name comes back in its original casing.
		return mySql.executeQuery(MysqlQuery.selectFrom("identifiers")
				.where("player_id", QuerySymbol.EQUALLY, playerID)
				.limit(), rs -> {
					ResultSet resultSet = (ResultSet)rs;
					if(resultSet.next()) return resultSet.getString(3);
					
					return null;
				});
	}
	
	/**
	 * Delete the player_id.
	 *
	 * @param playerName Nickname of the player
	 */
	public static void delete(String playerName) {
		// Matches on the lowercased name, so any casing of the nickname deletes the row.
		mySql.execute(MysqlQuery.deleteFrom("identifiers")
				.where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase())
				.limit());
	}
	
	/**
	 * Initialization of MySql database.
	 *
	 * @param mySql MySqlDatabase instance
	 */
	public static void init(MySqlDatabase mySql) {
		if(GlobalLoader.mySql != null) throw new UnsupportedOperationException("MySql is initialized");
		
		GlobalLoader.mySql = mySql;
		
		// player_id is not auto-increment; it takes the id generated in auth_players. The column
		// order fixes the indices read above.
		TableConstructor constructor = new TableConstructor("identifiers", new TableColumn[] {
				new TableColumn("player_id", ColumnType.INT_11).unigue(true).primaryKey(true),
				new TableColumn("player_name", ColumnType.VARCHAR_16).unigue(true).setNull(false),
				new TableColumn("player_real_name", ColumnType.VARCHAR_16).unigue(true).setNull(false)
		});
		
		constructor.create(mySql);
	}
	
	private GlobalLoader() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
	
}
