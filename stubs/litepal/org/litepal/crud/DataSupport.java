// Replaces LitePal's org.litepal.crud.DataSupport: a model saved in a table of its own (one column per field).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The table is named after the subclass; each instance field of a plain type (String, numbers,
 * boolean) is a column, beside the row id. A field named "id" mirrors the row id. Conditions are
 * a where clause followed by its arguments, e.g. ("searchContent=?", key).
 */
public class DataSupport {
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the object, or updates its row when it was saved or loaded before. */
    public synchronized boolean save() {
        SQLiteDatabase db = db(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                String name = f.getName();
                if (name.equalsIgnoreCase("id")) continue;
                if (v == null) values.putNull(q(name));
                else if (v instanceof Boolean) values.put(q(name), (Boolean) v ? 1 : 0);
                else values.put(q(name), v.toString()); // the column's type turns numbers back
            }
            if (isSaved()) {
                return db.update(table(getClass()), values, "id=?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table(getClass()), null, values);
            if (id < 0) return false;
            setId(this, id);
            return true;
        } catch (IllegalAccessException e) {
            // A reflection failure throws here, while LitePal's save catches any error and returns
            // false.
            throw new IllegalStateException(e);
        }
    }

    /** Removes the object's row; returns the number of rows removed. */
    public synchronized int delete() {
        if (!isSaved()) return 0;
        int n = db(getClass()).delete(table(getClass()), "id=?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** All rows in id order, or only those with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) return query(modelClass, new String[0]);
        StringBuilder in = new StringBuilder("id in (");
        String[] cond = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            cond[i + 1] = String.valueOf(ids[i]);
        }
        cond[0] = in.append(')').toString();
        return query(modelClass, cond);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        List<T> list = new ArrayList<>();
        try (Cursor c = db(modelClass).query(table(modelClass), null, clause(conditions), args(conditions),
                null, null, "id")) {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<Field> fields = columns(modelClass);
            while (c.moveToNext()) {
                T row = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) f.set(row, read(c, i, f.getType()));
                }
                setId((DataSupport) row, c.getLong(c.getColumnIndex("id")));
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        return c.getString(i).charAt(0);
    }

    private static void setId(DataSupport row, long id) throws IllegalAccessException {
        row.baseObjId = id;
        for (Field f : columns(row.getClass())) {
            if (!f.getName().equalsIgnoreCase("id")) continue;
            if (f.getType() == int.class || f.getType() == Integer.class) f.set(row, (int) id);
            else if (f.getType() == long.class || f.getType() == Long.class) f.set(row, id);
        }
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String table(Class<?> modelClass) {
        return q(modelClass.getSimpleName().toLowerCase());
    }

    /** Quoted, so a field may be named like an SQL word (e.g. "order"). */
    private static String q(String name) {
        return '"' + name + '"';
    }

    /** The fields stored, from the model class up to DataSupport; the row id is stored apart. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = modelClass; k != DataSupport.class && k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only String, char, number and boolean fields become columns. A java.util.Date
                // field or a link to another model is skipped here, whereas LitePal stores dates
                // and associations.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null)
                    continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t.isPrimitive() || t == Integer.class || t == Long.class || t == Short.class || t == Boolean.class)
            return "INTEGER";
        return null;
    }

    private static SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        // Because the table is only made if missing, a field added to the model later never gets a
        // column in an existing table. LitePal alters its tables when the version in litepal.xml
        // rises.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table(modelClass))
                .append(" (id integer primary key autoincrement");
        for (Field f : columns(modelClass)) {
            if (!f.getName().equalsIgnoreCase("id"))
                sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
