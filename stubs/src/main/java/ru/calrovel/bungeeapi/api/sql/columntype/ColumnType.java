// Stand-in for the maker's bungeeapi library, which is not served: column types for TableColumn.
package ru.calrovel.bungeeapi.api.sql.columntype;

public enum ColumnType {
    INT_11("INT(11)"),
    VARCHAR_16("VARCHAR(16)"),
    VARCHAR_128("VARCHAR(128)"),
    BIG_INT("BIGINT"),
    BOOLEAN("BOOLEAN");

    private final String sql;

    ColumnType(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
