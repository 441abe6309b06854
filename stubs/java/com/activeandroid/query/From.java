// Stand-in for ActiveAndroid's From: builds a SELECT over a Model's table and runs it on the app's SQLite database.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final String[] columns;
    private final List<Class<? extends Model>> tables = new ArrayList<>();
    private final StringBuilder joins = new StringBuilder();
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> arguments = new ArrayList<>();
    private String alias;
    private String groupBy;
    private String orderBy;

    From(Class<? extends Model> type, String[] columns) {
        this.type = type;
        this.columns = columns;
        tables.add(type);
    }

    public From as(String alias) {
        this.alias = alias;
        return this;
    }

    public Join innerJoin(Class<? extends Model> table) {
        tables.add(table);
        return new Join(this, table);
    }

    void addJoin(String join) {
        joins.append(join);
    }

    /** Adds a condition, its ? bound to args in order; conditions are joined with AND. */
    public From where(String clause, Object... args) {
        conditions.add(clause);
        Collections.addAll(arguments, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) TableInfo.query(type, tables, toSql(), arguments.toArray());
    }

    /** The first row, or null when none matches. */
    public <T extends Model> T executeSingle() {
        @SuppressWarnings("unchecked")
        List<T> rows = (List<T>) TableInfo.query(type, tables, toSql() + " LIMIT 1", arguments.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        return (int) TableInfo.queryLong(tables, "SELECT COUNT(*) FROM (" + toSql() + ")", arguments.toArray());
    }

    private String toSql() {
        String table = TableInfo.of(type).getName();
        StringBuilder sql = new StringBuilder("SELECT ");
        if (columns.length == 0) {
            // With no columns named, this stub selects only the queried table's own columns (its
            // name or alias followed by .*), while ActiveAndroid's Select writes SELECT *, which
            // after an INNER JOIN also brings back the joined tables' columns.
            sql.append(alias == null ? table : alias).append(".*");
        } else {
            sql.append(String.join(", ", columns));
        }
        sql.append(" FROM ").append(table);
        if (alias != null) {
            sql.append(' ').append(alias);
        }
        sql.append(joins);
        if (!conditions.isEmpty()) {
            sql.append(" WHERE (").append(String.join(") AND (", conditions)).append(')');
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }
}
