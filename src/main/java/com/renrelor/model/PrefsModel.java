/*
 * Base for models kept in SharedPreferences under the key that getIRIdentity returns. Subclasses
 * implement save and load, and can pack their fields into one string with getSerialData; remove
 * deletes that key.
 */
package com.renrelor.model;

import android.content.SharedPreferences;

import com.renrelor.error.ServerException;

/**
 * 任何要使用SharedPreferences进行持久化的对象
 * 请继承该类
 */
public abstract class PrefsModel implements ModelMarker {
	protected static final String SEPARATOR = "@xDragonJx@";
	protected StringBuilder internalBuilder = new StringBuilder();

	/**
	 * 返回持久化数据的标识
	 */
	public abstract String getIRIdentity();

	/**
	 * 将待持久化的字段拼接为序列化字符串
	 */
	protected String getSerialData(String... fields) {
		// Joins fields with SEPARATOR, writing nulls as empty, then ends with SEPARATOR and a dot,
		// so (a, null) gives a@xDragonJx@@xDragonJx@.
		boolean firstField = true;
		String serialData;

		for (String field : fields) {
			if (!firstField) {
				internalBuilder.append(SEPARATOR);
			} else {
				firstField = false;
			}

			internalBuilder.append(field != null ? field : "");
		}

		internalBuilder.append(SEPARATOR).append('.');
		serialData = internalBuilder.toString();
		// Empties the per-instance builder for the next call, so calls on one instance must not
		// overlap.
		internalBuilder.delete(0, (serialData.length()));

		return serialData;
	}

	/**
	 * 序列化保存模型数据
	 */
	public abstract void save(SharedPreferences preferences)
			throws ServerException;

	/**
	 * 反序列化模型数据
	 */
	public abstract void load(SharedPreferences preferences);

	/**
	 * 删除所持久化的对象数据
	 */
	public void remove(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(getIRIdentity());
		editor.commit();
	}
}
