/*
 * Checks the launcher activity through one whole lifecycle. The banner toast and the orientation,
 * focus and low-memory messages reach Unity, and each lifecycle step is logged in order by
 * LocalNotificationPlugin. init logs the Google Play platform from both the activity and the
 * application, and exitApp finishes the activity.
 */
package com.evtetec.glendale.launchpadframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LaunchPadFrameworkActivityTest extends LaunchedApp {

	/**
	 * Returns the tag's messages that start with the prefix, with the prefix cut off, oldest
	 * first; "=== LocalNotificationPlugin onStart" with that prefix gives "onStart".
	 */
	private static List<String> loggedBy(String tag, String prefix) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				messages.add(item.msg.substring(prefix.length()));
			}
		}
		return messages;
	}

	@Test
	public void activityShowsTheBannerHandsOnItsLifecycleAndReportsToUnity() throws Exception {
		ActivityController<LaunchPadFrameworkActivity> controller = launch();
		assertEquals("LaunchPad Framework", ShadowToast.getTextOfLatestToast());
		// On create and on resume
		assertEquals(Arrays.asList("PORTRAIT", "PORTRAIT"), sentToUnity("DeviceOrientationChange"));

		// Adds landscape to the current qualifiers; configurationChange then delivers it, and the
		// third orientation message follows the two sent at launch.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals("LANDSCAPE", sentToUnity("DeviceOrientationChange").get(2));

		controller.get().onWindowFocusChanged(false);
		controller.get().onLowMemory();
		// Losing focus is reported to Unity as "0".
		assertEquals(Arrays.asList("0"), sentToUnity("OnFocusChanged"));
		assertEquals(1, sentToUnity("OnLowMemory").size());

		// restart is followed by the second onStart in the expected list, so the plugin logs every
		// step the controller drives, in the same order.
		controller.pause().stop().restart().stop().destroy();
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onConfigurationChanged", "onWindowFocusChanged", "onLowMemory", "onPause",
				"onStop", "onRestart", "onStart", "onStop", "onDestroy"), loggedBy("LocalNotificationPlugin", "=== LocalNotificationPlugin "));
	}

	@Test
	public void initAsUnityCallsItAtStartThenExitAppFinishes() throws Exception {
		LaunchPadFrameworkActivity activity = launch().get();
		activity.init();
		assertEquals(Arrays.asList("GOOGLEPLAY"), loggedBy("LaunchPadFrameworkActivity", "====================== Start LaunchPadFrameworkActivity init for platform: "));
		assertEquals(Arrays.asList("GOOGLEPLAY"), loggedBy("MobileNetworkApplication", "====================== Start MobileNetworkApplication init for platform: "));

		activity.exitApp();
		assertTrue(activity.isFinishing());
	}
}
