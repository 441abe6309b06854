// Stand-in for ActiveAndroid's Select: starts a query over a Model's table, of all its columns or of the named ones.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    private final String[] columns;

    public Select(String... columns) {
        this.columns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, columns);
    }
}
