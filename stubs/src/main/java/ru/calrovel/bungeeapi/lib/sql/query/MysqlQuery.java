// Stand-in for the maker's bungeeapi library, which is not served: builds SELECT, INSERT, UPDATE and
// DELETE statements in which every value is a ? parameter.
package ru.calrovel.bungeeapi.lib.sql.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.calrovel.bungeeapi.api.sql.query.QuerySymbol;

/**
 * Collects columns and values through chained calls and renders the SQL in toString. prepare then
 * binds the set values, then the ON DUPLICATE KEY values, then the WHERE values, the same order
 * their placeholders take in the text.
 */
public class MysqlQuery {

    private enum Kind { SELECT, INSERT, UPDATE, DELETE }

    private final Kind kind;
    private final String table;
    private final List<String> whereSql = new ArrayList<>();
    private final List<Object> whereValues = new ArrayList<>();
    private final List<String> setColumns = new ArrayList<>();
    private final List<Object> setValues = new ArrayList<>();
    private final List<String> duplicateColumns = new ArrayList<>();
    private final List<Object> duplicateValues = new ArrayList<>();
    private boolean limit;

    private MysqlQuery(Kind kind, String table) {
        this.kind = kind;
        this.table = table;
    }

    public static MysqlQuery selectFrom(String table) {
        return new MysqlQuery(Kind.SELECT, table);
    }

    public static MysqlQuery insertTo(String table) {
        return new MysqlQuery(Kind.INSERT, table);
    }

    public static MysqlQuery update(String table) {
        return new MysqlQuery(Kind.UPDATE, table);
    }

    public static MysqlQuery deleteFrom(String table) {
        return new MysqlQuery(Kind.DELETE, table);
    }

    public MysqlQuery where(String column, QuerySymbol symbol, Object value) {
        whereSql.add("`" + column + "` " + symbol.getSql() + " ?");
        whereValues.add(value);
        return this;
    }

    public MysqlQuery set(String column, Object value) {
        setColumns.add("`" + column + "`");
        setValues.add(value);
        return this;
    }

    /** ON DUPLICATE KEY UPDATE column = value, for an insert. */
    public MysqlQuery setDuplicate(String column, Object value) {
        duplicateColumns.add("`" + column + "` = ?");
        duplicateValues.add(value);
        return this;
    }

    /** One row at the most. */
    public MysqlQuery limit() {
        limit = true;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder();
        switch (kind) {
            case SELECT -> sql.append("SELECT * FROM `").append(table).append('`');
            case DELETE -> sql.append("DELETE FROM `").append(table).append('`');
            case UPDATE -> sql.append("UPDATE `").append(table).append("` SET ")
                    .append(String.join(" = ?, ", setColumns)).append(" = ?");
            case INSERT -> {
                sql.append("INSERT INTO `").append(table).append("` (").append(String.join(", ", setColumns))
                        .append(") VALUES (").append("?, ".repeat(setColumns.size() - 1)).append("?)");
                if (!duplicateColumns.isEmpty()) {
                    sql.append(" ON DUPLICATE KEY UPDATE ").append(String.join(", ", duplicateColumns));
                }
            }
        }
        if (!whereSql.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", whereSql));
        }
        if (limit) {
            sql.append(" LIMIT 1");
        }
        return sql.toString();
    }

    /** Prepares the statement with its values bound in the order they stand in the SQL. */
    public PreparedStatement prepare(Connection connection) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(toString());
        List<Object> values = new ArrayList<>(setValues);
        values.addAll(duplicateValues);
        values.addAll(whereValues);
        for (int i = 0; i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i));
        }
        return statement;
    }
}
