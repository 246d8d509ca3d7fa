package com.evtetec.glendale.launchpadframework;

import android.os.Bundle;

import com.evtetec.emailmanager.EmailManager;
import com.evtetec.glendale.plugins.LocalNotificationPlugin;
import com.evtetec.mobilenetwork.utils.EnvironmentManager;
import com.evtetec.mobilenetwork.utils.MobileNetworkActivity;

import unnamed.BannerUtils;

public class LaunchPadFrameworkActivity extends MobileNetworkActivity {
	// Static Functions
	public static LaunchPadFrameworkActivity getInstance() {
		// The cast assumes the shared mInstance holds this class; any other activity type there
		// throws ClassCastException.
		return (LaunchPadFrameworkActivity) mInstance;
	}

	// Protected Member Variables
	protected LocalNotificationPlugin mLocalNotificationManager;

	// Public Functions
	public void init() {
		// EnvironmentManager is read here, before super.init, so it must already be usable.
		mLogger.logInfo("====================== Start LaunchPadFrameworkActivity init for platform: " + EnvironmentManager.getInstance().getSKU());

		super.init();

		// Init the Email Manager
		EmailManager.init(this);

		mLogger.logInfo("====================== Exit LaunchPadFrameworkActivity init!");
	}

	protected void onCreate(Bundle savedInstanceState) {		
		// Show the banner before the activity is set up
		BannerUtils.showBanner(this);
		
		// Continue setting up the activity structure
		super.onCreate(savedInstanceState);
	}
}
