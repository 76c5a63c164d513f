// Stand-in for LitePal (org.litepal): a small store on SQLiteDatabase for LitePalSupport models.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one SQLiteDatabase under a fixed name and creates each model's table on first use. LitePal
 * instead takes the database name, version and mapped classes from its litepal.xml configuration,
 * and it upgrades tables when that version changes.
 */
public class LitePal {

    private static final String DB_NAME = "litepal.db";

    private static Context appContext;
    private static SQLiteDatabase db;
    private static final Set<String> tables = new HashSet<>();

    /** Opens the database of this application; calling it again for the same application keeps it. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext && db != null && db.isOpen()) return;
        if (db != null) db.close();
        appContext = app;
        db = app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        tables.clear();
    }

    /** conditions[0] is the where clause, the rest are its arguments. */
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<>();
            // Rows always come back ordered by id here, while LitePal's where().find adds no order
            // unless order() is called.
            try (Cursor c = database(modelClass).query(tableName(modelClass), null, clause(conditions),
                    args(conditions), null, null, "id")) {
                while (c.moveToNext()) {
                    T model = modelClass.newInstance();
                    for (Field f : columns(modelClass)) {
                        int i = c.getColumnIndexOrThrow(f.getName());
                        Class<?> t = f.getType();
                        if (t == int.class) f.setInt(model, c.getInt(i));
                        else if (t == long.class) f.setLong(model, c.getLong(i));
                        else if (t == boolean.class) f.setBoolean(model, c.getInt(i) != 0);
                        else f.set(model, c.getString(i));
                    }
                    ((org.litepal.crud.LitePalSupport) model).assignId(c.getLong(c.getColumnIndexOrThrow("id")));
                    list.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return list;
        }
    }

    // ---- used by LitePalSupport ----

    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (db == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        String table = tableName(modelClass);
        if (!tables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                // Only int, long, boolean and String fields become columns here, and an existing
                // table is never altered. LitePal also maps float, double, Date and other field
                // types.
                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
            tables.add(table);
        }
        return db;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The model's own declared int/long/boolean/String fields, up to LitePalSupport. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != null && k != org.litepal.crud.LitePalSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.getName().equals("id")) continue;
                if (t == int.class || t == long.class || t == boolean.class || t == String.class) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** Writes the fields into values; with skipDefaults, 0/false/null values are left out. */
    public static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                if (v instanceof Boolean) v = (Boolean) v ? 1 : 0;
                if (skipDefaults && (v == null || (v instanceof Number && ((Number) v).longValue() == 0))) continue;
                if (v == null) values.putNull(f.getName());
                else if (v instanceof String) values.put(f.getName(), (String) v);
                else values.put(f.getName(), ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    public static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
