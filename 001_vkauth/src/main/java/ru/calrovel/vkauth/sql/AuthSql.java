/*
 * Stores login accounts in the auth_players table. Lookups by lowercased name or by id build a
 * User from one row. Inserts register a name and then record its id in GlobalLoader's identifiers
 * table. Updates write one column, or a User's changeable fields, back by id. init must run once
 * before any other method, since every one uses the static connection it stores.
 */
package ru.calrovel.vkauth.sql;

import java.sql.ResultSet;

import ru.calrovel.bungeeapi.api.sql.columntype.ColumnType;
import ru.calrovel.bungeeapi.api.sql.query.QuerySymbol;
import ru.calrovel.bungeeapi.lib.sql.MySqlDatabase;
import ru.calrovel.bungeeapi.lib.sql.StatementWrapper;
import ru.calrovel.bungeeapi.lib.sql.query.MysqlQuery;
import ru.calrovel.bungeeapi.lib.sql.table.TableColumn;
import ru.calrovel.bungeeapi.lib.sql.table.TableConstructor;
import ru.calrovel.vkauth.data.User;

public final class AuthSql {

    private static MySqlDatabase mySql;

    /**
     * Reads columns by position in the order declared in init (id, player_name,
     * player_legacy_name, password, reg_ip, ip, last_join, license), so reordering the table
     * breaks this mapping. Returns null when no row matches; the name is lowercased to match how
     * inserts store it.
     */
    public static User getData(String playerName) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_players")
                .where("player_name", QuerySymbol.EQUALLY, playerName.toLowerCase())
                .limit(), result -> {
            ResultSet rs = (ResultSet) result;
            return rs.next() ?
                    new User(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getLong(7), rs.getBoolean(8)) :
                    null;
        });
    }

    /**
     * Same positional mapping, except the id comes from the argument rather than column 1.
     */
    public static User getData(int playerID) {
        return mySql.executeQuery(MysqlQuery.selectFrom("auth_players")
                .where("id", QuerySymbol.EQUALLY, playerID)
                .limit(), result -> {
            ResultSet rs = (ResultSet) result;
            return rs.next() ?
                    new User(playerID, rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getLong(7), rs.getBoolean(8)) :
                    null;
        });
    }

    public static void create(String playerName, String password, String ip) {
        // Assigning player_name to itself on a duplicate key makes an insert for an existing name
        // do nothing instead of failing. The name goes in lowercased as player_name and as given
        // as player_legacy_name.
        int playerID = StatementWrapper.create(mySql, "INSERT INTO `auth_players` " +
                "(`player_name`, `player_legacy_name`, `password`, `reg_ip`, `ip`, `last_join`) " +
                "VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE `player_name` = `player_name`;"
        ).execute(1, playerName.toLowerCase(), playerName, password, ip, ip, System.currentTimeMillis());
        GlobalLoader.createPlayerID(playerName, playerID);
    }

    public static void parse(String playerName, String password, String ip) {
        // Unlike create, no player_legacy_name is supplied, so that column keeps its NULL default.
        int playerID = StatementWrapper.create(mySql, "INSERT INTO `auth_players` " +
                "(`player_name`, `password`, `reg_ip`, `ip`, `last_join`) " +
                "VALUES (?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE `player_name` = `player_name`;"
        ).execute(1, playerName.toLowerCase(), password, ip, ip, System.currentTimeMillis());
        GlobalLoader.createPlayerID(playerName, playerID);
    }

    /**
     * The column name goes straight into the query builder, so it must name an existing
     * auth_players column.
     */
    public static void update(int playerID, String column, Object value) {
        mySql.execute(MysqlQuery.update("auth_players")
                .where("id", QuerySymbol.EQUALLY, playerID)
                .set(column, value)
                .limit());
    }

    /**
     * Writes back only password, ip, last_join and license, stored as 1 or 0; the name, legacy
     * name and reg_ip stay as they are.
     */
    public static void update(User user) {
        mySql.execute(MysqlQuery.update("auth_players")
                .where("id", QuerySymbol.EQUALLY, user.getPlayerID())
                .set("password", user.getPassword())
                .set("ip", user.getIp())
                .set("last_join", user.getLastJoin())
                .set("license", user.isLicense() ? 1 : 0)
                .limit());
    }

    public static void init(MySqlDatabase mySql) {
        // A second call throws, so the connection is stored and the table set up only once.
        if (AuthSql.mySql != null) {
            throw new UnsupportedOperationException("MySql is initialized");
        }
        AuthSql.mySql = mySql;
        new TableConstructor("auth_players", new TableColumn[]{
                new TableColumn("id", ColumnType.INT_11)
                        .primaryKey(true)
                        .unigue(true)
                        .autoIncrement(true),
                new TableColumn("player_name", ColumnType.VARCHAR_16)
                        .unigue(true)
                        .setNull(false),
                new TableColumn("player_legacy_name", ColumnType.VARCHAR_16)
                        .setNull(true)
                        .setDefaultValue(null),
                new TableColumn("password", ColumnType.VARCHAR_128)
                        .setNull(false),
                new TableColumn("reg_ip", ColumnType.VARCHAR_16),
                new TableColumn("ip", ColumnType.VARCHAR_16),
                new TableColumn("last_join", ColumnType.BIG_INT),
                new TableColumn("license", ColumnType.BOOLEAN)
                        .setDefaultValue(0)
        }).create(mySql);
    }

    private AuthSql() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
