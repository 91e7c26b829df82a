/*
 * Hands out named private preference files through a lazily made singleton, opening each by name
 * with the application instance, so it works only after the application has been created.
 */
package com.brabefen.mrstudio.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabefen.mrstudio.application.BaseApplication;

/**
 * Named preference files of the app, opened with the application's context.
 */
public class PreferencesManager {

	private static PreferencesManager instance;

	public static synchronized PreferencesManager getInstance() {
		if (instance == null) {
			instance = new PreferencesManager();
		}
		return instance;
	}

	public SharedPreferences getPreferences(String name) {
		return BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
