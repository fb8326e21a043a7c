/*
 * Keeps the link between a player account and a VK user in the auth_vk table, with flags for
 * notifications, ban and two-step login. Rows are looked up into a VKUser by VK id, player id or
 * name, created with default flags, changed one flag at a time and deleted by VK id. init must run
 * once before the rest.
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
     * The getData overload is chosen by the argument's static type: a boxed Integer selects this
     * VK-id lookup and a primitive int selects the player-id one, so an unboxed VK id is looked up
     * as a player id.
     */
    public static VKUser getData(Integer vkID) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_vk")
                .where("vk_id", QuerySymbol.EQUALLY, vkID)
                .limit(), result -> {
                    ResultSet rs = (ResultSet) result;
                    return rs.next() ?
                            new VKUser(rs.getInt(1), vkID, rs.getString(3), rs.getLong(4), rs.getBoolean(5), rs.getBoolean(6), rs.getBoolean(7)) :
                            null;
        });
    }

    /**
     * Column 2 is read as a nullable Integer rather than a primitive, so a NULL vk_id comes back
     * as null.
     */
    public static VKUser getData(int playerID) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_vk")
                .where("player_id", QuerySymbol.EQUALLY, playerID)
                .limit(), result -> {
            ResultSet rs = (ResultSet) result;
            return rs.next() ?
                    new VKUser(playerID, rs.getObject(2, Integer.class), rs.getString(3), rs.getLong(4), rs.getBoolean(5), rs.getBoolean(6), rs.getBoolean(7)) :
                    null;
        });
    }

    /**
     * The name is matched exactly as passed; it is not lowercased.
     */
    public static VKUser getData(String playerName) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_vk")
                .where("player_name", QuerySymbol.EQUALLY, playerName)
                .limit(), result -> {
            ResultSet rs = (ResultSet) result;
            return rs.next() ?
                    new VKUser(rs.getInt(1), rs.getObject(2, Integer.class), playerName, rs.getLong(4), rs.getBoolean(5), rs.getBoolean(6), rs.getBoolean(7)) :
                    null;
        });
    }

    public static VKUser create(String playerName, int playerID, Integer vkID) {
        // The flags on the returned object (notifications on, ban and double-auth off) match the
        // column defaults from init, because the insert leaves those columns unset.
        VKUser user = new VKUser(playerID, vkID, playerName, System.currentTimeMillis(), true, false, false);
        mySql.execute(MysqlQuery.insertTo("auth_vk")
                .set("player_id", playerID)
                .set("vk_id", vkID)
                .set("player_name", playerName)
                .set("date", System.currentTimeMillis()));
        return user;
    }

    /**
     * Stores the boolean as 1 or 0 in the named column of the row for this VK id.
     */
    public static void update(Integer vkID, String column, boolean value) {
        mySql.execute(MysqlQuery.update("auth_vk")
                .where("vk_id", QuerySymbol.EQUALLY, vkID)
                .set(column, value ? 1 : 0)
                .limit());
    }

    public static void delete(Integer vkID) {
        mySql.execute(MysqlQuery.deleteFrom("auth_vk")
                .where("vk_id", QuerySymbol.EQUALLY, vkID)
                .limit());
    }

    public static void init(MySqlDatabase mySql) {
        // Throws on a second call, so the connection is stored and the table set up only once.
        if (VKSql.mySql != null) {
            throw new UnsupportedOperationException("MySql is initialized");
        }
        VKSql.mySql = mySql;
        new TableConstructor("auth_vk", new TableColumn[]{
                new TableColumn("player_id", ColumnType.INT_11)
                        .primaryKey(true)
                        .unigue(true),
                new TableColumn("vk_id", ColumnType.BIG_INT)
                        .unigue(true)
                        .setNull(false),
                new TableColumn("player_name", ColumnType.VARCHAR_16)
                        .unigue(true)
                        .setNull(false),
                new TableColumn("date", ColumnType.BIG_INT),
                new TableColumn("notification", ColumnType.BOOLEAN)
                        .setDefaultValue(1),
                new TableColumn("ban", ColumnType.BOOLEAN)
                        .setDefaultValue(0),
                new TableColumn("double_auth", ColumnType.BOOLEAN)
                        .setDefaultValue(0)
        }).create(mySql);
    }

    private VKSql() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
