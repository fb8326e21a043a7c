// Stand-in for the maker's bungeeapi library, which is not served: comparisons for MysqlQuery.where.
package ru.calrovel.bungeeapi.api.sql.query;

public enum QuerySymbol {
    EQUALLY("=");

    private final String sql;

    QuerySymbol(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
