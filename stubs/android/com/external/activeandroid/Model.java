// Stand-in for ActiveAndroid's Model (not served): each @Table class is a real SQLite table whose
// columns are its @Column fields; values go in as parameters.
package com.external.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
	private static SQLiteDatabase db;
	private Long mId;

	public static void initialize(Context context) {
		db = context.openOrCreateDatabase("shop.db", Context.MODE_PRIVATE, null);
	}

	private static boolean isNumber(Field field) {
		return field.getType() == int.class || field.getType() == long.class;
	}

	// Creates the class's table when it is missing and returns its name
	private static String table(Class<?> type) {
		String name = type.getAnnotation(Table.class).name();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : type.getFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column != null)
				sql.append(", ").append(column.name()).append(isNumber(field) ? " INTEGER" : " TEXT");
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	public void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getClass().getFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column != null) {
					Object value = field.get(this);
					values.put(column.name(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Unlike ActiveAndroid's save, which returns the row id, this one returns nothing; the id
		// is kept only in mId.
		if (mId == null)
			mId = db.insert(table(getClass()), null, values);
		else
			db.update(table(getClass()), values, "Id = ?", new String[] { String.valueOf(mId) });
	}

	public static <T extends Model> List<T> loadBy(Class<T> type, String column, String value, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(type), null, column + " = ?", new String[] { value }, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				T item = type.newInstance();
				((Model) item).mId = cursor.getLong(cursor.getColumnIndex("Id"));
				for (Field field : type.getFields()) {
					Column c = field.getAnnotation(Column.class);
					if (c == null)
						continue;
					int index = cursor.getColumnIndex(c.name());
					// Only int, long and String fields are read back, and other @Column fields
					// keep their defaults, whereas ActiveAndroid also handles types such as
					// boolean, double and Date.
					if (field.getType() == int.class)
						field.setInt(item, cursor.getInt(index));
					else if (field.getType() == long.class)
						field.setLong(item, cursor.getLong(index));
					else if (field.getType() == String.class)
						field.set(item, cursor.getString(index));
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
