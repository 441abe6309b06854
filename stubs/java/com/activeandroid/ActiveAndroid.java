// Stand-in for ActiveAndroid's entry point: opens the app's one SQLite database and runs its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {

    static final String DATABASE_NAME = "salestool.db";

    private static volatile SQLiteDatabase database;

    /** Model classes whose tables are known to exist in the database. */
    private static final Set<Class<?>> made = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    /** The one object of each row loaded, by class and id, as the library's cache keeps them. */
    static final Map<String, Model> entities = new ConcurrentHashMap<>();

    private ActiveAndroid() {
    }

    /** Opens (or makes) the database in the app's storage; tables are made when first used. */
    public static synchronized void initialize(Context context) {
        if (database != null) {
            database.close();
        }
        made.clear();
        entities.clear();
        SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.setForeignKeyConstraintsEnabled(true);
        database = db;
    }

    public static void beginTransaction() {
        database().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database().setTransactionSuccessful();
    }

    public static void endTransaction() {
        SQLiteDatabase db = database();
        db.endTransaction();
        if (!db.inTransaction()) {
            // a rolled-back transaction takes the tables it made with it
            made.clear();
        }
    }

    static SQLiteDatabase database() {
        SQLiteDatabase db = database;
        if (db == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return db;
    }

    /** The database, once the table of this Model class and of the classes it points at exist. */
    static SQLiteDatabase database(Class<? extends Model> type) {
        SQLiteDatabase db = database();
        makeTable(db, type, new HashSet<Class<?>>());
        return db;
    }

    private static void makeTable(SQLiteDatabase db, Class<? extends Model> type, Set<Class<?>> seen) {
        if (made.contains(type) || !seen.add(type)) {
            return;
        }
        TableInfo info = TableInfo.of(type);
        for (String sql : info.createStatements()) {
            db.execSQL(sql);
        }
        for (Class<? extends Model> referenced : info.referencedTypes()) {
            makeTable(db, referenced, seen);
        }
        made.add(type);
    }

    static String key(Class<?> type, long id) {
        return type.getName() + "#" + id;
    }
}
