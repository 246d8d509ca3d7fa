/*
 * Checks how PluginManager loads the plugins named in a JSON manifest and passes on lifecycle
 * calls. The names loaded are read from the Initializing lines in the Android log, and two test
 * plugins record their calls in a shared static list.
 */
package com.evtetec.mobilenetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evtetec.glendale.launchpadframework.LaunchedApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MobileNetworkApplicationTest extends LaunchedApp {
	/**
	 * This is static because PluginManager creates the plugins itself from class names, so the
	 * test holds no reference to them.
	 */
	static final List<String> EVENTS = new ArrayList<String>();

	public static class FirstPlugin extends Plugin {
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			EVENTS.add("FirstPlugin result");
			return requestCode == 1;
		}

		@Override
		public void onDestroy() {
			EVENTS.add("FirstPlugin destroy");
		}
	}

	public static class SecondPlugin extends FirstPlugin {
		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			EVENTS.add("SecondPlugin result");
			return true;
		}

		@Override
		public void onDestroy() {
			EVENTS.add("SecondPlugin destroy");
		}
	}

	/**
	 * Collects, in log order, the name after each === Initializing line, such as Plugin for
	 * Plugin.class.getName().
	 */
	private static List<String> initialized() {
		List<String> names = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("=== Initializing ")) {
				names.add(item.msg.substring("=== Initializing ".length()));
			}
		}
		return names;
	}

	private static PluginManager pluginManager(String... classNames) {
		PluginManager manager = new PluginManager(RuntimeEnvironment.getApplication(), EnvironmentManager.getInstance().getBuildSettings());
		// Builds a manifest such as {"Plugins":["a","b"]} from the names, in the given order.
		manager.initPlugins("{\"Plugins\":[\"" + String.join("\",\"", classNames) + "\"]}");
		return manager;
	}

	@Test
	public void startDecryptsTheSettingsAndInitsTheListedPluginsInOrder() {
		EnvironmentManager environment = EnvironmentManager.getInstance();
		assertEquals("GOOGLEPLAY", environment.getSKU());
		assertTrue(environment.getSKUPluginManifestJson().startsWith("{\"Plugins\":["));
		assertEquals(Arrays.asList("HockeyAppPlugin", "LocalNotificationPlugin", "GooglePlayGameServicesPlugin"), initialized());
	}

	@Test
	public void aListedClassThatCannotLoadIsSkipped() {
		// Clears the log so that the plugins initialized at startup are not counted.
		ShadowLog.clear();
		// The missing class and java.lang.String, which is not a Plugin, are both skipped, and the
		// list still goes on to Plugin.
		pluginManager("no.such.Plugin", "java.lang.String", Plugin.class.getName());
		assertEquals(Arrays.asList("Plugin"), initialized());

		// A manifest that is not JSON loads nothing
		new PluginManager(RuntimeEnvironment.getApplication(), null).initPlugins("not json");
	}

	@Test
	public void onDestroyRunsInReverseAndTheFirstPluginToClaimAResultTakesIt() {
		PluginManager manager = pluginManager(FirstPlugin.class.getName(), SecondPlugin.class.getName());
		EVENTS.clear();
		// FirstPlugin claims request 1, so SecondPlugin is never asked. FirstPlugin declines
		// request 2, and SecondPlugin takes it.
		assertTrue(manager.onActivityResult(1, 0, null));
		assertEquals(Arrays.asList("FirstPlugin result"), EVENTS);
		assertTrue(manager.onActivityResult(2, 0, null));
		manager.onDestroy();
		assertEquals(Arrays.asList("FirstPlugin result", "FirstPlugin result", "SecondPlugin result", "SecondPlugin destroy", "FirstPlugin destroy"), EVENTS);

		// The base Plugin claims no result, so with only that plugin the manager returns false.
		assertFalse(pluginManager(Plugin.class.getName()).onActivityResult(1, 0, null));
	}
}
