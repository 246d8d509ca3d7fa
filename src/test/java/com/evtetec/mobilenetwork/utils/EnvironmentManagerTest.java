/*
 * Runs EnvironmentManager against the Robolectric device and reads back device and app facts,
 * screen qualifiers, user restrictions, the audio service and build settings for Unity. It also
 * covers the headphone broadcast listener and alert dialogs whose button presses reach Unity. Each
 * test runs launch() before it takes the singleton, and it checks forwarded messages with
 * sentToUnity after idle().
 */
package com.evtetec.mobilenetwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.view.View;

import com.evtetec.glendale.launchpadframework.LaunchedApp;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class EnvironmentManagerTest extends LaunchedApp {
	private Application mApplication;
	private EnvironmentManager mEnvironment;

	@Before
	public void launchApp() throws Exception {
		mApplication = RuntimeEnvironment.getApplication();
		launch();
		mEnvironment = EnvironmentManager.getInstance();
	}

	@Test
	public void deviceAndAppFacts() {
		// These expected values come from the Robolectric test device and test app, not from real
		// hardware.
		assertEquals(35, mEnvironment.getAPILevel());
		assertEquals("com.evtetec.glendale.launchpadframework", mEnvironment.getBundleIdentifier());
		assertEquals("1.0", mEnvironment.getBundleVersion());
		assertEquals("en", mEnvironment.getDeviceLanguage());
		assertEquals("en_US", mEnvironment.getLocale());
		assertTrue(mEnvironment.getDiskSpaceFreeMegabytes() >= 0);

		assertFalse(mEnvironment.isTablet());
		// The same instance turns to true once the qualifiers change to a 600dp-wide screen, so
		// isTablet reads the current configuration on each call.
		RuntimeEnvironment.setQualifiers("w600dp-h900dp");
		assertTrue(mEnvironment.isTablet());

		assertFalse(mEnvironment.getIsExternalLinksRestricted());
		Bundle restrictions = new Bundle();
		restrictions.putBoolean("externalLinks", true);
		// The restriction is set for this package through the shadow UserManager, under the key
		// externalLinks.
		shadowOf((UserManager) mApplication.getSystemService(Context.USER_SERVICE)).setApplicationRestrictions(mApplication.getPackageName(), restrictions);
		assertTrue(mEnvironment.getIsExternalLinksRestricted());
		// API 17 has no application restrictions
		int apiLevel = Build.VERSION.SDK_INT;
		// SDK_INT is lowered through reflection and put back in finally, so a failed assertion
		// cannot leave later tests on API 17.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR1);
		try {
			assertFalse(mEnvironment.getIsExternalLinksRestricted());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", apiLevel);
		}

		assertFalse(mEnvironment.getAreHeadphonesConnected());
		((AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		assertTrue(mEnvironment.getAreHeadphonesConnected());
	}

	@Test
	public void buildSettingsForUnity() throws Exception {
		// getSKU gives GOOGLEPLAY although the mobilenetwork.sku setting reads googlePlay, and
		// isSKU matches that upper-case form exactly.
		assertEquals("GOOGLEPLAY", mEnvironment.getSKU());
		assertTrue(mEnvironment.isSKU("GOOGLEPLAY"));
		assertFalse(mEnvironment.isSKU("googlePlay"));
		assertEquals(mEnvironment.getSKUPluginManifestJson(), new JSONObject(mEnvironment.getBuildSettingsJson()).getString("mobilenetwork.pluginManifestJson"));

		BuildSettings settings = mEnvironment.getBuildSettings();
		// Without a default, checkForUpdates reads false. trackUsageTime reads true even with a
		// false default, so the default applies only to a missing key.
		assertFalse(settings.getBool("mobilenetwork.hockeyApp.checkForUpdates"));
		assertTrue(settings.getBool("mobilenetwork.hockeyApp.trackUsageTime", false));
		assertFalse(settings.getBool("missing", false));
		// A Boolean false stored straight into the map reads back as false, not as a missing key.
		settings.m_keyValueStore.put("flag", false);
		assertFalse(settings.getBool("flag"));
		assertEquals(15, settings.getInt("mobilenetwork.logger.logLevel"));
		assertEquals(7, settings.getInt("missing", 7));
		assertEquals("googlePlay", settings.getString("mobilenetwork.sku", "other"));
		assertEquals("other", settings.getString("missing", "other"));
		// Without a default, a missing key throws NullPointerException for getInt and getString.
		assertThrows(NullPointerException.class, () -> settings.getInt("missing"));
		assertThrows(NullPointerException.class, () -> settings.getString("missing"));
	}

	@Test
	public void headphonesAfterTheStickyBroadcastAndMusic() {
		// The sticky unplugged broadcast is sent before listening starts. Only the two later
		// broadcasts show up as OnHeadphonesConnected messages, true then false.
		mApplication.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		mEnvironment.listenForHeadphonesConnected();
		idle();
		mApplication.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		mApplication.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		assertEquals(Arrays.asList("true", "false"), sentToUnity("OnHeadphonesConnected"));

		shadowOf((AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		// Music is active in the audio service, yet getIsMusicPlaying stays false until
		// requestAudioFocus has been called.
		assertFalse(mEnvironment.getIsMusicPlaying());
		mEnvironment.requestAudioFocus();
		assertTrue(mEnvironment.getIsMusicPlaying());
	}

	@Test
	public void alertButtonsReachUnity() {
		mEnvironment.showAlert("Title", "Two buttons", "Yes", "No");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// An empty first label hides the positive button. Its negative button then sends 0, after
		// the two-button alert's positive click sent 1.
		mEnvironment.showAlert("Title", "One button", "", "OK");
		idle();
		AlertDialog oneButton = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, oneButton.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		oneButton.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("1", "0"), sentToUnity("OnAlertViewDismissed"));

		mEnvironment.showAlert("Title", "No button", "Yes", "");
		idle();
		// Three alerts were requested but only two dialogs were shown, so an empty second label
		// shows no dialog.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
