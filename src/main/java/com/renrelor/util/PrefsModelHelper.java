/*
 * Static entry points that create, save and remove PrefsModel instances against a given
 * SharedPreferences, each handing the real work to the model itself.
 */
package com.renrelor.util;

import android.content.SharedPreferences;

import com.renrelor.error.ApiException;
import com.renrelor.model.PrefsModel;

/**
 * 该类是模型保存对象的调度类
 */
public final class PrefsModelHelper {
	public static String currentCredentialKey = "CURRENT_CREDENTIAL";

	@SuppressWarnings("unchecked")
	public static <T extends PrefsModel> T loadModel(
			SharedPreferences preferences, Class<T> clazz) {
		T model = null;
		try {
			// Needs an accessible no-argument constructor; if reflection fails, the exception is
			// printed and null is returned without load being called.
			model = clazz.newInstance();
			model.load(preferences);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return model;
	}

	public static void saveModel(SharedPreferences preferences, PrefsModel model) {
		try {
			// An ApiException from save is dropped, so callers cannot tell that a save failed.
			model.save(preferences);
		} catch (ApiException ae) {
			// 保存失败时忽略
		}
	}

	public static <T extends PrefsModel> void removeModel(
			SharedPreferences preferences, T model) {
		model.remove(preferences);
	}

}
