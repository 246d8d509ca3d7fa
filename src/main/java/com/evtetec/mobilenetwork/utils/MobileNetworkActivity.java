/*
 * Hosts the Unity player and forwards each Android lifecycle callback it overrides to the
 * PluginManager that the Application built. onCreate first stores a static self reference, then
 * takes the EnvironmentManager, build settings and plugin manager. It tags the logger before
 * calling super, and hands itself to the plugins only after super.onCreate has run. The device
 * orientation is sent to Unity on create, resume and configuration change. onDestroy destroys the
 * plugins, then calls the application's shutdown, then super.
 */
package com.evtetec.mobilenetwork.utils;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

public class MobileNetworkActivity extends UnityPlayerNativeActivity {
	
	/**
	 * Set in onCreate from the Application; every lifecycle override below goes through
	 * mPluginManager, so these fields must be filled before the first callback after onCreate.
	 */
	protected MobileNetworkApplication 	mApplication;
	protected Logger 					mLogger;
	protected EnvironmentManager 		mEnvironmentManager;
	protected PluginManager 			mPluginManager;
	
	protected BuildSettings				mBuildSettings;
	
	/**
	 * Points at the most recent activity that ran onCreate; getInstance returns null until then,
	 * and nothing here clears it.
	 */
	protected static MobileNetworkActivity mInstance = null;
	
	/**
	 * The logger exists from construction so logging works at once; its tag and level are only
	 * applied later by initLogger in onCreate.
	 */
	public MobileNetworkActivity() {
		mLogger = new Logger();
	}
	
	public static MobileNetworkActivity getInstance() {
		return mInstance;
	}
	
	/**
	 * Reads the orientation from the current configuration and sends it as a string to the Unity
	 * object AppController through its DeviceOrientationChange method. For example,
	 * ORIENTATION_PORTRAIT sends PORTRAIT, while ORIENTATION_LANDSCAPE or ORIENTATION_UNDEFINED
	 * send LANDSCAPE.
	 */
	protected void deviceOrientationEvent() {
        // Anything that is not portrait is reported as landscape
        String orientation = "LANDSCAPE";
        switch (getApplicationContext().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                orientation = "PORTRAIT";
                break;
            }
        }

        if (orientation != "") {
            UnityPlayer.UnitySendMessage("AppController", "DeviceOrientationChange", orientation);
        }
	}
	
	public void exitApp() {
    	mLogger.logInfo( "==== MobileNetworkActivity exitApp" );
    	finish();
	}

	public void init() {
		mApplication.init();
	}

	protected void initLogger() {
		mLogger.setTag(getClass().getSimpleName());
		// 15 is passed as the fallback for this key; the Application and Plugin read the same key
		// with the same fallback.
		int logLevel = mBuildSettings.getInt("mobilenetwork.logger.logLevel", 15);
		mLogger.setLogLevel(logLevel);	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A plugin that returns true consumes the result, so the superclass handler is skipped for
		// it.
		if (!mPluginManager.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mLogger.logInfo( "==== MobileNetworkActivity onConfigurationChanged" );
		mPluginManager.onConfigurationChanged(newConfig);
		setOrientation();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: mBuildSettings must be set before initLogger reads it, and mPluginManager
		// comes from the Application, whose onCreate built it before this activity was created.
		mInstance = this;
		
		mApplication = (MobileNetworkApplication) getApplication();
		mEnvironmentManager = EnvironmentManager.getInstance();
		mEnvironmentManager.setActivity(this);
		mBuildSettings = EnvironmentManager.getInstance().getBuildSettings();
		mPluginManager = mApplication.getPluginManager();
		initLogger();

		super.onCreate(savedInstanceState);

		// Plugins get the activity only after the Unity player's onCreate has run, and only then
		// their own onCreate.
		mPluginManager.setActivity(this);
		mPluginManager.onCreate(savedInstanceState);
		setOrientation();
		
		mLogger.logInfo( "====================== Exit Activity OnCreate!"  );
	}
	
	@Override
	public void onDestroy() {
		mLogger.logInfo( "==== MobileNetworkActivity onDestroy" );
		// Plugins are destroyed before the application shutdown and before the superclass destroy.
		mPluginManager.onDestroy();
		mApplication.shutdown();
		super.onDestroy();
	};
	
	@Override
	public void onLowMemory() {
		mLogger.logInfo( "==== MobileNetworkActivity onLowMemory" );
		super.onLowMemory();
		mPluginManager.onLowMemory();
		mEnvironmentManager.onLowMemory();
	}

	@Override
	public void onPause() {
		mLogger.logInfo( "==== MobileNetworkActivity onPause" );
		super.onPause();
		mPluginManager.onPause();
	}

	@Override
	protected void onRestart() {
		mLogger.logInfo( "==== MobileNetworkActivity onRestart" );
		super.onRestart();
		mPluginManager.onRestart();
	}

	@Override
	public void onResume() {
		mLogger.logInfo( "==== MobileNetworkActivity onResume" );
		super.onResume();
		mPluginManager.onResume();
		setOrientation();
	}

	@Override
	protected void onStart() {
		mLogger.logInfo( "==== MobileNetworkActivity onStart" );
		super.onStart();
		mPluginManager.onStart();
	}
	
	@Override
	public void onStop() {
		mLogger.logInfo( "==== MobileNetworkActivity onStop" );
		super.onStop();
		mPluginManager.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mPluginManager.onWindowFocusChanged(hasFocus);
		mEnvironmentManager.onFocusChanged(hasFocus);
	}
	
	/**
	 * Called from onCreate, onResume and onConfigurationChanged, so Unity hears the orientation
	 * each time it may have changed.
	 */
	protected void setOrientation() {
		deviceOrientationEvent();
	}

}
