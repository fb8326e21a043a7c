// Stand-in for the maker's bungeeapi library, which is not served: CREATE TABLE IF NOT EXISTS.
package ru.calrovel.bungeeapi.lib.sql.table;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.calrovel.bungeeapi.lib.sql.MySqlDatabase;

/**
 * Renders each column's definition plus one PRIMARY KEY clause over every column marked primary,
 * and runs it on a fresh connection.
 */
public class TableConstructor {

    private final String table;
    private final TableColumn[] columns;

    public TableConstructor(String table, TableColumn... columns) {
        this.table = table;
        this.columns = columns;
    }

    @Override
    public String toString() {
        List<String> definitions = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (TableColumn column : columns) {
            definitions.add(column.toString());
            if (column.isPrimaryKey()) {
                keys.add("`" + column.getName() + "`");
            }
        }
        if (!keys.isEmpty()) {
            definitions.add("PRIMARY KEY (" + String.join(", ", keys) + ")");
        }
        return "CREATE TABLE IF NOT EXISTS `" + table + "` (" + String.join(", ", definitions) + ")";
    }

    public void create(MySqlDatabase database) {
        try (Connection connection = database.getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute(toString());
        } catch (SQLException e) {
            throw new IllegalStateException(toString(), e);
        }
    }
}
