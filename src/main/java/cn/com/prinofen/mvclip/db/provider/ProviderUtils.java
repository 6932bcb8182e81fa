/*
 * Wraps ContentResolver calls for the search history table. Delete helpers build a WHERE clause
 * from one or two column values, and query helpers filter by search_sort. Reflection maps cursor
 * rows to objects and objects to ContentValues through a class's public fields, which are matched
 * to columns by field name. Primitive field types are first turned into their wrapper classes
 * through wrapperTypes, so one set of type checks serves both. Insert returns the new row id as a
 * string, read from the URI the provider returns.
 */
package cn.com.prinofen.mvclip.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.db.provider.PrinofenMediaContract.SearchHistoryTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ContentProvider 工具类
 * 
 */
public final class ProviderUtils {

	/**
	 * Maps each primitive class to its wrapper; a lookup for any other type returns null, which
	 * leaves that type unchanged.
	 */
	private static Map<Class, Class> wrapperTypes = new HashMap<Class, Class>();

	static {
		wrapperTypes.put(int.class, Integer.class);
		wrapperTypes.put(long.class, Long.class);
		wrapperTypes.put(float.class, Float.class);
		wrapperTypes.put(double.class, Double.class);
		wrapperTypes.put(boolean.class, Boolean.class);
		wrapperTypes.put(byte.class, Byte.class);
		wrapperTypes.put(short.class, Short.class);
	}

	/**
	 * 
	 * @param resolver
	 * @param contentUri
	 * @param column
	 * @param value
	 */
	public static int deleteByLongValue(ContentResolver resolver,
			Uri contentUri, String column, long value) {
		String where = null;
		// A zero value leaves where null, so the delete has no filter and removes every row the
		// URI addresses.
		if (value != 0) {
			where = column + " = " + value;
		}
		return resolver.delete(contentUri, where, null);
	}

	/**
	 * 
	 * @param resolver
	 * @param contentUri
	 */
	public static int deleteByLongAndInt(ContentResolver resolver,
			Uri contentUri, String longColumn, long value, String intColumn, int sort) {
		String where = null;
		// With value 42 and sort 3, and search_time and search_sort as the column names, the
		// clause becomes "search_time = 42 and search_sort= 3". If either check fails, the delete
		// runs unfiltered.
		if (value != 0 && sort > 0) {
			where = longColumn + " = " + value + " and " + intColumn + "= "+sort;
		}
		return resolver.delete(contentUri, where, null);
	}

	/**
	 * 
	 * @param resolver
	 * @param contentUri
	 * @param column
	 * @param value
	 */
	public static int deleteByStringValue(ContentResolver resolver,
			Uri contentUri, String column, String value) {
		String where = null;
		String[] whereArgs = null;
		// The string is bound as an argument rather than written into the SQL text. An empty or
		// null value gives an unfiltered delete.
		if (!TextUtils.isEmpty(value)) {
			where = column + " = ?";
			whereArgs = new String[] { value };
		}
		return resolver.delete(contentUri, where, whereArgs);
	}

	/**
	 * 
	 * @param resolver
	 * @param contentUri
	 */
	public static int deleteByStringAndInt(ContentResolver resolver,
			Uri contentUri, String column, String content, String sortColumn, int sort) {
		String where = null;
		String[] whereArgs = null;
		// Only the content is bound; the int sort is written straight into the clause. Both values
		// must be set, or where stays null and nothing narrows the delete.
		if (!TextUtils.isEmpty(content) && sort>0) {
			where = column + " = ?" +" and "+sortColumn+" = "+sort;
			whereArgs = new String[] { content };
		}
		return resolver.delete(contentUri, where, whereArgs);
	}
	
	/**
	 * 插入一个record
	 * 
	 * @param resolver
	 * @param contentUri
	 * @param adapter
	 *            数据源
	 * @return ContentProvider表示插入数据所对应的ID
	 */
	public static String insertRecord(ContentResolver resolver,
			Uri contentUri, Object adapter) {
		return insertObject(resolver, contentUri, adapter);
	}

	/**
	 * 按照指定排序查询指定类型的数据
	 * @param resolver
	 * @param contentUri
	 * @param c
	 * @param sort
	 * @param order
	 * @return
	 */
	public static List queryListBySort(ContentResolver resolver,
			Uri contentUri, Class c, int sort, String order) {
		String selection = "search_sort = ?";
		// A null projection returns all columns, so cursorToObject can match any public field. The
		// sort is bound as text, so 5 is passed as "5".
		Cursor cursor = resolver.query(contentUri, null, selection,
				new String[] { "" + sort }, order);
		return ProviderUtils.cursorToList(cursor, c);
	}

	/**
	 * 根据包含字段搜索历史记录
	 * 
	 * @param resolver
	 * @param contentUri
	 * @param c
	 * @param order
	 * @param prefix
	 * @return
	 */
	public static List queryListByContentPrefix(ContentResolver resolver,
			Uri contentUri, Class c, String order, String prefix, int sort) {
		String selection = "search_content like ? and search_sort = ?";
		// The % appended to the prefix makes LIKE match any content that starts with it: "ab"
		// becomes "ab%" and matches "abc".
		Cursor cursor = resolver.query(contentUri, null, selection,
				new String[] { prefix + "%", "" + sort }, order);
		return ProviderUtils.cursorToList(cursor, c);
	}

