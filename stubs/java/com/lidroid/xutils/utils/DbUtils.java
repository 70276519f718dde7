// Replacement for xUtils' DbUtils (its small ORM), written for this project from its callers:
// saves, lists, counts and deletes plain entities over android.database.sqlite, values as parameters.
package com.lidroid.xutils.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地数据库（应用的 databases 目录下的一个 SQLite 文件）。
 * <p>
 * 实体映射：表名为实体的简单类名；列为实体（及其父类）声明的非 static、非 transient 字段，
 * 类型 int/long/boolean（及其包装类）存为 INTEGER，String 存为 TEXT；字段 id 为
 * INTEGER PRIMARY KEY AUTOINCREMENT，save 时由数据库生成并写回实体。表在第一次使用时创建。
 * 实体需要无参构造方法。
 */
public class DbUtils {

	private static final String TAG = "DbUtils";

	/** 主键字段名 */
	private static final String ID = "id";

	/** 已打开的数据库，键为数据库文件路径 */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	/** 本实例已建好的表 */
	private final Set<String> createdTables = new HashSet<String>();

	private boolean allowTransaction = false;

	private boolean debug = false;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 打开（不存在时创建）名为 dbName 的数据库，同一文件共用一个实例
	 */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	/**
	 * 写操作是否在事务中执行
	 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/**
	 * 是否以 Log.d 输出执行的 SQL
	 */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/**
	 * 插入一条记录，并把生成的 id 写回实体
	 */
	public synchronized void save(Object entity) throws DbException {
		Table table = Table.of(entity.getClass());
		createTableIfNotExist(table);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field field : table.columns) {
			if (field != table.id) {
				names.append(args.isEmpty() ? "" : ", ").append(quote(field.getName()));
				marks.append(args.isEmpty() ? "?" : ", ?");
				args.add(readField(entity, field));
			}
		}
		String sql = "INSERT INTO " + quote(table.name) + (args.isEmpty() ? " DEFAULT VALUES"
				: " (" + names + ") VALUES (" + marks + ")");
		beginTransaction();
		try {
			debugSql(sql);
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				for (int i = 0; i < args.size(); i++) {
					DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
				}
				long rowId = statement.executeInsert();
				setTransactionSuccessful();
				writeId(entity, table.id, rowId);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	/**
	 * 删除满足条件的记录
	 */
	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		Table table = Table.of(entityType);
		createTableIfNotExist(table);
		List<Object> args = new ArrayList<Object>();
		String sql = "DELETE FROM " + quote(table.name) + " WHERE " + where(whereBuilder, args);
		execWrite(sql, args.toArray());
	}

