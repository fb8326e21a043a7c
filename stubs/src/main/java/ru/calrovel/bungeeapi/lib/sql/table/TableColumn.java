// Stand-in for the maker's bungeeapi library, which is not served: one column of a CREATE TABLE.
package ru.calrovel.bungeeapi.lib.sql.table;

import ru.calrovel.bungeeapi.api.sql.columntype.ColumnType;

public class TableColumn {

    private final String name;
    private final ColumnType type;
    private boolean primaryKey;
    private boolean unique;
    private boolean autoIncrement;
    private Boolean nullable;
    private boolean hasDefault;
    private Object defaultValue;

    public TableColumn(String name, ColumnType type) {
        this.name = name;
        this.type = type;
    }

    public TableColumn primaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    /** UNIQUE; the callers spell it so. */
    public TableColumn unigue(boolean unique) {
        this.unique = unique;
        return this;
    }

    public TableColumn autoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
        return this;
    }

    public TableColumn setNull(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    /** Written into the statement as it is (a number, or null), since DDL takes no parameters. */
    public TableColumn setDefaultValue(Object defaultValue) {
        this.hasDefault = true;
        this.defaultValue = defaultValue;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("`").append(name).append("` ").append(type.getSql());
        if (nullable != null) {
            sql.append(nullable ? " NULL" : " NOT NULL");
        }
        if (hasDefault) {
            sql.append(" DEFAULT ").append(defaultValue == null ? "NULL" : defaultValue);
        }
        if (autoIncrement) {
            sql.append(" AUTO_INCREMENT");
        }
        if (unique) {
            sql.append(" UNIQUE");
        }
        return sql.toString();
    }
}