	/**
	 * Cursor转化为List型对象，支持基本类型的包装类与String，出错时返回null.
	 * 
	 * @param cursor
	 * @param elementClass
	 * @return
	 */
	private static List cursorToList(Cursor cursor, Class elementClass) {
		// Returns null when the cursor is null, or when any row fails to convert; in that case
		// rows already read are discarded. The cursor is closed either way.
		List list = null;
		if (cursor != null) {
			list = new LinkedList();
			try {
				while (cursor.moveToNext()) {
					Object e = ProviderUtils.cursorToObject(cursor,
							elementClass);
					list.add(e);
				}

			} catch (Exception e) {

				e.printStackTrace();
				System.out.println("ERROR @：cursor2VOList");
				list = null;

			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * cursor转化为Object
	 * 
	 * @param cursor
	 * @param elementClass
	 * @return
	 * @throws Exception
	 */
	private static Object cursorToObject(Cursor cursor, Class elementClass)
			throws Exception {
		Class elementType;
		Class newType;
		Field[] contactFields;
		String[] columnNames;
		Object e;
		columnNames = cursor.getColumnNames();
		// Needs an accessible no-arg constructor on elementClass; one new instance is made per
		// row.
		e = elementClass.newInstance();
		contactFields = elementClass.getFields();
		// Only public fields are visited, including inherited ones. For a supported type, the
		// column loop stops at the first column whose name matches the field name, ignoring case.
		for (Field f : contactFields) {
			elementType = f.getType();
			for (String columnName : columnNames) {
				boolean isWrapperType;
				newType = wrapperTypes.get(elementType);
				if (newType != null) {
					elementType = newType;
				}
				isWrapperType = elementType.equals(Integer.class)
						|| elementType.equals(Long.class)
						|| elementType.equals(Float.class)
						|| elementType.equals(Double.class)
						|| elementType.equals(Boolean.class)
						|| elementType.equals(Byte.class)
						|| elementType.equals(Short.class)
						|| elementType.equals(String.class);
				if (isWrapperType) {
					if (columnName.equalsIgnoreCase(f.getName())) {
						String columnValue = cursor.getString(cursor
								.getColumnIndex(columnName));
						Object arg;
						Constructor wrapperArgsType;
						// Null column values are skipped and the field keeps its default. Values
						// go through the String constructor; a boolean stored as "1" is read as
						// true.
						if (columnValue != null) {
							columnValue = (columnValue == null ? ""
									: columnValue);
							// new Boolean(String) is true only for "true" ignoring case, so
							// without this step a stored "1" would become false.
							if (elementType.equals(Boolean.class) && "1".equals(columnValue)) {
								columnValue = "true";
							}
							wrapperArgsType = elementType.getConstructor(String.class);
							arg = wrapperArgsType.newInstance(columnValue);
							f.setAccessible(true);
							f.set(e, arg);

						}
						break;
					}
				} else {
					// A field of any other type is filled by a recursive call that builds that
					// type from the same cursor row. The column loop then ends after its first
					// pass.
					Object object = cursorToObject(cursor, elementType);
					f.set(e, object);
					break;
				}
			}
		}
		return e;
	}

	/**
	 * 插入对象
	 * 
	 * @param resolver
	 * @param contentUri
	 * @param adapter
	 * @return
	 */
	private static String insertObject(ContentResolver resolver,
			Uri contentUri, Object adapter) {
		final Field fields[] = adapter.getClass().getFields();
		ContentValues values = new ContentValues();
		// Fields whose modifier text contains "static final" are skipped, so constants on the
		// class never reach ContentValues. The _id field is also left out, so the database assigns
		// the id.
		for (Field field : fields) {
			final String modifier = Modifier.toString(field.getModifiers());
			/** static final 成员不参与ContentValues赋值 */
			if (null == modifier || !modifier.contains("static final")) {
				Class fieldType = field.getType();
				final Class t = wrapperTypes.get(fieldType);
				if (t != null) {
					fieldType = t;
				}
				final String fieldName = field.getName();

				boolean condition = !TextUtils.isEmpty(null)
						&& fieldName.equals(null);
				condition |= !TextUtils.isEmpty(null)
						&& fieldName.equals(null);
				condition |= !TextUtils.isEmpty(null)
						&& fieldName.equals(null);
				condition |= !TextUtils.isEmpty(null)
						&& fieldName.equals(null);
				condition |= !TextUtils.isEmpty(null)
						&& fieldName.equals(null);
				condition |= !TextUtils.isEmpty(null)  
						&& fieldName.equals(null);
				/** 忽略的字段 */
				if (!condition && !fieldName.equals(SearchHistoryTable._ID)) {
					try {
						// Reflection errors are printed and that column is left out of the insert.
						// Types outside this chain are also left out.
						if (fieldType.equals(Short.class)) {
							values.put(field.getName(), field.getShort(adapter));
						} else if (fieldType.equals(Integer.class)) {
							values.put(field.getName(), field.getInt(adapter));
						} else if (fieldType.equals(Long.class)) {
							values.put(field.getName(), field.getLong(adapter));
						} else if (fieldType.equals(Float.class)) {
							values
									.put(field.getName(), field
											.getFloat(adapter));
						} else if (fieldType.equals(Double.class)) {
							values.put(field.getName(), field
									.getDouble(adapter));
						} else if (fieldType.equals(Boolean.class)) {
							values.put(field.getName(), field
									.getBoolean(adapter));
						} else if (fieldType.equals(Byte.class)) {
							values.put(field.getName(), field.getByte(adapter));
						} else if (fieldType.equals(String.class)) {
							values.put(field.getName(),
									(String) field.get(adapter));
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
		try {
			final Uri insert = resolver.insert(contentUri, values);
			if (insert != null) {
				return insert.getPathSegments().get(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0 + "";
	}

}