	/**
	 * 按主键删除一条记录
	 */
	public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Table table = Table.of(entityType);
		createTableIfNotExist(table);
		execWrite("DELETE FROM " + quote(table.name) + " WHERE " + quote(ID) + " = ?",
				new Object[] { idValue });
	}

	/**
	 * 记录数
	 */
	public synchronized long count(Class<?> entityType) throws DbException {
		Table table = Table.of(entityType);
		createTableIfNotExist(table);
		String sql = "SELECT COUNT(*) FROM " + quote(table.name);
		debugSql(sql);
		try {
			return DatabaseUtils.longForQuery(database, sql, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 第一条记录（id 最小的，即最早保存的），没有记录时返回 null
	 */
	public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
		Table table = Table.of(entityType);
		createTableIfNotExist(table);
		List<T> list = query(table, "SELECT * FROM " + quote(table.name) + " ORDER BY "
				+ quote(ID) + " ASC LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 按 selector 查询全部记录（没有记录时为空列表）
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Table table = Table.of(selector.getEntityType());
		createTableIfNotExist(table);
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
		if (selector.getOrderColumn() != null) {
			sql.append(" ORDER BY ").append(quote(selector.getOrderColumn()))
					.append(selector.isOrderDesc() ? " DESC" : " ASC");
		}
		return (List<T>) query(table, sql.toString());
	}

	private void createTableIfNotExist(Table table) throws DbException {
		if (createdTables.contains(table.name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(table.name)).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			Field field = table.columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(field.getName()));
			if (field == table.id) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(field.getType() == String.class ? " TEXT" : " INTEGER");
			}
		}
		sql.append(")");
		debugSql(sql.toString());
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		createdTables.add(table.name);
	}

	/** 条件 SQL，值加入 args */
	private static String where(WhereBuilder whereBuilder, List<Object> args) {
		String column = quote(whereBuilder.getColumn());
		String op = whereBuilder.getOp();
		Object value = whereBuilder.getValue();
		if (value == null && op.equals("=")) {
			return column + " IS NULL";
		}
		if (value == null && (op.equals("!=") || op.equals("<>"))) {
			return column + " IS NOT NULL";
		}
		args.add(value);
		return column + " " + op + " ?";
	}

	private void execWrite(String sql, Object[] args) throws DbException {
		beginTransaction();
		try {
			debugSql(sql);
			database.execSQL(sql, args);
			setTransactionSuccessful();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	private <T> List<T> query(Table table, String sql) throws DbException {
		debugSql(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				@SuppressWarnings("unchecked")
				T entity = (T) table.newInstance();
				for (Field field : table.columns) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0) {
						writeField(entity, field, cursorValue(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static Object cursorValue(Cursor cursor, int index, Class<?> type) {
		if (cursor.isNull(index)) {
			return type.isPrimitive() ? (type == boolean.class ? Boolean.FALSE
					: type == long.class ? Long.valueOf(0) : Integer.valueOf(0)) : null;
		}
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		return cursor.getInt(index);
	}

	private static void writeId(Object entity, Field idField, long rowId) throws DbException {
		Class<?> type = idField.getType();
		writeField(entity, idField, type == long.class || type == Long.class
				? (Object) Long.valueOf(rowId) : (Object) Integer.valueOf((int) rowId));
	}

	private static Object readField(Object entity, Field field) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void writeField(Object entity, Field field, Object value) throws DbException {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	/** SQL 标识符（表名、列名）加引号 */
	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/**
	 * 实体类与表的对应
	 */
	private static class Table {

		private static final Map<Class<?>, Table> CACHE = new HashMap<Class<?>, Table>();

		final Class<?> type;
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		Field id;

		private Table(Class<?> type) {
			this.type = type;
			// Here the table takes the simple class name, so two entities with equal simple names
			// in different packages share one table. xUtils names an unannotated entity's table by
			// its full class name, with dots replaced by underscores.
			this.name = type.getSimpleName();
		}

		static synchronized Table of(Class<?> type) throws DbException {
			Table table = CACHE.get(type);
			if (table == null) {
				table = new Table(type);
				for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
					for (Field field : c.getDeclaredFields()) {
						int modifiers = field.getModifiers();
						// Only int, long, boolean, their wrappers and String become columns in
						// this stub. Fields of other types, such as double, float or Date, are
						// skipped: they are never saved, and after a query they keep what the
						// no-arg constructor gave them. xUtils's DbUtils maps those types to
						// columns as well.
						if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
								|| field.isSynthetic() || !isColumnType(field.getType())) {
							continue;
						}
						field.setAccessible(true);
						if (field.getName().equals(ID) && table.id == null) {
							table.id = field;
							table.columns.add(0, field);
						} else {
							table.columns.add(field);
						}
					}
				}
				if (table.id == null || table.id.getType() == String.class
						|| table.id.getType() == boolean.class || table.id.getType() == Boolean.class) {
					throw new DbException(type.getName() + " needs an int or long field \"id\"");
				}
				CACHE.put(type, table);
			}
			return table;
		}

		private static boolean isColumnType(Class<?> type) {
			return type == int.class || type == Integer.class || type == long.class
					|| type == Long.class || type == boolean.class || type == Boolean.class
					|| type == String.class;
		}

		Object newInstance() throws DbException {
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				return constructor.newInstance();
			} catch (Exception e) {
				throw new DbException("cannot create " + type.getName(), e);
			}
		}
	}
}
