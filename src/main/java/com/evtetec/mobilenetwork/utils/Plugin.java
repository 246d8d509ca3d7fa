/*
 * Base class for plugins that PluginManager creates by class name. init stores the application and
 * build settings, sets the logger's tag and level, and records the subclass name. setActivity
 * supplies the activity later. Each lifecycle hook only writes a log line naming the class, and
 * onActivityResult returns false, so a base plugin never consumes a result. Subclasses override
 * the hooks they need.
 */
package com.evtetec.mobilenetwork.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class Plugin {
	
	protected final String BUILD_SETTING_DEFAULT_LOG_LEVEL = "mobilenetwork.logger.logLevel";
	protected final String BUILD_SETTING_DEFAULT_LOG_TO_ANDROID = "mobilenetwork.logger.logToAndroid";

	protected Application 			mApplication;
	protected Activity 				mActivity;
	protected BuildSettings 		mBuildSettings;
	protected Logger 				mLogger;
	/**
	 * Holds a fixed placeholder until init replaces it with the subclass's simple name, so hook
	 * logs before init show the placeholder.
	 */
	private   String				mClassName;
	
	public Plugin() {
		mApplication = null;
		mActivity = null;
		mBuildSettings = null;
		mLogger = new Logger();
		mClassName = "MobileNetworkPlugin";
	}

	/**
	 * Needs mBuildSettings, so it only works when called from init after that field is assigned;
	 * 15 is the fallback level.
	 */
	private void initLogger() {
		mLogger.setTag(getClass().getSimpleName());
		int logLevel = mBuildSettings.getInt(BUILD_SETTING_DEFAULT_LOG_LEVEL, 15);
		mLogger.setLogLevel(logLevel);
	}

	public Activity getActivity() {
		return mActivity;
	}
	
	public Application getApplication() {
		return mApplication;
	}
	
	public Logger getLogger() {
		return mLogger;
	}

	/**
	 * PluginManager calls this once, right after reflective construction, so an override should
	 * call super to keep the settings, logger and name set.
	 */
	public void init(Application application, BuildSettings buildSettings) {
		mApplication = application;
		mBuildSettings = buildSettings;
		
		initLogger();
		
		mClassName = getClass().getSimpleName();
		mLogger.logInfo(String.format("=== Initializing %s", mClassName));
	}
	
	/**
	 * Returning false lets the next plugin, and then the activity's superclass, handle the result;
	 * a subclass returns true to consume it.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onActivityResult"));
		return false;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onConfigurationChanged"));
	}

	public void onCreate(Bundle savedInstanceState) {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onCreate"));
	}

	public void onDestroy() {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onDestroy"));
	}
	
	public void onLowMemory() {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onLowMemory"));
	}

	public void onPause() {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onPause"));
	}
	
	public void onRestart() {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onRestart"));
	}
	
	public void onResume() {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onResume"));
	}
	
	public void onStart() {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onStart"));
	}
	
	public void onStop() {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onStop"));
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		mLogger.logInfo(String.format("=== %s %s", mClassName, "onWindowFocusChanged"));
	}
	
	/**
	 * Assigned after init, once the activity exists; getActivity returns null before that.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	} 
}
