/*
 * Maintains the identifiers table, which maps a numeric player ID to a lowercase lookup name and
 * the original-case name. init must be called once before the lookups; a second call throws.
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
     * On a duplicate key, the only update sets player_id to the same value, so an existing mapping
     * keeps its stored names.
     */
    public static void createPlayerID(String playerName, int playerID) {
        mySql.execute(MysqlQuery.insertTo("identifiers").set("player_id", playerID).set("player_name", playerName.toLowerCase()).set("player_real_name", playerName).setDuplicate("player_id", playerID));
    }

    /**
     * Column 1 is player_id. Returns -1 rather than null when the name is unknown.
     */
    public static int getPlayerID(String playerName) {
        return mySql.executeQuery(MysqlQuery.selectFrom("identifiers").where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase()).limit(), result -> {
            ResultSet rs = (ResultSet) result;
            if (rs.next()) return rs.getInt(1);
            return -1;
        });
    }

    /**
     * Column 3 is player_real_name, so the result keeps the original capitalisation. Returns null
     * when the ID is unknown.
     */
    public static String getPlayerName(int playerID) {
        return mySql.executeQuery(MysqlQuery.selectFrom("identifiers").where("player_id", QuerySymbol.EQUALLY, playerID).limit(), result -> {
            ResultSet rs = (ResultSet) result;
            return rs.next() ? rs.getString(3) : null;
        });
    }

    public static void init(MySqlDatabase mySql) {
        if (GlobalLoader.mySql != null) throw new UnsupportedOperationException("MySql is initialized");
        GlobalLoader.mySql = mySql;
        new TableConstructor("identifiers", new TableColumn("player_id", ColumnType.INT_11).unigue(true).primaryKey(true),
                new TableColumn("player_name", ColumnType.VARCHAR_16).unigue(true).setNull(false),
                new TableColumn("player_real_name", ColumnType.VARCHAR_16).unigue(true).setNull(false)
        ).create(mySql);
    }

    private GlobalLoader() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
