/*
 * Maps player names to numeric ids in the identifiers table, which AuthSql fills after each
 * account insert; lookups go by lowercased name or by id. init must be called once first, because
 * every method uses the connection it stores.
 */
package ru.calrovel.vkauth.sql;

import java.sql.ResultSet;

import ru.calrovel.bungeeapi.api.sql.columntype.ColumnType;
import ru.calrovel.bungeeapi.api.sql.query.QuerySymbol;
import ru.calrovel.bungeeapi.lib.sql.MySqlDatabase;
import ru.calrovel.bungeeapi.lib.sql.query.MysqlQuery;
import ru.calrovel.bungeeapi.lib.sql.table.TableColumn;
import ru.calrovel.bungeeapi.lib.sql.table.TableConstructor;

public final class GlobalLoader {

    private static MySqlDatabase mySql;

    /**
     * The name is stored twice: lowercased in player_name for lookups, and in its original case in
     * player_real_name.
     */
    public static void createPlayerID(String playerName, int playerID) {
        mySql.execute(MysqlQuery.insertTo("identifiers")
                .set("player_id", playerID)
                .set("player_name", playerName.toLowerCase())
                .set("player_real_name", playerName)
                .setDuplicate("player_id", playerID));
    }

    /**
     * Column 1 is player_id; returns -1 when no row matches the lowercased name.
     */
    public static int getPlayerID(String playerName) {
        return mySql.executeQuery(MysqlQuery.selectFrom("identifiers")
                .where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase())
                .limit(), result -> {
            ResultSet rs = (ResultSet) result;
            return rs.next() ? rs.getInt(1) : -1;
        });
    }

    /**
     * Returns column 3, player_real_name, so the name comes back in its original case, or null
     * when the id is unknown.
     */
    public static String getPlayerName(int playerID) {
        return mySql.executeQuery(MysqlQuery.selectFrom("identifiers")
                .where("player_id", QuerySymbol.EQUALLY, playerID)
                .limit(), result -> {
            ResultSet rs = (ResultSet) result;
            return rs.next() ? rs.getString(3) : null;
        });
    }

    public static void init(MySqlDatabase mySql) {
        if (GlobalLoader.mySql != null) {
            throw new UnsupportedOperationException("MySql is initialized");
        }
        GlobalLoader.mySql = mySql;
        new TableConstructor("identifiers", new TableColumn[]{
                new TableColumn("player_id", ColumnType.INT_11)
                        .unigue(true)
                        .primaryKey(true),
                new TableColumn("player_name", ColumnType.VARCHAR_16)
                        .unigue(true)
                        .setNull(false),
                new TableColumn("player_real_name", ColumnType.VARCHAR_16)
                        .unigue(true)
                        .setNull(false)
        }).create(mySql);
    }

    private GlobalLoader() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
