/*
 * Builds and caches, per class name, the table mapping DbUtil works from: table name, ordered
 * Property list, lowercase column set and key. The constructor walks the class chain once, and
 * getCreateTableSql then turns the result into the CREATE statement. Only the key Property is
 * switched to read through its getter.
 */
package com.sytevio.utils.datastorage.db.table;

import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体类到表的映射：表名取 {@link Table#name()}，没有时由类全名得出；持久化字段是类及其父类中
 * 非静态、未标 {@link Transient}、类型能存进 SQLite 的字段；主键是 {@link Id} 字段（没有时取名为
 * id 或 _id 的字段）。
 */
public class TableInfo {

	/**
	 * get checks and puts in separate steps, so two threads may build the same entry; both are
	 * equal and the last put stays.
	 */
	private static final ConcurrentHashMap<String, TableInfo> tableInfoMap = new ConcurrentHashMap<String, TableInfo>();

	private final String className;
	private final String tableName;
	private final Property id;
	private final List<Property> propertyList = new ArrayList<Property>();
	private final Set<String> columns = new HashSet<String>();

	private TableInfo(Class<?> clazz) {
		className = clazz.getName();
		Table table = clazz.getAnnotation(Table.class);
		if (table != null && table.name().trim().length() > 0) {
			tableName = table.name();
		} else {
			// E.g. a.b.Foo$Bar becomes a_b_Foo_Bar.
			tableName = className.replace('.', '_').replace('$', '_');
		}

		Property idProperty = null;
		Property defaultId = null;
		// Subclass fields are collected before superclass fields.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| field.getAnnotation(Transient.class) != null || !Property.isSupported(field.getType())) {
					continue;
				}
				// 列名不分大小写，子类字段优先
				if (!columns.add(field.getName().toLowerCase(Locale.US))) {
					// E.g. a subclass field named name hides a parent field named Name, which then
					// gets no column.
					continue;
				}
				Property property = new Property(field);
				propertyList.add(property);
				// An @Id field wins over an id or _id field wherever either appears in the chain.
				if (idProperty == null && field.getAnnotation(Id.class) != null) {
					idProperty = property;
				} else if (defaultId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
					defaultId = property;
				}
			}
		}
		id = idProperty != null ? idProperty : defaultId;
		if (id != null) {
			// Only the key reads through a getter; all other columns read their fields directly.
			id.useGetter(clazz);
		}
	}

	public static TableInfo get(Class<?> clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException("table info get error, because the clazz is null");
		}
		TableInfo info = tableInfoMap.get(clazz.getName());
		if (info == null) {
			info = new TableInfo(clazz);
			tableInfoMap.put(clazz.getName(), info);
		}
		return info;
	}

	public String getClassName() {
		return className;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 主键字段，没有主键时为 null。
	 */
	public Property getId() {
		return id;
	}

	public List<Property> getPropertyList() {
		return propertyList;
	}

	/**
	 * 列名对应的字段，不分大小写；没有时为 null。
	 */
	public Property getProperty(String column) {
		for (Property property : propertyList) {
			if (property.getColumn().equalsIgnoreCase(column)) {
				return property;
			}
		}
		return null;
	}

	public boolean hasColumn(String column) {
		return columns.contains(column.toLowerCase(Locale.US));
	}

	/**
	 * 主键是整数时由数据库自增。
	 */
	public boolean isAutoIncrement() {
		// Integer, int, Long and long keys qualify; String keys such as imgKey, and short keys, do
		// not.
		return id != null && id.isIntegerType();
	}

	/**
	 * CREATE TABLE IF NOT EXISTS 语句。
	 */
	public String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		// IF NOT EXISTS leaves an existing table unchanged, so fields added later get no column in
		// it.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" ( ");
		boolean first = true;
		for (Property property : propertyList) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			// Column names are quoted, the table name is not. E.g. LoadErrData gives "id" INTEGER
			// PRIMARY KEY AUTOINCREMENT, "localPath" TEXT and "mtime" INTEGER.
			sb.append('"').append(property.getColumn()).append("\" ").append(property.getSqlType());
			if (property == id) {
				sb.append(isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sb.append(" )");
		return sb.toString();
	}
}
