/*
 * Stores the link between a player ID and a VK account in auth_vk, along with the link date and
 * three flags: notification, ban and double_auth. Lookups go by VK ID, player ID or name and map
 * columns positionally in the order declared in init, returning null when nothing matches. init
 * must run once before use.
 */
package ru.calrovel.vkauth.sql;

import java.sql.ResultSet;

import ru.calrovel.bungeeapi.api.sql.columntype.ColumnType;
import ru.calrovel.bungeeapi.api.sql.query.QuerySymbol;
import ru.calrovel.bungeeapi.lib.sql.MySqlDatabase;
import ru.calrovel.bungeeapi.lib.sql.query.MysqlQuery;
import ru.calrovel.bungeeapi.lib.sql.table.TableColumn;
import ru.calrovel.bungeeapi.lib.sql.table.TableConstructor;
import ru.calrovel.vkauth.data.VKUser;

public final class VKSql {

    private static MySqlDatabase mySql;

    /**
     * Java picks this overload only for an argument whose static type is Integer. A primitive int
     * goes to the player-ID lookup below, so getData(5) searches player_id while
     * getData(Integer.valueOf(5)) searches vk_id.
     */
    public static VKUser getData(Integer vkID) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_vk").where("vk_id", QuerySymbol.EQUALLY, vkID).limit(), result -> {
            ResultSet rs = (ResultSet) result;
            if (rs.next())
                return new VKUser(rs.getInt(1), vkID, rs.getString(3), rs.getLong(4), rs.getBoolean(5), rs.getBoolean(6), rs.getBoolean(7));
            return null;
        });
    }

    /**
     * Column 2 is read as an Integer object, so a SQL NULL stays null instead of becoming 0.
     */
    public static VKUser getData(int playerID) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_vk").where("player_id", QuerySymbol.EQUALLY, playerID).limit(), result -> {
            ResultSet rs = (ResultSet) result;
            if (rs.next())
                return new VKUser(playerID, rs.getObject(2, Integer.class), rs.getString(3), rs.getLong(4), rs.getBoolean(5), rs.getBoolean(6), rs.getBoolean(7));
            return null;
        });
    }

    /**
     * The name is compared exactly as passed, without lowercasing.
     */
    public static VKUser getData(String playerName) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_vk").where("player_name", QuerySymbol.EQUALLY, playerName).limit(), result -> {
            ResultSet rs = (ResultSet) result;
            if (rs.next())
                return new VKUser(rs.getInt(1), rs.getObject(2, Integer.class), playerName, rs.getLong(4), rs.getBoolean(5), rs.getBoolean(6), rs.getBoolean(7));
            return null;
        });
    }

    /**
     * The insert leaves the flag columns unset, so the table defaults apply (notification 1, ban
     * 0, double_auth 0). The returned object is built with the same values (true, false, false) to
     * match the stored row.
     */
    public static VKUser create(String playerName, int playerID, Integer vkID) {
        VKUser user = new VKUser(playerID, vkID, playerName, System.currentTimeMillis(), true, false, false);
        mySql.execute(MysqlQuery.insertTo("auth_vk").set("player_id", playerID).set("vk_id", vkID).set("player_name", playerName).set("date", System.currentTimeMillis()));
        return user;
    }

    /**
     * The boolean is written as 1 or 0. The column name is used exactly as passed.
     */
    public static void update(Integer vkID, String column, boolean value) {
        mySql.execute(MysqlQuery.update("auth_vk").where("vk_id", QuerySymbol.EQUALLY, vkID).set(column, value ? 1 : 0).limit());
    }

    public static void delete(Integer vkID) {
        mySql.execute(MysqlQuery.deleteFrom("auth_vk").where("vk_id", QuerySymbol.EQUALLY, vkID).limit());
    }

    /**
     * A repeated call throws. Both vk_id and player_name are declared unique, so each VK account
     * and each name can link to at most one row.
     */
    public static void init(MySqlDatabase mySql) {
        if (VKSql.mySql != null) throw new UnsupportedOperationException("MySql is initialized");
        VKSql.mySql = mySql;
        new TableConstructor("auth_vk", new TableColumn("player_id", ColumnType.INT_11).primaryKey(true).unigue(true),
                new TableColumn("vk_id", ColumnType.BIG_INT).unigue(true).setNull(false),
                new TableColumn("player_name", ColumnType.VARCHAR_16).unigue(true).setNull(false),
                new TableColumn("date", ColumnType.BIG_INT),
                new TableColumn("notification", ColumnType.BOOLEAN).setDefaultValue(1),
                new TableColumn("ban", ColumnType.BOOLEAN).setDefaultValue(0),
                new TableColumn("double_auth", ColumnType.BOOLEAN).setDefaultValue(0)
        ).create(mySql);
    }

    private VKSql() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
