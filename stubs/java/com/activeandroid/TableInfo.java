// Part of the stand-in for ActiveAndroid: maps a Model class to its SQLite table, makes it, writes rows and reads them back.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each table has the key column Id (INTEGER PRIMARY KEY AUTOINCREMENT) and one column per @Column
 * field, named by the annotation (or after the field). A Model field holds the row id of the
 * object it points at; Date holds epoch milliseconds and Boolean 1 or 0.
 */
public final class TableInfo {

    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.name = table.name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    columns.putIfAbsent(column.name().isEmpty() ? field.getName() : column.name(), field);
                }
            }
        }
    }

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    public String getName() {
        return name;
    }

    /**
     * In this stub a table is made on first use, through ActiveAndroid.database(Class).
     * ActiveAndroid itself creates the tables of all its models when the database is first
     * created.
     */
    List<String> createStatements() {
        List<String> statements = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Field field = entry.getValue();
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(entry.getKey()).append(' ').append(sqlType(field.getType()));
            // Here only a Model column marked CASCADE gets a REFERENCES clause. ActiveAndroid
            // declares the foreign key for every Model column, with whatever onDelete action it
            // names.
            if (isModel(field.getType()) && column.onDelete() == Column.ForeignKeyAction.CASCADE) {
                sql.append(" REFERENCES ").append(of(modelType(field)).name)
                        .append('(').append(ID).append(") ON DELETE CASCADE");
            }
            if (column.index()) {
                statements.add("CREATE INDEX IF NOT EXISTS index_" + name + "_" + entry.getKey()
                        + " ON " + name + " (" + entry.getKey() + ")");
            }
        }
        statements.add(0, sql.append(')').toString());
        return statements;
    }

    List<Class<? extends Model>> referencedTypes() {
        List<Class<? extends Model>> types = new ArrayList<>();
        for (Field field : columns.values()) {
            if (isModel(field.getType())) {
                types.add(modelType(field));
            }
        }
        return types;
    }

    /**
     * This stub maps only String, Double, Integer, Long, Boolean, Date and Model fields and throws
     * for any other field type. ActiveAndroid also maps primitives such as int and float, enums
     * and other types to columns.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == Double.class) {
            return "REAL";
        }
        if (t == Integer.class || t == Long.class || t == Boolean.class || t == boolean.class
                || t == Date.class || isModel(t)) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("no column type for " + t.getName());
    }

    private static boolean isModel(Class<?> t) {
        return Model.class.isAssignableFrom(t);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Model> modelType(Field field) {
        return (Class<? extends Model>) field.getType();
    }

    /** The value as SQLite stores it: a Model as its id, a Date as milliseconds, a Boolean as 1 or 0. */
    private static Object toSql(Object value) {
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        return value;
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Object value = toSql(get(entry.getValue(), model));
            String column = entry.getKey();
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /**
     * Runs a query with its arguments bound as strings (null as NULL), after making the tables it
     * names, and returns the rows as instances of type.
     */
    public static List<Model> query(Class<? extends Model> type, List<Class<? extends Model>> tables,
                                    String sql, Object[] args) {
        Cursor cursor = rawQuery(tables, sql, args);
        return of(type).read(cursor);
    }

    /** Runs a query whose first column is a number, and returns it (0 when there is no row). */
    public static long queryLong(List<Class<? extends Model>> tables, String sql, Object[] args) {
        Cursor cursor = rawQuery(tables, sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static Cursor rawQuery(List<Class<? extends Model>> tables, String sql, final Object[] args) {
        for (Class<? extends Model> table : tables) {
            ActiveAndroid.database(table);
        }
        return ActiveAndroid.database().rawQueryWithFactory((database, driver, editTable, query) -> {
            for (int i = 0; i < args.length; i++) {
                Object value = toSql(args[i]);
                if (value == null) {
                    query.bindNull(i + 1);
                } else {
                    query.bindString(i + 1, value.toString());
                }
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    /**
     * Fills one object per row from the columns the cursor holds, then loads the objects that
     * their Model fields point at. A row already loaded in this process refreshes and
     * gives its one object (ActiveAndroid.entities), so a row met twice (or a cycle of
     * references) gives the same object; a NULL column leaves its field as it is.
     */
    private List<Model> read(Cursor cursor) {
        List<Model> rows = new ArrayList<>();
        List<Reference> references = new ArrayList<>();
        try {
            Map<String, Integer> indexes = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                String column = names[i].substring(names[i].lastIndexOf('.') + 1);
                indexes.putIfAbsent(column.toLowerCase(Locale.ROOT), i);
            }
            Integer idIndex = indexes.get(ID.toLowerCase(Locale.ROOT));
            while (cursor.moveToNext()) {
                Model model;
                if (idIndex != null && !cursor.isNull(idIndex)) {
                    String key = ActiveAndroid.key(type, cursor.getLong(idIndex));
                    model = ActiveAndroid.entities.get(key);
                    if (model == null) {
                        model = newInstance();
                        model.setId(cursor.getLong(idIndex));
                        ActiveAndroid.entities.put(key, model);
                    }
                } else {
                    model = newInstance();
                }
                for (Map.Entry<String, Field> entry : columns.entrySet()) {
                    Integer index = indexes.get(entry.getKey().toLowerCase(Locale.ROOT));
                    if (index != null) {
                        fill(model, entry.getValue(), cursor, index, references);
                    }
                }
                rows.add(model);
            }
        } finally {
            cursor.close();
        }
        for (Reference reference : references) {
            set(reference.field, reference.owner, find(modelType(reference.field), reference.id));
        }
        return rows;
    }

    private void fill(Model model, Field field, Cursor cursor, int index, List<Reference> references) {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            return;
        }
        if (t == String.class) {
            set(field, model, cursor.getString(index));
        } else if (t == Integer.class) {
            set(field, model, cursor.getInt(index));
        } else if (t == Long.class) {
            set(field, model, cursor.getLong(index));
        } else if (t == Double.class) {
            set(field, model, cursor.getDouble(index));
        } else if (t == Boolean.class || t == boolean.class) {
            set(field, model, cursor.getLong(index) != 0);
        } else if (t == Date.class) {
            set(field, model, new Date(cursor.getLong(index)));
        } else if (isModel(t)) {
            references.add(new Reference(model, field, cursor.getLong(index)));
        }
    }

    private static Model find(Class<? extends Model> type, long id) {
        Model model = ActiveAndroid.entities.get(ActiveAndroid.key(type, id));
        if (model == null) {
            TableInfo info = of(type);
            List<Model> rows = info.read(rawQuery(Collections.<Class<? extends Model>>singletonList(type),
                    "SELECT * FROM " + info.name + " WHERE " + ID + " = ?", new Object[] {id}));
            model = rows.isEmpty() ? null : rows.get(0);
        }
        return model;
    }

    private Model newInstance() {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot make a " + type.getName(), e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A Model field of a row just read, and the id of the row it points at. */
    private static final class Reference {
        final Model owner;
        final Field field;
        final long id;

        Reference(Model owner, Field field, long id) {
            this.owner = owner;
            this.field = field;
            this.id = id;
        }
    }
}
