/*
 * Sets up the process-wide state when the app starts. It creates the EnvironmentManager singleton,
 * reads build settings from it, and builds the PluginManager from the SKU plugin manifest, which
 * the activity later fetches through getPluginManager. init and shutdown only log.
 */
package com.evtetec.mobilenetwork.utils;

import android.app.Application;

public class MobileNetworkApplication extends Application {
	
	protected Logger 			 mLogger;
	protected PluginManager 	 mPluginManager; 
	protected EnvironmentManager mEnvironmentManager;
	protected BuildSettings 	 mBuildSettings;

	public MobileNetworkApplication() {
		super();
		mLogger = new Logger();
	}

	public PluginManager getPluginManager() {
		return mPluginManager;
	}

	/**
	 * Only logs the SKU that EnvironmentManager reports; the activity's init reaches it.
	 */
	public void init() {
		mLogger.logInfo( "====================== Start MobileNetworkApplication init for platform: " + EnvironmentManager.getInstance().getSKU() );
		mLogger.logInfo( "====================== Exit MobileNetworkApplication init!"  );
	}
	
	protected void initLogger() {
		mLogger.setTag(getClass().getSimpleName());
		int logLevel = mBuildSettings.getInt("mobilenetwork.logger.logLevel", 15);
		mLogger.setLogLevel(logLevel);
	}
	
	@Override
	public void onCreate() {
		// Logged before initLogger runs, so it uses the logger's default tag and level.
		mLogger.logInfo( "====================== Start MobileNetworkApplication onCreate!"  );
		// The singleton must be created before the getInstance calls below and in the activity,
		// and initLogger needs mBuildSettings set first.
		EnvironmentManager.createInstance(this);
		
		mEnvironmentManager = EnvironmentManager.getInstance();
		mBuildSettings = EnvironmentManager.getInstance().getBuildSettings();
		initLogger();

		// Plugins are built and initialised here with no activity yet; the activity attaches
		// itself later through PluginManager.setActivity.
		mPluginManager = new PluginManager(this, mBuildSettings);
		mPluginManager.initPlugins( mEnvironmentManager.getSKUPluginManifestJson() );
		
		mLogger.logInfo( "====================== Exit MobileNetworkApplication onCreate!"  );
	}
	
	public void shutdown() {
		mLogger.logInfo( "====================== Start MobileNetworkApplicaion shutdown!!" );
		mLogger.logInfo( "====================== Exit MobileNetworkApplicaion shutdown!!" );
	};
}
