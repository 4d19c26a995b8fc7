// Stand-in for LitePal (org.litepal), which no registry here serves: a small ORM over SQLite that
// saves, updates, deletes and finds the models of the older version. One table per model class
// (its simple name), one column per field; the field "id" is the row id.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.tablemanager.callback.DatabaseListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LitePal {
    /**
     * The database name and version (1) are fixed here, whereas LitePal reads them from
     * litepal.xml. So onUpgrade below never fires, and raising a version in a config file changes
     * nothing.
     */
    static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static DatabaseListener listener;
    private static final Set<String> tables = new HashSet<>();
    static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LitePal");
        t.setDaemon(true);
        return t;
    });

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static Context getContext() {
        return context;
    }

    public static void registerDatabaseListener(DatabaseListener l) {
        listener = l;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    if (listener != null) listener.onCreate();
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (listener != null) listener.onUpgrade(oldVersion, newVersion);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Closes the database and forgets it (the next call opens it again). */
    public static synchronized void close() {
        if (helper != null) helper.close();
        helper = null;
        tables.clear();
    }

    static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    static List<Field> columns(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "text";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "real";
        return "integer";
    }

    static synchronized SQLiteDatabase db(Class<?> c) {
        SQLiteDatabase db = getDatabase();
        String name = table(c);
        // Each class's table is created on its first use in this process, with create table if not
        // exists. A field added later gets no column in a table that already exists. LitePal
        // itself alters tables from its mapping when the version rises.
        if (tables.add(name)) {
            StringBuilder sql = new StringBuilder("create table if not exists " + name
                    + " (id integer primary key autoincrement");
            for (Field f : columns(c)) {
                if (!f.getName().equalsIgnoreCase("id")) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static ContentValues values(Object model) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                if (f.getName().equalsIgnoreCase("id")) continue;
                Object v = f.get(model);
                if (v == null) cv.putNull(f.getName());
                else if (v instanceof Boolean) cv.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Number && sqlType(f.getType()).equals("real")) cv.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(f.getName(), ((Number) v).longValue());
                else cv.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    static <T> List<T> query(Class<T> c, String where, String[] args) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db(c).query(table(c), null, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = c.getDeclaredConstructor().newInstance();
                for (Field f : columns(c)) {
                    int i = cursor.getColumnIndex(f.getName().equalsIgnoreCase("id") ? "id" : f.getName());
                    if (i < 0 || cursor.isNull(i)) continue;
                    // Only String, int, long, boolean, float and double fields, boxed or not, are
                    // read back. Any other field type keeps its default, though values still
                    // writes it as its toString text. LitePal itself maps types such as Date to
                    // their own column form.
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(model, cursor.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(model, cursor.getFloat(i));
                    else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(i));
                }
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** conditions: a where clause with ? marks, then its values. */
    static <T> List<T> find(Class<T> modelClass, String... conditions) {
        return query(modelClass, conditions.length > 0 ? conditions[0] : null, args(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), conditions.length > 0 ? conditions[0] : null, args(conditions));
    }
}
