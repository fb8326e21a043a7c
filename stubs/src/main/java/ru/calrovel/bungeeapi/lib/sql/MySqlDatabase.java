// Stand-in for the maker's bungeeapi library, which is not served: a MySQL/MariaDB database reached
// through JDBC, with a connection for each call.
package ru.calrovel.bungeeapi.lib.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.calrovel.bungeeapi.lib.sql.query.MysqlQuery;

/**
 * Opens a fresh JDBC connection for every execute or query and closes it afterwards. Any
 * SQLException is rethrown as IllegalStateException carrying the statement text.
 */
public class MySqlDatabase {

    /** Gets the query's ResultSet; callers cast it. */
    public interface ResultHandler<T> {
        T handle(Object resultSet) throws SQLException;
    }

    private final String url;
    private final String user;
    private final String password;

    public MySqlDatabase(String host, int port, String database, String user, String password) {
        this.url = "jdbc:mariadb://" + host + ":" + port + "/" + database + "?createDatabaseIfNotExist=true";
        this.user = user;
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    public void execute(MysqlQuery query) {
        try (Connection connection = getConnection();
             PreparedStatement statement = query.prepare(connection)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(query.toString(), e);
        }
    }

    public <T> T executeQuery(MysqlQuery query, ResultHandler<T> handler) {
        try (Connection connection = getConnection();
             PreparedStatement statement = query.prepare(connection)) {
            return handler.handle(statement.executeQuery());
        } catch (SQLException e) {
            throw new IllegalStateException(query.toString(), e);
        }
    }
}
