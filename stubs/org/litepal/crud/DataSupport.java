// Stand-in for LitePal's DataSupport, which no registry serves: the base class of the app's models
// (Alert, MtimerTask, Statistics) with only the members this app calls, over android.database.sqlite.
// One table per model (simple class name lowercased) with an autoincrement "id" primary key and one
// column per non-static, non-transient field of type int/long/short/boolean/float/double (or their
// boxes), String or Date (stored as epoch millis). The model's field named id, _id or _Id (any case)
// is that primary key. Missing tables and columns are added on first use of a model.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;
import org.litepal.crud.async.SaveExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class DataSupport {
    private static final String TAG = "LitePal";
    private static final Object LOCK = new Object();
    private static SQLiteDatabase schemaDb;
    private static final Set<Class<?>> tablesReady = new HashSet<>();

    // ---------------------------------------------------------------- instance

    /**
     * Inserts this object, writing the generated key into its id field; if the id field is already
     * > 0 and that row exists, updates every column of the row instead. Returns false on failure.
     */
    public boolean save() {
        try {
            synchronized (LOCK) {
                saveIn(db(getClass()));
            }
            return true;
        } catch (RuntimeException e) {
            Log.w(TAG, "save failed", e);
            return false;
        }
    }

    /** The save() above, run by the returned executor's listen(callback). */
    public SaveExecutor saveAsync() {
        return new SaveExecutor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return save();
            }
        });
    }

    // ---------------------------------------------------------------- statics

    /** The row with that id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> found = query(modelClass, "id = ?", new String[] {String.valueOf(id)}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows with the given ids, or every row when none are given; ordered by id. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, null);
        }
        StringBuilder where = new StringBuilder("id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, where.append(')').toString(), args, null);
    }

    /** The row with the highest id, or null when the table is empty. */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> found = query(modelClass, null, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    /** Deletes the row with that id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        synchronized (LOCK) {
            // Removes only this row, unlike LitePal's delete(Class, id), which also removes rows
            // of other tables that reference it.
            return db(modelClass).delete(table(modelClass), "id = ?",
                    new String[] {String.valueOf(id)});
        }
    }

    /**
     * Deletes the rows matching conditions[0] (a where clause with ? placeholders, bound to the rest
     * of conditions), or every row when no conditions are given; returns the number deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        synchronized (LOCK) {
            return db(modelClass).delete(table(modelClass), where == null ? "1" : where, args);
        }
    }

    /**
     * Writes exactly the given column values into the row with that id; returns the number of rows
     * updated. Keys are column (field) names; SQLite's column affinity converts numeric text.
     */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        synchronized (LOCK) {
            return db(modelClass).update(table(modelClass), values, "id = ?",
                    new String[] {String.valueOf(id)});
        }
    }

    /** update(Class, ContentValues, long), run by the returned executor's listen(callback). */
    public static UpdateOrDeleteExecutor updateAsync(final Class<?> modelClass,
            final ContentValues values, final long id) {
        return new UpdateOrDeleteExecutor(new Callable<Integer>() {
            @Override
            public Integer call() {
                return update(modelClass, values, id);
            }
        });
    }

    /** delete(Class, long), run by the returned executor's listen(callback). */
    public static UpdateOrDeleteExecutor deleteAsync(final Class<?> modelClass, final long id) {
        return new UpdateOrDeleteExecutor(new Callable<Integer>() {
            @Override
            public Integer call() {
                return delete(modelClass, id);
            }
        });
    }

    /**
     * Saves every object (as save() does) in one transaction, run by the returned executor's
     * listen(callback); reports false, with nothing written, if any save fails.
     */
    public static <T extends DataSupport> SaveExecutor saveAllAsync(final Collection<T> collection) {
        return new SaveExecutor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (LOCK) {
                    SQLiteDatabase db = LitePal.getDatabase();
                    if (db == null) {
                        return false;
                    }
                    db.beginTransaction();
                    try {
                        for (Object o : collection) {
                            DataSupport model = (DataSupport) o;
                            model.saveIn(db(model.getClass()));
                        }
                        db.setTransactionSuccessful();
                        return true;
                    } catch (RuntimeException e) {
                        Log.w(TAG, "saveAll failed", e);
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- internals

    private void saveIn(SQLiteDatabase db) {
        Class<?> cls = getClass();
        Field idField = idField(cls);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(cls)) {
                // Quoted, so a field named like an SQL keyword still works.
                put(values, "\"" + f.getName() + "\"", f.get(this));
            }
            Number idValue = idField == null ? null : (Number) idField.get(this);
            long id = idValue == null ? 0 : idValue.longValue();
            String[] idArg = {String.valueOf(id)};
            if (id > 0 && rowCount(db, table(cls), idArg) > 0) {
                db.update(table(cls), values, "id = ?", idArg);
                return;
            }
            long newId = db.insertOrThrow(table(cls), null, values.size() == 0 ? null : values);
            if (idField != null) {
                setNumber(idField, this, newId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long rowCount(SQLiteDatabase db, String table, String[] idArg) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE id = ?", idArg)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private static <T> List<T> query(Class<T> cls, String where, String[] args, String limit) {
        List<T> result = new ArrayList<>();
        synchronized (LOCK) {
            SQLiteDatabase db = db(cls);
            String order = limit == null ? "id ASC" : "id DESC";
            try (Cursor c = db.query(table(cls), null, where, args, null, null, order, limit)) {
                Field idField = idField(cls);
                List<Field> columns = columns(cls);
                while (c.moveToNext()) {
                    T obj = newInstance(cls);
                    if (idField != null) {
                        setNumber(idField, obj, c.getLong(c.getColumnIndexOrThrow("id")));
                    }
                    for (Field f : columns) {
                        int i = c.getColumnIndex(f.getName());
                        if (i >= 0) {
                            read(c, i, f, obj);
                        }
                    }
                    result.add(obj);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /** The open database with the model's table in step with its fields. Call holding LOCK. */
    private static SQLiteDatabase db(Class<?> cls) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db == null) {
            throw new IllegalStateException(
                    "LitePal is not initialised: call LitePalApplication.initialize(context) first");
        }
        if (db != schemaDb) {
            schemaDb = db;
            tablesReady.clear();
        }
        if (tablesReady.add(cls)) {
            String table = table(cls);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                int name = c.getColumnIndexOrThrow("name");
                while (c.moveToNext()) {
                    existing.add(c.getString(name).toLowerCase(Locale.ROOT));
                }
            }
            // Columns are only ever added here, so a field removed from the model keeps its
            // column. LitePal drops such a column when the version in litepal.xml is raised.
            for (Field f : columns(cls)) {
                if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + f.getName() + "\" "
                            + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    private static String table(Class<?> cls) {
        return "\"" + cls.getSimpleName().toLowerCase(Locale.ROOT) + "\"";
    }

    private static boolean isIdName(String name) {
        return name.replace("_", "").equalsIgnoreCase("id");
    }

    private static boolean persistable(Field f) {
        int m = f.getModifiers();
        return !Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                && sqlType(f.getType()) != null;
    }

    /** The model's id field (long or int), or null if it has none. */
    private static Field idField(Class<?> cls) {
        for (Class<?> k = cls; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (isIdName(f.getName()) && persistable(f)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** The model's persisted fields other than the id field. */
    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = cls; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (persistable(f) && !isIdName(f.getName())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static void put(ContentValues v, String key, Object value) {
        if (value == null) {
            v.putNull(key);
        } else if (value instanceof Boolean) {
            v.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            v.put(key, ((Date) value).getTime());
        } else if (value instanceof Double || value instanceof Float) {
            v.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            v.put(key, ((Number) value).longValue());
        } else {
            v.put(key, value.toString());
        }
    }

    private static void read(Cursor c, int i, Field f, Object obj) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(obj, null);
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(obj, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(obj, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(obj, c.getShort(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(obj, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(obj, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(obj, c.getDouble(i));
        } else if (t == String.class) {
            f.set(obj, c.getString(i));
        } else if (t == Date.class) {
            f.set(obj, new Date(c.getLong(i)));
        }
    }

    private static void setNumber(Field f, Object obj, long n) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(obj, (int) n);
        } else if (t == short.class || t == Short.class) {
            f.set(obj, (short) n);
        } else {
            f.set(obj, n);
        }
    }

    /** Uses the no-arg constructor if there is one, else allocates without running a constructor. */
    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> k = cls.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                return cls.cast(unsafeClass.getMethod("allocateInstance", Class.class)
                        .invoke(unsafe, cls));
            } catch (ReflectiveOperationException e2) {
                throw new IllegalStateException("cannot create " + cls.getName(), e2);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }
}
