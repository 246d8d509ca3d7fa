/*
 * Loads plugins from a JSON manifest whose "Plugins" array lists fully qualified class names. Each
 * class is built by reflection with its no-arg constructor, kept in manifest order and initialised
 * with the application and build settings. The activity is attached later through setActivity. The
 * lifecycle methods fan out to the plugins in list order, except onDestroy, which runs in reverse.
 * onActivityResult stops at the first plugin that returns true.
 */
package com.evtetec.mobilenetwork.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {

	private Application mApplication = null;
	private Activity mActivity = null;
	
	// Keep ordered
	private List<Plugin> mPlugins = new ArrayList<Plugin>();

	protected BuildSettings mBuildSettings = null;
	
	/**
	 * Hidden so that every instance is made with an application and build settings.
	 */
	private PluginManager() {}
	
	public PluginManager(Application application, BuildSettings buildSettings) {
		mApplication = application;
		mBuildSettings = buildSettings;
	}
	
	/**
	 * If the parsed manifest is null, nothing is added, and only the plugins already in the list
	 * are initialised.
	 */
	public void initPlugins( String manifestJsonString ) {
		JSONObject jsonObject = JsonHelper.parseJson(manifestJsonString);
		
		if (jsonObject != null) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("Plugins");
				
				for (int i = 0; i < jsonArray.length(); ++i) {
					try {
					    // A missing class, a failed construction or a class that is not a Plugin
					    // only skips that entry. For example, the names A, missing.X, C yield
					    // plugins A then C.
					    Class<?> pluginClass = Class.forName(jsonArray.getString(i));
					    Plugin plugin = (Plugin)pluginClass.newInstance();
					    mPlugins.add(plugin);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException jsonException) {
				// Reached when "Plugins" is absent or not an array; it returns before the init
				// loop, with the list unchanged.
				jsonException.printStackTrace();
				return;
			}
		}
		
		// Initialisation runs only after every entry is loaded, in manifest order.
		for (int i = 0; i < mPlugins.size(); ++i) {
			Plugin plugin = mPlugins.get(i);
			if (plugin != null) {
				plugin.init(mApplication, mBuildSettings);
			}
		}
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Plugin plugin : mPlugins) {
			// The first plugin that returns true wins; later plugins never see the result.
			if (plugin.onActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		for (Plugin plugin : mPlugins) {
			plugin.onConfigurationChanged(newConfig);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		for (Plugin plugin : mPlugins) {
			plugin.onCreate(savedInstanceState);
		}
	}

	public void onDestroy() {
		// Walks backwards, so the plugins listed first are destroyed last.
		for (int i = mPlugins.size() - 1; i >= 0; --i) {
			Plugin plugin = mPlugins.get(i);
			if (plugin != null) {
				plugin.onDestroy();
			}
		}
	}
	
	public void onLowMemory() {
		for (Plugin plugin : mPlugins) {
			plugin.onLowMemory();
		}
	}
	
	public void onPause() {
		for (Plugin plugin : mPlugins) {
			plugin.onPause();
		}
	}
	
	public void onRestart() {
		for (Plugin plugin : mPlugins) {
			plugin.onRestart();
		}
	}
	
	public void onResume() {
		for (Plugin plugin : mPlugins) {
			plugin.onResume();
		}
	}
	
	public void onStart() {
		for (Plugin plugin : mPlugins) {
			plugin.onStart();
		}
	}
	
	public void onStop() {
		for (Plugin plugin : mPlugins) {
			plugin.onStop();
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		for (Plugin plugin : mPlugins) {
			plugin.onWindowFocusChanged(hasFocus);
		}
	}
	
	/**
	 * The activity is kept here and passed to every plugin loaded so far.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
		for (int i = 0; i < mPlugins.size(); ++i) {
			Plugin plugin = mPlugins.get(i);
			if (plugin != null) {
				plugin.setActivity(mActivity);
			}
		}
	} 
}
