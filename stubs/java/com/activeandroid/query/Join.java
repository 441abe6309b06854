// Stand-in for ActiveAndroid's Join: the INNER JOIN part of a query.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Join {

    private final From from;
    private final Class<? extends Model> table;
    private String alias;

    Join(From from, Class<? extends Model> table) {
        this.from = from;
        this.table = table;
    }

    public Join as(String alias) {
        this.alias = alias;
        return this;
    }

    public From on(String on) {
        from.addJoin(" INNER JOIN " + TableInfo.of(table).getName() + (alias == null ? "" : " " + alias) + " ON " + on);
        return from;
    }
}
