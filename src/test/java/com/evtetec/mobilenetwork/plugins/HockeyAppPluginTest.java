/*
 * Checks HockeyAppPlugin's registration of the crash handler, the usage-time tracking and the
 * update check. pluginWith builds a plugin on settings chosen by the test, and a custom AsyncTask
 * executor that only queues tasks shows whether the update check was started. The executor is
 * cleared after each test.
 */
package com.evtetec.mobilenetwork.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evtetec.glendale.launchpadframework.LaunchedApp;
import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.EnvironmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.utils.AsyncTaskUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class HockeyAppPluginTest extends LaunchedApp {

	/**
	 * The plugin as the app creates it, on settings that differ from the shipped ones.
	 */
	private static HockeyAppPlugin pluginWith(String appID, int checkForUpdates, Activity activity) {
		final Map<String, Object> values = new HashMap<String, Object>();
		values.put("mobilenetwork.hockeyApp.appID", appID);
		values.put("mobilenetwork.hockeyApp.autoSendCrashReport", 1);
		values.put("mobilenetwork.hockeyApp.checkForUpdates", checkForUpdates);
		values.put("mobilenetwork.hockeyApp.trackUsageTime", 0);
		HockeyAppPlugin plugin = new HockeyAppPlugin();
		plugin.init(RuntimeEnvironment.getApplication(), new BuildSettings(RuntimeEnvironment.getApplication()) {
			{
				m_keyValueStore = values;
			}
		});
		plugin.setActivity(activity);
		return plugin;
	}

	@After
	public void restoreExecutor() {
		// Clearing the custom executor lets later tests run their async tasks normally.
		AsyncTaskUtils.setCustomExecutor(null);
	}

	@Test
	public void resumeRegistersTheCrashManagerAndPauseEndsTheUsageTime() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		ActivityController<?> controller = launch();
		idle();
		// Resuming at launch replaced the default uncaught-exception handler.
		assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());

		Thread.sleep(1100);
		controller.pause();
		// Usage time counts whole seconds, so the sleep of just over a second makes at least 1 by
		// the time of the pause.
		assertTrue(Tracking.getUsageTime(controller.get()) >= 1);
	}

	@Test
	public void anInvalidAppIDRegistersNothing() throws Exception {
		HockeyAppPlugin plugin = pluginWith("", 1, launch().get());
		idle();
		// The handler is cleared first, so any registration by this plugin would show as non-null.
		Thread.setDefaultUncaughtExceptionHandler(null);
		List<Runnable> queued = new ArrayList<Runnable>();
		AsyncTaskUtils.setCustomExecutor(queued::add);
		plugin.onCreate(null);
		plugin.onResume();
		idle();
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
		// An empty app ID sets no handler and queues no update check.
		assertTrue(queued.isEmpty());
	}

	@Test
	public void createQueuesTheUpdateCheckWhenTheSettingIsOn() throws Exception {
		// A valid ID comes from the shipped build settings, and only the update-check setting is
		// turned on.
		HockeyAppPlugin plugin = pluginWith(EnvironmentManager.getInstance().getBuildSettings().getString("mobilenetwork.hockeyApp.appID"), 1, launch().get());
		List<Runnable> queued = new ArrayList<Runnable>();
		AsyncTaskUtils.setCustomExecutor(queued::add);
		plugin.onCreate(null);
		assertEquals(1, queued.size());
	}

	@Test
	public void forceCrashThrowsOnTheMainThread() {
		HockeyAppPlugin.forceCrash();
		// The crash is posted to the main looper, so it is thrown only when idle runs it.
		assertThrows(IndexOutOfBoundsException.class, LaunchedApp::idle);
	}
}
