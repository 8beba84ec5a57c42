/*
 * Stand-in for LitePal 1.x's org.litepal.crud.DataSupport (LitePal is served by no registry): a small
 * working replacement written from the app's calls, storing rows with Android's SQLiteDatabase.
 *
 * A model's table is its lower-cased simple class name. Its columns are the lower-cased names of the
 * class's declared non-static, non-transient fields of type int, long, boolean or String, plus an
 * autoincrement id. A field that is a list of strings is kept, as in LitePal, in its own table
 * <table>_<field> with the owner's id in <table>_id; a list left null by updateAll keeps the stored
 * values. Other fields (lists of models and such) are not stored. Tables are created on first use.
 * The database file is named by <dbname> in assets/litepal.xml (default "bazaar").
 *
 * Conditions are LitePal's: the first element is a WHERE clause with '?' marks, the rest are its
 * arguments, bound as SQL parameters. No conditions means every row.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class DataSupport {

    private static final String DEFAULT_DB_NAME = "bazaar";

    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;

    // The row id; 0 while unsaved. Transient, like every field here, because Gson serialises the
    // model classes and skips transient fields.
    transient long baseObjId;

    public static synchronized ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.mConditions = conditions;
        return query;
    }

    public static synchronized ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.mOrderBy = column;
        return query;
    }

    public static synchronized <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, null, "id asc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static synchronized <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        writeListsWhere(modelClass, conditions, null, false);
        return getDatabase(modelClass).delete(tableName(modelClass), whereClause(conditions), whereArgs(conditions));
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return getDatabase(modelClass).update(tableName(modelClass), values, whereClause(conditions),
                whereArgs(conditions));
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T model : collection) {
            model.save();
        }
    }

    /**
     * Inserts the object and takes the new row id. An object already saved updates its own row, and
     * is inserted again when that row is gone.
     */
    public synchronized boolean save() {
        SQLiteDatabase db = getDatabase(getClass());
        ContentValues values = toValues(this, false);
        if (baseObjId <= 0
                || db.update(tableName(getClass()), values, "id = ?", new String[] {String.valueOf(baseObjId)}) == 0) {
            long id = db.insert(tableName(getClass()), "id", values);
            if (id == -1) {
                return false;
            }
            baseObjId = id;
        }
        writeLists(db, getClass(), baseObjId, this, false);
        return true;
    }

    /**
     * Writes the fields whose value is not the Java default (0, false, null) to every matching row.
     */
    public synchronized int updateAll(String... conditions) {
        ContentValues values = toValues(this, true);
        writeListsWhere(getClass(), conditions, this, true);
        if (values.size() == 0) {
            return 0;
        }
        return getDatabase(getClass()).update(tableName(getClass()), values, whereClause(conditions),
                whereArgs(conditions));
    }

    /**
     * Deletes this object's row; an unsaved object deletes nothing.
     */
    public synchronized int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        SQLiteDatabase db = getDatabase(getClass());
        writeLists(db, getClass(), baseObjId, null, false);
        int rows = db.delete(tableName(getClass()), "id = ?",
                new String[] {String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        List<Field> fields = columnFields(modelClass);
        List<Field> listFields = listFields(modelClass);
        List<T> list = new ArrayList<T>();
        SQLiteDatabase db = getDatabase(modelClass);
        Cursor cursor = db.query(tableName(modelClass), null, whereClause(conditions),
                whereArgs(conditions), null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                if (model instanceof DataSupport) {
                    ((DataSupport) model).baseObjId = id;
                }
                for (Field field : listFields) {
                    field.set(model, readList(db, modelClass, field, id));
                }
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (!cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        // a new Application (as in each Robolectric test) gets its own helper
        if (sHelper == null || sHelperContext != context) {
            sHelper = new SQLiteOpenHelper(context, databaseName(context), null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are created on first use
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sHelperContext = context;
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields(modelClass)) {
            sql.append(", ").append(columnName(field)).append(' ').append(columnType(field.getType()));
        }
        db.execSQL(sql.append(')').toString());
        for (Field field : listFields(modelClass)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + listTable(modelClass, field) + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + tableName(modelClass) + "_id INTEGER, " + columnName(field) + " TEXT)");
        }
        return db;
    }

    /** writeLists for each row that the conditions match; a class without lists reads no rows. */
    private static void writeListsWhere(Class<?> modelClass, String[] conditions, Object model, boolean keepNull) {
        if (listFields(modelClass).isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDatabase(modelClass);
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = db.query(tableName(modelClass), new String[] {"id"}, whereClause(conditions),
                whereArgs(conditions), null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        for (long id : ids) {
            writeLists(db, modelClass, id, model, keepNull);
        }
    }

    /**
     * Replaces the stored lists of row id with the model's (none when model is null). With keepNull a
     * null list keeps its stored values.
     */
    private static void writeLists(SQLiteDatabase db, Class<?> modelClass, long id, Object model, boolean keepNull) {
        String owner = tableName(modelClass) + "_id";
        try {
            for (Field field : listFields(modelClass)) {
                Collection<?> list = model == null ? null : (Collection<?>) field.get(model);
                if (list == null && keepNull) {
                    continue;
                }
                db.delete(listTable(modelClass, field), owner + " = ?", new String[] {String.valueOf(id)});
                for (Object value : list == null ? new ArrayList<Object>() : list) {
                    ContentValues values = new ContentValues();
                    values.put(owner, id);
                    values.put(columnName(field), (String) value);
                    db.insert(listTable(modelClass, field), null, values);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The stored list of row id, in the order it was saved; null when it holds nothing. */
    private static ArrayList<String> readList(SQLiteDatabase db, Class<?> modelClass, Field field, long id) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = db.query(listTable(modelClass, field), new String[] {columnName(field)},
                tableName(modelClass) + "_id = ?", new String[] {String.valueOf(id)}, null, null, "id asc");
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list.isEmpty() ? null : list;
    }

    private static String databaseName(Context context) {
        String name = DEFAULT_DB_NAME;
        try {
            InputStream in = context.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | XmlPullParserException e) {
            // no readable config: the default name
        }
        return name + ".db";
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    private static String listTable(Class<?> modelClass, Field field) {
        return tableName(modelClass) + "_" + columnName(field);
    }

    /** The declared non-static, non-transient fields that are lists of strings. */
    private static List<Field> listFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Type type = field.getGenericType();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && Collection.class.isAssignableFrom(field.getType()) && type instanceof ParameterizedType
                    && ((ParameterizedType) type).getActualTypeArguments()[0] == String.class) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && columnType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues toValues(DataSupport model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                String column = columnName(field);
                Object value = field.get(model);
                if (skipDefaults && (value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).longValue() == 0))) {
                    // a default value is not written by updateAll
                } else if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value);
                } else {
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class) {
            return cursor.getInt(index);
        }
        if (type == long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class) {
            return cursor.getInt(index) != 0;
        }
        return cursor.getString(index);
    }

    private static String whereClause(String[] conditions) {
        return (conditions == null || conditions.length == 0) ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return (conditions == null || conditions.length < 2) ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
