// Stand-in for ActiveAndroid's Model: a row of the SQLite table its class's @Table names, saved, deleted and loaded by id.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {

    private Long id;

    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    /** Inserts the row, or updates it once it has an id; returns the id (-1 when the insert fails). */
    public Long save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        TableInfo info = TableInfo.of(getClass());
        if (id == null) {
            long row = db.insert(info.getName(), null, info.toValues(this));
            if (row != -1) {
                id = row;
            }
            return row;
        }
        db.update(info.getName(), info.toValues(this), TableInfo.ID + " = ?", new String[] {id.toString()});
        return id;
    }

    /** Deletes the row; rows whose CASCADE column points at it go with it. */
    public void delete() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        db.delete(TableInfo.of(getClass()).getName(), TableInfo.ID + " = ?", new String[] {String.valueOf(id)});
        if (id != null) {
            ActiveAndroid.entities.remove(ActiveAndroid.key(getClass(), id));
        }
    }

    /** The rows of type whose column foreignKey points at this row. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && id != null && id.equals(((Model) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : getClass().hashCode() * 31 + id.hashCode();
    }
}
